/*
 * Mutable holder of twelve string fields, each public and also reachable through a getter and
 * setter, with a constructor for the first nine and a toString. It has the same fields as
 * DBParameter minus the old-prefixed three and streamVolume.
 */
package com.elvotro.android.db;

public class PhoneParameter {
	public String modelnumber;
	public String OSname;
	public String sendspeed;
	public String isSoundeffect;
	public String inSampleF;
	public String outSampleF;
	public String headlength;
	public String pausestype;
	public String lastreading;
	public String decodeprm;
	public String playtime;
	public String streamVolumeflags;

	public String getStreamVolumeflags() {
		return streamVolumeflags;
	}

	public void setStreamVolumeflags(String streamVolumeflags) {
		this.streamVolumeflags = streamVolumeflags;
	}

	public String getPlaytime() {
		return playtime;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

	public String getPausestype() {
		return pausestype;
	}

	public void setPausestype(String pausestype) {
		this.pausestype = pausestype;
	}

	/**
	 * Argument order follows the first nine field declarations; stoptype lands in pausestype, and
	 * decodeprm, playtime and streamVolumeflags stay null.
	 */
	public PhoneParameter(String modelnumber, String OSname, String sendspeed, String isSoundeffect, String inSampleF,
			String outSampleF, String headlength, String stoptype, String lastreading) {
		super();
		this.modelnumber = modelnumber;
		this.OSname = OSname;
		this.sendspeed = sendspeed;
		this.isSoundeffect = isSoundeffect;
		this.inSampleF = inSampleF;
		this.outSampleF = outSampleF;
		this.headlength = headlength;
		this.pausestype = stoptype;
		this.lastreading = lastreading;
	}

	public PhoneParameter() {
		super();
	}

	public String getDecodeprm() {
		return decodeprm;
	}

	public void setDecodeprm(String decodeprm) {
		this.decodeprm = decodeprm;
	}

	public String getModelnumber() {
		return modelnumber;
	}

	public void setModelnumber(String modelnumber) {
		this.modelnumber = modelnumber;
	}

	public String getOSname() {
		return OSname;
	}

	/**
	 * The parameter differs from the field only in case, so the unqualified assignment still
	 * writes the field.
	 */
	public void setOSname(String oSname) {
		OSname = oSname;
	}

	public String getSendspeed() {
		return sendspeed;
	}

	public void setSendspeed(String sendspeed) {
		this.sendspeed = sendspeed;
	}

	public String getIsSoundeffect() {
		return isSoundeffect;
	}

	public void setIsSoundeffect(String isSoundeffect) {
		this.isSoundeffect = isSoundeffect;
	}

	public String getInSampleF() {
		return inSampleF;
	}

	public void setInSampleF(String inSampleF) {
		this.inSampleF = inSampleF;
	}

	public String getOutSampleF() {
		return outSampleF;
	}

	public void setOutSampleF(String outSampleF) {
		this.outSampleF = outSampleF;
	}

	public String getHeadlength() {
		return headlength;
	}

	public void setHeadlength(String headlength) {
		this.headlength = headlength;
	}

	public String getLastreading() {
		return lastreading;
	}

	public void setLastreading(String lastreading) {
		this.lastreading = lastreading;
	}

	@Override
	public String toString() {
		// Lists eleven of the twelve fields, leaving out decodeprm, with no separator between
		// entries; null fields print as null and the outSampleF label has no colon.
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("modelnumber:" + modelnumber);
		strbuf.append("OSname:" + OSname);
		strbuf.append("sendspeed:" + sendspeed);
		strbuf.append("isSoundeffect:" + isSoundeffect);
		strbuf.append("inSampleF:" + inSampleF);
		strbuf.append("outSampleF" + outSampleF);
		strbuf.append("headlength :" + headlength);
		strbuf.append("pausestype :" + pausestype);
		strbuf.append("lastreading :" + lastreading);
		strbuf.append("playtime:" +playtime);
		strbuf.append("streamVolumeflags:" +streamVolumeflags);
		return strbuf.toString();
	}

}
