/*
 * Login reply, also the type ContextApplication keeps as the logged-in user: identity and mobile,
 * verification status with its error text, bank status and card, and two message lists.
 */
package com.drarorix.cap.vo;

import java.util.ArrayList;

/**
 * 登录返回：用户信息、实名状态、结算卡与消息
 */
public class UserLoginResVO {

	private String reqCode;
	private String reqMsg;
	private String userId;
	private String userName;
	private String mobile;
	private String dPIStatus;
	private String dPIErrorMsg;
	private String bankStatus;
	private String bankCard;
	/**
	 * System and personal messages share UserLoginResultMsg and are shown by MsgAdapter and
	 * PersonMsgAdapter; either list may be null, which the adapters show as empty.
	 */
	private ArrayList<UserLoginResultMsg> loginSystemMsg;
	private ArrayList<UserLoginResultMsg> loginPersonalMsg;

	public String getReqCode() {
		return reqCode;
	}

	public String getReqMsg() {
		return reqMsg;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getdPIStatus() {
		return dPIStatus;
	}

	public String getdPIErrorMsg() {
		return dPIErrorMsg;
	}

	public String getBankStatus() {
		return bankStatus;
	}

	public String getBankCard() {
		return bankCard;
	}

	public ArrayList<UserLoginResultMsg> getLoginSystemMsg() {
		return loginSystemMsg;
	}

	public ArrayList<UserLoginResultMsg> getLoginPersonalMsg() {
		return loginPersonalMsg;
	}
}
