package com.drarorix.cap.acty;

import android.os.Bundle;
import android.widget.TextView;

import com.drarorix.cap.R;
import com.drarorix.cap.acty.base.BaseActy;

/**
 * 分润用户列表（仅标题）
 */
public class YunShareUserListActy extends BaseActy {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acty_plain);
		((TextView) findViewById(R.id.plain_title_tv)).setText(R.string.title_share_user_list);
	}
}
