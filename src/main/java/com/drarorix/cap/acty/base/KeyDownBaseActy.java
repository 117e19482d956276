/*
 * Turns the back key into an exit prompt for main screens; every other key keeps its normal
 * handling.
 */
package com.drarorix.cap.acty.base;

import android.view.KeyEvent;

import com.drarorix.cap.utils.DialogUtils;

/**
 * 主页面基类：返回键询问是否退出应用
 */
public class KeyDownBaseActy extends BaseActy {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogUtils.showDialog(this, myApplication);
			// Consumed here, so the screen itself is not closed.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
