/*
 * Checks the mobile and password fields, runs the login request on a background thread, and
 * handles its reply on the main thread through a Handler. A key from Des3.generate32Key is passed
 * with the request and later decrypts the reply, which is split on "|" into status, encrypted text
 * and a Base64 part. On status "1", a matching MD5 check and reqCode "0000", the user is stored on
 * the application, tagged for push by mobile number, and MainActy replaces this screen.
 */
package com.drarorix.cap.acty;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.drarorix.cap.R;
import com.drarorix.cap.acty.base.BaseActy;
import com.drarorix.cap.encryption.Des3;
import com.drarorix.cap.encryption.MD5;
import com.drarorix.cap.utils.DialogUtils;
import com.drarorix.cap.utils.NetUtils;
import com.drarorix.cap.utils.RequestApplication;
import com.drarorix.cap.vo.UserLoginResVO;

import it.sauronsoftware.base64.Base64;

/**
 * 登录（启动界面）
 */
public class UserLoginActy extends BaseActy implements View.OnClickListener {

	private EditText mobile_Edtv, password_Edtv;
	private Dialog dialog;
	/**
	 * Kept for the activity's life so the reply handler decrypts with the same key that went out
	 * with the request.
	 */
	private String desResStrg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acty_user_login);
		desResStrg = Des3.generate32Key();
		mobile_Edtv = (EditText) findViewById(R.id.login_mobile_edtv);
		password_Edtv = (EditText) findViewById(R.id.login_password_edtv);
		((Button) findViewById(R.id.login_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the mobile number is trimmed; the password is sent as typed, so leading or trailing
		// spaces count.
		final String mobile = mobile_Edtv.getText().toString().trim();
		final String password = password_Edtv.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			DialogUtils.showToast(this, getS(R.string.login_mobile_empty));
		} else if (TextUtils.isEmpty(password)) {
			DialogUtils.showToast(this, getS(R.string.login_password_empty));
		} else if (!NetUtils.checkNetStates(this)) {
			NetUtils.setNetStates(this);
		} else {
			dialog = DialogUtils.showDialog(this);
			dialog.show();
			// The network call runs off the UI thread; its raw result, possibly null, comes back
			// as message what 1.
			new Thread(new Runnable() {
				public void run() {
					String result = RequestApplication.userLogin(mobile, password, desResStrg);
					handler.sendMessage(handler.obtainMessage(1, result));
				}
			}).start();
		}
	}

	/**
	 * Bound to the main looper, so dismissing the dialog and showing toasts happen on the UI
	 * thread whichever thread sends the message.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			String result = (String) msg.obj;
			// A null result gives an empty array, which ends in the generic login_fail toast.
			String[] temp = result == null ? new String[0] : result.split("\\|");
			try {
				if (temp.length == 3 && "1".equals(temp[0])) {
					String rst = Des3.decode(temp[1], desResStrg);
					String serverMD5 = new String(Base64.decode(temp[2].getBytes("UTF-8")));
					// The MD5 of the encrypted part temp[1] must equal the Base64-decoded third
					// part; a mismatch stops before any JSON is parsed.
					if (!MD5.mD5ofStr(temp[1]).equals(serverMD5)) {
						DialogUtils.showToast(UserLoginActy.this, getS(R.string.login_check_fail));
						return;
					}
					UserLoginResVO userVO = new Gson().fromJson(rst, UserLoginResVO.class);
					if ("0000".equals(userVO.getReqCode())) {
						myApplication.setUserVO(userVO);
						JPushInterface.setAliasAndTags(getApplicationContext(), userVO.getMobile(), null, null);
						startActivity(new Intent(UserLoginActy.this, MainActy.class));
						finish();
					} else {
						DialogUtils.showMsgDialog(UserLoginActy.this, userVO.getReqMsg());
					}
				} else if (temp.length == 3) {
					DialogUtils.showToast(UserLoginActy.this, new String(Base64.decode(temp[2].getBytes("UTF-8")), "UTF-8"));
				} else {
					DialogUtils.showToast(UserLoginActy.this, getS(R.string.login_fail));
				}
			} catch (Exception e) {
				DialogUtils.showToast(UserLoginActy.this, getS(R.string.login_fail));
			}
		}
	};
}
