/*
 * Mutable holder of sixteen string fields, each public and also reachable through a getter and
 * setter, with a constructor for the first nine and a toString listing all sixteen. DBBean maps
 * the TB_PHONE_PARAMETER table name to this class. Its fields are those of PhoneParameter plus the
 * three old-prefixed fields and streamVolume. No accessor checks or converts a value, so code that
 * sets a field directly and code that calls its setter see the same result.
 */
package com.elvotro.android.db;

public class DBParameter {
	public String modelnumber;
	public String OSname;
	public String sendspeed;
	public String isSoundeffect;
	public String inSampleF;
	public String outSampleF;
	public String headlength;
	public String pausestype;
	public String lastreading;
	
	/**
	 * Neither constructor fills these three fields or the four declared after them, so they stay
	 * null until set.
	 */
	public String oldInSampleF;
	public String oldOutSampleF;
	public String oldSendspeed;
	
	public String streamVolume;
	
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

	public String getDecodeprm() {
		return decodeprm;
	}

	public void setDecodeprm(String decodeprm) {
		this.decodeprm = decodeprm;
	}

	public String getStreamVolume() {
		return streamVolume;
	}

	public void setStreamVolume(String streamVolume) {
		this.streamVolume = streamVolume;
	}

	public String getOldInSampleF() {
		return oldInSampleF;
	}

	public void setOldInSampleF(String oldInSampleF) {
		this.oldInSampleF = oldInSampleF;
	}

	public String getOldOutSampleF() {
		return oldOutSampleF;
	}

	public void setOldOutSampleF(String oldOutSampleF) {
		this.oldOutSampleF = oldOutSampleF;
	}

	public String getOldSendspeed() {
		return oldSendspeed;
	}

	public void setOldSendspeed(String oldSendspeed) {
		this.oldSendspeed = oldSendspeed;
	}

	public String getPausestype() {
		return pausestype;
	}

	public void setPausestype(String pausestype) {
		this.pausestype = pausestype;
	}

	/**
	 * Argument order follows the first nine field declarations; the one named stoptype lands in
	 * pausestype.
	 */
	public DBParameter(String modelnumber, String OSname, String sendspeed, String isSoundeffect, String inSampleF,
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

	/**
	 * Leaves all sixteen fields null for the caller to fill.
	 */
	public DBParameter() {
		super();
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
		// Entries are joined with no separator and null fields print as null, giving text such as
		// modelnumber:nullOSname:null; the outSampleF label has no colon and several labels have a
		// space before theirs.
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
		strbuf.append("oldInSampleF:" + oldInSampleF);
		strbuf.append("oldOutSampleF :" + oldOutSampleF);
		strbuf.append("oldSendspeed :" + oldSendspeed);
		strbuf.append("streamVolume :" + streamVolume);
		strbuf.append("decodeprm:" + decodeprm);
		strbuf.append("playtime: " +playtime);
		strbuf.append("streamVolumeflags:" +streamVolumeflags);
		return strbuf.toString();
	}

}
