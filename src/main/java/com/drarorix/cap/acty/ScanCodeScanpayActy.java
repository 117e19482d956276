/*
 * Fills three text views from the extras of the Intent that started this page: strMoney, orderNum
 * and qrcodeURL.
 */
package com.drarorix.cap.acty;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.drarorix.cap.R;
import com.drarorix.cap.acty.base.BaseActy;

/**
 * 扫码支付：显示金额、订单号和二维码地址
 */
public class ScanCodeScanpayActy extends BaseActy {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acty_scancode_scanpay);
		// A missing extra makes getStringExtra return null, which string concatenation shows as
		// the text "null".
		Intent intent = getIntent();
		((TextView) findViewById(R.id.scanpay_money_tv)).setText("金额：" + intent.getStringExtra("strMoney") + " 元");
		((TextView) findViewById(R.id.scanpay_order_tv)).setText("订单号：" + intent.getStringExtra("orderNum"));
		((TextView) findViewById(R.id.scanpay_qrcode_tv)).setText("二维码：" + intent.getStringExtra("qrcodeURL"));
	}
}
