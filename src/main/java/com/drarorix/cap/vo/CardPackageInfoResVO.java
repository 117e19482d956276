/*
 * Holds one card-package reply and, with the same class, each card in its cardPList: the id, card
 * number, opening bank and mobile.
 */
package com.drarorix.cap.vo;

import java.util.ArrayList;

/**
 * 卡包银行卡列表返回（列表项为同一类型），删除卡、设置结算卡也用它
 */
public class CardPackageInfoResVO {

	private String reqCode;
	private String reqMsg;
	private ArrayList<CardPackageInfoResVO> cardPList;
	/**
	 * Numeric card id, the value passed as cardPId when a card is deleted or set as the settlement
	 * card.
	 */
	private int cardPId;
	private String bankCard;
	private String openingBank;
	private String mobile;

	public String getReqCode() {
		return reqCode;
	}

	public String getReqMsg() {
		return reqMsg;
	}

	public ArrayList<CardPackageInfoResVO> getCardPList() {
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

	public String getMobile() {
		return mobile;
	}
}
