/*
 * Builds the app's dialogs and toasts. There are two non-cancelable progress dialogs that the
 * caller shows and dismisses, and an exit prompt whose confirm button ends the app through
 * ContextApplication.exit(). There is also a plain message box.
 */
package com.drarorix.cap.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorix.cap.application.ContextApplication;

/**
 * 对话框与提示
 */
public class DialogUtils {

	/**
	 * Kept so that a second back press does not stack another exit prompt while one is still
	 * showing.
	 */
	private static Dialog exitDialog;

	/** 加载对话框（由调用者 show） */
	public static Dialog showDialog(Context context) {
		return progressDialog(context, "加载中，请稍候...");
	}

	/** 处理中对话框（由调用者 show） */
	public static Dialog showLog(Context context) {
		return progressDialog(context, "正在处理，请稍候...");
	}

	private static Dialog progressDialog(Context context, String text) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText(text);
		layout.addView(tv);
		Dialog dialog = new Dialog(context);
		dialog.setContentView(layout);
		// Not cancelable, so neither back nor an outside touch dismisses it; the caller must
		// dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	/** 询问是否退出应用 */
	public static void showDialog(Context context, final ContextApplication application) {
		if (exitDialog != null && exitDialog.isShowing()) {
			return;
		}
		exitDialog = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("确定要退出吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Closes the dialog first, then clears the user and finishes every
						// registered activity.
						application.exit();
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 显示服务器返回的消息 */
	public static void showMsgDialog(Context context, String msg) {
		// Dismissed only by its button, which has no action attached.
		new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(msg).setPositiveButton("确定", null).show();
	}
}
