package com.drarorix.cap.acty;

import android.os.Bundle;
import android.widget.TextView;

import com.drarorix.cap.R;
import com.drarorix.cap.acty.base.BaseActy;

/**
 * 我的信息（仅标题）
 */
public class YunPersonalDataActy extends BaseActy {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acty_plain);
		((TextView) findViewById(R.id.plain_title_tv)).setText(R.string.title_personal_data);
	}
}
