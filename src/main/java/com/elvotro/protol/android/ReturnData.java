/*
 * Carries one reader answer as separate fields behind plain getters and setters. Nothing in the
 * class parses, checks or converts bytes: other code fills the fields from a received frame, and
 * callers read back the parts they need. Fields never set stay null, 0 or false. Setting one field
 * leaves every other field as it was, including fields that look related, such as ksn and
 * ksnLength.
 */
package com.elvotro.protol.android;

/**
 * One reader answer taken apart by field (bean): the ack result, terminal information, and the
 * card data of a swipe or an EMV transaction.
 */
public class ReturnData {

	/**
	 * Result byte of the ack. backResult is a separate field with its own setter, so neither one
	 * mirrors the other.
	 */
	private byte ackResult;
	/**
	 * The whole received data, kept next to the fields taken from it. Replacing or changing it
	 * later does not refresh those fields.
	 */
	private byte[] receiveData;
	private byte terminalType;
	private byte[] ksn;
	/**
	 * This is a byte, so a length above 127 reads back negative: 200 is stored as -56 and needs b
	 * & 0xFF to give 200 again. The same holds for every byte length field here.
	 */
	private byte ksnLength;
	private byte[] terminalNum;
	private byte[] versionNum;
	private byte[] versionDate;
	private byte[] btName;
	private byte[] btVersion;
	private byte[] macAddress;
	/**
	 * psamNum and pasmNo are two fields with their own accessors, and writing one leaves the other
	 * untouched.
	 */
	private byte[] psamNum;
	private byte[] pasmNo;
	private byte backResult;
	private byte scriptResultLength;
	private byte[] scriptResult;
	private byte[] scriptData;
	private byte[] controlFlag;
	private byte cardType;
	private byte[] cardTrackLength;
	private byte[] cardTrackEncypedLength;
	private byte cardDataLength;
	private byte[] cardData;
	private byte cardNoLength;
	private byte[] cardNoData;
	private byte[] pan;
	private byte[] cardValidDate;
	private byte cardSeriNoLength;
	private byte[] cardSeriNo;
	/**
	 * An int, unlike the byte length fields, so a length of 300 fits here without wrapping.
	 */
	private int ic55DataLength;
	private byte[] ic55Data;
	private byte[] cvm;
	private byte[] mac;
	private byte[] data;
	/**
	 * random with randomLen, and randomData with randomLength, are two independent pairs. Setting
	 * one pair leaves the other null or 0.
	 */
	private byte[] random;
	private int randomLen;
	private byte randomLength;
	private byte[] randomData;
	/**
	 * The four key flags default to false, so an answer whose key status was never set reads as
	 * false for all of them.
	 */
	private boolean TMK;
	private boolean PINkey;
	private boolean DESkey;
	private boolean MACkey;

	public byte getAckResult() {
		return ackResult;
	}

	public void setAckResult(byte ackResult) {
		this.ackResult = ackResult;
	}

	public byte[] getReceiveData() {
		return receiveData;
	}

	/**
	 * Stores the caller's array itself, not a copy, as every array setter here does. Changing that
	 * array afterwards changes what the getter returns.
	 */
	public void setReceiveData(byte[] receiveData) {
		this.receiveData = receiveData;
	}

	public byte getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(byte terminalType) {
		this.terminalType = terminalType;
	}

	public byte[] getKsn() {
		return ksn;
	}

	public void setKsn(byte[] ksn) {
		this.ksn = ksn;
	}

	public void setKsnLength(byte ksnLength) {
		this.ksnLength = ksnLength;
	}

	public byte[] getTerminalNum() {
		return terminalNum;
	}

	public void setTerminalNum(byte[] terminalNum) {
		this.terminalNum = terminalNum;
	}

	public byte[] getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(byte[] versionNum) {
		this.versionNum = versionNum;
	}

	public byte[] getVersionDate() {
		return versionDate;
	}

	public void setVersionDate(byte[] versionDate) {
		this.versionDate = versionDate;
	}

	public byte[] getBtName() {
		return btName;
	}

	public void setBtName(byte[] btName) {
		this.btName = btName;
	}

	public byte[] getBtVersion() {
		return btVersion;
	}

	public void setBtVersion(byte[] btVersion) {
		this.btVersion = btVersion;
	}

	public byte[] getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(byte[] macAddress) {
		this.macAddress = macAddress;
	}

	public byte[] getPsamNum() {
		return psamNum;
	}

	public void setPsamNum(byte[] psamNum) {
		this.psamNum = psamNum;
	}

	public byte[] getControlFlag() {
		return controlFlag;
	}

	public void setControlFlag(byte[] controlFlag) {
		this.controlFlag = controlFlag;
	}

	public byte getCardType() {
		return cardType;
	}

	public void setCardType(byte cardType) {
		this.cardType = cardType;
	}

	public byte[] getCardTrackLength() {
		return cardTrackLength;
	}

	public void setCardTrackLength(byte[] cardTrackLength) {
		this.cardTrackLength = cardTrackLength;
	}

	public byte[] getCardTrackEncypedLength() {
		return cardTrackEncypedLength;
	}

	public void setCardTrackEncypedLength(byte[] cardTrackEncypedLength) {
		this.cardTrackEncypedLength = cardTrackEncypedLength;
	}

	public void setCardDataLength(byte cardDataLength) {
		this.cardDataLength = cardDataLength;
	}

	public byte[] getCardData() {
		return cardData;
	}

	public void setCardData(byte[] cardData) {
		this.cardData = cardData;
	}

	public void setCardNoLength(byte cardNoLength) {
		this.cardNoLength = cardNoLength;
	}

	public byte[] getCardNoData() {
		return cardNoData;
	}

	public void setCardNoData(byte[] cardNoData) {
		this.cardNoData = cardNoData;
	}

	public byte[] getPan() {
		return pan;
	}

	public void setPan(byte[] pan) {
		this.pan = pan;
	}

	public byte[] getCardValidDate() {
		return cardValidDate;
	}

	public void setCardValidDate(byte[] cardValidDate) {
		this.cardValidDate = cardValidDate;
	}

	public void setCardSeriNoLength(byte cardSeriNoLength) {
		this.cardSeriNoLength = cardSeriNoLength;
	}

	public byte[] getCardSeriNo() {
		return cardSeriNo;
	}

	public void setCardSeriNo(byte[] cardSeriNo) {
		this.cardSeriNo = cardSeriNo;
	}

	public void setIc55DataLength(int ic55DataLength) {
		this.ic55DataLength = ic55DataLength;
	}

	public byte[] getIc55Data() {
		return ic55Data;
	}

	public void setIc55Data(byte[] ic55Data) {
		this.ic55Data = ic55Data;
	}

	public void setCvm(byte[] cvm) {
		this.cvm = cvm;
	}

	public byte[] getMac() {
		return mac;
	}

	public void setMac(byte[] mac) {
		this.mac = mac;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getRandom() {
		return random;
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}

	public void setRandomLen(int randomLen) {
		this.randomLen = randomLen;
	}

	public void setRandomLength(byte randomLength) {
		this.randomLength = randomLength;
	}

	public byte[] getRandomData() {
		return randomData;
	}

	public void setRandomData(byte[] randomData) {
		this.randomData = randomData;
	}

	public boolean isTMK() {
		return TMK;
	}

	public void setTMK(boolean TMK) {
		this.TMK = TMK;
	}

	public boolean isPINkey() {
		return PINkey;
	}

	public void setPINkey(boolean PINkey) {
		this.PINkey = PINkey;
	}

	public boolean isDESkey() {
		return DESkey;
	}

	public void setDESkey(boolean DESkey) {
		this.DESkey = DESkey;
	}

	public boolean isMACkey() {
		return MACkey;
	}

	public void setMACkey(boolean MACkey) {
		this.MACkey = MACkey;
	}

	public byte[] getPasmNo() {
		return pasmNo;
	}

	public void setPasmNo(byte[] pasmNo) {
		this.pasmNo = pasmNo;
	}

	public byte getBackResult() {
		return backResult;
	}

	public void setBackResult(byte backResult) {
		this.backResult = backResult;
	}

	public void setScriptResultLength(byte scriptResultLength) {
		this.scriptResultLength = scriptResultLength;
	}

	public byte[] getScriptResult() {
		return scriptResult;
	}

	public void setScriptResult(byte[] scriptResult) {
		this.scriptResult = scriptResult;
	}

	public void setScriptData(byte[] scriptData) {
		this.scriptData = scriptData;
	}
}
