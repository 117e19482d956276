/*
 * Order reply: the result code and message, the order number, the QR code address for payment and
 * a shop nickname.
 */
package com.drarorix.cap.vo;

/**
 * 下单返回：订单号与收款二维码地址
 */
public class WeChatCodeResVO {

	private String reqCode;
	private String reqMsg;
	private String orderNum;
	private String qrcodeURL;
	private String shopNickname;

	public String getReqCode() {
		return reqCode;
	}

	public String getReqMsg() {
		return reqMsg;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getQrcodeURL() {
		return qrcodeURL;
	}

	public String getShopNickname() {
		return shopNickname;
	}
}
