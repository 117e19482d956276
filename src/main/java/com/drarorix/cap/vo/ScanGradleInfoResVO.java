/*
 * User grade reply: the grade, the fee rate as text, and counts of effective referrals and of
 * those still needed for the next grade.
 */
package com.drarorix.cap.vo;

/**
 * 用户等级信息：等级、费率、已推广人数与升级还差人数
 */
public class ScanGradleInfoResVO {

	private String reqCode;
	private int grade;
	private String smFeeRate;
	private int effectiveNums;
	private int nextEffectiveNums;

	public String getReqCode() {
		return reqCode;
	}

	public int getGrade() {
		return grade;
	}

	public String getSmFeeRate() {
		return smFeeRate;
	}

	public int getEffectiveNums() {
		return effectiveNums;
	}

	public int getNextEffectiveNums() {
		return nextEffectiveNums;
	}
}
