/*
 * Base for the app's activities: each one registers itself with the ContextApplication when
 * created and removes itself when destroyed, and CreatDialog builds, configures and shows a
 * confirm dialog.
 */
package com.drarorix.cap.acty.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.drarorix.cap.application.ContextApplication;

/**
 * 界面基类：全局应用、统一提示对话框
 */
public class BaseActy extends Activity {

	/**
	 * Set only in onCreate, so subclasses can use it only after calling super.onCreate.
	 */
	protected ContextApplication myApplication;

	/** 对话框确定按钮回调 */
	public interface DialogPostiveClick {
		void onClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = (ContextApplication) getApplication();
		myApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the entry that onCreate added, before the platform tears the activity down.
		myApplication.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 提示对话框
	 * 
	 * @param negativeText 为null时只有确定按钮
	 */
	public AlertDialog CreatDialog(String title, String message, String positiveText, String negativeText, Context context,
			final DialogPostiveClick postiveClick, boolean cancelable, boolean canceledOnTouchOutside) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// The positive button dismisses the dialog first, then runs the callback; a null callback
		// just closes the dialog.
		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (postiveClick != null) {
					postiveClick.onClick();
				}
			}
		});
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		// The dialog is returned already shown, so callers may keep it to dismiss later but need
		// not show it.
		AlertDialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
		return dialog;
	}

	public String getS(int id) {
		return getResources().getString(id);
	}
}
