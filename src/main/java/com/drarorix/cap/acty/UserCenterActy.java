/*
 * Shows the user center screen. On each resume it reads the user from the application, shows the
 * mobile number as ID, wires every menu button and starts a level request whose reply sets the
 * level text and icon. The request and reply handling follow these steps: a background thread,
 * message what 1, a pipe split, decoding with the key made in onCreate, an MD5 check of the
 * encrypted part, then JSON parsing. Menu taps open other screens, ask before calling a fixed
 * number, or show a notice dialog. Logout clears the push alias through JPush, and its callback
 * retries timeouts by posting MSG_SET_ALIAS back to the same handler.
 */
package com.drarorix.cap.acty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.drarorix.cap.R;
import com.drarorix.cap.acty.base.BaseActy;
import com.drarorix.cap.acty.base.KeyDownBaseActy;
import com.drarorix.cap.application.ContextApplication;
import com.drarorix.cap.encryption.Des3;
import com.drarorix.cap.encryption.MD5;
import com.drarorix.cap.utils.DialogUtils;
import com.drarorix.cap.utils.NetUtils;
import com.drarorix.cap.utils.RequestApplication;
import com.drarorix.cap.vo.ScanGradleInfoResVO;
import com.drarorix.cap.vo.UserLoginResVO;

import it.sauronsoftware.base64.Base64;

import java.util.Set;

/**
 * 用户中心
 *
 */
public class UserCenterActy extends KeyDownBaseActy implements View.OnClickListener {

	private UserLoginResVO userVO;
	// 用户Id
	private String userId;
	// 手机号
	private String mobile;
	/**
	 * Key from onCreate, used both for the request and for decoding its reply in the handler.
	 */
	private String desResStrg;
	private int grade;

	// 费率
	private Button rate_btn;
	// 推广
	private Button promote_btn;
	// 二维码推荐注册
	private Button qr_code_btn;
	// 我的店铺
	private Button my_store_btn;
	// 消息中心
	private Button message_center_btn;
	// 反馈
	private Button feedback_Btn;
	// 名片
	private Button name_card_tv;
	// 版本更新
	private Button version_update_btn;
	// 使用教程
	private Button instructions_btn;
	// 我的信息
	private Button my_Information_Btn;
	// 卡包
	private Button bank_Btn;
	// 退出登陆
	private Button exit_Login_Btn;

	// ID（手机号）
	private TextView img_Id_Tv;
	// 等级
	private TextView img_Gradle_Tv;

	//等级图标
	private ImageView img_pic_title_iv;
	
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = (ContextApplication) getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_user_center);

		desResStrg = Des3.generate32Key();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	public void initView() {
		// With no user in the application, userId and mobile keep their earlier values, null on
		// the first resume, and the ID text then reads as null.
		if (myApplication.getUserVO() != null) {
			userVO = myApplication.getUserVO();
			userId = userVO.getUserId();
			mobile = userVO.getMobile();
		}
		
		img_pic_title_iv = (ImageView) findViewById(R.id.img_banktitle_tv_kabao);
		// 反馈
		feedback_Btn = (Button) findViewById(R.id.feedback_btn);
		feedback_Btn.setOnClickListener(this);
		// 推广
		promote_btn = (Button) findViewById(R.id.promote_btn);
		promote_btn = (Button) findViewById(R.id.promote_btn);
		promote_btn.setOnClickListener(this);
		// 二维码推荐注册
		qr_code_btn = (Button) findViewById(R.id.qr_code_btn);
		qr_code_btn.setOnClickListener(this);
		// 我的店铺
		my_store_btn = (Button) findViewById(R.id.my_store_btn);
		my_store_btn.setOnClickListener(this);
		// 消息中心
		message_center_btn = (Button) findViewById(R.id.message_center_btn);
		message_center_btn.setOnClickListener(this);
		// 名片
		name_card_tv = (Button) findViewById(R.id.name_card_tv);
		name_card_tv.setOnClickListener(this);
		// 版本更新
		version_update_btn = (Button) findViewById(R.id.version_update_btn);
		version_update_btn.setOnClickListener(this);

		// 使用教程
		instructions_btn = (Button) findViewById(R.id.instructions_btn);
		instructions_btn.setOnClickListener(this);

		// 我的信息
		my_Information_Btn = (Button) findViewById(R.id.my_information_btn);
		my_Information_Btn.setOnClickListener(this);
		// 卡包
		bank_Btn = (Button) findViewById(R.id.bank_btn);
		bank_Btn.setOnClickListener(this);
		// 退出登陆
		exit_Login_Btn = (Button) findViewById(R.id.exit_login_btn);
		exit_Login_Btn.setOnClickListener(this);

		img_Id_Tv = (TextView) findViewById(R.id.img_id_tv);
		img_Id_Tv.setText("ID：" + mobile);

		img_Gradle_Tv = (TextView) findViewById(R.id.img_gradle_tv);
		
		// Runs on every resume, so the level is fetched again each time this screen comes back.
		userLevelInterface(userId, desResStrg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 拨打名片
		case R.id.name_card_tv:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(getResources().getDrawable(R.drawable.nhl_icon));
			builder.setTitle("友情提示");
			builder.setMessage("亲，是否拨打电话?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// The CALL action places the call directly, so the dialog above is the user's
					// only chance to back out.
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel://" + getS(R.string.app_iphone)));
					startActivity(intent);
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {// 取消的话什么都不做
					dialog.cancel();
				}
			});
			builder.create();
			builder.show();

			break;

		// 费率
		case R.id.rate_btn:
			showDialogOne(this);
			break;

		// 银行卡
		case R.id.bank_btn:
			// dPIStatus must be a numeric string; 3 blocks the card screen with a toast, and any
			// other number opens it.
			String dpiStatus = userVO.getdPIStatus();
			if (Integer.parseInt(dpiStatus) == 3) {
				Toast.makeText(this, "实名认证审核中，请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				Intent intentPac = new Intent();
				intentPac.setClass(this, CardPackageActy.class);
				startActivity(intentPac);
			}
			break;
		// 推广
		case R.id.promote_btn:

			Intent intentcomm = new Intent();
			intentcomm.setClass(this, ScanCodeRecommendationActy.class);
			startActivity(intentcomm);
			break;

		// 二维码推荐注册
		case R.id.qr_code_btn:
			showDialogOne(this);
			break;
		// 我的信息
		case R.id.my_information_btn:
			Intent intentInfo = new Intent();
			intentInfo.setClass(this, YunPersonalDataActy.class);
			startActivity(intentInfo);
			break;
			
			//我的店铺
		case R.id.my_store_btn:
			Intent intent2 = new Intent(this,MyShopActy.class);
			startActivity(intent2);
			break;
		
		// 消息中心
		case R.id.message_center_btn:
			showDialogOne(this);
			break;
		// 反馈
		case R.id.feedback_btn:
			Intent intentFeed = new Intent();
			intentFeed.setClass(this, FeedBackActy.class);
			startActivity(intentFeed);
			break;
		// 版本更新
		case R.id.version_update_btn:
			startActivity(new Intent(this, YunVersionActy.class));
			break;
		// 使用教程
		case R.id.instructions_btn:
			startActivity(new Intent(this, GuideActy.class));
			break;
		// 退出登录
		case R.id.exit_login_btn:

			CreatDialog("温馨提示", "是否退出登录？", "确定", "取消", this, new BaseActy.DialogPostiveClick() {
				@Override
				public void onClick() {

					// 注销 别名
					JPushInterface.setAliasAndTags(getApplicationContext(), "", null, mAliasCallback);
					
					myApplication.setUserVO(null);
					Intent i = new Intent(UserCenterActy.this, UserLoginActy.class);
					i.putExtra("quit", true);
					startActivity(i);
					finish();
				}
			}, true, true);
			break;
		default:
			break;
		}
	}

	/**
	 * 温馨提示 即将发布提示
	 * 
	 * @param context
	 */
	public void showDialogOne(Context context) {
		CreatDialog("温馨提示", context.getResources().getString(R.string.fee_no_strg), "确定", null, UserCenterActy.this, new BaseActy.DialogPostiveClick() {

			@Override
			public void onClick() {
			}
		}, true, true);
	}
	
	
	/**
	 * 用户等级接口
	 * 
	 * @param userId
	 */
	public void userLevelInterface(final String userId ,final String desResStrg) {
		// A new loading dialog is made on each call and held in the shared field, so the handler
		// or the no-network branch can dismiss it.
		dialog=DialogUtils.showDialog(UserCenterActy.this);
		dialog.show();

		if (NetUtils.checkNetStates(UserCenterActy.this)) {
			new Thread(new Runnable() {
				public void run() {

					// 用户等级信息接口
					String result = RequestApplication.userGradleInfo(userId,desResStrg);

					Message message = new Message();
					message.what = 1;
					message.obj = result;
					handler.sendMessage(message);

				}
			}).start();
		} else {
			// With no network no reply will arrive, so the dialog is closed here.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			NetUtils.setNetStates(UserCenterActy.this);
		}
	}

	/*******************************************************************************
	 * 设置Jpush 别名
	 **/
	private static final int MSG_SET_ALIAS = 500;

	/**
	 * Made on the main thread, so both the level reply and the alias retries are handled there; it
	 * is the target for the level reply and also the timer for retries.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 用户等级
			case 1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String result = (String) msg.obj;
				// Only a three-part reply with status 1, a matching MD5 of the encrypted part and
				// reqCode 0000 changes the level; anything else, or an exception, leaves the
				// previous text.
				String[] temp = result.split("\\|");

				if (temp.length == 3) {
					try {
						if (("1").equals(temp[0])) {

							String rst = Des3.decode(temp[1], desResStrg);
							Log.i("info", "响应数据为:" + rst);
							// 服务器返回的MD5
							String serverMD5 = new String(Base64.decode(temp[2].getBytes("UTF-8")));
							// 自己生成的MD5
							String desStrg = temp[1];
							String retu = MD5.mD5ofStr(desStrg);
							Log.i("info", "md5加密后---->" + retu);

							Log.i("info", "服务器返回的MD5-->" + serverMD5);

							if (retu.equals(serverMD5)) {
								Gson gson = new Gson();
								ScanGradleInfoResVO responseVO = gson.fromJson(rst, ScanGradleInfoResVO.class);
								if (("0000").equals(responseVO.getReqCode())) {
									// 等级
									grade = responseVO.getGrade();		
									
									// Grade 1 sets only the text and keeps whatever icon is
									// already shown; grades 2 and 3 also swap the icon, and other
									// values change nothing.
									if (1 == grade) {
										img_Gradle_Tv.setText("当前等级：" + "小二");
									} else if (2 == grade) {
										img_Gradle_Tv.setText("当前等级：" + "伙计");
										img_pic_title_iv.setBackgroundResource(R.drawable.yun_huoji_pic_iv);
									} else if (3 == grade) {
										img_Gradle_Tv.setText("当前等级：" + "掌柜");
										img_pic_title_iv.setBackgroundResource(R.drawable.yun_zg_pic_iv);
									}
								}
								
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			
			case MSG_SET_ALIAS:
				Log.d("jpush", "Set alias in handler.");
				// 调用 JPush API 设置Alias
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;
			default:

			}
		}
	};

	/**
	 * One callback instance serves both the logout call and every retry.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Code 0 and the default case only log; only code 6002 leads to a retry.
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("jpush", logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("jpush", logs);
				// Example: 1000 * 5 posts the retry 5000 ms later as message MSG_SET_ALIAS,
				// carrying the alias that just failed.
				handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 5);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("jpush", logs);
			}

			// Every case logs again here, so the success and timeout messages appear twice.
			Log.i("jpush", logs);
		}

	};

}
