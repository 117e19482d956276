package com.elvotro.protol.android;

/**
 * What a reader answered to one command: the frame's parts (Return_*) and the fields the
 * parsers take out of its data. Fields a command does not carry stay null.
 */
public class CommandReturn {

	/** Frame: version byte, command code (2 bytes), result code, data, MAC. */
	public byte Return_Version;
	public byte[] Return_Cmd;
	public byte Return_Result;
	public byte[] Return_RecvData;
	public byte[] Return_CheckValue;

	public byte[] Return_Vendor;
	public byte[] Return_TerID;
	public byte[] Return_TerSerialNo;
	public byte[] Return_TerVersion;
	public byte[] Return_PSAMNo;
	public byte[] Return_PSAMRandom;
	public byte[] Return_PSAMPIN;
	public byte[] Return_PSAMMAC;
	public byte[] Return_PSAMTrack;
	public byte[] Return_CardNo;
	public byte[] Return_ENCCardNo;
	public byte[] Return_DecCardNo;
	public byte[] Return_PAN;
	public byte[] Return_Track2;
	public byte[] Return_Track3;
	public byte[] Return_Cash;
	public byte[] Return_DataEnc;
	public byte[] Return_Userinput;
	public byte Return_Order;
	public byte[] Return_ThroughDate;

	/** EMV / swipe results. */
	public byte CardType;
	public byte[] CardSerial;
	public byte[] CVM;
	public byte[] cardexpiryDate;
	public byte[] emvDataInfo;
	public byte[] encTrack;
	public byte[] orignalTrack;
	public byte[] trackLengths;
	/** Original track lengths; both spellings are used by the controllers. */
	public byte[] orignalTrackLenghts;
	public byte[] orignalTrackLengths;
	public byte resultIC;
	public byte[] resuiltScriptIC;
	public byte[] resuiltDataIC;

	/** Terminal information. */
	public byte[] ksn;
	public byte[] flagI21;
	public byte deviceType;
	public byte[] terminalNum;
	public byte[] versionNum;
	public byte[] versionDate;
	public byte[] btName;
	public byte[] btVersion;
	public byte[] btMac;
	public boolean TMK;
	public boolean PINkey;
	public boolean DESkey;
	public boolean MACkey;

	public byte[] terminalTime;
	public byte[] terminalParameters;
	public byte[] transPin;
	public byte[] yeepayKey;
	public byte[] yeepayValue;
}
