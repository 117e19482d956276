/*
 * Shows the signed-in user's level screen. Each time the screen resumes, it shows a loading dialog
 * and fetches the user's grade, fee rate and promotion counts on a background thread, then posts
 * the raw reply to the handler on the main thread. The handler splits the reply, decrypts the
 * payload with the key made in onCreate, checks a checksum and parses the JSON. It then fills the
 * level, progress and fee texts and the level image for grades 1 to 3. The grade it stores decides
 * what the rebate button does; the other two buttons open an income screen or a notice dialog.
 */
package com.drarorix.cap.acty;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.math.BigDecimal;

/**
 * 云闪付 升级
 *
 */
public class UpGradeActy extends KeyDownBaseActy implements View.OnClickListener {

	// 商户收益
	private Button shuShouyiBtn;
	// 云闪付共享返利额度
	private Button rebate_Btn;
	// 推广收益分佣
	private Button hehuoren_Shouyi_Btn;
	private TextView img_Gradle_Tv;
	private TextView img_Gradl_Tv;
	private TextView img_Fee_Tv;

	private UserLoginResVO userVO;
	private String userId;

	/**
	 * Key made once in onCreate and passed with each level request; the handler decodes the reply
	 * with this same field, so it must not change while a request is in flight.
	 */
	private String desResStrg;
	private String smFeeRate;// 费率
	private Double smFeeRateints;// 费率（百分比）
	/**
	 * Stays 0 until a successful reply arrives, so a rebate tap before then opens the rebate
	 * screen with grade 0.
	 */
	private int grade;// 等级
	private int effectiveNums;// 推广人数
	private int nextEffectiveNums;// 推广人数差
	private ImageView img_banktitle_tv_kabao;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_up_grade);

		myApplication = (ContextApplication) getApplicationContext();
		desResStrg = Des3.generate32Key();
	}

	public void initView() {
		// Runs on every resume, so a dialog left from the last pass is dismissed before a new one
		// replaces the reference.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = DialogUtils.showDialog(UpGradeActy.this);
		dialog.show();

		if (myApplication.getUserVO() != null) {
			userVO = myApplication.getUserVO();
			userId = userVO.getUserId();
			Log.i("info", "--userId---->" + userId);
		}

		img_banktitle_tv_kabao = (ImageView) findViewById(R.id.img_banktitle_tv_kabao);

		// 商户收益
		shuShouyiBtn = (Button) findViewById(R.id.shanghu_shouyi_btn);
		shuShouyiBtn.setOnClickListener(this);

		// 合伙人收益
		hehuoren_Shouyi_Btn = (Button) findViewById(R.id.hehuoren_shouyi_btn);
		hehuoren_Shouyi_Btn.setOnClickListener(this);

		// 云闪付共享返利额度
		rebate_Btn = (Button) findViewById(R.id.rebate_btn);
		rebate_Btn.setOnClickListener(this);

		img_Gradle_Tv = (TextView) findViewById(R.id.img_gradle_tv);
		img_Gradl_Tv = (TextView) findViewById(R.id.img_gradl_tv);
		img_Fee_Tv = (TextView) findViewById(R.id.img_fee_tv);

		// If the application holds no user, userId keeps its earlier value, which is null on the
		// first pass, and that value is what gets sent.
		userLevelInterface(userId, desResStrg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calling initView here rather than in onCreate refreshes the level each time the screen
		// returns to the front.
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 共享返利金额
		case R.id.rebate_btn:
			// Grades other than 3 open the rebate screen with the grade as an extra; grade 3 gets
			// a toast and stays here.
			if (3 != grade) {
				Intent intentRebate = new Intent();
				intentRebate.putExtra("grade", grade);
				intentRebate.setClass(this, YunReduceTransfeeActy.class);
				startActivity(intentRebate);
			} else {
				Toast.makeText(this, "恭喜您已是最高级了", Toast.LENGTH_LONG).show();
				return;
			}
			break;

		// 商户收益
		case R.id.shanghu_shouyi_btn:
			Intent intentCode = new Intent();
			intentCode.setClass(this, BusinessIncomeAnalysisActy.class);
			startActivity(intentCode);
			break;

		// 合伙人收益
		case R.id.hehuoren_shouyi_btn:
			showDialogOne(this);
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
		CreatDialog("温馨提示", context.getResources().getString(R.string.fee_no_strg), context.getResources().getString(R.string.sure_strg), null, UpGradeActy.this, new BaseActy.DialogPostiveClick() {

			@Override
			public void onClick() {
			}
		}, true, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back shows the helper dialog and still goes through the base key handling below.
			DialogUtils.showDialog(UpGradeActy.this, myApplication);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 用户等级接口
	 * 
	 * @param userId
	 */
	public void userLevelInterface(final String userId, final String desResStrg) {
		// The request runs off the main thread; its reply comes back as message what 1 to the
		// handler, which then dismisses the loading dialog.
		if (NetUtils.checkNetStates(UpGradeActy.this)) {
			new Thread(new Runnable() {
				public void run() {

					// 用户等级信息接口
					String result = RequestApplication.userGradleInfo(userId, desResStrg);

					Message message = new Message();
					message.what = 1;
					message.obj = result;
					handler.sendMessage(message);

				}
			}).start();
		} else {
			// Without a network no request is made and no reply will come, so the loading dialog
			// must be closed here.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			NetUtils.setNetStates(UpGradeActy.this);
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may update the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				String result = (String) msg.obj;
				// The reply is expected as status, encrypted payload and checksum joined by pipes;
				// any other part count is ignored and the views stay unchanged.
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
							// The checksum compared is the MD5 of the still-encrypted payload
							// temp[1], not of the decoded text, and it must equal the
							// Base64-decoded third part before anything is shown.
							String retu = MD5.mD5ofStr(desStrg);
							Log.i("info", "md5加密后---->" + retu);

							Log.i("info", "服务器返回的MD5-->" + serverMD5);

							if (retu.equals(serverMD5)) {
								Gson gson = new Gson();
								ScanGradleInfoResVO responseVO = gson.fromJson(rst, ScanGradleInfoResVO.class);
								// Only reqCode 0000 updates the fields and views; other codes
								// leave them as they were.
								if (("0000").equals(responseVO.getReqCode())) {
									// 费率
									smFeeRate = responseVO.getSmFeeRate();
									grade = responseVO.getGrade();
									effectiveNums = responseVO.getEffectiveNums();
									nextEffectiveNums = responseVO.getNextEffectiveNums();
									// 转换为百分比
									Double smFeeRateint = Double.parseDouble(smFeeRate);
									// Example: a rate of 0.0038 times 100 gives a double near 0.38
									// that may not be exact; setScale 2 half-up turns it into
									// 0.38, which is shown as 0.38%.
									smFeeRateints = smFeeRateint * 100;

									// 费率格式化
									BigDecimal bigDecimal = new BigDecimal(smFeeRateints);
									double d3 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
											.doubleValue();

									Log.i("info", "grade---->" + grade);
									// Each grade sets its own name, progress text and image; grade
									// 3 shows only the count and hides the rebate button, and a
									// grade outside 1 to 3 changes nothing.
									if (1 == grade) {
										img_Gradl_Tv.setText("当前等级：" + "小二");
										img_Gradle_Tv.setText("已推广" + effectiveNums + "人，还差" + nextEffectiveNums + "人升级为伙计");
										img_Fee_Tv.setText("当前费率：" + d3 + "%");
										img_banktitle_tv_kabao.setBackgroundResource(R.drawable.wechat_headimage);
									} else if (2 == grade) {
										img_Gradl_Tv.setText("当前等级：" + "伙计");
										img_Gradle_Tv.setText("已推广" + effectiveNums + "人，还差" + nextEffectiveNums + "人升级为掌柜");
										img_Fee_Tv.setText("当前费率：" + d3 + "%");
										img_banktitle_tv_kabao.setBackgroundResource(R.drawable.yun_huoji_pic_iv);
									} else if (3 == grade) {
										img_Gradl_Tv.setText("当前等级：" + "掌柜");
										img_Gradle_Tv.setText("已推广" + effectiveNums + "人");
										rebate_Btn.setVisibility(View.GONE);
										img_Fee_Tv.setText("当前费率：" + d3 + "%");
										img_banktitle_tv_kabao.setBackgroundResource(R.drawable.yun_zg_pic_iv);
									}
								}
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}
					} catch (Exception e) {
						// Any failure in decoding, the checksum step or parsing is only printed,
						// leaving the previous screen content in place.
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

}
