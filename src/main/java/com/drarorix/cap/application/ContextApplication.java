/*
 * Application-wide state: it holds the logged-in user and the open activities, and exit() clears
 * both to leave the app.
 */
package com.drarorix.cap.application;

import android.app.Activity;
import android.app.Application;

import com.drarorix.cap.vo.UserLoginResVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局应用：保存登录用户，记录打开的界面以便退出应用
 */
public class ContextApplication extends Application {

	private UserLoginResVO userVO;
	/**
	 * Only activities added through addActivity are finished by exit().
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public UserLoginResVO getUserVO() {
		return userVO;
	}

	public void setUserVO(UserLoginResVO userVO) {
		this.userVO = userVO;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 退出应用：清除登录用户并关闭所有界面 */
	public void exit() {
		userVO = null;
		// Iterates over a copy, so removeActivity calls made while activities finish cannot
		// disturb the loop.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}
}
