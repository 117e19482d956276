/*
 * Plain holder of five string fields, each public and also reachable through a getter and setter;
 * DBBean maps the TB_AISHUAVERSION table name to this class.
 */
package com.elvotro.android.db;

public class AISHUAVersion {

	/**
	 * Fields are public, so direct access and the accessors reach the same values with no checks
	 * or conversion.
	 */
	public String clientVersion;
	public String clientName;
	public String elvotroVersion;
	public String sendspeed;
	public String remarks;
	public String getClientVersion() {
		return clientVersion;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public String getElvotroVersion() {
		return elvotroVersion;
	}
	public void setElvotroVersion(String elvotroVersion) {
		this.elvotroVersion = elvotroVersion;
	}
	public String getSendspeed() {
		return sendspeed;
	}
	public void setSendspeed(String sendspeed) {
		this.sendspeed = sendspeed;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
