/*
 * Shows the user's settlement card and the other bank cards in their card package, and lets the
 * user add or edit a card, remove a card, or make a card the settlement card. Each server call
 * runs on a new worker thread and posts its raw reply to the handler under a fixed what code: 1
 * for the card list, 2 for the settlement card, 24 for delete and 25 for set-settlement. Parsing
 * and all view updates therefore happen on the main thread. Every reply is a pipe-separated return
 * code, 3DES payload and Base64 MD5, decrypted with this instance's key desResStrg before Gson
 * reads it. On resume the settlement card is fetched first, and the list fetch is started from
 * that reply rather than directly, so the header fills before the list.
 */
package com.drarorix.cap.acty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarorix.cap.R;
import com.drarorix.cap.acty.base.BaseActy;
import com.drarorix.cap.acty.base.KeyDownBaseActy;
import com.drarorix.cap.adapter.CardPackageListViewAdapter;
import com.drarorix.cap.application.ContextApplication;
import com.drarorix.cap.encryption.Des3;
import com.drarorix.cap.encryption.MD5;
import com.drarorix.cap.utils.DialogUtils;
import com.drarorix.cap.utils.NetUtils;
import com.drarorix.cap.utils.RequestApplication;
import com.drarorix.cap.vo.CardPackageInfoResVO;
import com.drarorix.cap.vo.CardPackageResVO;
import com.drarorix.cap.vo.UserLoginResVO;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;
import java.util.List;

//卡包
public class CardPackageActy extends KeyDownBaseActy implements View.OnClickListener {

	private Button back_btn;
	private ListView carryInfo;
	private Button guanli;
	private CardPackageListViewAdapter listAdapter;
	/**
	 * Rows shown by the list adapter. Created once, emptied by initData and by a first-page reply,
	 * appended to by later pages, and trimmed at tempIndex after a delete succeeds.
	 */
	private ArrayList<CardPackageInfoResVO> allCardPList;
	/**
	 * The page of cards from the latest list reply (what 1), before it is merged into
	 * allCardPList.
	 */
	private ArrayList<CardPackageInfoResVO> cardPList;
	private ImageView banktitle_kabao_IV;
	private PopupWindow window;
	private Dialog dialog;
	/**
	 * Taken from the application's logged-in user on each resume. If no user is set it stays null
	 * and is still passed to the requests.
	 */
	private String userId = null;
	/**
	 * Flag sent to the card list request. The settlement-card fetch is called with 1; the list
	 * fetch after a settlement reply or a delete is called with 2; a successful set-settlement
	 * switches it back to 1.
	 */
	private int isClearCard;
	private UserLoginResVO userVO;
	
	private TextView img_Bank_Tv;// 银行名称
	private TextView img_Card_Tv;// 银行卡号
	private TextView img_Name_Tv;// 用户姓名
	private TextView data_Card_Tv;// 开户地点
	private TextView data_Receive_Tv;// 接收地

	/**
	 * Index of the last visible list row, written by onScroll and compared with the adapter's last
	 * index when scrolling stops.
	 */
	private int consume_Sql_Count;
	private String repayDate;//还款日期
	private String billDate;//账单日
	/**
	 * Settlement card from the what 2 reply. It stays null until a reply carries exactly one card,
	 * and the manage popup's edit action reads it.
	 */
	private CardPackageResVO cardPackage;// 获取结算卡
	private TextView tianjiaBtn;// 添加银行卡
	/**
	 * Becomes true once a settlement card has loaded. It is forwarded to the edit screen and
	 * chooses the isClearCard extra for the add button.
	 */
	private boolean hasCard;
	/**
	 * Sent to the edit screen as operationType: 1 from the add button, 2 from both edit actions.
	 */
	private int operationType;
	private String userName;// 用户姓名
	private String idCard;// 身份证号
	private String bankCard;// 银行卡号
	private String openingBank;// 开户银行
	private String mobile;
	/**
	 * Read from the launching intent on each resume and only logged.
	 */
	private String payfor = null;
	private RelativeLayout relativeLayout_one;
	private String track2Data;// 2磁道数据
	private String track3Data;// 3磁道数据
	/**
	 * Id of the loaded settlement card, sent as cardPId by the manage popup's edit action.
	 */
	private int cardPId;
	/**
	 * Full number of the settlement card. It is masked for display and sent unmasked as the
	 * bankCard extra.
	 */
	private String bankCards;
	/**
	 * Position of the last tapped row. The delete reply removes this index, so it assumes the list
	 * is unchanged between the tap and the reply.
	 */
	private int tempIndex;
	private Intent intentBack;
	/**
	 * Set once an empty page arrives while rows already exist. It stops the scroll listener from
	 * requesting more; initData clears it.
	 */
	private boolean isCosumeFlag = false;
	/**
	 * Paging window. start == 1 makes a list reply replace the rows instead of appending; the
	 * scroll listener moves start and stop forward by 6.
	 */
	private int start = 1;
	private int stop = 20;
	/**
	 * Id of the first card in the most recent non-empty list page.
	 */
	private int decardPId;
	/**
	 * Generated once per activity instance. It is sent with every request and used to decrypt
	 * every reply, so a reply can only be decoded by the instance that issued the request.
	 */
	private String desResStrg;   //对数据用3DES加密的key   32位字符串

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up views on the first onResume.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acty_cardpackage_info);
		// Stored in the inherited myApplication field. initView and initData read the logged-in
		// user from it.
		myApplication = (ContextApplication) getApplicationContext();
		// A recreated activity gets a fresh key, so replies to requests made by an earlier
		// instance cannot be decoded here.
		desResStrg = Des3.generate32Key();
	}
	
	/**
	 * Views are bound and requests restarted on every resume, so returning from the edit screen
	 * reloads both the settlement card and the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// initView starts the settlement request and initData then clears the rows. The reply
		// arrives later through the handler, so the clear happens before it and does not wipe the
		// new data.
		initView();
		initData();
	}

	/**
	 * Handles the back, add and manage buttons; list rows and popup buttons have their own
	 * listeners.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// The add screen gets operationType 1 and the user name from userVO, which must be set or
		// this throws.
		case R.id.tianjia_btn:
			Intent intentAdd = new Intent();
			intentAdd.setClass(this, YunEditCardPackageActy.class);
			intentAdd.putExtra("userName", userVO.getUserName());
			intentAdd.putExtra("operationType", 1);
			intentAdd.putExtra("hasCard", hasCard);
			// With a settlement card already loaded the new card is sent as isClearCard 2; with
			// none it is sent as 1.
			if (hasCard) {
				intentAdd.putExtra("isClearCard", 2);
			} else {
				intentAdd.putExtra("isClearCard", 1);
			}
			startActivity(intentAdd);
			break;
		// The manage popup offers only the edit action for the settlement card.
		case R.id.guanli_btn:
			showDealPopWindow();
			break;
		}

	}

	/**
	 * Binds views, reads the current user and starts the settlement card fetch, whose reply then
	 * triggers the list fetch.
	 */
	public void initView() {
		// payfor is only logged in the shown code.
		payfor = getIntent().getStringExtra("payfor");
		Log.i("info", "---payfor---++--->" + payfor);
		this.relativeLayout_one = (android.widget.RelativeLayout) findViewById(R.id.relativeLayout_one);
		this.banktitle_kabao_IV = (ImageView) findViewById(R.id.img_banktitle_tv_kabao);
		tianjiaBtn = (TextView) findViewById(R.id.tianjia_btn);
		img_Bank_Tv = (TextView) findViewById(R.id.img_bank_tv);
		img_Card_Tv = (TextView) findViewById(R.id.img_card_tv);
		img_Name_Tv = (TextView) findViewById(R.id.img_name_tv);
		data_Card_Tv = (TextView) findViewById(R.id.data_card_tv);
		data_Receive_Tv = (TextView) findViewById(R.id.data_receive_tv);
		carryInfo = (ListView) findViewById(R.id.carry_info);
		guanli = (Button) findViewById(R.id.guanli_btn);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		guanli.setOnClickListener(this);
		// Allocated once so the adapter and later replies keep sharing the same list object across
		// resumes.
		if (allCardPList == null) {
			allCardPList = new ArrayList<CardPackageInfoResVO>();
		}
		// If the application has no user, userVO keeps any value from an earlier resume.
		if (myApplication.getUserVO() != null) {
			userVO = myApplication.getUserVO();
		}
		if (userVO != null) {
			userId = userVO.getUserId();
		}
		// The settlement query always starts with 1; later replies change the flag.
		isClearCard = 1;
		SettlementCardInfo(userId, isClearCard); // 结算卡列表
		// Row taps open the per-card popup.
		consumeItemListener();
		tianjiaBtn.setOnClickListener(this);
	}

	/**
	 * Refreshes the user, re-enables loading more pages and empties the shown rows until the new
	 * list reply arrives.
	 */
	public void initData() {
		if (myApplication.getUserVO() != null) {
			userVO = myApplication.getUserVO();
		}
		if(userVO != null){
			userId = userVO.getUserId();
		}
		
		isCosumeFlag = false;
		allCardPList.clear();
		if (listAdapter != null) {
			// The adapter exists only after the first non-empty list reply, hence the null check.
			listAdapter.notifyDataSetChanged();
		}
	}

	// listView的监听
	public void consumeItemListener() {
		// 点击每一项listView
		carryInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved so the delete reply knows which row to drop.
				tempIndex = position;
				showpopupwindow(allCardPList.get(position));
			}
		});
	}

	// 删除卡包中的卡
	public void deletePackageCard(final String userId, final int cardPId) {
		// Each request replaces the shared dialog field, so the handler dismisses the most
		// recently shown one.
		dialog = DialogUtils.showLog(this);
		dialog.show();
		// Without a network connection the progress dialog is closed at once and
		// NetUtils.setNetStates is called instead of starting a thread.
		if (NetUtils.checkNetStates(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The network call runs off the main thread; only the handler message touches
					// views.
					String result = RequestApplication.deleteCardPackage(userId, cardPId, desResStrg);
					Message message = new Message();
					message.what = 24;
					message.obj = result;
					handler.sendMessage(message);
				}
			}).start();
		} else {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			NetUtils.setNetStates(this);
		}
	}

	// 设置结算卡
	public void setAccountCard(final String userId, final int cardPId) {
		dialog = DialogUtils.showDialog(this);
		dialog.show();
		if (NetUtils.checkNetStates(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// userId and cardPId are captured as final parameters, so later field changes
					// do not affect a request already running.
					String result = RequestApplication.setJsuanCard(userId,
							cardPId, desResStrg);
					Message message = new Message();
					message.what = 25;
					message.obj = result;
					handler.sendMessage(message);
				}
			}).start();
		} else {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			NetUtils.setNetStates(this);
		}
	}

	// 查看结算卡，已绑定银行卡
	public void CardPackageInfo(final String userId, final int isClearCard) {
		dialog = DialogUtils.showDialog(this);
		dialog.show();
		if (NetUtils.checkNetStates(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = RequestApplication.cardPackageList(userId,
							isClearCard, desResStrg);
					Message message = new Message();
					// Code 1 routes the reply to the branch that fills or appends to the list.
					message.what = 1;
					message.obj = result;
					handler.sendMessage(message);
				}
			}).start();
		} else {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			NetUtils.setNetStates(this);
		}
	}

	// 查看结算卡
	public void SettlementCardInfo(final String userId, final int isClearCard) {
		dialog = DialogUtils.showDialog(this);
		dialog.show();
		if (NetUtils.checkNetStates(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = RequestApplication.cardPackageList(userId,
							isClearCard, desResStrg);
					Message message = new Message();
					// Code 2 routes the reply to the branch that fills the settlement card header.
					message.what = 2;
					message.obj = result;
					handler.sendMessage(message);
					
				}
			}).start();
		} else {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			NetUtils.setNetStates(this);
		}
	}

	// 监听listView滚动 到底部
	public void consumeSqlListScroll() {
		carryInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 正在滚动时调用此方法，第一个参数是正在显示的 第一个条目的索引值,第二个参数是可见条目总数，第三个参数是总条目数量
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 最后一个可见条目的索引
				consume_Sql_Count = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.i("info", "onScrollStateChanged0000000000000000000");
				// With 20 rows, 19 visible last and the list idle, start goes from 1 to 7 and stop
				// from 20 to 26. start is then no longer 1, so the next reply is appended.
				if (consume_Sql_Count == (listAdapter.getCount() - 1)
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					start += 6;
					stop += 6;
					Log.i("info", "pageNO++++++------" + start);
					// After an empty page following existing rows, isCosumeFlag stops further
					// requests until the next resume.
					if (!isCosumeFlag) {
						CardPackageInfo(userId, isClearCard);
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	/**
	 * Builds a new adapter over the given list each time a page arrives and attaches it to the
	 * list view.
	 */
	public void setValueAdapter(ArrayList<CardPackageInfoResVO> data) {
		listAdapter = new CardPackageListViewAdapter(this, data);
		carryInfo.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Created on the main thread with the no-argument constructor, so it runs on the main looper.
	 * This is why the worker threads can hand results to it for view updates.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 卡包银行卡列表

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A reply has the form code|data|md5. split drops trailing empty fields, so
				// "0|9990|" yields two parts and is shown raw as a message.
				String bankStrg = (String) msg.obj;
				String[] strArray = bankStrg.split("\\|");
				// Any reply without exactly three parts is shown to the user as is.
				if (strArray.length == 3) {
					try {
						String codeStrg = strArray[0]; // 返回码 1表示加密后的数据
														// 0表示错误信息
						if ("1".equals(codeStrg)) {
							String data = strArray[1]; // 3des后的内容
							// Decrypted with this instance's key; a failure here throws and lands
							// in the catch below.
							data = Des3.decode(data,desResStrg);
							Log.i("info", "响应数据长度:" + data.length());
							String md5Strg = strArray[2];
							// The third part is Base64 text wrapping the expected MD5 string.
							md5Strg = new String(Base64.decode(md5Strg.getBytes("UTF-8")));
							// The digest is taken over the still-encrypted second part, not over
							// the decrypted JSON, and must equal the decoded third part.
							String resultStrg = MD5.mD5ofStr(strArray[1]);
							Log.i("info", "md5加密后---->" + resultStrg);
							Log.i("info", "服务器返回的MD5-->" + md5Strg);
							// On a digest mismatch nothing is shown and the list is left as it
							// was.
							if (resultStrg.equals(md5Strg)) {
								Gson gson = new Gson();
								Log.i("info", "  进入");
								CardPackageInfoResVO responseVO = gson.fromJson(data, CardPackageInfoResVO.class);
								// "0000" is the success code inside the decrypted JSON; anything
								// else shows reqMsg.
								if ("0000".equals(responseVO.getReqCode())) {
									// A non-empty page replaces the rows when start is 1 and is
									// appended otherwise, then a new adapter is attached.
									if (responseVO.getCardPList().size() >= 1) {
										cardPList = responseVO.getCardPList();
										// Keeps the id of the page's first card.
										decardPId = cardPList.get(0).getCardPId();
										Log.i("info", "cardPList----++--->" + cardPList);
										if (start == 1) {
											allCardPList.clear();
										}
										allCardPList.addAll(cardPList);
										setValueAdapter(allCardPList);
									} else {
										if(start == 1){
											allCardPList.clear();
										}
										if(listAdapter != null){
											listAdapter.notifyDataSetChanged();
										}
										// An empty page after some rows marks the end of the list
										// and tells the user every verified card is shown. With no
										// rows at all, nothing is said.
										if(allCardPList.size() >= 1){
											isCosumeFlag = true;
											DialogUtils.showToast(CardPackageActy.this, "亲，以上已是你所有验证过的卡");
										}
										
									}
									
									
								} else {
									DialogUtils.showMsgDialog(CardPackageActy.this, responseVO.getReqMsg());
								}

							}
						} else {
							// Error replies carry their code in the second part. 9990 and 9991
							// both offer a dialog whose button opens the login screen and closes
							// this one; other codes are only logged.
							String errorCode = strArray[1];// 错误代码
							Log.i("info", "错误代码:" + errorCode);
							if ("9990".equals(errorCode)) {
								CreatDialog("温馨提示", "会话失效，请重新登陆",
										"立即登陆", null, CardPackageActy.this,
										new BaseActy.DialogPostiveClick() {
											@Override
											public void onClick() {
												startActivity(new Intent(
														CardPackageActy.this,
														UserLoginActy.class));
												finish();
											}
										}, false, false);
							} else if ("9991".equals(errorCode)) {
								CreatDialog("温馨提示", "您的账号已经被异地登陆，请重新登陆",
										"立即登陆", null, CardPackageActy.this,
										new BaseActy.DialogPostiveClick() {
											@Override
											public void onClick() {
												startActivity(new Intent(
														CardPackageActy.this,
														UserLoginActy.class));
												finish();
											}
										}, false, false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtils.showToast(CardPackageActy.this, "获取银行卡列表失败，请稍后重试");
					}
					
				} else {
					// The whole unsplit reply text becomes the dialog message.
					DialogUtils.showMsgDialog(CardPackageActy.this, bankStrg);
				}
				
				break;
			case 2:// 结算卡

				// Handles the settlement card reply with the same format checks as the list
				// branch, then fills the header card.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String bankQueryStrg = (String) msg.obj;
				String[] strQueryArray = bankQueryStrg.split("\\|");
				if (strQueryArray.length == 3) {
					try {
						String codeStrg = strQueryArray[0]; // 返回码 1表示加密后的数据
															// 0表示错误信息
						if ("1".equals(codeStrg)) {
							String querySetmentData = strQueryArray[1];
							querySetmentData = Des3.decode(querySetmentData,desResStrg);
							Log.i("info", "响应数据长度:" + querySetmentData.length());
							String md5Strg = strQueryArray[2];
							md5Strg = new String(Base64.decode(md5Strg.getBytes("UTF-8")));
							String resultStrg = MD5.mD5ofStr(strQueryArray[1]);
							Log.i("info", "md5加密后---->" + resultStrg);
							Log.i("info", "服务器返回的MD5-->" + md5Strg);
							// A digest mismatch skips the header update and also the list fetch
							// that normally follows.
							if (resultStrg.equals(md5Strg)) {
								Gson gson = new Gson();
								Log.i("info", "  进入");
								CardPackageResVO responseVO = gson.fromJson(
										querySetmentData,
										CardPackageResVO.class);
								if ("0000".equals(responseVO.getReqCode())) {
									// The header is filled only when exactly one card is returned.
									// Zero or several cards hide the manage button and show a
									// hint.
									if (responseVO.getCardPList().size() == 1) {
									
											// Switches the header background to the style used
											// when a settlement card exists.
											relativeLayout_one
													.setBackgroundDrawable(banktitle_kabao_IV
															.getResources()
															.getDrawable(R.drawable.next_cardpackage_blue));
											// hasCard is set here and not cleared anywhere in this
											// class.
											hasCard = true;
											List<CardPackageResVO> cardAPList = responseVO
													.getCardPList();
											cardPackage = cardAPList.get(0);
											// A null opening bank leaves the bank name view as it
											// was.
											if (cardPackage.getOpeningBank() != null) {
												img_Bank_Tv
														.setText(String
																.valueOf(cardPackage
																		.getOpeningBank()));
											}
											// Province, city and branch are shown as returned; a
											// null value is rendered as the text "null" by string
											// concatenation.
											String bankprovince = cardPackage
													.getbBankProvince();
											String bankCity = cardPackage
													.getbBankCity();
											String branchesBank = cardPackage
													.getBranchesBank();

											// Id and number are kept in fields for the manage
											// popup's edit action.
											cardPId = cardPackage.getCardPId();
											bankCards = cardPackage.getBankCard();
											bankCard = cardPackage.getBankCard();
											data_Card_Tv.setText(bankprovince
													+ bankCity);// 开户地
											data_Receive_Tv
													.setText(branchesBank);// 接受地

											// 银行名称显示
											if ("中国银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												// This if chain compares the opening bank name
												// against a fixed list of bank names and shows the
												// matching logo; the first match wins.
												// String.valueOf turns a null name into "null",
												// which matches none.
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_zhongguo);
											} else if ("中国建设银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jianshe);
											} else if ("中国工商银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_gongshang);
											} else if ("中国农业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_nongye);
											} else if ("中国邮政存储银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_youzheng);
											} else if ("中信银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_zhongxin);
											} else if ("招商银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_zhaoshang);
											} else if ("包商银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_baoshang);
											} else if ("北京银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_beijing);
											} else if ("渤海银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_bohai);
											} else if ("沧州银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_cangzhou);
											} else if ("成都银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_chengdou);
											} else if ("东莞银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_dongguan);
											} else if ("东亚银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_dongya);
											} else if ("福建海峡银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_fujianhaixia);
											} else if ("福建省农村信用社"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_fujiansheng);
											} else if ("大连银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_dalian);
											} else if ("北京农村商业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_beijingnongshang);
											} else if ("赣州银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_ganzhou);
											} else if ("光大银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_guangda);
											} else if ("广东华兴银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_guangdonghuaxing);
											} else if ("广东南粤银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_guangdongnanyue);
											} else if ("广东省农村信用社"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_guangdongsheng);
											} else if ("广发银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_guangfa);
											} else if ("广州银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_guangzhou);
											} else if ("广州农村商业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_guangzhounongcun);
											} else if ("贵州省农村信用社"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_guizhousheng);
											} else if ("桂林银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_guilin);
											} else if ("哈尔滨银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_haerbing);
											} else if ("海南省农村信用社"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_hainansheng);
											} else if ("韩亚银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_hanya);
											} else if ("杭州银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_hangzhou);
											} else if ("河北银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_hebei);
											} else if ("葫芦岛银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_huludao);
											} else if ("湖北省农村信用社"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_hubeisheng);
											} else if ("湖北银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_hubei);
											} else if ("华夏银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_huaxia);
											} else if ("徽商银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_huishang);
											} else if ("吉林省农村信用社联合社"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jilinsheng);
											} else if ("吉林银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jilin);
											} else if ("济宁银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jining);
											} else if ("江苏常熟农村商业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_changshunongshang);
											} else if ("江苏省农村信用社"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jiangsusheng);
											} else if ("江苏银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jiangsu);
											} else if ("江苏长江商业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jiangsuchangjiang);
											} else if ("江西赣州银座村镇银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jiangxiganzhouyinzuo);
											} else if ("江西银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jiangxiyinhang);
											} else if ("交通银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jiaotong);
											} else if ("金华银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jinhua);
											} else if ("晋商银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jingshang);
											} else if ("九江银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_jiujiang);
											} else if ("昆仑银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_kunlun);
											} else if ("兰州银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_lanzhou);
											} else if ("柳州银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_liuzhou);
											} else if ("洛阳银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_luoyang);
											} else if ("绵阳市商业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_mianyangshi);
											} else if ("中国民生银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_mingsheng);
											} else if ("南京银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_nanjing);
											} else if ("内蒙古银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_neimeng);
											} else if ("宁波银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_ningbo);
											} else if ("宁夏银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_ningxia);
											} else if ("平安银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_pingan);
											} else if ("浦发银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_pufa);
											} else if ("青岛银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_qingdao);
											} else if ("青海银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_qinghai);
											} else if ("泉州银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_quanzhou);
											} else if ("厦门国际银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_xiamenguoji);
											} else if ("厦门银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_xiamen);
											} else if ("山东省农村信用社联合社"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_shandongsheng);
											} else if ("陕西省农村信用社"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_shanxisheng);
											} else if ("上海农村商业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_shanghainongshang);
											} else if ("上海银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_shanghai);
											} else if ("上饶银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_shangrao);
											} else if ("深圳农村商业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_shenzhengnongshang);
											} else if ("四川省农村信用社联合社"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_sichuansheng);
											} else if ("苏州银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_suzhou);
											} else if ("天津银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_tianjin);
											} else if ("温州银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_wenzhou);
											} else if ("乌鲁木齐市商业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_wulumuqi);
											} else if ("西安银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_xian);
											} else if ("兴业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_xingye);
											} else if ("新韩银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_xinhan);
											} else if ("浙江稠州商业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_chouzhouyinhang);
											} else if ("浙商银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_zheshang);
											} else if ("浙江民泰商业银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_zhejiangmintai);
											} else if ("郑州银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_zhengzhou);
											} else if ("中原银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_zhongyuan);
											} else if ("重庆银行"
													.equals(String
															.valueOf(cardPackage
																	.getOpeningBank()))) {
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_chongqing);
											} else {
												// Any name not in the list, including a null one,
												// gets the generic logo.
												banktitle_kabao_IV
														.setImageResource(R.drawable.bank_img_unionpay);
											}
											// Keeps the last four characters, so
											// "6222000011112222" becomes "****2222". A number
											// shorter than four characters throws and is caught
											// below, leaving the rest of the header unset.
											String noStrg = "****"
													+ bankCards.charAt(bankCards
															.length() - 4)
													+ bankCards
															.charAt(bankCards
																	.length() - 3)
													+ bankCards
															.charAt(bankCards
																	.length() - 2)
													+ bankCards
															.charAt(bankCards
																	.length() - 1);
											img_Card_Tv.setText(noStrg);// 银行卡号尾数显示
											// Masks the middle of the name: a three-character
											// "ABC" becomes "A*C", a two-character "AB" becomes
											// "A*". Other lengths, including "null" from a missing
											// name, are shown unchanged.
											String name = String
													.valueOf(cardPackage
															.getUserName());
											if (name.length() == 3) {
												name = name.charAt(0)
														+ "*"
														+ name.charAt(2);
											} else if (name.length() == 2) {
												name = name.charAt(0) + "*";
											}

											img_Name_Tv.setText(name);

											// The manage popup is reachable once cardPackage is
											// set, which its edit action depends on.
											guanli.setVisibility(View.VISIBLE);
									} else {
										// Shown for zero cards and for more than one card alike.
										guanli.setVisibility(View.GONE);
										DialogUtils.showToast(CardPackageActy.this, "亲，您还没有设置当前到账银行卡哦~");
									}

									// The list fetch starts whether or not a settlement card was
									// found, as long as the reply code was "0000".
									isClearCard = 2;
									CardPackageInfo(userId, isClearCard);

								} else {
									// A non-"0000" code shows the server message and does not
									// start the list fetch.
									DialogUtils.showMsgDialog(CardPackageActy.this, responseVO.getReqMsg());
								}
							}
						} else {
							// Same session-expiry and logged-in-elsewhere handling as the list
							// branch.
							String errorCode = strQueryArray[1];// 错误代码
							Log.i("info", "错误代码:" + errorCode);
							if ("9990".equals(errorCode)) {
								CreatDialog("温馨提示", "会话失效，请重新登陆",
										"立即登陆", null, CardPackageActy.this,
										new BaseActy.DialogPostiveClick() {
											@Override
											public void onClick() {
												startActivity(new Intent(
														CardPackageActy.this,
														UserLoginActy.class));
												finish();
											}
										}, false, false);
							} else if ("9991".equals(errorCode)) {
								CreatDialog("温馨提示", "您的账号已经被异地登陆，请重新登陆",
										"立即登陆", null, CardPackageActy.this,
										new BaseActy.DialogPostiveClick() {
											@Override
											public void onClick() {
												startActivity(new Intent(
														CardPackageActy.this,
														UserLoginActy.class));
												finish();
											}
										}, false, false);
							}
						}
					} catch (Exception e) {
						// Unlike the list branch, a failure here is only logged; no toast is
						// shown.
						Log.e("******error******",e.getLocalizedMessage());
						e.printStackTrace();
					}
				} else {
					// A reply without three parts is shown raw.
					DialogUtils.showMsgDialog(CardPackageActy.this, bankQueryStrg);
				}
				
				
				break;
			case 24:// 删除卡包中的银行卡
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Delete reply; same format and digest checks as the other branches.
				String bankCardStrg = (String) msg.obj;
				String[] strCardArray = bankCardStrg.split("\\|");
				if (strCardArray.length == 3) {
					try {
						String codeStrg = strCardArray[0]; // 返回码 1表示加密后的数据
															// 0表示错误信息
						if ("1".equals(codeStrg)) {
							String dataCard = strCardArray[1];
							dataCard = Des3.decode(dataCard,desResStrg);
							Log.i("info", "响应数据为:" + dataCard);
							String md5Strg = strCardArray[2];
							md5Strg = new String(Base64.decode(md5Strg.getBytes("UTF-8")));
							String resultStrg = MD5.mD5ofStr(strCardArray[1]);
							Log.i("info", "md5加密后---->" + resultStrg);
							Log.i("info", "服务器返回的MD5-->" + md5Strg);
							if (resultStrg.equals(md5Strg)) {
								Gson gson = new Gson();
								Log.i("info", "  进入");
								CardPackageInfoResVO responseVO = gson.fromJson(
										dataCard,
										CardPackageInfoResVO.class);
								if ("0000".equals(responseVO.getReqCode())) {
									// Passing 0 as the duration is Toast.LENGTH_SHORT.
									Toast.makeText(CardPackageActy.this, "银行卡已从卡包中删除！", 0).show();
									// Drops the tapped row at once, then refetches the list with
									// flag 2. When start is 1 that reply replaces the rows with
									// the server's copy.
									allCardPList.remove(tempIndex);
									listAdapter.notifyDataSetChanged();
									isClearCard = 2;
									CardPackageInfo(userId, isClearCard);
								} else {
									// On a failure code the row stays and the server message is
									// shown.
									DialogUtils.showMsgDialog(CardPackageActy.this, responseVO.getReqMsg());
								}
					}
				} else {
					// Error code handling matches the other branches: 9990 and 9991 route to
					// login, other codes are only logged.
					String errorCode = strCardArray[1];// 错误代码
					Log.i("info", "错误代码:" + errorCode);
					if ("9990".equals(errorCode)) {
						CreatDialog("温馨提示", "会话失效，请重新登陆",
								"立即登陆", null, CardPackageActy.this,
								new BaseActy.DialogPostiveClick() {
									@Override
									public void onClick() {
										startActivity(new Intent(
												CardPackageActy.this,
												UserLoginActy.class));
										finish();
									}
								}, false, false);
					} else if ("9991".equals(errorCode)) {
						CreatDialog("温馨提示", "您的账号已经被异地登陆，请重新登陆",
								"立即登陆", null, CardPackageActy.this,
								new BaseActy.DialogPostiveClick() {
									@Override
									public void onClick() {
										startActivity(new Intent(
												CardPackageActy.this,
												UserLoginActy.class));
										finish();
									}
								}, false, false);
					}
				}
				
				} catch (Exception e) {
					// Failures in decoding the delete reply are only logged.
					Log.e("******error******",e.getLocalizedMessage());
					e.printStackTrace();
				}
		} else {
			// A malformed delete reply is shown raw.
			DialogUtils.showMsgDialog(CardPackageActy.this, bankCardStrg);
		}
				
				break;
			case 25:// 设置结算卡
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Set-settlement reply; same format and digest checks as the other branches.
				String bankJsuanStrg = (String) msg.obj;
				String[] strJsuanArray = bankJsuanStrg.split("\\|");
				if (strJsuanArray.length == 3) {
					try {
						String codeStrg = strJsuanArray[0]; // 返回码 1表示加密后的数据
															// 0表示错误信息
						if ("1".equals(codeStrg)) {
							String dataJsuan = strJsuanArray[1];
							dataJsuan = Des3.decode(dataJsuan,desResStrg);
							Log.i("info", "响应数据为:" + dataJsuan);
							String md5Strg = strJsuanArray[2];
							md5Strg = new String(Base64.decode(md5Strg.getBytes("UTF-8")));
							String resultStrg = MD5.mD5ofStr(strJsuanArray[1]);
							Log.i("info", "md5加密后---->" + resultStrg);
							Log.i("info", "服务器返回的MD5-->" + md5Strg);
							if (resultStrg.equals(md5Strg)) {
								Gson gson = new Gson();
								Log.i("info", "  进入");
								CardPackageInfoResVO responseVO = gson.fromJson(
										dataJsuan,
										CardPackageInfoResVO.class);
								if ("0000".equals(responseVO.getReqCode())) {
									// Passing 0 as the duration is Toast.LENGTH_SHORT.
									Toast.makeText(CardPackageActy.this, "设置为结算卡成功！", 0).show();
										// Reloads the settlement card with flag 1; its reply then
										// reloads the list with flag 2, so both header and list
										// refresh.
										isClearCard = 1;
										SettlementCardInfo(userId, isClearCard);
								} else {
									// On a failure code nothing is reloaded.
									DialogUtils.showMsgDialog(CardPackageActy.this, responseVO.getReqMsg());
								}
					}
				} else {
					// Same 9990 and 9991 login handling as the other branches.
					String errorCode = strJsuanArray[1];// 错误代码
					Log.i("info", "错误代码:" + errorCode);
					if ("9990".equals(errorCode)) {
						CreatDialog("温馨提示", "会话失效，请重新登陆",
								"立即登陆", null, CardPackageActy.this,
								new BaseActy.DialogPostiveClick() {
									@Override
									public void onClick() {
										startActivity(new Intent(
												CardPackageActy.this,
												UserLoginActy.class));
										finish();
									}
								}, false, false);
					} else if ("9991".equals(errorCode)) {
						CreatDialog("温馨提示", "您的账号已经被异地登陆，请重新登陆",
								"立即登陆", null, CardPackageActy.this,
								new BaseActy.DialogPostiveClick() {
									@Override
									public void onClick() {
										startActivity(new Intent(
												CardPackageActy.this,
												UserLoginActy.class));
										finish();
									}
								}, false, false);
					}
				}
				
				} catch (Exception e) {
					// Failures in decoding this reply are only logged.
					Log.e("******error******",e.getLocalizedMessage());
					e.printStackTrace();
				}
		} else {
			// A malformed set-settlement reply is shown raw.
			DialogUtils.showMsgDialog(CardPackageActy.this, bankJsuanStrg);
		}
				
			default:
				break;
			}

		}

	};

	/**
	 * Back closes the screen directly instead of going through the base class's key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 结算卡管理弹出框
	public void showDealPopWindow() {
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popwindowcardpackage, null);
		// Full width, content height. A new popup is built on every tap and stored in the window
		// field.
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, with a background drawable set, so the popup can be dismissed by the back key
		// or a touch outside it.
		window.setFocusable(true);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.setBackgroundDrawable(new BitmapDrawable());
		// Anchored to the list view's window and placed at the bottom of the screen.
		window.showAtLocation((View) findViewById(R.id.carry_info),
				Gravity.BOTTOM, 0, 0);
		ImageView ivJieSuan = (ImageView) view.findViewById(R.id.jiesuan_btn);
		ImageView ivYiChu = (ImageView) view.findViewById(R.id.yichu_btn);
		// Set-settlement and remove do not apply to the current settlement card, so both are
		// hidden.
		ivJieSuan.setVisibility(View.GONE);
		ivYiChu.setVisibility(View.GONE);

		ImageView ivBianJi = (ImageView) view.findViewById(R.id.bianji_btn);
		// With its neighbours gone, the edit button is centred horizontally with a 60-pixel bottom
		// margin.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.setMargins(0, 0, 0, 60);
		ivBianJi.setLayoutParams(params);
		// Opens the edit screen for the settlement card using the stored id, full number, bank and
		// mobile from cardPackage, so a settlement card must already be loaded.
		ivBianJi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operationType = 2;
				Intent intentSet = new Intent();
				intentSet.setClass(CardPackageActy.this,
						YunEditCardPackageActy.class);
				intentSet.putExtra("cardPId", cardPId);
				intentSet.putExtra("bankCard", bankCards);
				intentSet.putExtra("openingBank", cardPackage.getOpeningBank());
				intentSet.putExtra("idCard", idCard);
				intentSet.putExtra("userName", userVO.getUserName());
				intentSet.putExtra("mobile", cardPackage.getMobile());
				intentSet.putExtra("operationType", operationType);
				intentSet.putExtra("hasCard", hasCard);
				// isClearCard 1 marks the settlement card, while package card edits send 2.
				intentSet.putExtra("isClearCard", 1);
				startActivity(intentSet);
			}
		});

	}
	
	// 点击listview每一项 弹出popupWindow
		public void showpopupwindow(final CardPackageInfoResVO vo) {
			View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popwindowcardpackage, null);
			window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setFocusable(true);
			window.setAnimationStyle(R.style.mypopwindow_anim_style);
			window.setBackgroundDrawable(new BitmapDrawable());
			window.showAtLocation((View) findViewById(R.id.carry_info),
					Gravity.BOTTOM, 0, 0);
			
			ImageView ivJieSuan = (ImageView) view.findViewById(R.id.jiesuan_btn);
			ivJieSuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for confirmation before changing the settlement card, because pending
					// orders are said to settle to the new card.
					AlertDialog.Builder builderJsuan = new AlertDialog.Builder(
							CardPackageActy.this);
					builderJsuan.setIcon(R.drawable.ic_dialog_alert);
					builderJsuan
							.setTitle("温馨提示")
							.setMessage(
									"您是否确定将此卡设置为结算卡？将会同步未结算交易，会将未结算的订单，结算到新的结算中")
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// userId is re-read from userVO just before sending.
											userId = userVO.getUserId();
											setAccountCard(userId,
													vo.getCardPId());
										}
									});
					builderJsuan.create().show();
				}
			});
			
			
			ImageView ivBianJi = (ImageView) view.findViewById(R.id.bianji_btn);
			ivBianJi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				// Opens the edit screen for this package card with its own id, bank, number and
				// mobile.
				operationType = 2;
				Intent intentSet = new Intent();
				intentSet.setClass(CardPackageActy.this,
						YunEditCardPackageActy.class);
				intentSet.putExtra("operationType", 2);
				intentSet.putExtra("cardPId", vo.getCardPId());
				intentSet.putExtra("openingBank", vo.getOpeningBank());
				intentSet.putExtra("bankCard", vo.getBankCard());
				// isClearCard 2 marks a package card; it is put twice with the same value.
				intentSet.putExtra("isClearCard", 2);
				intentSet.putExtra("mobile", vo.getMobile());
				intentSet.putExtra("isClearCard", 2);
				intentSet.putExtra("hasCard", hasCard);
				startActivity(intentSet);
				}
			});
			
			// Asks for confirmation, then deletes this card. The row index used afterwards is the
			// tempIndex saved when the row was tapped.
			ImageView ivYiChu = (ImageView) view.findViewById(R.id.yichu_btn);
			ivYiChu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CardPackageActy.this);
				builder.setIcon(R.drawable.ic_dialog_alert);
				builder.setTitle("温馨提示")
						.setMessage("您是否确定将此卡移出卡包？")
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The positive slot again carries the cancel label and
										// only closes the dialog.
										dialog.dismiss();
									}
								})
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirm sends the delete for this card's id with the
										// current user id.
										userId = userVO.getUserId();
										deletePackageCard(userId,
												vo.getCardPId());
									}
								});
				builder.create().show();
				}
			});

		}

}
