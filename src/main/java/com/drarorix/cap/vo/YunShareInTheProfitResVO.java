/*
 * Profit-share reply whose shareList items reuse the same class, each giving a grade with its
 * direct and indirect user counts as text.
 */
package com.drarorix.cap.vo;

import java.util.ArrayList;

/**
 * 分润用户：每个等级的直接/间接人数（列表项为同一类型）
 */
public class YunShareInTheProfitResVO {

	private String reqCode;
	private ArrayList<YunShareInTheProfitResVO> shareList;
	private String smaGrade;
	private String sonCnt;
	private String indirectSonCnt;

	public String getReqCode() {
		return reqCode;
	}

	public ArrayList<YunShareInTheProfitResVO> getShareList() {
		return shareList;
	}

	public String getSmaGrade() {
		return smaGrade;
	}

	public String getSonCnt() {
		return sonCnt;
	}

	public String getIndirectSonCnt() {
		return indirectSonCnt;
	}
}
