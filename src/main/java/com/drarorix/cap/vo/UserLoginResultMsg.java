/*
 * One login message: title, content and time, all as text; the adapters append the time to the
 * title.
 */
package com.drarorix.cap.vo;

/**
 * 登录返回的系统消息/个人消息
 */
public class UserLoginResultMsg {

	private String msgTitle;
	private String msgContent;
	private String msgTime;

	public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getMsgTime() {
		return msgTime;
	}
}
