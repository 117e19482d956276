/*
 * Builds a dialog around a LoadingView, puts the message into its loading text view, shows it and
 * returns it. Because it cannot be cancelled, the caller must keep the returned dialog and dismiss
 * it.
 */
package com.zenbevio.secure.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenbevio.secure.d.LoadingView;
import com.zenbevio.secure.d.ViewIds;
import com.zenbevio.secure.e.SecureUtils;

/**
 * 展示一个进度条。示例：Progress.show(this, "正在支付");
 * 
 */
public class Progress {
	/**
	 * 展示一个进度条对话框。
	 * 
	 * @param context
	 *            如果传入Application context，会导致BadTokenException
	 * @param message
	 *            展示的文字消息。
	 * @return 返回Dialog对象。
	 */
	public static Dialog show(final Context context, final CharSequence message) {
		LoadingView layout = new LoadingView(context);
		TextView txtLoading = (TextView) layout.findViewById(ViewIds.TEXT_LOADING);
		txtLoading.setText(message);

		final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
		SecureUtils.setupDialog(dialog);
		dialog.setContentView(layout);
		// The back key and outside touches cannot close it; only dismissing the returned dialog
		// does.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
