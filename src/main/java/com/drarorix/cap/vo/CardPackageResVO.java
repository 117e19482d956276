/*
 * Holds a settlement-card reply whose cardPList items use the same class. Besides the card id and
 * number, it carries the holder name and the bank's province, city and branch.
 */
package com.drarorix.cap.vo;

import java.util.ArrayList;

/**
 * 结算卡查询返回（列表项为同一类型）
 */
public class CardPackageResVO {

	private String reqCode;
	private String reqMsg;
	private ArrayList<CardPackageResVO> cardPList;
	/**
	 * An int, so an absent id reads as 0.
	 */
	private int cardPId;
	private String bankCard;
	private String openingBank;
	private String userName;
	private String mobile;
	/**
	 * The getters keep the field's lowercase b, as in getbBankProvince and getbBankCity.
	 */
	private String bBankProvince;
	private String bBankCity;
	private String branchesBank;

	public String getReqCode() {
		return reqCode;
	}

	public String getReqMsg() {
		return reqMsg;
	}

	public ArrayList<CardPackageResVO> getCardPList() {
		return cardPList;
	}

	public int getCardPId() {
		return cardPId;
	}

	public String getBankCard() {
		return bankCard;
	}

	public String getOpeningBank() {
		return openingBank;
	}

	public String getUserName() {
		return userName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getbBankProvince() {
		return bBankProvince;
	}

	public String getbBankCity() {
		return bBankCity;
	}

	public String getBranchesBank() {
		return branchesBank;
	}
}
