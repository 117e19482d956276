/*
 * Checks for a connected network, and offers a prompt that opens the system wireless settings.
 */
package com.drarorix.cap.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络状态
 */
public class NetUtils {

	/** 是否有可用网络 */
	public static boolean checkNetStates(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 无网络时提示并可前往网络设置 */
	public static void setNetStates(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络提示").setMessage("网络不可用，是否前往设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The settings screen opens on top; nothing here checks the network again
						// when the user returns.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}
