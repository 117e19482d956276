/*
 * Builds the byte commands sent to a card reader: fixed requests come from static hex templates,
 * and variable ones are assembled either as an uppercase hex string that
 * TypeConversion.hexStringToByte turns into bytes, or directly into a byte array. Each variable
 * command starts with a fixed prefix, then a length field that the method computes from the sizes
 * of its parts before filling them in, so any part added to the payload must also be counted in
 * that length. The two hex helpers pad numbers from 0 to 65535 to an even digit count so each
 * field covers whole bytes. No state is kept between calls; besides the arguments, only the Util
 * clock values and the TransactionInfo data feed the output.
 */
package com.elvotro.cswiper4;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.TypeConversion;
import com.elvotro.protol.android.Customer;
import com.elvotro.protol.android.TransactionInfo;

/**
 * provide pack API to different instruction
 *
 */
public class CommandConstant {

	/**
	 * GET IC text
	 */
	public static byte[] GET_ICTEXT = TypeConversion.hexStringToByte("0009500A0000".toUpperCase());
	
	/**
	 * Obtain terminal type
	 */
	public static byte[] GET_TERMINAL_TYPE = TypeConversion.hexStringToByte("00091B040000".toUpperCase());

	/**
	 * Update TMK
	 */
	public static byte[] UPDATE_TMK = TypeConversion.hexStringToByte("00092604".toUpperCase());

	/**
	 * Get KSN
	 */
	public static byte[] RRQUEST_GETKSN = TypeConversion.hexStringToByte("000200040000".toUpperCase());
	
	/**
	 * Request Decode
	 * <p> Default payload is empty
	 */
	public static byte[] RRQUEST_CARD =  TypeConversion.hexStringToByte("");
	
	/**
	 * Test command
	 */
	public static byte[] TEST_CMD =  TypeConversion.hexStringToByte("11223344556677889900112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900");
	
	
	/**
	 * set high
	 */ 
	public static byte[] SET_F2F_HEIHT =  null;
	
	/**
	 * set low
	 */
	public static byte[] SET_F2F_LOW =  null;
	
	/**
	 *Exit
	 */
	public static byte[] RRQUEST_EXIT = TypeConversion.hexStringToByte("000907040000".toUpperCase());
	
	/**
	 * Retransmit request
	 */
	public static byte[] RQUEST_RETRANS = TypeConversion.hexStringToByte("000909040000".toUpperCase());
	
	/**
	 * Obtain IC Card Initialization
	 */
	public static byte[] RQUEST_INITAPP = TypeConversion.hexStringToByte("000221050000".toUpperCase());
	
	/**
	 * Decimal conversion into hexadecimal
	 * @param temp
	 * @return
	 */
	public static String toHexString(int temp) {

		// Width depends on the value: 10 gives "0a", 200 gives "c8", 300 gives "012c" and 5000
		// gives "1388", so callers get one byte below 256 and two bytes up to 65535.
		if (temp < 16) { 
			return "0"+Integer.toHexString(temp);
			
		}else if(temp >= 16 && temp < 256){

			return Integer.toHexString(temp);
		}else if(temp >= 256 && temp < 4096){
			return "0"+Integer.toHexString(temp);
		}else if(temp >= 4096 && temp < 65536){
			return  Integer.toHexString(temp);
		}else {
			// Values of 65536 and above get a fixed message string instead of hex digits, which
			// would not parse as hex in the callers.
			return ("数据表示超过2字节范围");
		}
	}
	
	/**
	 * Always four hex digits (two bytes) for 0 to 65535: 10 gives "000a", 200 gives "00c8" and 300
	 * gives "012c"; used for the length fields.
	 */
	public static String toHexString2Byte(int temp) {

		if (temp < 16) { 
			return "000"+Integer.toHexString(temp);
		}else if(temp >= 16 && temp < 256){

			return "00"+Integer.toHexString(temp);
		}else if(temp >= 256 && temp < 4096){
			return "0"+Integer.toHexString(temp);
		}else if(temp >= 4096 && temp < 65536){
			return  Integer.toHexString(temp);
		}else {
			return ("数据表示超过2字节范围");
		}
	}
	
	/**
	 * appendData must be non-null; ctlmaxnum and index are each one byte when below 256, and the
	 * two extra bytes in the length cover them.
	 */
	public  byte[] getUpdateTerminalParametersCommand(int ctlmaxnum, int index,byte[] appendData) {
		StringBuffer strBuilder = new StringBuffer("00092210");
		

		// Example: a 5-byte appendData gives length 7, written as "0007".
		int appendDataLength = appendData.length+2;
		String LengthStr = toHexString2Byte(appendDataLength);
		String ctlmaxnumStr = toHexString(ctlmaxnum);
		String indexStr = toHexString(index);
		String appendDataStr = Util.BinToHex(appendData, 0, appendData.length);;
		
		// Layout is prefix, two-byte length, ctlmaxnum, index, then appendData as hex.
		strBuilder.append(LengthStr).append(ctlmaxnumStr).append(indexStr).append(appendDataStr);
		return TypeConversion.hexStringToByte(strBuilder.toString().toUpperCase());
	}
	
	/**
	 * Either argument may be null; with both null the length is "0000" and no payload follows.
	 */
	public  byte[] getSecondIssuanceCommand(String message, byte[] appendData) {
		StringBuffer strBuilder = new StringBuffer("00092310");
		
		int messageLength = 0;
		String messageStr = "";
		if (appendData != null) {
			messageLength = appendData.length;
			messageStr = Util.BinToHex(appendData, 0, appendData.length);
		}
		// getBytes uses the platform default charset, so the byte count, and with it the length
		// field, can differ between charsets for non-ASCII text.
		if (message != null) {
			byte[] messageBytes = message.getBytes();
			// the message adds its encoded byte count to the length field
			messageLength = messageLength + messageBytes.length;
			// The message hex goes in front of the appendData hex, so the payload is message bytes
			// followed by appendData.
			messageStr = Util.BinToHex(messageBytes, 0, messageBytes.length) + messageStr;
		}

		String LengthStr = toHexString2Byte(messageLength);
		
		strBuilder.append(LengthStr).append(messageStr);
		return TypeConversion.hexStringToByte(strBuilder.toString().toUpperCase());
	}
	
	
	/**
	 * Send instruction
	 * @param timeout timeout
	 * @param mac mode
	 * @param flag control flags
	 * @param plainText random number
	 * @param money amount
	 * @param appendData additional data
	 * @param transInfo transaction info
	 * @param customerType customer
	 * @return
	 */
	public  byte[] getStatEmvSwiperCommand(int timeout, byte mac,byte[] flag, byte[] plainText,
												 String money, byte[] appendData, TransactionInfo transInfo,Customer customerType) {
		StringBuffer strBuilder = new StringBuffer("0002a0");

		// timeout should be 0 to 255 so this field stays two hex digits; 60 gives "3c".
		String timeoutStr = toHexString(timeout);
		strBuilder.append(timeoutStr);
		
		//Step 1: compute the LENGTH field
		char[] flag0 = Util.byteToBinaryStr(flag[0]).toCharArray();
		
		// flagBoolean[k] takes the character at position 7-k, so flagBoolean[0] comes from the
		// last character of the binary string of flag[0], which must have at least eight
		// characters.
		boolean[] flagBoolean = new boolean[8];
		for (int i = 7; i >=0; i--) {
			if (flag0[i] =='1') {
				flagBoolean[7-i] = true;
			}else {
				flagBoolean[7-i] = false;
			}
		}
		// When that bit is clear, the random number is dropped from both the length and the
		// payload, and its length byte becomes "00".
		if (!flagBoolean[0]) {
			plainText = null;
		}
		
		int plainTextLength = 0;
		
		if (plainText != null) {
			plainTextLength = plainText.length;
		}
		
		int moneyLength = money.getBytes().length;
		
		
		int transInfoLength = transInfo.getLength();
		
		
		int appendDataLength = 0;
		if (appendData != null) {
			appendDataLength = appendData.length;
		}

		
		// The variable parts are added to fixed counts of 16 plus three single length bytes.
		// Example: no plainText, a 12-byte money string, 20 bytes of transInfo and no appendData
		// give 0+16+1+12+1+20+1+0 = 51, written as "0033".
		int totalLength = plainTextLength+16+1+moneyLength+1+transInfoLength+1+appendDataLength;
		String lengthStr = toHexString2Byte(totalLength);
		
		strBuilder.append(lengthStr);

		
		//Step2: Data filling -----start
		// Control table filling
		
		String modeStr = toHexString(mac);
		// flag is copied whole; the length sum above does not depend on flag.length, so its size
		// is part of the fixed count.
		String controlStr = Util.BinToHex(flag, 0, flag.length);
		// Date and time come from the device clock unless the customer is HAN_YIN, in which case
		// they are taken from transInfo.
		String dateStr = Util.getCurrentDate();
		String timeStr = Util.getCurrentTime();
		if (customerType != null && customerType == Customer.HAN_YIN) {
			dateStr = transInfo.getDateTime().getDateTime();
			timeStr = transInfo.getTime().getTime();
		}
		
		// Fixed mode bytes, each set to 1
		String isoStr = toHexString(1);
		// isoStr, desStr and ksnStr are each the constant "01".
		String desStr = toHexString(1);
		String ksnStr = toHexString(1);
		// RandomNumber filling
		String plainTextLengthStr = toHexString(plainTextLength);
		String plainTextStr = "";
		if (plainTextLength != 0) {
			plainTextStr = Util.BinToHex(plainText, 0, plainTextLength);
		}
		// MoneyLength Money
		String moneyLengthStr = toHexString(money.getBytes().length);
		String moneyStr = Util.BinToHex(money.getBytes(), 0, money.getBytes().length);
		// transInfo length
		String transInfoLengthStr =  toHexString(transInfo.getLength());
		// transInfo 
		String transInfoStr = transInfo.getAllData();

		// A null or empty appendData still writes a "00" length byte, matching the 1 counted for
		// it in totalLength.
		String appendDataLengthStr = toHexString(appendDataLength);
		String appendDataStr = "";
		if (appendDataLength != 0) {
			appendDataStr = Util.BinToHex(appendData, 0, appendDataLength);
		}
		// Field order must match the length sum: mode, control flags, date, time, the three fixed
		// bytes, then each length-prefixed part.
		strBuilder.append(modeStr).append(controlStr).append(dateStr).append(timeStr).append(isoStr).append(desStr)
				.append(ksnStr).append(plainTextLengthStr).append(plainTextStr).append(moneyLengthStr)
				.append(moneyStr).append(transInfoLengthStr).append(transInfoStr).
				append(appendDataLengthStr).append(appendDataStr);
		//Step2: Fill the ---- end
		
		 return TypeConversion.hexStringToByte(strBuilder.toString().toUpperCase());
	}
	
	/**
	 * Send instruction
	 * @param timeout timeout
	 * @param mac mode
	 * @param flag control flags
	 * @param plainText random number
	 * @param money amount
	 * @param appendData additional data
	 * @param transInfo transaction info
	 * @return
	 */
	public  byte[] getStatEmvSwiperCommandForHY(int timeout, byte mac,byte[] flag, byte[] plainText,
												 String money, byte[] appendData, TransactionInfo transInfo) {
		// Same layout and length rules as getStatEmvSwiperCommand, but with no customer argument.
		StringBuffer strBuilder = new StringBuffer("0002a0");

		String timeoutStr = toHexString(timeout);
		strBuilder.append(timeoutStr);
		
		//Step 1: compute the LENGTH field
		char[] flag0 = Util.byteToBinaryStr(flag[0]).toCharArray();
		
		boolean[] flagBoolean = new boolean[8];
		for (int i = 7; i >=0; i--) {
			if (flag0[i] =='1') {
				flagBoolean[7-i] = true;
			}else {
				flagBoolean[7-i] = false;
			}
		}
		if (!flagBoolean[0]) {
			plainText = null;
		}
		
		int plainTextLength = 0;
		
		if (plainText != null) {
			plainTextLength = plainText.length;
		}
		
		int moneyLength = money.getBytes().length;
		
		
		int transInfoLength = transInfo.getLength();
		
		
		int appendDataLength = 0;
		if (appendData != null) {
			appendDataLength = appendData.length;
		}

		
		int totalLength = plainTextLength+16+1+moneyLength+1+transInfoLength+1+appendDataLength;
		String lengthStr = toHexString2Byte(totalLength);
		
		strBuilder.append(lengthStr);

		
		//Step2: Data filling -----start
		// Control table filling
		
		String modeStr = toHexString(mac);
		String controlStr = Util.BinToHex(flag, 0, flag.length);
	
		// Date and time here always come from the device clock.
		String dateStr = Util.getCurrentDate();
		String timeStr = Util.getCurrentTime();
	
		
		// Fixed mode bytes, each set to 1
		String isoStr = toHexString(1);
		String desStr = toHexString(1);
		String ksnStr = toHexString(1);
		// RandomNumber filling
		String plainTextLengthStr = toHexString(plainTextLength);
		String plainTextStr = "";
		if (plainTextLength != 0) {
			plainTextStr = Util.BinToHex(plainText, 0, plainTextLength);
		}
		// MoneyLength Money
		String moneyLengthStr = toHexString(money.getBytes().length);
		String moneyStr = Util.BinToHex(money.getBytes(), 0, money.getBytes().length);
		// transInfo length
		String transInfoLengthStr =  toHexString(transInfo.getLength());
		// transInfo 
		String transInfoStr = transInfo.getAllData();

		String appendDataLengthStr = toHexString(appendDataLength);
		String appendDataStr = "";
		if (appendDataLength != 0) {
			appendDataStr = Util.BinToHex(appendData, 0, appendDataLength);
		}
		strBuilder.append(modeStr).append(controlStr).append(dateStr).append(timeStr).append(isoStr).append(desStr)
				.append(ksnStr).append(plainTextLengthStr).append(plainTextStr).append(moneyLengthStr)
				.append(moneyStr).append(transInfoLengthStr).append(transInfoStr).
				append(appendDataLengthStr).append(appendDataStr);
		//Step2: Fill the ---- end
		
		 return TypeConversion.hexStringToByte(strBuilder.toString().toUpperCase());
	}
	
	/**
	 * Builds the bytes directly instead of through a hex string: a fixed seven-byte header, then
	 * the random number and the appended data, each with a one-byte length prefix.
	 */
	public  byte[] RRQUEST_CARDDATA(int decodeType, byte[] plainText,
			byte[] appendData, int timeout) {

		// Example: a 4-byte plainText and a 3-byte appendData give 9+4+3 = 16 bytes.
		int dataLength = 6+2+1;

		if (plainText != null)
			dataLength = dataLength + plainText.length;
		if (appendData != null)
			dataLength = dataLength + appendData.length;

		int index = 0;
		byte[] data = new byte[dataLength];
		data[index++] = (byte) (0x00);// CLS
		data[index++] = (byte) (0x02);
		data[index++] = (byte) (0x03);
		// The cast keeps only the low eight bits of timeout.
		data[index++] = (byte) timeout;// TimeOut
		// The length field counts everything after the first six bytes, split high byte then low
		// byte; the 16-byte example gives 0x00, 0x0A.
		data[index++] = (byte) ((dataLength - 6) / 256);
		data[index++] = (byte) ((dataLength - 6) % 256);
		data[index++] = (byte) decodeType;

		// A null plainText is encoded as a zero length byte, with no data after it.
		if (plainText != null) {
			data[index++] = (byte) plainText.length;
			System.arraycopy(plainText, 0, data, index, plainText.length);
			index = index + plainText.length;
		} else {
			data[index++] = 0;
		}
		// Each length prefix is one byte, so parts longer than 255 bytes would not fit it.
		if (appendData != null) {
			data[index++] = (byte) appendData.length;
			System.arraycopy(appendData, 0, data, index, appendData.length);
			index = index + appendData.length;
		} else {
			data[index++] = 0;
			index++;
		}
		return data;
	}
	
	/**
	 * Get Account
	 *
	 * @param timeout
	 *            Time
	 * @return
	 */
	public static byte[] RRQUEST_CARDNO(int timeout) {
		byte[] cmd = TypeConversion.hexStringToByte("0003001C0000".toUpperCase());
		// Byte 3 of the template is replaced by the timeout; the other bytes stay as given.
		cmd[3] = (byte) timeout;
		return cmd;
	}
	
	/**
	 * Get track data
	 *
	 * @param timeout
	 *            Time
	 * @return
	 */
	public static byte[] RRQUEST_Track(int timeout) {
		// Same as RRQUEST_CARDNO but built from a different template.
		byte[] cmd = TypeConversion.hexStringToByte("0003011C0000".toUpperCase());
		cmd[3] = (byte) timeout;
		return cmd;
	}

	/**
	 * PSAM encryption request
	 *
	 * @param index
	 *            keyIndex
	 * @param keydata
	 *            random data
	 * @param data
	 *            data
	 * @return
	 */
	public static byte[] RRQUEST_PSAMENC(int index, byte[] keydata,
			byte[] data) {

		// Nine bytes cover the eight header bytes plus the key data length byte; data follows
		// without its own length prefix.
		int length = 6 + 2 + 1;
		if (keydata != null)
			length = length + keydata.length;
		if (data != null)
			length = length + data.length;

		byte[] cmd = new byte[length];
		int i = 0;
		cmd[i++] = (byte) (0x00);
		cmd[i++] = (byte) (0x02);
		cmd[i++] = (byte) (0x04);
		cmd[i++] = (byte) (0x04);
		// Length counts the bytes after the first six, high byte then low byte; a 16-byte keydata
		// and 8-byte data give length 33, so 27 is written as 0x00, 0x1B.
		cmd[i++] = (byte) ((length - 6) / 256);
		cmd[i++] = (byte) ((length - 6) % 256);
		cmd[i++] = (byte) (0x00);
		cmd[i++] = (byte) (index);

		if (keydata != null) {
			cmd[i++] = (byte) keydata.length;
			System.arraycopy(keydata, 0, cmd, i, keydata.length);

			// Nine plus the key length is the position just after the key bytes, where data is
			// copied next.
			i = keydata.length + 9;
		} else {
			cmd[i++] = (byte) 0;

		}

		// With keydata null, data starts right after the zero length byte at position 9.
		if (data != null) {
			System.arraycopy(data, 0, cmd, i, data.length);
		}
		return cmd;
	}

	/**
	 * PSAM decryption request
	 *
	 * @param index
	 *            keyIndex
	 * @param keydata
	 *            random data
	 * @param data
	 *            data
	 * @return
	 */
	public static byte[] RRQUEST_PSAMDEC(int index, byte[] keydata,
			byte[] data) {
		// Same layout and length rules as RRQUEST_PSAMENC; only byte 2 of the header differs.
		int length = 6 + 2 + 1;
		if (keydata != null)
			length = length + keydata.length;
		if (data != null)
			length = length + data.length;

		byte[] cmd = new byte[length];
		int i = 0;
		cmd[i++] = (byte) (0x00);
		cmd[i++] = (byte) (0x02);
		cmd[i++] = (byte) (0x22);
		cmd[i++] = (byte) (0x04);
		cmd[i++] = (byte) ((length - 6) / 256);
		cmd[i++] = (byte) ((length - 6) % 256);
		cmd[i++] = (byte) (0x00);
		cmd[i++] = (byte) (index);

		if (keydata != null) {
			cmd[i++] = (byte) keydata.length;
			System.arraycopy(keydata, 0, cmd, i, keydata.length);
			// Moves past the header, the length byte and the key bytes, to where data is copied.
			i = keydata.length + 9;
		} else {
			cmd[i++] = (byte) 0;

		}
		if (data != null) {
			System.arraycopy(data, 0, cmd, i, data.length);
		}
		return cmd;
	}
}
