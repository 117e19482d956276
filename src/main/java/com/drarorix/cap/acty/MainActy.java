/*
 * Shows the main screen and opens one of four pages from its buttons: onCreate makes this activity
 * the click listener of all four, and onClick picks the page to start from the pressed view's id.
 */
package com.drarorix.cap.acty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarorix.cap.R;
import com.drarorix.cap.acty.base.KeyDownBaseActy;

/**
 * 主界面：收款、升级、用户中心各一个按钮；分润用户页别处不打开，也放一个按钮
 */
public class MainActy extends KeyDownBaseActy implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acty_main);
		findViewById(R.id.main_receivables_btn).setOnClickListener(this);
		findViewById(R.id.main_upgrade_btn).setOnClickListener(this);
		findViewById(R.id.main_user_center_btn).setOnClickListener(this);
		findViewById(R.id.main_share_user_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any id other than the receivables, upgrade and share-user buttons falls through to
		// UserCenterActy, which is how the user-center button gets its page.
		Class<?> page = v.getId() == R.id.main_receivables_btn ? ReceivablesPageActy.class
				: v.getId() == R.id.main_upgrade_btn ? UpGradeActy.class
				: v.getId() == R.id.main_share_user_btn ? YunShareUserActy.class : UserCenterActy.class;
		startActivity(new Intent(this, page));
	}
}
