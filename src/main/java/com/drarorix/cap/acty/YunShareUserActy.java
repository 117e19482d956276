/*
 * Shows how many direct and indirect referred users the current user has at each of three grades,
 * and opens a per-grade list when a grade row is tapped. Each onResume calls shareInTheProfit,
 * which shows a progress dialog and fetches the counts on a worker thread, posting the raw reply
 * to handler as message 2. handler verifies the reply and decrypts it with the key made in
 * initView, then writes the counts into the six TextViews chosen by smaGrade. Tapping a row starts
 * YunShareUserListActy with that row's grade and Direct set to 1.
 */
package com.drarorix.cap.acty;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.drarorix.cap.vo.YunShareInTheProfitResVO;

import it.sauronsoftware.base64.Base64;

import java.util.List;

/**
 * 云代付分润用户
 * 
 */

public class YunShareUserActy extends BaseActy implements View.OnClickListener {

	
	/**
	 * Two count labels for each grade, one for direct and one for indirect users.
	 */
	private TextView tv_xiaoer_zhijie, tv_xiaoer_jianjie,
	tv_huojia_jianjie, tv_huoji_zhijie,
	tv_zhanggui_zhijie, tv_zhanggui_jianjie;

	/**
	 * Tap targets for grades 1, 2 and 3, in that order.
	 */
	private RelativeLayout rl_xiaoer, rl_huoji, iv_dianzhang;

	private UserLoginResVO userVO;
	
	private Dialog dialog;
	
	private ContextApplication application;
	
	private String userID, desResStrg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.acty_yun_shareuser);
		
		initView();

	}


	private void initView() {
		
		// Generated once per activity instance and reused for every refresh, since handler
		// decrypts each reply with it.
		desResStrg = Des3.generate32Key();

		application = (ContextApplication) getApplicationContext();

		if (application != null) {

			userVO = application.getUserVO();

			userID = userVO.getUserId();

		}
		
		tv_xiaoer_zhijie = (TextView) findViewById(R.id.tv_xiaoer_zhijie_num);
		
		tv_xiaoer_jianjie = (TextView) findViewById(R.id.tv_xiaoer_jianjie_num);	
		
		tv_huojia_jianjie = (TextView) findViewById(R.id.tv_huoji_jianjie_num);
		
		tv_huoji_zhijie = (TextView) findViewById(R.id.tv_huoji_zhijie_num);
		
		tv_zhanggui_zhijie = (TextView) findViewById(R.id.tv_dianzhang_zhijie_num);
		
		tv_zhanggui_jianjie = (TextView) findViewById(R.id.tv_dianzhang_jianjie_num);

		rl_xiaoer = (RelativeLayout) findViewById(R.id.iv_xiaoer);
		
		rl_huoji = (RelativeLayout) findViewById(R.id.iv_huoji);
		
		iv_dianzhang = (RelativeLayout) findViewById(R.id.iv_dianzhang);
		
		rl_xiaoer.setOnClickListener(this);
		rl_huoji.setOnClickListener(this);
		iv_dianzhang.setOnClickListener(this);

	}
	
	@Override
	protected void onResume() {

		super.onResume();

		// Counts are fetched again each time the screen returns to the foreground, for example
		// after coming back from the list screen.
		shareInTheProfit(userID, desResStrg);
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back finishes the activity and still passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();
			
		}
		
		return super.onKeyDown(keyCode, event);
		
	}


	/**
	 * Runs on the main thread, so the count labels can be updated directly.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 2:	
				
				if (dialog != null) {		

					if (dialog.isShowing()) {

						dialog.dismiss();

					}

				}
				
				String strShareRes = (String) msg.obj;

				// The reply has three parts: status, payload, and the Base64 MD5 of the encrypted
				// payload.
				String[] strShareArray = strShareRes.split("\\|");

				YunShareInTheProfitResVO responseVO;

				if (strShareArray.length == 3) {

					try {

						if ("1".equals(strShareArray[0])) {

							String dataShare = Des3.decode(strShareArray[1],
									desResStrg);

							Log.i("info", "响应数据为:" + dataShare);
							
							String md5Strg = new String(Base64.decode(strShareArray[2].getBytes("UTF-8")));
							
							// The digest is over the encrypted text in part 1; if it does not
							// match, the labels keep their old values.
							String resultStrg = MD5.mD5ofStr(strShareArray[1]);

							Log.i("info", "md5加密后---->" + resultStrg);

							Log.i("info", "服务器返回的MD5-->" + md5Strg);

							if (resultStrg.equals(md5Strg)) {

								Gson gson = new Gson();

								responseVO = gson.fromJson(dataShare,
										YunShareInTheProfitResVO.class);

								// Any other reqCode leaves the labels as they were and shows no
								// message.
								if ("0000".equals(responseVO.getReqCode())) {

									List<YunShareInTheProfitResVO> shareList = responseVO
											.getShareList();
									
									// Each entry sets the label pair for its grade, other grades
									// are skipped, and a later entry with the same grade
									// overwrites an earlier one; e.g. smaGrade "2" with sonCnt "4"
									// sets tv_huoji_zhijie to the direct text with 4.
									for(int i = 0;i < shareList.size();i++){
										
										YunShareInTheProfitResVO sharelistvo = shareList.get(i);
										
										String smaGrade = sharelistvo.getSmaGrade();
										
										String sonCnt = sharelistvo.getSonCnt();
										
										String indirectSonCnt = sharelistvo.getIndirectSonCnt();
										
										if(smaGrade.equals("3")){

											tv_zhanggui_zhijie.setText("直接:"+sonCnt + "人");
											
											tv_zhanggui_jianjie.setText("间接:"+indirectSonCnt+ "人");
											
										} else if(smaGrade.equals("1")){
										
											tv_xiaoer_zhijie.setText("直接:"+sonCnt + "人");
											
											tv_xiaoer_jianjie.setText("间接:"+indirectSonCnt+ "人");
											
										} else if(smaGrade.equals("2")){
											
											tv_huoji_zhijie.setText("直接:"+sonCnt + "人");
											
											tv_huojia_jianjie.setText("间接:"+indirectSonCnt+ "人");
											
										}
									}
									
								}

							}

						} else {
							
							// Only codes 9990 and 9991 get a response, each a login dialog that
							// finishes this screen; other codes are ignored, and part 2 is not
							// read.
							String errorCode = strShareArray[1];

							Log.i("info", "错误代码:" + errorCode);
							
							if ("9990".equals(errorCode)) {

								// 会话失效，并要求
								CreatDialog(
										"温馨提示",
										"会话失效，请重新登陆",
										"立即登陆",
										null,
										YunShareUserActy.this,
										new BaseActy.DialogPostiveClick() {
											@Override
											public void onClick() {
												startActivity(new Intent(
														YunShareUserActy.this,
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
										YunShareUserActy.this,
										new BaseActy.DialogPostiveClick() {
											@Override
											public void onClick() {
												startActivity(new Intent(
														YunShareUserActy.this,
														UserLoginActy.class));
												finish();
											}

										}, false, false);

							}

						}

					} catch (Exception e) {
						// Failures are only printed, and the labels keep their previous text.
						e.printStackTrace();
					}

				}

				break;

			default:
				break;

			}

		}

	};

	
	public void shareInTheProfit(final String userId,final String desResStrg) {

		// A dialog from an earlier onResume that is still showing is closed before the field is
		// replaced, so it is not left on screen.
		if (dialog != null && dialog.isShowing()) {

			dialog.dismiss();

		}

		dialog = DialogUtils.showDialog(YunShareUserActy.this);

		dialog.show();

		if (NetUtils.checkNetStates(YunShareUserActy.this)) {

			new Thread(new Runnable() {
				@Override
				public void run() {

					String result = RequestApplication.getshareInTheInfo(
							userId, desResStrg);

					Message message = new Message();

					// what = 2 matches the only case that handler processes.
					message.what = 2;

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
			NetUtils.setNetStates(YunShareUserActy.this);
			
		}

	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_dianzhang:			
			Intent intentDianzhang = new Intent(YunShareUserActy.this,YunShareUserListActy.class);
			// Grade uses the same numbering as smaGrade in the counts: 3 here, 2 for iv_huoji and
			// 1 for iv_xiaoer; this screen always sends Direct as 1.
			intentDianzhang.putExtra("Grade", 3);
			intentDianzhang.putExtra("Direct",1);
			startActivity(intentDianzhang);
			break;
			
		case R.id.iv_huoji:
			Intent intentHuoji = new Intent(YunShareUserActy.this,YunShareUserListActy.class);
			intentHuoji.putExtra("Grade", 2);
			intentHuoji.putExtra("Direct",1);
			startActivity(intentHuoji);
			break;
			
		case R.id.iv_xiaoer:
			Intent intentXiaoer = new Intent(YunShareUserActy.this,YunShareUserListActy.class);
			intentXiaoer.putExtra("Grade", 1);
			intentXiaoer.putExtra("Direct",1);
			startActivity(intentXiaoer);
			break;

		default:
			break;
		}
		
	}
	
}
