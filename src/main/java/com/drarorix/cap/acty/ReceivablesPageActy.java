/*
 * Runs the receivables screen. On-screen keypad buttons build an amount in a text field, and the
 * confirm button validates it and either opens a payment-method popup or steers the user by
 * identity-verification status. Each resume starts background requests for a version check and a
 * settlement-card list. Each worker posts its raw "flag|data|digest" reply to the shared handler,
 * which decrypts the data with the activity's dynamic key desResStrg, checks it against an MD5
 * digest and parses it with Gson. A successful order opens ScanCodeScanpayActy with the QR URL,
 * and a differing server version leads to download, progress and install.
 */
package com.drarorix.cap.acty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarorix.cap.R;
import com.drarorix.cap.acty.base.BaseActy;
import com.drarorix.cap.acty.base.KeyDownBaseActy;
import com.drarorix.cap.adapter.MsgAdapter;
import com.drarorix.cap.adapter.PersonMsgAdapter;
import com.drarorix.cap.application.ContextApplication;
import com.drarorix.cap.encryption.Des3;
import com.drarorix.cap.encryption.MD5;
import com.drarorix.cap.utils.ConstantsUtil;
import com.drarorix.cap.utils.DialogUtils;
import com.drarorix.cap.utils.NetUtils;
import com.drarorix.cap.utils.RequestApplication;
import com.drarorix.cap.vo.AppCheckResVO;
import com.drarorix.cap.vo.CardPackageResVO;
import com.drarorix.cap.vo.UserLoginResVO;
import com.drarorix.cap.vo.UserLoginResultMsg;
import com.drarorix.cap.vo.WeChatCodeResVO;

import it.sauronsoftware.base64.Base64;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps its state in instance fields that the UI thread and worker threads share: the amount, the
 * dynamic key, order timestamps, hasCard and download progress. Worker threads hand their results
 * back only through the handler's message codes 1, 2, 200, DOWN and FINISH.
 */
public class ReceivablesPageActy extends KeyDownBaseActy implements OnClickListener {

	/**
	 * Keypad and action buttons; initView binds those it looks up to this activity, and onClick
	 * dispatches on their view ids.
	 */
	private Button msg_btn, scan_btn0, scan_btn1, scan_btn2, scan_btn3,
			scan_btn4, scan_btn5, scan_btn6, scan_btn7, scan_btn8, scan_btn9,
			scan_btnback, scan_btndian, scan_btnzhifubao, scan_btnerweima,
			scan_btnweixin, ti_btnweixin;
	private ImageButton button_ensure;
	/**
	 * strMoney keeps the typed amount as entered, while strMoneytz keeps the same amount in
	 * hundredths. dateStrg and dateStrgId are the order time and order number. appFilePath is the
	 * full download URL and fileSavePath the folder the installer package is written to.
	 */
	private String userId, strMoney, qrcodeURL, dateStrg, strMoneytz,
			desResStrg, dateStrgId, dPIStatus, appFilePath, fileSavePath,
			orderTypeId;

	private Dialog dialog;
	private ArrayList<UserLoginResultMsg> loginSystemMsg;
	private ArrayList<UserLoginResultMsg> loginPersonalMsg;
	private UserLoginResVO userVO;
	private EditText input_ScanPayment_Edtv;
	private Dialog loginDialog;
	private Dialog failDialog;
	private Dialog systemDialog;
	private Dialog personDialog;
	/**
	 * Payment-method popup created by showpopupwindow; initData dismisses it on resume so
	 * returning to the screen does not leave it open.
	 */
	private PopupWindow window;
	private String bankCrad;
	/**
	 * Starts false; only the what=200 handler branch sets it, to true, when the card list in a
	 * successful reply has at least one entry.
	 */
	private boolean hasCard;
	// 下载对话框
	private Dialog downLoadDialog;
	/**
	 * Handler message codes for the download worker, chosen apart from the request codes 1, 2 and
	 * 200 used for version, order and card replies.
	 */
	public static final int FINISH = 100;
	public static final int DOWN = 50;
	// 进度条
	private ProgressBar pb;
	// 下载进度
	private int progress;

	/**
	 * Builds the layout and binds views once; data loading is left to onResume so it repeats each
	 * time the screen returns to the foreground.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_receivables_page);
		initView();
	}

	/**
	 * 初始化
	 */
	public void initView() {

		// One key per activity instance: every request sends it and every reply is decoded with
		// it. Replacing it while a request is in flight would make that reply undecodable.
		desResStrg = Des3.generate32Key();

		// Only the confirm button, the message button, ten digit keys, the decimal key and
		// backspace are looked up and given this activity as click listener.
		button_ensure = (ImageButton) findViewById(R.id.btn_ensure);
		msg_btn = (Button) findViewById(R.id.personal_message_btn);

		scan_btn1 = (Button) findViewById(R.id.btn1);
		scan_btn2 = (Button) findViewById(R.id.btn2);
		scan_btn3 = (Button) findViewById(R.id.btn3);
		scan_btn4 = (Button) findViewById(R.id.btn4);
		scan_btn5 = (Button) findViewById(R.id.btn5);
		scan_btn6 = (Button) findViewById(R.id.btn6);
		scan_btn7 = (Button) findViewById(R.id.btn7);
		scan_btn8 = (Button) findViewById(R.id.btn8);
		scan_btn9 = (Button) findViewById(R.id.btn9);
		scan_btn0 = (Button) findViewById(R.id.btn0);
		scan_btndian = (Button) findViewById(R.id.btndian);
		scan_btnback = (Button) findViewById(R.id.btnback);

		msg_btn.setOnClickListener(this);
		scan_btn0.setOnClickListener(this);
		scan_btn1.setOnClickListener(this);
		scan_btn2.setOnClickListener(this);
		scan_btn3.setOnClickListener(this);
		scan_btn4.setOnClickListener(this);
		scan_btn5.setOnClickListener(this);
		scan_btn6.setOnClickListener(this);
		scan_btn7.setOnClickListener(this);
		scan_btn8.setOnClickListener(this);
		scan_btn9.setOnClickListener(this);
		scan_btndian.setOnClickListener(this);
		scan_btnback.setOnClickListener(this);
		button_ensure.setOnClickListener(this);
		input_ScanPayment_Edtv = (EditText) findViewById(R.id.input_scanpayment_edtv);
		// TYPE_NULL keeps the soft keyboard from editing the field, so the amount changes only
		// through the keypad cases in onClick.
		input_ScanPayment_Edtv.setInputType(InputType.TYPE_NULL);
	}

	@Override
	protected void onResume() {
		// initData runs on every resume, so the version check and the card query are re-sent
		// whenever the user comes back, for example after binding a card.
		super.onResume();
		// 加载数据
		initData();
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// getAppVersion already returns a String, so String.valueOf passes it through unchanged.
		getAppVersionInfo(String.valueOf(getAppVersion()));
		// 获取
		myApplication = (ContextApplication) getApplicationContext();
		// Re-reads the session user on each resume so a login made in another screen is picked up
		// here.
		userVO = myApplication.getUserVO();
		// 关闭窗口
		if (window != null) {
			// Closes a popup left showing when another screen was opened from it.
			window.dismiss();
		}
		// userId, verification status and bank card are only refreshed when a user is present;
		// otherwise they keep whatever values they held before.
		if (myApplication.getUserVO() != null) {
			userVO = myApplication.getUserVO();
			userId = userVO.getUserId();
			Log.i("info", "--userId---->" + userId);
			dPIStatus = userVO.getdPIStatus();
			bankCrad = userVO.getBankCard();
		}
		// The card query is only sent for a logged-in user; the second argument is passed through
		// as isClearCard.
		if (null != userVO) {
			SettlementCardInfo(userId, 1);
		}
	}

	/**
	 * 查询应用最新版本
	 * 
	 * @param versionCode
	 *            版本号
	 */
	public void getAppVersionInfo(final String versionCode) {
		// 检查网络
		if (NetUtils.checkNetStates(ReceivablesPageActy.this)) {
			// Network work runs off the UI thread; the reply reaches handleMessage as what=2.
			new Thread(new Runnable() {
				@Override
				public void run() {

					String result = RequestApplication.getVersionInfo(
							versionCode, desResStrg);
					// An empty reply posts no message, so the update check then ends silently.
					if (!TextUtils.isEmpty(result)) {
						Message message = new Message();
						message.what = 2;
						message.obj = result;
						handler.sendMessage(message);
					}
				}
			}).start();
			// Clears a loading dialog that may still be showing from an earlier request.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 获取版本号
	 */
	public String getAppVersion() {
		// Local version string compared against the server's version in the what=2 handler branch.
		return ConstantsUtil.versionName;
	}

	/**
	 * 系统信息与个人消息
	 */
	private void DisPlayMsg() {
		// Shows the system-message list first; its positive button chains to the personal-message
		// list. With no system messages nothing is shown, so personal messages are not shown
		// either.
		if (userVO != null) {
			loginSystemMsg = userVO.getLoginSystemMsg();
			// For example, a list of size 0 skips both dialogs; size 1 or more shows the system
			// dialog.
			if (loginSystemMsg != null && loginSystemMsg.size() >= 1) {
				systemDialog = new Dialog(this, R.style.Msg_Fullscreen);
				View systemView = LayoutInflater.from(this).inflate(
						R.layout.msg_list, null);
				ListView systemList = (ListView) systemView
						.findViewById(R.id.msg_list);
				MsgAdapter systemAdapter = new MsgAdapter(loginSystemMsg, this);
				systemList.setAdapter(systemAdapter);
				Button positiveButton = (Button) systemView
						.findViewById(R.id.positive_btn);
				Button nagitiveButton = (Button) systemView
						.findViewById(R.id.nagative_btn);
				systemDialog.setTitle("亲，有系统消息哦~!");
				systemDialog.setContentView(systemView);
				nagitiveButton.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						systemDialog.dismiss();
					}
				});
				positiveButton.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						// When personal messages are null, the system dialog just closes; a
						// non-null but empty list closes it and shows nothing further.
						if (userVO.getLoginPersonalMsg() != null) {
							loginPersonalMsg = userVO.getLoginPersonalMsg();
							systemDialog.dismiss();
							if (loginPersonalMsg.size() >= 1) {
								personDialog = new Dialog(
										ReceivablesPageActy.this,
										R.style.Msg_Fullscreen);
								// The personal dialog cannot be dismissed by back or outside
								// touch, so one of its two buttons must be pressed.
								personDialog.setCancelable(false);
								personDialog.setCanceledOnTouchOutside(false);
								View systemPersonView = LayoutInflater.from(
										ReceivablesPageActy.this).inflate(
										R.layout.person_msg, null);
								ListView systemList = (ListView) systemPersonView
										.findViewById(R.id.msg_list);
								PersonMsgAdapter personAdapter = new PersonMsgAdapter(
										loginPersonalMsg,
										ReceivablesPageActy.this);
								systemList.setAdapter(personAdapter);
								personDialog.setContentView(systemPersonView);
								Button positiveButton = (Button) systemPersonView
										.findViewById(R.id.positive_btn);
								Button nagitiveButton = (Button) systemPersonView
										.findViewById(R.id.nagative_btn);
								positiveButton
										.setOnClickListener(new android.view.View.OnClickListener() {
											@Override
											public void onClick(View v) {
												personDialog.dismiss();
											}
										});
								nagitiveButton
										.setOnClickListener(new android.view.View.OnClickListener() {
											@Override
											public void onClick(View v) {
												personDialog.dismiss();
											}
										});
								personDialog.show();
							}
						} else {
							systemDialog.dismiss();
						}
					}
				});

				systemDialog.show();

			}
		} else {
			// Without a session user, the screen shows a login prompt and opens UserLoginActy
			// instead.
			DialogUtils.showToast(ReceivablesPageActy.this, "亲，请先登录");
			Intent intentLogin = new Intent(ReceivablesPageActy.this,
					UserLoginActy.class);
			startActivity(intentLogin);
		}
	}

	/**
	 * 准付通显示选择信息
	 */
	public void showpopupwindow(View v) {

		// Inflates the two payment choices and shows them as a full-width popup at the bottom of
		// the window, positioned via the confirm button's window.
		View view = ((LayoutInflater) (this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
				.inflate(R.layout.popwindowlayout, null);

		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		window.setFocusable(true);
		// Translucent black backdrop behind the popup content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// showAtLocation needs a view only to find the window token; the offset 0,0 with BOTTOM
		// gravity pins the popup to the screen's bottom edge.
		window.showAtLocation(
				(View) ReceivablesPageActy.this.findViewById(R.id.btn_ensure),
				Gravity.BOTTOM, 0, 0);

		// Both choices run the same checks and request; ibt_d1 sends order type "101" and ibt_d0
		// sends "100".
		ImageButton btn0 = (ImageButton) view.findViewById(R.id.ibt_d0);
		ImageButton btn1 = (ImageButton) view.findViewById(R.id.ibt_d1);

		ImageButton cancel = (ImageButton) view.findViewById(R.id.pay_cancel);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});
		// 立即支付
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks here run again at click time because the session user may have
				// changed since the popup opened.
				if (userVO != null) {
					String dpiStatus = userVO.getdPIStatus();
					String bankStatus = userVO.getBankStatus();
					if (!TextUtils.isEmpty(dpiStatus)) {
						// Status codes per the case comments: 0 failed, 1 passed, 2 under review,
						// 3 not yet verified; any other value does nothing.
						int dpiStatusId = Integer.parseInt(dpiStatus);
						switch (dpiStatusId) {
						case 0:
							// 实名认证失败
							DialogUtils.showToast(ReceivablesPageActy.this,
									"您的实名认证失败!");
							break;
						case 1:
							// 实名认证通过,判断是否有银行卡
							Log.i("info", "绑定卡---------------------" + bankCrad);
							// An order needs bankStatus "1" and a non-empty bankCrad captured in
							// initData; otherwise showDialogOne sends the user to the card package
							// screen.
							if (!bankStatus.equals("1")
									|| TextUtils.isEmpty(bankCrad)) {
								showDialogOne(ReceivablesPageActy.this);
							} else {
								strMoney = input_ScanPayment_Edtv.getText()
										.toString();

								double money = Double.valueOf(strMoney);
								// Converts to hundredths and rounds rather than truncates: "1.15"
								// gives 114.99999999999999 after multiplying, which rounds to 115,
								// sent as "115".
								int moneyStrg = (int) Math.round(money * 100);

								strMoneytz = moneyStrg + "";

								Log.i("info", "--------strMoneytz---->"
										+ strMoneytz);

								// An empty field shows the empty-amount message and leaves the
								// switch without sending an order.
								if (strMoney.equals("")) {
									DialogUtils
											.showToast(
													ReceivablesPageActy.this,
													getResources()
															.getString(
																	R.string.ordersum_empty_info_scan));
									break;
								}
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								// Order time, 14 digits down to the second.
								dateStrg = sdf.format(new Date());

								SimpleDateFormat sdfId = new SimpleDateFormat(
										"yyyyMMddHHmmssSSS");
								// Order number, 17 digits down to the millisecond, taken from a
								// second Date so it can differ slightly from the order time.
								dateStrgId = sdfId.format(new Date());
								// Order type sent for the ibt_d1 choice; the handler below sends
								// "100" instead.
								orderTypeId = "101";
								wechatPaymentInterface(userId, orderTypeId,
										strMoneytz, dateStrgId, dateStrg,
										desResStrg);

							}
							break;
						case 2:
							// 实名认证审核中
							DialogUtils.showToast(ReceivablesPageActy.this,
									"实名认证审核中!");
							break;
						case 3:
							// 还未实名认证
							DialogUtils.showToast(ReceivablesPageActy.this,
									"你还未实名认证!");
							break;

						default:
							break;
						}
					}
				} else {
					DialogUtils.showToast(ReceivablesPageActy.this,
							getResources().getString(R.string.islogin_str));
					Intent intentLogin = new Intent();
					intentLogin.setClass(ReceivablesPageActy.this,
							UserLoginActy.class);
					startActivity(intentLogin);
				}
			}
		});

		// Same flow as the handler above except the order type.
		btn0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userVO != null) {
					String dpiStatus = userVO.getdPIStatus();
					String bankStatus = userVO.getBankStatus();
					if (!TextUtils.isEmpty(dpiStatus)) {
						int dpiStatusId = Integer.parseInt(dpiStatus);
						switch (dpiStatusId) {
						case 0:
							// 实名认证失败
							DialogUtils.showToast(ReceivablesPageActy.this,
									"您的实名认证失败!");
							break;
						case 1:
							// 实名认证通过,判断是否有银行卡
							if (!bankStatus.equals("1")
									|| TextUtils.isEmpty(bankCrad)) {
								showDialogOne(ReceivablesPageActy.this);
							} else {
								strMoney = input_ScanPayment_Edtv.getText()
										.toString();

								double money = Double.valueOf(strMoney);

								int moneyStrg = (int) Math.round(money * 100);

								strMoneytz = moneyStrg + "";

								if (strMoney.equals("")) {
									DialogUtils
											.showToast(
													ReceivablesPageActy.this,
													getResources()
															.getString(
																	R.string.ordersum_empty_info_scan));
									break;
								}
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								dateStrg = sdf.format(new Date());

								SimpleDateFormat sdfId = new SimpleDateFormat(
										"yyyyMMddHHmmssSSS");
								dateStrgId = sdfId.format(new Date());
								// Order type sent for the ibt_d0 choice.
								orderTypeId = "100";
								wechatPaymentInterface(userId, orderTypeId,
										strMoneytz, dateStrgId, dateStrg,
										desResStrg);

							}
							break;
						case 2:
							// 实名认证审核中
							DialogUtils.showToast(ReceivablesPageActy.this,
									"实名认证审核中!");
							break;
						case 3:
							// 还未实名认证
							DialogUtils.showToast(ReceivablesPageActy.this,
									"你还未实名认证!");
							break;

						default:
							break;
						}
					}
				} else {
					DialogUtils.showToast(ReceivablesPageActy.this,
							getResources().getString(R.string.islogin_str));
					Intent intentLogin = new Intent();
					intentLogin.setClass(ReceivablesPageActy.this,
							UserLoginActy.class);
					startActivity(intentLogin);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Digit keys append to the field's text. Backspace, decimal point and zero have their own
		// guards, and the confirm button starts validation.
		switch (v.getId()) {
		case R.id.btn7:
			String str7 = input_ScanPayment_Edtv.getText().toString();
			input_ScanPayment_Edtv.setText(str7 + "7");

			break;
		case R.id.btn8:
			String str8 = input_ScanPayment_Edtv.getText().toString();
			input_ScanPayment_Edtv.setText(str8 + "8");

			break;
		case R.id.btn9:

			String str9 = input_ScanPayment_Edtv.getText().toString();
			input_ScanPayment_Edtv.setText(str9 + "9");
			break;
		case R.id.personal_message_btn:
			/**
			 * 个人消息
			 */
			DisPlayMsg();

			break;

		case R.id.btnback:
			String strback = input_ScanPayment_Edtv.getText().toString();
			// Removes one character; an empty field is left as is.
			if (strback.length() > 0) {
				input_ScanPayment_Edtv.setText(strback.substring(0,
						strback.length() - 1));
			}
			break;
		case R.id.btn4:
			String str4 = input_ScanPayment_Edtv.getText().toString();
			input_ScanPayment_Edtv.setText(str4 + "4");

			break;
		case R.id.btn5:
			String str5 = input_ScanPayment_Edtv.getText().toString();
			input_ScanPayment_Edtv.setText(str5 + "5");

			break;
		case R.id.btn6:

			String str6 = input_ScanPayment_Edtv.getText().toString();
			input_ScanPayment_Edtv.setText(str6 + "6");
			break;
		case R.id.btndian:

			String strdian = input_ScanPayment_Edtv.getText().toString();
			// A point is added only once and never to an empty field: "12" becomes "12.", "0"
			// becomes "0.", "" stays "".
			if (strdian.indexOf(".") == -1) {
				if (strdian.equals("0")) {
					input_ScanPayment_Edtv.setText("0." + "");
				} else if (!strdian.equals("")) {
					input_ScanPayment_Edtv.setText(strdian + ".");

				}
			}
			break;

		case R.id.btn1:
			String str1 = input_ScanPayment_Edtv.getText().toString();
			input_ScanPayment_Edtv.setText(str1 + "1");
			break;

		case R.id.btn2:
			String str2 = input_ScanPayment_Edtv.getText().toString();
			input_ScanPayment_Edtv.setText(str2 + "2");
			break;

		case R.id.btn3:
			String str3 = input_ScanPayment_Edtv.getText().toString();
			input_ScanPayment_Edtv.setText(str3 + "3");
			break;

		case R.id.btn0:

			String str0 = input_ScanPayment_Edtv.getText().toString();
			// Stops a run of leading zeros: "" becomes "0", another press leaves "0", then "5"
			// gives "05"; "10" still becomes "100".
			if (!str0.equals("0")) {
				input_ScanPayment_Edtv.setText(str0 + "0");
			}
			break;

		/**
		 * 银行扫码支付
		 */
		case R.id.btn_ensure:
			// Validation order: session and user id, non-empty amount, at least 10, at most 50000.
			// For example "9.99" is refused as too low, "50000" passes and "50000.01" is refused
			// as too high.
			if (userVO == null || TextUtils.isEmpty(userVO.getUserId())) {
				DialogUtils.showToast(this, "亲，请先登录");
				Intent intentLogin = new Intent(this, UserLoginActy.class);
				startActivity(intentLogin);
			} else {
				if (TextUtils.isEmpty(input_ScanPayment_Edtv.getText()
						.toString())) {
					Toast.makeText(this, "请输入金额！", Toast.LENGTH_SHORT).show();
				} else if (Double.valueOf(input_ScanPayment_Edtv.getText()
						.toString()) < 10) {
					Toast.makeText(this, "每笔最低金额不能小于10！", Toast.LENGTH_SHORT)
							.show();
					input_ScanPayment_Edtv.requestFocus();
				} else if (Double.valueOf(input_ScanPayment_Edtv.getText()
						.toString()) > 50000) {
					Toast.makeText(this, "每笔最高金额不能大于50000",
							Toast.LENGTH_SHORT).show();
					input_ScanPayment_Edtv.requestFocus();
				} else {

					// hasCard comes from the asynchronous card query, so a tap before that reply
					// arrives takes the verification-status path below.
					if (hasCard) {
						// 显示支付方式
						showpopupwindow(v);
					} else {
						if (userVO != null) {
							String dpiStatus = userVO.getdPIStatus();
							if (!TextUtils.isEmpty(dpiStatus)) {
								int dpiStatusId = Integer.parseInt(dpiStatus);
								switch (dpiStatusId) {
								case 0:
									// 实名认证失败
									DialogUtils.showToast(
											ReceivablesPageActy.this, "您的实名认证失败!");
									break;
								// Verified but no card found: offers a jump to the card package
								// editor with operationType 1, hasCard true and isClearCard 1.
								case 1:
									// 实名认证通过,判断是否有银行卡
									CreatDialog(
											"温馨提示",
											"您还未绑定银行卡，是否立即前往?",
											"立即前往",
											"再想想",
											ReceivablesPageActy.this,
											new BaseActy.DialogPostiveClick() {
												@Override
												public void onClick() {
													// 立即前往按钮事件
													// 跳转服务卡包列表
													Intent intentAdd = new Intent();
													// The extras are read by YunEditCardPackageActy.
													intentAdd
															.setClass(
																	ReceivablesPageActy.this,
																	YunEditCardPackageActy.class);
													intentAdd.putExtra(
															"userName",
															userVO.getUserName());
													intentAdd
															.putExtra(
																	"operationType",
																	1);
													intentAdd.putExtra(
															"hasCard", true);
													intentAdd.putExtra(
															"isClearCard", 1);
													startActivity(intentAdd);
												}
											}, false, false);
									break;
								case 2:
									// 实名认证审核中
									DialogUtils.showToast(
											ReceivablesPageActy.this, "实名认证审核中!");
									break;
								// Not yet verified: shoDialogOne offers verification or a
								// different login.
								case 3:
									// 还未实名认证
									shoDialogOne(ReceivablesPageActy.this,
											userVO);
									break;
								default:
									break;
								}
							}
						} else {
							DialogUtils.showToast(ReceivablesPageActy.this,
									getResources()
											.getString(R.string.islogin_str));
							Intent intentLogin = new Intent();
							intentLogin.setClass(ReceivablesPageActy.this,
									UserLoginActy.class);
							startActivity(intentLogin);
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Single-button notice (no negative button) whose confirm opens the card package editor with
	 * the user's name.
	 */
	public void showDialogOne(Context context) {
		CreatDialog("友情提示", context.getResources().getString(
				R.string.fee_nos_strg), context.getResources().getString(
				R.string.sure_strg), null, context,
				new BaseActy.DialogPostiveClick() {

					@Override
					public void onClick() {
						// 确定
						Intent intent = new Intent();
						intent.setClass(ReceivablesPageActy.this,
								YunEditCardPackageActy.class);
						intent.putExtra("userName", userVO.getUserName());
						startActivity(intent);
					}
				}, false, false);
	}

	/**
	 * 生成订单接口，获取后台返回二维码图片，让用户扫码支付
	 * 
	 * @param userId
	 *            用户ID
	 * @param orderTypeId
	 *            订单类型
	 * @param strMoneytz
	 *            金额
	 * @param dateStrgId
	 *            订单号
	 * @param dateStrg
	 *            订单时间
	 * @param desResStrg
	 *            动态秘钥
	 */

	public void wechatPaymentInterface(final String userId,
			final String orderTypeId, final String strMoneytz,
			final String dateStrgId, final String dateStrg,
			final String desResStrg) {
		// 显示加载对话框
		dialog = DialogUtils.showDialog(ReceivablesPageActy.this);
		// The loading dialog stays up until the what=1 handler branch dismisses it, or until the
		// no-network branch below does.
		dialog.show();
		// 检查网络
		if (NetUtils.checkNetStates(ReceivablesPageActy.this)) {
			// 处理数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 请求数据
					String result = RequestApplication.wechatPaymentInfo(
							userId, orderTypeId, strMoneytz, dateStrgId,
							dateStrg, desResStrg);
					// Unlike the version check, the order reply is posted whether or not it is
					// empty.
					Message message = new Message();
					message.what = 1;
					message.obj = result;
					handler.sendMessage(message);
				}
			}).start();
		} else {
			// Without a network, only the loading dialog is closed; no request or message follows.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 显示进度
	 */
	public void showLoadProgress() {
		// Closes the loading dialog, the update prompt (loginDialog) and failDialog before the
		// progress dialog opens, so only one is visible.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		if (failDialog != null && failDialog.isShowing()) {
			failDialog.dismiss();
		}
		// 构造softDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在努力为您更新，请耐心等待....");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(this);
		View proView = inflater.inflate(R.layout.pro_dialog, null);
		builder.setView(proView);

		// pb must be set here before upApp starts, since each DOWN message writes into it.
		pb = (ProgressBar) proView.findViewById(R.id.progressBar1);
		downLoadDialog = builder.create();
		// Neither back nor outside touch can close the progress dialog; only FINISH or a download
		// failure dismisses it.
		downLoadDialog.setCancelable(false);
		downLoadDialog.setCanceledOnTouchOutside(false);
		downLoadDialog.show();
	}

	/**
	 * 应用于异步加载
	 */
	Handler handler = new Handler() {
		// The handler is created on the UI thread with no-argument Handler construction, so this
		// method runs there and may touch views that worker threads cannot. Codes are 1 order, 200
		// cards, 2 version, DOWN progress and FINISH download done.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The loading dialog is closed first so it goes away even when the reply is
				// malformed.
				String qrCodeStr = (String) msg.obj;
				// split takes a regex, so the pipe is escaped: "1|abc|def" gives three fields. Any
				// other field count ends this branch with no message.
				String strtz[] = qrCodeStr.split("\\|");
				// 0:1成功，-1失败；1：失败原因，2：MD5
				if (strtz.length == 3) {
					try {
						// Flag "1" means field 1 is DES3-encrypted JSON and field 2 a Base64
						// digest; any other flag puts an error code in field 1.
						if ("1".equals(strtz[0])) {
							// 服务器响应数据
							String datas = Des3.decode(strtz[1], desResStrg);
							Log.i("info", "响应数据为:" + datas);
							// 服务器传的MD5码
							String md5Strg = new String(Base64.decode(strtz[2]
									.getBytes("UTF-8")));
							// 自己加码
							String resultStrg = MD5.mD5ofStr(strtz[1]);
							Log.i("info", "md5加密后---->" + resultStrg);
							Log.i("info", "服务器返回的MD5-->" + md5Strg);
							// The MD5 of the still-encrypted field must equal the decoded digest;
							// on mismatch the reply is dropped without notice.
							if (resultStrg.equals(md5Strg)) {
								Gson gson = new Gson();
								final WeChatCodeResVO responseVO = gson
										.fromJson(datas, WeChatCodeResVO.class);
								// Server code "0000" marks success; anything else shows the
								// server's reqMsg.
								if ("0000".equals(responseVO.getReqCode())) {
									// 相应成功
									qrcodeURL = responseVO.getQrcodeURL();
									String orderNum = responseVO.getOrderNum();
									String shopNickname = responseVO
											.getShopNickname();
									// 将二维码信息跳转到扫码支付界面
									Intent intentCode = new Intent();
									// Passes the amount as typed, not the hundredths string, along
									// with the QR URL, order time, order number and shop name.
									intentCode.setClass(
											ReceivablesPageActy.this,
											ScanCodeScanpayActy.class);
									// 传入金额
									intentCode.putExtra("strMoney", strMoney);
									// 传入扫描码路径
									intentCode.putExtra("qrcodeURL", qrcodeURL);
									// 传入订单时间
									intentCode.putExtra("dateStrg", dateStrg);
									// 返回订单信息
									intentCode.putExtra("orderNum", orderNum);
									intentCode.putExtra("shopNickname",
											shopNickname);
									startActivity(intentCode);
								} else {
									// Server-side refusal: its reqMsg is shown in a message dialog
									// and nothing else changes.
									DialogUtils.showMsgDialog(
											ReceivablesPageActy.this,
											responseVO.getReqMsg());

								}
							}
						} else {
							// 参数
							String code = strtz[1];
							// Only 9990 (session expired) and 9991 (logged in elsewhere) are acted
							// on. Both send the user to login and finish this screen, and other
							// codes end silently here.
							Log.i("info", "错误代码:" + code);
							// The dialog's only action both starts login and finishes this
							// activity, so the user does not come back to a stale session.
							if ("9990".equals(code)) {
								// 需要重新登陆
								// 重新登陆返回码
								CreatDialog("温馨提示", "会话失效，请重新登陆", "立即登陆",
										null, ReceivablesPageActy.this,
										new BaseActy.DialogPostiveClick() {
											public void onClick() {

												startActivity(new Intent(
														ReceivablesPageActy.this,
														UserLoginActy.class));
												ReceivablesPageActy.this
														.finish();
											}
										}, false, false);
							} else if ("9991".equals(code)) {
								// 别人登陆
								CreatDialog("温馨提示", "您的账号已经被异地登陆，请重新登陆",
										"立即登陆", null,
										ReceivablesPageActy.this,
										new BaseActy.DialogPostiveClick() {
											public void onClick() {
												startActivity(new Intent(
														ReceivablesPageActy.this,
														UserLoginActy.class));
												ReceivablesPageActy.this
														.finish();
											}
										}, false, false);

							}
						}
					} catch (Exception e) {
						// Any failure while decoding, checking or parsing shows an order-failed
						// toast.
						e.printStackTrace();
						DialogUtils.showToast(ReceivablesPageActy.this,
								"订单生成失败，请重试");
					}
				}
				break;
			case 200:
				// Same reply format and checks as the order branch, but the result only updates
				// hasCard.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String bankQueryStrg = (String) msg.obj;

				// A reply without exactly three fields is shown raw in a message dialog at the end
				// of this branch.
				String strQueryArray[] = bankQueryStrg.split("\\|");

				// 0:1成功，-1失败；1：失败原因，2：MD5
				if (strQueryArray.length == 3) {

					try {
						if ("1".equals(strQueryArray[0])) {
							// 服务器响应数据
							String querySetmentData = Des3.decode(
									strQueryArray[1], desResStrg);
							Log.i("info", "响应数据长度:" + querySetmentData.length());
							// 服务器传的MD5码
							String md5Strg = new String(
									Base64.decode(strQueryArray[2]
											.getBytes("UTF-8")));
							// 自己加码
							String resultStrg = MD5.mD5ofStr(strQueryArray[1]);
							Log.i("info", "md5加密后---->" + resultStrg);
							Log.i("info", "服务器返回的MD5-->" + md5Strg);

							// On a digest mismatch hasCard keeps its previous value.
							if (resultStrg.equals(md5Strg)) {

								Gson gson = new Gson();
								Log.i("info", "  进入");
								CardPackageResVO responseVO = gson.fromJson(
										querySetmentData,
										CardPackageResVO.class);

								// A successful reply with an empty card list leaves hasCard
								// unchanged.
								if ("0000".equals(responseVO.getReqCode())) {
									// 相应成功
									if (responseVO.getCardPList().size() >= 1) {
										// Once true, the confirm button opens the payment popup
										// instead of the card prompt.
										hasCard = true;
									}
								}

							}
						} else {
							// 参数
							String code = strQueryArray[1];
							Log.i("info", "错误代码:" + code);
							// On failure, field 2 holds the error text in Base64, decoded as UTF-8
							// and toasted before the re-login checks run.
							String eMsg = new String(Base64.decode(
									strQueryArray[2].getBytes("UTF-8")),
									"UTF-8");
							Log.i("info", "错误描述:" + eMsg);
							DialogUtils.showToast(ReceivablesPageActy.this,
									eMsg);

							// Codes 9990 and 9991 lead to the same re-login dialog as in the order
							// branch.
							if ("9990".equals(code)) {
								// 需要重新登陆
								// 重新登陆返回码
								CreatDialog("温馨提示", "会话失效，请重新登陆", "立即登陆",
										null, ReceivablesPageActy.this,
										new BaseActy.DialogPostiveClick() {
											public void onClick() {
												startActivity(new Intent(
														ReceivablesPageActy.this,
														UserLoginActy.class));
												ReceivablesPageActy.this
														.finish();
											}
										}, false, false);

							} else if ("9991".equals(code)) {
								// 别人登陆
								CreatDialog("温馨提示", "您的账号已经被异地登陆，请重新登陆",
										"立即登陆", null,
										ReceivablesPageActy.this,
										new BaseActy.DialogPostiveClick() {
											public void onClick() {
												startActivity(new Intent(
														ReceivablesPageActy.this,
														UserLoginActy.class));
												ReceivablesPageActy.this
														.finish();
											}
										}, false, false);

							}
						}
					} catch (Exception e) {
						// Failures here are only logged; hasCard keeps its previous value.
						Log.e("******error******",
								"" + e.getLocalizedMessage());
						e.printStackTrace();
					}
				} else {
					// 响应数据异常
					DialogUtils.showMsgDialog(ReceivablesPageActy.this,
							bankQueryStrg);
				}
				break;
			case 2:
				// Version reply: the app is offered an update whenever the server version is
				// non-empty and differs from the local string.
				String datas = null;
				String versionName = (String) msg.obj;
				String strtzvesion[] = versionName.split("\\|");
				// 0:1成功，-1失败；1：失败原因，2：MD5
				if (strtzvesion.length == 3) {
					try {
						if ("1".equals(strtzvesion[0])) {
							// 服务器响应数据
							datas = Des3.decode(strtzvesion[1], desResStrg);
							Log.i("info", "响应数据为:" + datas);
							// 服务器传的MD5码
							String md5Strg = new String(
									Base64.decode(strtzvesion[2]
											.getBytes("UTF-8")));
							// 自己加码
							String resultStrg = MD5.mD5ofStr(strtzvesion[1]);
							Log.i("info", "md5加密后---->" + resultStrg);
							Log.i("info", "服务器返回的MD5-->" + md5Strg);
							if (resultStrg.equals(md5Strg)) {
								Gson gson = new Gson();
								final AppCheckResVO responseVO = gson.fromJson(
										datas, AppCheckResVO.class);
								if ("0000".equals(responseVO.getReqCode())) {
									// 相应正常
									// 获取当前版本号
									String versionCode = getAppVersion();
									Log.i("info", "versionCode----->"
											+ versionCode);
									// Comparison is plain string equality: local "1.0.2" against
									// server "1.0.1" still differs and prompts.
									if (!TextUtils.isEmpty(responseVO
											.getVersion())
											&& !responseVO
													.getVersion()
													.equals(
															String
																	.valueOf(versionCode))) {
										// 版本升级,更新安装包
										appFilePath = responseVO.getFilePath();
										Log.i("info", "服务器端返回的appFilePath----->"
												+ appFilePath);
										// The server sends a relative path, which is prefixed with
										// ConstantsUtil.APPURLPATH to form the download URL.
										if (!TextUtils.isEmpty(appFilePath)) {
											// 绝对路径
											appFilePath = ConstantsUtil.APPURLPATH
													+ appFilePath;
											Log.i(
													"info",
													"服务器端返回的appFilePath----->"
															+ appFilePath);
											// 下载安装包
											AlertDialog.Builder builderSecond = new AlertDialog.Builder(
													ReceivablesPageActy.this);
											builderSecond.setIcon(getResources()
													.getDrawable(
															R.drawable.nhl_icon));
											builderSecond.setTitle("友情提示");
											String versionDes = responseVO
													.getReqMsg();
											if (!TextUtils
													.isEmpty(versionDes)) {
												builderSecond
														.setMessage(versionDes);
											} else {
												builderSecond
														.setMessage("亲，有新版本啦~");
											}
											builderSecond
													.setPositiveButton(
															"立即更新",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// showLoadProgress runs before upApp so pb exists
																	// before the first DOWN message. Without a network
																	// the progress dialog is closed again at once.
																	showLoadProgress();
																	// 判断网路
																	if (NetUtils
																			.checkNetStates(ReceivablesPageActy.this)) {
																		upApp(appFilePath);
																	} else {
																		if (downLoadDialog != null
																				&& downLoadDialog
																						.isShowing()) {
																			downLoadDialog
																					.dismiss();
																		}
																	}
																}
															});
											// Kept in loginDialog so showLoadProgress can close
											// it; it cannot be cancelled, leaving "update now" as
											// the only action.
											loginDialog = builderSecond
													.create();
											loginDialog.setCancelable(false);
											loginDialog
													.setCanceledOnTouchOutside(false);
											loginDialog.show();
										}
									}
								}
							}
						} else {
							// 参数
							String code = strtzvesion[1];
							Log.i("info", "错误代码:" + code);
							if ("9990".equals(code)) {
								// 需要重新登陆
								// 重新登陆返回码
								CreatDialog("温馨提示", "会话失效，请重新登陆", "立即登陆",
										null, ReceivablesPageActy.this,
										new BaseActy.DialogPostiveClick() {
											public void onClick() {
												startActivity(new Intent(
														ReceivablesPageActy.this,
														UserLoginActy.class));
												ReceivablesPageActy.this
														.finish();
											}
										}, false, false);

							} else if ("9991".equals(code)) {
								// 别人登陆
								CreatDialog("温馨提示", "您的账号已经被异地登陆，请重新登陆",
										"立即登陆", null,
										ReceivablesPageActy.this,
										new BaseActy.DialogPostiveClick() {
											public void onClick() {
												startActivity(new Intent(
														ReceivablesPageActy.this,
														UserLoginActy.class));
												ReceivablesPageActy.this
														.finish();
											}
										}, false, false);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Reads the shared progress field at handling time, so several queued DOWN messages
			// may all show the latest value.
			case DOWN:
				// 设置进度条位置
				pb.setProgress(progress);
				break;
			// Closes the progress dialog and asks whether to install; confirming calls installAPK.
			case FINISH:
				// 取消弹出对话框
				if (downLoadDialog != null && downLoadDialog.isShowing()) {
					downLoadDialog.dismiss();
				}
				// 构造softDialog
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ReceivablesPageActy.this);
				builder.setIcon(getResources()
						.getDrawable(R.drawable.nhl_icon));
				builder.setTitle("友情提示");
				builder.setMessage("文件下载完成，去安装?");

				// 点确定按钮后安装下载好的apk
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							// The prompt is cancelled before installAPK, which ends the process.
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// 开启安装应用的动作
								installAPK();
							}
						});
				builder.create();
				builder.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下载最新版本服务器地址
	 * 
	 * @param appPath
	 */
	public void upApp(final String appPath) {
		// 启动线程开始执行
		Log.i("info", "开始更新啦");
		// Streams the installer file on a worker thread and reports to the handler: DOWN after
		// each chunk, FINISH at end of stream.
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				HttpURLConnection conn = null;
				try {
					// 判断SD卡是否挂载
					String storageState = Environment.getExternalStorageState();
					// Nothing is downloaded unless external storage is mounted; otherwise the
					// progress dialog is closed and no message is sent.
					if (storageState.equals(Environment.MEDIA_MOUNTED)) {
						// fileSavePath is stored in a field so installAPK later finds the same
						// folder.
						String sdpath = getExternalFilesDir(null) + "/";
						fileSavePath = sdpath + "downloadtcap";
						URL url = new URL(appPath);
						// 创建连接
						conn = (HttpURLConnection) url
								.openConnection();
						// Read timeout is 90 * 1000 = 90000 ms per read.
						conn.setReadTimeout(90 * 1000);
						conn.setRequestMethod("GET");
						// 获取文件大小
						int length = conn.getContentLength();
						// 创建输入流
						is = conn.getInputStream();
						// mkdir creates only the last level; the app's external files folder above
						// it is created by getExternalFilesDir.
						File file = new File(fileSavePath);
						// 判断文件目录是否存在
						if (!file.exists()) {
							file.mkdir();
						}
						// 文件名称
						File apkFile = new File(fileSavePath, "tpay.apk");
						// Writes to a fixed name, replacing any file left by an earlier download.
						fos = new FileOutputStream(apkFile);
						int count = 0;
						// 缓存
						byte buf[] = new byte[1024];
						// 写入到文件中
						while (true) {
							int numread = is.read(buf);
							// read returns -1 at end of stream; FINISH is posted and the loop
							// ends.
							if (numread == -1) {
								// 下载完成通知安装
								if (downLoadDialog != null
										&& downLoadDialog.isShowing()) {
									downLoadDialog.dismiss();
								}
								Message msg = new Message();
								msg.what = FINISH;
								handler.sendMessage(msg);
								break;
							}
							// 写入文件
							fos.write(buf, 0, numread);
							// Running byte total; a length of 2048000 with 512000 read gives
							// progress 25.
							count += numread;
							// 得到进度条
							progress = (int) (((float) count / length) * 100);
							Log.i("info", "进度条进度" + progress);
							// 更新进度
							Message message = new Message();
							message.what = DOWN;
							handler.sendMessage(message);
						}
						// 关闭输出流
						fos.close();
						// 关闭输入流
						is.close();
					} else {
						if (downLoadDialog != null
								&& downLoadDialog.isShowing()) {
							downLoadDialog.dismiss();
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					if (downLoadDialog != null && downLoadDialog.isShowing()) {
						downLoadDialog.dismiss();
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (downLoadDialog != null && downLoadDialog.isShowing()) {
						downLoadDialog.dismiss();
					}
				} finally {
					// Runs on success and on failure, so both streams are closed and the
					// connection released either way.
					closeQuietly(fos);
					closeQuietly(is);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Accepts null and swallows close errors, so the finally block goes on to close the next
	 * resource.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 安装程序
	 */
	private void installAPK() {
		// 获取到安装包完整路径
		File apkfile = new File(fileSavePath, "tpay.apk");
		// A missing file ends installation silently.
		if (!apkfile.exists()) {
			return;
		}
		// 安装
		Intent i = new Intent(Intent.ACTION_VIEW);
		System.out.println("filepath=" + apkfile.toString() + "  "
				+ apkfile.getPath());
		// 跳转
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Hands the file to the package installer through ACTION_VIEW with the package-archive
		// MIME type, as a new task since the process is then killed.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		// The app's own process is killed right after, so the installer can replace it.
		startActivity(i);
		// 结束
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the amount whenever the screen leaves the foreground, so returning from the order
		// screen starts empty.
		input_ScanPayment_Edtv.setText("");
	}

	/**
	 * 获取用户所有结算卡信息
	 * 
	 * @param userId
	 * @param isClearCard
	 */
	public void SettlementCardInfo(final String userId, final int isClearCard) {

		// Sends the card list query off the UI thread; the reply arrives as what=200 and may set
		// hasCard.
		if (NetUtils.checkNetStates(this)) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					// isClearCard is passed through as given; initData always sends 1.
					String result = RequestApplication.cardPackageList(userId,
							isClearCard, desResStrg);
					Message message = new Message();
					message.what = 200;
					message.obj = result;

					handler.sendMessage(message);
				}
			}).start();

		} else {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();

			}
			// Without a network, the check is handed to NetUtils.setNetStates with this activity.
			NetUtils.setNetStates(this);
		}

	}

	/**
	 * 登陆弹出实名认证Dialog提示
	 * 
	 * @param context
	 * @param responseVO
	 */
	public void shoDialogOne(Context context, final UserLoginResVO responseVO) {
		// Builds a verification prompt from the user's status, with actions to verify or to switch
		// user.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("友情提示");
		String dpiStatus = responseVO.getdPIStatus();
		// Status "0" uses the server's failure message if present, and any other non-empty status
		// uses the realname prompt string. An empty status leaves the dialog without a message.
		if (!TextUtils.isEmpty(dpiStatus)) {
			if ("0".equals(dpiStatus)) {
				String dpiMsg = responseVO.getdPIErrorMsg();
				if (!TextUtils.isEmpty(dpiMsg)) {
					builder.setMessage(dpiMsg);
				}
			} else {
				builder.setMessage(context.getResources().getString(
						R.string.realname_promt_strg));
			}
		}

		// Opens RealNameActy; the negative button opens UserLoginActy instead.
		builder.setPositiveButton("前往认证",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 前往实名认证
						Intent intentReal = new Intent();
						intentReal.setClass(ReceivablesPageActy.this,
								RealNameActy.class);
						startActivity(intentReal);
					}
				});
		builder.setNegativeButton("更换用户",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(ReceivablesPageActy.this,
								UserLoginActy.class));
						dialog.dismiss();
					}
				});
		final AlertDialog dialog = builder.create();
		// Only outside touches are blocked; setCancelable is not called, so back still closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
