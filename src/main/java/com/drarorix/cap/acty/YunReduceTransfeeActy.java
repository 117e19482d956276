/*
 * Lets the logged-in user pick a fee-reduction VIP tier, asks the server for a WeChat payment
 * order and opens ScanCodeScanpayActy with the returned order number and QR code URL. The tier
 * buttons in onClick set strMoney, and the prices offered depend on the grade extra read in
 * onCreate. The pay button builds two timestamps and calls wechatPaymentInterface, which runs the
 * request on a worker thread and posts the raw reply to handler as message 1. handler closes the
 * progress dialog, checks and decrypts the reply with the per-screen key desResStrg, and then
 * either opens the QR screen or shows an error or re-login dialog.
 */
package com.drarorix.cap.acty;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.drarorix.cap.R;
import com.drarorix.cap.acty.base.BaseActy;
import com.drarorix.cap.application.ContextApplication;
import com.drarorix.cap.encryption.Des3;
import com.drarorix.cap.encryption.MD5;
import com.drarorix.cap.utils.DialogUtils;
import com.drarorix.cap.utils.NetUtils;
import com.drarorix.cap.utils.RequestApplication;
import com.drarorix.cap.vo.UserLoginResVO;
import com.drarorix.cap.vo.WeChatCodeResVO;

import it.sauronsoftware.base64.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 云代付降费VIP充值
 * 
 */

public class YunReduceTransfeeActy extends BaseActy implements View.OnClickListener {
	
	private RadioButton zg_Rbtn, hj_Rbtn;
	private RelativeLayout UpgradeChoice;
	private ImageView iv_up_choice;
	private Button personal_Btn, payat_Once_Btn, invitation_btn;

	/**
	 * Tier level passed in by the caller; 2 hides the second tier and lowers the first tier's
	 * price, while other values keep both tiers.
	 */
	private int grade;
	
	/**
	 * strMoney stays null until a tier radio button is clicked, which is why the pay button checks
	 * it for emptiness.
	 */
	private String strMoney, orderTypeId, dateStrgId, dateStrg, userId,
			desResStrg, orderNum, qrcodeURL, strMoneytz;
	
	private UserLoginResVO userVO;
	
	/**
	 * Progress dialog shown when a request starts in wechatPaymentInterface and dismissed in
	 * handler or in the offline branch.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.acty_yun_reducetransfee);
		
		myApplication = (ContextApplication) getApplicationContext();
		
		// New key for this screen instance; it is sent with each request and later decrypts the
		// reply in handler, so it must not change between the two.
		desResStrg = Des3.generate32Key();
		
		// Defaults to 1 when the caller did not set the extra.
		grade = getIntent().getIntExtra("grade", 1);

		initView();

	}

	public void initView() {

		// When no user is logged in, userId stays null.
		if (myApplication.getUserVO() != null) {

			userVO = myApplication.getUserVO();

			userId = userVO.getUserId();

			Log.i("info", "--userId---->" + userId);

		}
		UpgradeChoice = (RelativeLayout) findViewById(R.id.ll_upgrade_choice);

		zg_Rbtn = (RadioButton) findViewById(R.id.zg_Rbtn);
		hj_Rbtn = (RadioButton) findViewById(R.id.hj_Rbtn);

		iv_up_choice = (ImageView) findViewById(R.id.iv_up_choice);

		zg_Rbtn.setOnClickListener(this);
		hj_Rbtn.setOnClickListener(this);

		payat_Once_Btn = (Button) findViewById(R.id.payat_once_btn);
		payat_Once_Btn.setOnClickListener(this);

		personal_Btn = (Button) findViewById(R.id.personal_btn);
		personal_Btn.setOnClickListener(this);

		invitation_btn = (Button) findViewById(R.id.invitation_btn);
		invitation_btn.setOnClickListener(this);


		// Only grade 2 changes the layout: the second tier is hidden and unchecked, so strMoney
		// can only come from zg_Rbtn, as "250".
		switch (grade) {
		case 2:

			iv_up_choice.setBackgroundResource(R.drawable.yun_zg_h_upgrade_tv);

			hj_Rbtn.setFocusable(false);
			hj_Rbtn.setVisibility(View.GONE);
			hj_Rbtn.setChecked(false);

			break;

		default:
			break;
		}

	}

	/**
	 * Created on the main thread, so replies posted from the request thread are handled on the UI
	 * thread, where dialogs and activities may be started.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case 1:
				
				if (dialog != null) {		

					if (dialog.isShowing()) {

						dialog.dismiss();

					}

				}

				String strRes = (String) msg.obj;

				// The reply must split into exactly three '|' separated parts; any other count
				// dismisses the dialog and shows nothing.
				String[] strArray = strRes.split("\\|");

				WeChatCodeResVO responseVO;

				if (strArray.length == 3) {

					try {

						// Status "1" means part 1 is the encrypted payload and part 2 is the
						// Base64 form of its MD5 digest.
						if ("1".equals(strArray[0])) {

							String dataDeStrg = Des3.decode(strArray[1],
									desResStrg);

							Log.i("info", "响应数据为:" + dataDeStrg);

							String md5Strg = new String(Base64.decode(strArray[2].getBytes("UTF-8")));

							// The digest is taken over the still-encrypted payload, not over the
							// decrypted JSON.
							String resultStrg = MD5.mD5ofStr(strArray[1]);

							Log.i("info", "md5加密后---->" + resultStrg);

							Log.i("info", "服务器返回的MD5-->" + md5Strg);

							// If the digests differ, the reply is dropped with no message to the
							// user.
							if (resultStrg.equals(md5Strg)) {

								Gson gson = new Gson();

								responseVO = gson.fromJson(dataDeStrg,
										WeChatCodeResVO.class);

								// Only reqCode "0000" opens the QR screen; the amount and both
								// timestamps go with the order so that screen shows the values
								// that were sent.
								if ("0000".equals(responseVO.getReqCode())) {	
									
									orderNum = responseVO.getOrderNum();
									qrcodeURL = responseVO.getQrcodeURL();
									
									Intent intentCode = new Intent();
									intentCode.setClass(YunReduceTransfeeActy.this,
											ScanCodeScanpayActy.class);
									intentCode.putExtra("strMoney", strMoney);
									intentCode.putExtra("orderNum", orderNum);
									intentCode.putExtra("qrcodeURL", qrcodeURL);
									intentCode.putExtra("dateStrg", dateStrg);
									intentCode.putExtra("dateStrgId", dateStrgId);

									startActivity(intentCode);					

								} else {

									// 失败
									DialogUtils.showMsgDialog(
											YunReduceTransfeeActy.this,
											responseVO.getReqMsg());
								}

							}

						} else {

							// A non-success reply carries an error code in part 1 and a Base64,
							// UTF-8 message in part 2.
							String errorCode = strArray[1];

							Log.i("info", "错误代码:" + errorCode);

							String errorMsg = new String(Base64.decode(strArray[2].getBytes("UTF-8")),"UTF-8");

							// Codes 9990 and 9991 each open a login dialog whose button starts
							// UserLoginActy and finishes this screen; any other code shows the
							// server's message.
							if ("9990".equals(errorCode)) {

								// 会话失效，并要求
								CreatDialog(
										"温馨提示",
										"会话失效，请重新登陆",
										"立即登陆",
										null,
										YunReduceTransfeeActy.this,
										new BaseActy.DialogPostiveClick() {
											@Override
											public void onClick() {
												startActivity(new Intent(
														YunReduceTransfeeActy.this,
														UserLoginActy.class));
												finish();
											}

										}, false, false);

							} else if ("9991".equals(errorCode)) {

								CreatDialog(
										"温馨提示",
										"您的账号已经被异地登陆，请重新登陆",
										"立即登陆",
										null,
										YunReduceTransfeeActy.this,
										new BaseActy.DialogPostiveClick() {
											@Override
											public void onClick() {
												startActivity(new Intent(
														YunReduceTransfeeActy.this,
														UserLoginActy.class));
												finish();
											}

										}, false, false);

							} else {

								DialogUtils.showMsgDialog(
										YunReduceTransfeeActy.this,
										errorMsg);

							}

						}

					} catch (Exception e2) {
						
						// Decryption, Base64, encoding and JSON failures all end here with one
						// generic failure message.
						e2.printStackTrace();

						DialogUtils.showMsgDialog(
								YunReduceTransfeeActy.this,
								"支付请求失败，请稍后重试");

					}

				}

				break;

			default:
				break;

			}

		}

	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.personal_btn:
			finish();
			break;

		case R.id.invitation_btn:
			Intent intentcomm = new Intent();
			intentcomm.setClass(YunReduceTransfeeActy.this,ScanCodeRecommendationActy.class);
			startActivity(intentcomm);

			break;

		case R.id.zg_Rbtn:

			// The price depends on grade: 2 gives "250", 1 gives "450", and any other grade leaves
			// strMoney as it was.
			if (grade == 2) {

				strMoney = "250";
				Log.i("info", "--250---->"+strMoney);

			} else if (grade == 1) {

				strMoney = "450";
				Log.i("info", "--450---->"+strMoney);

			}

			break;

		case R.id.hj_Rbtn:

			strMoney = "200";

			break;

		case R.id.payat_once_btn:
			
			// Appending "00" multiplies the whole amount by 100 as text, e.g. "450" becomes
			// "45000".
			strMoneytz = strMoney + "00";

			if (TextUtils.isEmpty(strMoney)) {

				DialogUtils.showToast(
						YunReduceTransfeeActy.this,
						getResources().getString(
								R.string.ordersum_empty_infos_scan));
				break;

			} else {

				// dateStrg uses second precision; dateStrgId adds three millisecond digits, giving
				// 17 characters against 14.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				dateStrg = sdf.format(new Date());

				SimpleDateFormat sdfId = new SimpleDateFormat(
						"yyyyMMddHHmmssSSS");
				dateStrgId = sdfId.format(new Date());

				// Fixed order type sent with every payment made from this screen.
				orderTypeId = "102";

				wechatPaymentInterface(userId, orderTypeId, strMoneytz,
						dateStrgId, dateStrg, desResStrg);

			}

			break;
		default:
			break;
		}

	}

	public void wechatPaymentInterface(final String userId,
			final String orderTypeId, final String strMoneytz,
			final String dateStrgId, final String dateStrg,
			final String desResStrg) {

		// The dialog is shown before the network check, so the offline branch also has one to
		// dismiss.
		dialog = DialogUtils.showDialog(YunReduceTransfeeActy.this);

		dialog.show();

		if (NetUtils.checkNetStates(YunReduceTransfeeActy.this)) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					// Blocking network call, kept off the UI thread; its reply reaches the UI only
					// through handler.
					String result = RequestApplication.wechatPaymentInfo(
							userId, orderTypeId, strMoneytz, dateStrgId,
							dateStrg, desResStrg);

					Message message = new Message();

					// what = 1 matches the only case that handler acts on.
					message.what = 1;

					message.obj = result;

					handler.sendMessage(message);

				}

			}).start();

		} else {
			
			if (dialog != null) {		
				
				if (dialog.isShowing()) {
					
					dialog.dismiss();
					
				}
				
			}
			
			// When offline, no request is made and the dialog is closed at once.
			NetUtils.setNetStates(YunReduceTransfeeActy.this);
		}

	}

}
