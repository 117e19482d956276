package com.elvotro.android.lib;

import android.content.Context;

/**
 * The two prompts a terminal shows in an IC transaction: while waiting for the card and
 * while waiting for the PIN.
 */
public class YeepayUtil {

	private static final String READ_CARD_MSG = "请刷卡或插卡";
	private static final String INPUT_PIN_MSG = "请输入密码";

	public static String getReadCardMsg(Context context) {
		return READ_CARD_MSG;
	}

	public static String getInputPinMsg(Context context) {
		return INPUT_PIN_MSG;
	}
}
