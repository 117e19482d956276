/*
 * Builds the byte commands this program sends to an external payment device. Fixed commands are
 * static byte arrays parsed from hex text. The other methods assemble a frame on each call, in one
 * of two ways: they write hex digits into a StringBuffer and convert it once with
 * TypeConversion.hexStringToByte, or they fill a byte array whose size is computed first. Most
 * frames share one layout: command bytes 0-2, byte 3 holding the caller's timer or a fixed value,
 * a two-byte big-endian count of the bytes after byte 5, then fields that are each preceded by a
 * one-byte length. The padding helpers supply those length digits, and no method carries state
 * from one call to the next.
 */
package com.elvotro.protol.android;

import android.text.TextUtils;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.android.lib.TypeConversion;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ICommandConstant
{
    /**
     * Per-instance logger; only the prompt-text variant of the swipe command writes to it, and it
     * does so at error level on every call, not just on failure.
     */
    private Logger logger = Logger.getInstance(ICommandConstant.class);
	
	
	// 接受MAC,PIN,密码键盘加密数据
	public static byte[] TRANS_PIN = TypeConversion.hexStringToByte("00022004".toUpperCase());

	// 重新设置备注信息 指令
	public static byte[] INIT_STORE = TypeConversion.hexStringToByte("00093604".toUpperCase());

	// 设置设备主界面显示信息
	public static byte[] SET_SHOW_MSG = TypeConversion.hexStringToByte("000D0004".toUpperCase());

	// 读取pos机的设备信息通过命令
	public static byte[] GET_TERMINAL_PARAMETERS = TypeConversion.hexStringToByte("00093404".toUpperCase());

	// 更新pos机的设备信息 指令 以后可能要更换的储存参数 的指令
	public static byte[] SAVE_PARAMETER = TypeConversion.hexStringToByte("00093304".toUpperCase());

	// 读取设备时间指令
	public static byte[] GET_TERMINAL_TIME = TypeConversion.hexStringToByte("000932040000".toUpperCase());

	// 同步设备时间指令
	public static byte[] SYNC_TIME = TypeConversion.hexStringToByte("000931040007".toUpperCase());

	// 获取设备类型的指令
	public static byte[] GET_TERMINAL_TYPE = TypeConversion.hexStringToByte("00091b040000".toUpperCase());

	// 请求设备SN号的指令
	public static byte[] RQUEST_GETKSN = TypeConversion.hexStringToByte("000200040000".toUpperCase());
	
	//请求设备扩展的SN指令
	public static byte[] RQUEST_GEEXTTKSN = TypeConversion.hexStringToByte("000280040000".toUpperCase());

	// 请求设备SN号的指令( 21 特殊)
	public static byte[] I21_RRQUEST_GETKSN = TypeConversion.hexStringToByte("000200040000".toUpperCase());

	// 请求设备验证终端的验证指令
	public static byte[] RQUEST_VT = TypeConversion.hexStringToByte("000212040000".toUpperCase());

	// 请求设备退出设置的指令
	public static byte[] RQUEST_EXIT = TypeConversion.hexStringToByte("000907040000".toUpperCase());
	
	//发现设备，获取设备电量的指令 ,该指令有返回电量的level(共四級，0-1-2-3), 正在charging(0:false充電完成；1：true正在充電) ,正在低电量(1 true)
	public static byte[] RQUEST_BATLEVEL = TypeConversion.hexStringToByte("000908040000".toUpperCase());
	
	//获取打印机状态
	public static byte[] RQUEST_PRTSTATE = TypeConversion.hexStringToByte("000b00040000".toUpperCase());
	
	//刷卡操作重新传输脉冲
	public static byte[] RQUEST_RETRANS = TypeConversion.hexStringToByte("000909040000".toUpperCase());

	/**
	 * The length written after the four fixed bytes is data.length + 2, which covers the type byte
	 * and the value byte ahead of the data. For example, 3 data bytes with type 1 and value 5 give
	 * "0005" "01" "05" followed by the data hex. The type and value fit one byte each only when
	 * they are below 256, because toHexString widens larger values to four digits. data must be
	 * non-null.
	 */
	public byte[] getUpdateTerminalParametersCommand(int type, int value,
			byte[] data)
	{
		StringBuffer sb = new StringBuffer("00092210");
		int length = data.length + 2;
		String len = toHexString2Byte(length);
		String type2 = toHexString(type);
		String value2 = toHexString(value);
		String data2 = Util.BinToHex(data, 0, data.length);
		sb.append(len).append(type2).append(value2).append(data2);
		return TypeConversion.hexStringToByte(sb.toString().toUpperCase());
	}
	
	/**
	 * The account text goes in front of data in the body. Either part may be null and is then left
	 * out of both the body and the length. account is encoded with the platform default charset.
	 * For example, account "12" (two bytes) plus 3 data bytes gives the length "0005", then 3132
	 * and the data hex.
	 */
	public byte[] getSecondIssuanceCommand(String account, byte[] data) {
		StringBuffer sb = new StringBuffer("00092314");
		int length = 0;
		String data1="";
		if (data != null) {
			length = data.length;
			data1 = Util.BinToHex(data, 0, data.length);
		}
		if (account != null) {
			length = length + account.getBytes().length;
			byte[] temp = account.getBytes();
			String strtemp = Util.BinToHex(temp, 0, temp.length);
			data1 = strtemp+data1;
		}
		String len = toHexString2Byte(length);
		sb.append(len).append(data1);
		return TypeConversion.hexStringToByte(sb.toString().toUpperCase());
	}

	  /**
	   * Pads len to exactly four lowercase hex digits: 42 gives "002a" and 300 gives "012c". Valid
	   * input is 0 to 65535. At 65536 or above, the method returns a Chinese message instead of
	   * digits, so the result can no longer serve as a length.
	   */
	  public static String toHexString2Byte(int len)
	  {
            String hexLen = "";
            if (len < 16)
                hexLen = "000" + Integer.toHexString(len);
            else if ((len >= 16) && (len < 256))
                hexLen = "00" + Integer.toHexString(len);
            else if ((len >= 256) && (len < 4096))
                hexLen = "0" + Integer.toHexString(len);
            else if ((len >= 4096) && (len < 65536))
                hexLen = Integer.toHexString(len);
            else
                hexLen = "数据表示超过2字节范围";

            return hexLen;
	  }

	  /**
	   * The base of 9 counts the 6 header bytes, the MAC_mode byte and one length byte each for
	   * atr and cdol. A null array still writes its length byte as 0. With atr of 4 bytes and cdol
	   * of 2 bytes, length is 15 and bytes 4-5 become 0x00, 0x09. Each length byte keeps only the
	   * low 8 bits of the array size.
	   */
	  public byte[] RRQUEST_CARDDATA(int MAC_mode,byte[] atr,byte[] cdol,int timer){
			int length = 9;
			if(atr!=null){
				length=length+atr.length;
			}
			if(cdol!=null){
				length=length+cdol.length;
			}
			byte[] data = new byte[length];
			data[0] = 0x00;
			data[1] = 0x02;
			data[2] = 0x03;
			data[3] = (byte)timer;
			// Splits the count of bytes after the header into a high byte and a low byte. For 300
			// body bytes this gives 0x01 then 0x2C.
			data[4]=(byte)((length-6)/256);
			data[5]=(byte)((length-6)%256);
			
			data[6]=(byte)MAC_mode;
			int datalen=7;
			if(atr!=null){
				data[datalen]=(byte)atr.length;
				datalen++;
				System.arraycopy(atr, 0, data, datalen, atr.length);
				datalen=datalen+atr.length;
			}else{
				data[datalen] = 0;
				datalen ++;
				
			}
			if(cdol!=null){
				data[datalen]=(byte)cdol.length;
				datalen++;
				System.arraycopy(cdol, 0, data, datalen, cdol.length);
				datalen=datalen+cdol.length;
			}else{
				data[datalen]=0;
				datalen++;
			}
			return data;
		}
	
	/**
	 * Pads to exactly two lowercase hex digits: 7 gives "07" and 255 gives "ff". At 256 or above,
	 * the method returns a Chinese message instead.
	 */
	public static   String   toHexString1Byte(int   len)   {
		 
		String   hexLen="";
		if(len <  16 ){
			hexLen="0"+Integer.toHexString(len);
		}else if(len>=16 &&  len <256){
			hexLen=Integer.toHexString(len);
		}else{
			return "数据表示超过1字节范围";
		}
		return   hexLen;
	}
	
	public byte[] getStatEmvSwiperCommandForYeepay(byte remoter_encrypt,
			int PINkeyindex, int DESkeyindex, int MACkeyindex, byte[] flag,
			byte[] Parameter_Random, String amount_string, byte[] Poundage_data,
			TransactionInfo info, int second,String readCardMsg,String inputCardMsg) {
		// The three bytes written here are bytes 0-2 of the frame. The single byte appended next
		// is the low 8 bits of second, placed in byte 3.
		StringBuffer sb = new StringBuffer("0002a0");
		byte[] second_byte = new byte[1];
		second_byte[0] = (byte) second;
		sb.append(Util.BinToHex(second_byte, 0, 1));

		int PARAM_RANDOM = 0;
		if (Parameter_Random != null) {
			PARAM_RANDOM = Parameter_Random.length;
		}
		int length_AMOUNT_STRING = amount_string.getBytes().length;
		int INFO = info.getLength();
		int POUNDAGE = 0;
		if (Poundage_data != null) {
			POUNDAGE = Poundage_data.length;
		}
		
		byte[] array = null;//读卡提示语
		byte[] array2 = null;//输密提示语
		int ReadCardMsg = 0;//读卡提示语长度
		int InputCardMsg = 0;//输密提示语长度
		//读卡界面提示语
		if (readCardMsg != null&&!TextUtils.isEmpty(readCardMsg)) {
			try {
				char[] chars=readCardMsg.toCharArray();
				List<byte[]> mList=new ArrayList<byte[]>();
				int needLength=0;
				for(int i=0;i<chars.length;i++)
				{
					if(Util.isDigitorLetter(chars[i])){
						if(needLength>16){
							break;
						}
						mList.add(new String(""+chars[i]).getBytes());
						needLength+=new String(""+chars[i]).getBytes().length;
					}else{
						if(needLength>15){
							break;
						}
						mList.add(new String(""+chars[i]).getBytes("gb2312"));
						needLength+=new String(""+chars[i]).getBytes("gb2312").length;
					}
				}
				
				// The list pieces are joined into one array that is exactly needLength bytes long,
				// keeping the character order.
				array=new byte[needLength];
				int subLength=0;
				for(int i=0;i<mList.size();i++)
				{
					System.arraycopy(mList.get(i), 0, array, subLength, mList.get(i).length);
					subLength+=mList.get(i).length;
				}
				ReadCardMsg=array.length;
			} catch (UnsupportedEncodingException e) {
			}
		}
		//输密界面提示语
		if (inputCardMsg != null&&!TextUtils.isEmpty(inputCardMsg)) {
			try {
				char[] chars=inputCardMsg.toCharArray();
				List<byte[]> mList=new ArrayList<byte[]>();
				int needLength=0;
				for(int i=0;i<chars.length;i++)
				{
					if(Util.isDigitorLetter(chars[i])){
						if(needLength>16){
							break;
						}
						mList.add(new String(""+chars[i]).getBytes());
						needLength+=new String(""+chars[i]).getBytes().length;
					}else{
						if(needLength>15){
							break;
						}
						mList.add(new String(""+chars[i]).getBytes("gb2312"));
						needLength+=new String(""+chars[i]).getBytes("gb2312").length;
					}
				}
				
				array2=new byte[needLength];
				int subLength=0;
				for(int i=0;i<mList.size();i++)
				{
					System.arraycopy(mList.get(i), 0, array2, subLength, mList.get(i).length);
					subLength+=mList.get(i).length;
				}
				InputCardMsg=array2.length;
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		//读卡提示信息长度
		String length_toHexString2Byte=toHexString1Byte(ReadCardMsg);
		//输密提示信息长度
		String length_toHexString2Byte2=toHexString1Byte(InputCardMsg);
		
		String array_toBinToHex="";
		String array2_toBinToHex="";
		
		if(array != null){
			array_toBinToHex = Util.BinToHex(array, 0, array.length);
		}
		if(array2 != null){
			array2_toBinToHex = Util.BinToHex(array2, 0, array2.length);
		}
		// 统计数据部分所有字节的长度
		int datalen = 3 + 1 + 4 + 4 + 3 + 1 + PARAM_RANDOM + 1
				+ length_AMOUNT_STRING + 1 + INFO + 1 + POUNDAGE+ReadCardMsg+InputCardMsg+2;
		
		logger.error("readCardMsgLenStr:"+length_toHexString2Byte+"%");
		logger.error("readCardMsgStr:"+array_toBinToHex+"%");
		logger.error("inputCardMsgLenStr:"+length_toHexString2Byte2+"%");
		logger.error("inputCardMsgStr:"+array2_toBinToHex+"%");
		
		String length = toHexString2Byte(datalen);
		String remoter_encrypt2 = toHexString(remoter_encrypt);
		String flag2 = Util.BinToHex(flag, 0, flag.length);
		// The 14 decimal digits are placed directly into the hex text, so each pair of digits
		// becomes one byte and the timestamp takes 7 bytes of the frame.
		String sysDate = Util.formatDate(new Date(), "yyyyMMddHHmmss");
		String PINkeyindex2 = toHexString(PINkeyindex);
		String DESkeyindex2 = toHexString(DESkeyindex);
		String MACkeyindex2 = toHexString(MACkeyindex);
		// When Parameter_Random is null or empty, the field is the single byte 00 and no random
		// bytes follow.
		String PARAM_RANDOM2 = "00";
		String Parameter_Random2 = "";
		if (PARAM_RANDOM != 0) {
			PARAM_RANDOM2 = toHexString(Parameter_Random.length);
			Parameter_Random2 = Util.BinToHex(Parameter_Random, 0, PARAM_RANDOM);
		}
		String length_AMOUNT_STRING2 = toHexString(length_AMOUNT_STRING);
		String AMOUNT_STRING = Util.BinToHex(amount_string.getBytes(), 0,
				amount_string.getBytes().length);
		String INFO2 = toHexString(info.getLength());
		// getAllData is appended unchanged to the hex text, so it must already consist of hex
		// digits.
		String allData = info.getAllData();
		String POUNDAGE2 = toHexString(POUNDAGE);
		String Poundage_data2 = "";
		if (POUNDAGE != 0) {
			Poundage_data2 = Util.BinToHex(Poundage_data, 0, POUNDAGE);
		}

		// The two prompt fields, each with its own length byte, sit between the three key-index
		// bytes and the random field. This is the only place where the field order differs from
		// getStatEmvSwiperCommand.
		sb.append(length).append(remoter_encrypt2).append(flag2)
				.append(sysDate).append(PINkeyindex2).append(DESkeyindex2)
				.append(MACkeyindex2)// 读卡提示语和输密提示语
				.append(length_toHexString2Byte).append(array_toBinToHex).append(length_toHexString2Byte2).append(array2_toBinToHex)
				.append(PARAM_RANDOM2)
				.append(Parameter_Random2).append(length_AMOUNT_STRING2)
				.append(AMOUNT_STRING).append(INFO2).append(allData)
				.append(POUNDAGE2).append(Poundage_data2);
		return TypeConversion.hexStringToByte(sb.toString().toUpperCase());
	}
	
	/**
	 * Builds the same frame as the prompt variant above, without the two prompt fields, so the
	 * datalen base is 19. amount_string and info must be non-null, and toHexString produces single
	 * length bytes only for sizes below 256.
	 */
	public byte[] getStatEmvSwiperCommand(byte remoter_encrypt,
			int PINkeyindex, int DESkeyindex, int MACkeyindex, byte[] flag,
			byte[] Parameter_Random, String amount_string, byte[] Poundage_data,
			TransactionInfo info, int second) {
		StringBuffer sb = new StringBuffer("0002a0");
		byte[] second_byte = new byte[1];
		second_byte[0] = (byte) second;
		sb.append(Util.BinToHex(second_byte, 0, 1));

		int PARAM_RANDOM = 0;
		if (Parameter_Random != null) {
			PARAM_RANDOM = Parameter_Random.length;
		}
		int length_AMOUNT_STRING = amount_string.getBytes().length;
		int INFO = info.getLength();
		int POUNDAGE = 0;
		if (Poundage_data != null) {
			POUNDAGE = Poundage_data.length;
		}

		int datalen = 3 + 1 + 4 + 4 + 3 + 1 + PARAM_RANDOM + 1
				+ length_AMOUNT_STRING + 1 + INFO + 1 + POUNDAGE;
		
		String length = toHexString2Byte(datalen);
		String remoter_encrypt2 = toHexString(remoter_encrypt);
		String flag2 = Util.BinToHex(flag, 0, flag.length);
		String sysDate = Util.formatDate(new Date(), "yyyyMMddHHmmss");
		String PINkeyindex2 = toHexString(PINkeyindex);
		String DESkeyindex2 = toHexString(DESkeyindex);
		String MACkeyindex2 = toHexString(MACkeyindex);
		String PARAM_RANDOM2 = "00";
		String Parameter_Random2 = "";
		if (PARAM_RANDOM != 0) {
			PARAM_RANDOM2 = toHexString(Parameter_Random.length);
			Parameter_Random2 = Util.BinToHex(Parameter_Random, 0, PARAM_RANDOM);
		}
		String length_AMOUNT_STRING2 = toHexString(length_AMOUNT_STRING);
		String AMOUNT_STRING = Util.BinToHex(amount_string.getBytes(), 0,
				amount_string.getBytes().length);
		String INFO2 = toHexString(info.getLength());
		String allData = info.getAllData();
		String POUNDAGE2 = toHexString(POUNDAGE);
		String Poundage_data2 = "";
		if (POUNDAGE != 0) {
			Poundage_data2 = Util.BinToHex(Poundage_data, 0, POUNDAGE);
		}

		sb.append(length).append(remoter_encrypt2).append(flag2)
				.append(sysDate).append(PINkeyindex2).append(DESkeyindex2)
				.append(MACkeyindex2).append(PARAM_RANDOM2)
				.append(Parameter_Random2).append(length_AMOUNT_STRING2)
				.append(AMOUNT_STRING).append(INFO2).append(allData)
				.append(POUNDAGE2).append(Poundage_data2);
		return TypeConversion.hexStringToByte(sb.toString().toUpperCase());
	}

	/**
	 * The text is encoded as GB2312, and its length is capped at 34 bytes as noted below. line is
	 * inserted as raw hex text, so it must already be hex digits. Returns null if GB2312 is
	 * unsupported.
	 */
	public static byte[] updateHomeScreenCommand(String screenData, String line) {
		byte[] cmd = null;
		try {
			byte[] data = screenData.getBytes("GB2312");
			int length = data.length;
			// The length fields are capped at 34 bytes, and the appended text is cut to the
			// same 34 bytes.
			if (length > 34) {
				length = 34;
			}
			// The fixed part ends with a 00 high length byte. The low byte is length+2, which
			// covers the line byte and the text-length byte. For 40 bytes of text, the capped
			// length 34 gives "24", then line, then "22".
			String cmdStr = "00090a0400" + toHexString(length + 2) + line
					+ toHexString(length);
			byte[] temp = TypeConversion.hexStringToByte(cmdStr.toUpperCase());
			cmd = getHomeScreenCommand(screenData, temp);
			// getHomeScreenCommand appends the whole encoded text. copyOf then cuts the frame back
			// to the header plus the capped length, so in the 40-byte case 48 bytes are reduced to
			// 42.
			cmd = Arrays.copyOf(cmd, temp.length + length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}

	/**
	 * Builds the swipe frame with the key indexes fixed at 1 and the date and time taken from the
	 * device clock through Util. flag must be non-null with at least one byte, and info must be
	 * non-null.
	 */
	public byte[] getStatEmvSwiperCommandI21(int second,byte remoter_encrypt, byte[] flag,byte[] Parameter_Random, String amount_string, byte[] Poundage_data,TransactionInfo info)
	{
		StringBuffer sb = new StringBuffer("0002a0");
		//second
		String second1 = toHexString(second);
		sb.append(second1);
	
		//remote
		String remoter_encrypt2 = toHexString(remoter_encrypt);
		
		// 解析flag首字节的各bit位
		char[] cs = Util.byteToBinaryStr(flag[0]).toCharArray();
		// bs[k] takes the character at index 7-k of the binary string, so bs[0] comes from the
		// last character.
		boolean[]  bs=new boolean[8];
		for(int i=7;i>=0;i--)
		{
          if (cs[i]=='1') 
          {
        	  bs[7-i]=true; //按下标取出bit位
		  }
          else
          {
        	  bs[7-i]=false; //按下标取出bit位
          }
		}
		//flag
		String flag_ = Util.BinToHex(flag, 0, flag.length);
		
		// When bs[0] is false, any random bytes passed in are dropped, so the random field becomes
		// the single byte 00.
		if(!bs[0])
		{
		 Parameter_Random=null;
		}
		
		int PARAM_RANDOM = 0;
		if (Parameter_Random != null) {
			PARAM_RANDOM = Parameter_Random.length;
		}
		int length_AMOUNT_STRING = 0;
		if(amount_string != null&&!TextUtils.isEmpty(amount_string.trim()))
		{ 
		    length_AMOUNT_STRING = amount_string.getBytes().length;
		}
		
		int INFO = info.getLength();
		int POUNDAGE = 0;
		if (Poundage_data != null) {
			POUNDAGE = Poundage_data.length;
		}
		
		// Uses the same base of 19 as getStatEmvSwiperCommand. A null or blank amount counts as 0
		// bytes.
		int datalen = 3 + 1 + 4 + 4 + 3 + 1 + PARAM_RANDOM + 1+ length_AMOUNT_STRING + 1 + INFO + 1 + POUNDAGE;
		
		String length = toHexString2Byte(datalen);
        // The date and time come from separate Util calls and are appended one after the other,
        // where the other variants use a single 14-digit timestamp.
        String sysDate =Util.getCurrentDate();
		String systime = Util.getCurrentTime();
		
		String PINkeyindex2 = toHexString(1);
		String DESkeyindex2 = toHexString(1);
		String MACkeyindex2 = toHexString(1);
		
		String PARAM_RANDOM2; // 无随机数时为00，否则为其长度
		String Parameter_Random2 = ""; //随机串
		PARAM_RANDOM2= toHexString(PARAM_RANDOM);
		if (PARAM_RANDOM != 0) {
			Parameter_Random2 = Util.BinToHex(Parameter_Random, 0, PARAM_RANDOM);
		}
		
		
		// A null amount writes the length "00" with no bytes. An empty string also gives "00",
		// because its byte count is 0.
		String length_AMOUNT_STRING2 = "00";
		String AMOUNT_STRING = "";  	
		if(amount_string!=null)
		{  
			length_AMOUNT_STRING2 = toHexString(amount_string.getBytes().length);
			if(!TextUtils.isEmpty(amount_string.trim()))
			{
			     AMOUNT_STRING = Util.BinToHex(amount_string.getBytes(), 0,amount_string.getBytes().length); //保证可能为 "" 解决 "" 和  null 冲突
			}
		}
		
		String INFO2 = toHexString(info.getLength());
		String allData = info.getAllData();
		String POUNDAGE2 = toHexString(POUNDAGE);
		String Poundage_data2 = "";
		if (POUNDAGE != 0) {
			Poundage_data2 = Util.BinToHex(Poundage_data, 0, POUNDAGE);
		}

		sb.append(length).append(remoter_encrypt2).append(flag_)
				.append(sysDate).append(systime)
				
				.append(PINkeyindex2).append(DESkeyindex2)
				.append(MACkeyindex2).append(PARAM_RANDOM2)
				.append(Parameter_Random2).append(length_AMOUNT_STRING2)
				.append(AMOUNT_STRING).append(INFO2).append(allData)
				.append(POUNDAGE2).append(Poundage_data2);
		return TypeConversion.hexStringToByte(sb.toString().toUpperCase());
	
	}

	/**
	 * Identical to getStatEmvSwiperCommandI21, except that the date and time come from the
	 * TransactionInfo rather than the device clock. Both getDateTime() and getTime() must
	 * therefore be non-null.
	 */
	public byte[] getStatEmvSwiperCommandI21ForHanxin(int second,byte remoter_encrypt, byte[] flag,byte[] Parameter_Random, String amount_string, byte[] Poundage_data,TransactionInfo info)
	{
		StringBuffer sb = new StringBuffer("0002a0");
		//second
		String second1 = toHexString(second);
		sb.append(second1);
	
		//remote
		String remoter_encrypt2 = toHexString(remoter_encrypt);
		
		// 解析flag首字节的各bit位
		char[] cs = Util.byteToBinaryStr(flag[0]).toCharArray();
		boolean[]  bs=new boolean[8];
		for(int i=7;i>=0;i--)
		{
          if (cs[i]=='1') 
          {
        	  bs[7-i]=true; //按下标取出bit位
		  }
          else
          {
        	  bs[7-i]=false; //按下标取出bit位
          }
		}
		//flag
		String flag_ = Util.BinToHex(flag, 0, flag.length);
		
		if(!bs[0])
		{
		 Parameter_Random=null;
		}
		
		int PARAM_RANDOM = 0;
		if (Parameter_Random != null) {
			PARAM_RANDOM = Parameter_Random.length;
		}
		int length_AMOUNT_STRING = 0;
		if(amount_string != null&&!TextUtils.isEmpty(amount_string.trim()))
		{ 
		    length_AMOUNT_STRING = amount_string.getBytes().length;
		}
		
		int INFO = info.getLength();
		int POUNDAGE = 0;
		if (Poundage_data != null) {
			POUNDAGE = Poundage_data.length;
		}
		
		int datalen = 3 + 1 + 4 + 4 + 3 + 1 + PARAM_RANDOM + 1+ length_AMOUNT_STRING + 1 + INFO + 1 + POUNDAGE;
		
		String length = toHexString2Byte(datalen);
		// Both strings are appended as hex text, so whatever the TransactionInfo holds here must
		// be digits only.
		String sysDate = info.getDateTime().getDateTime();
		String systime = info.getTime().getTime();
		String PINkeyindex2 = toHexString(1);
		String DESkeyindex2 = toHexString(1);
		String MACkeyindex2 = toHexString(1);
		
		String PARAM_RANDOM2; // 无随机数时为00，否则为其长度
		String Parameter_Random2 = ""; //随机串
		PARAM_RANDOM2= toHexString(PARAM_RANDOM);
		if (PARAM_RANDOM != 0) {
			Parameter_Random2 = Util.BinToHex(Parameter_Random, 0, PARAM_RANDOM);
		}
		
		
		String length_AMOUNT_STRING2 = "00";
		String AMOUNT_STRING = "";  	
		if(amount_string!=null)
		{  
			length_AMOUNT_STRING2 = toHexString(amount_string.getBytes().length);
			if(!TextUtils.isEmpty(amount_string.trim()))
			{
			     AMOUNT_STRING = Util.BinToHex(amount_string.getBytes(), 0,amount_string.getBytes().length); //保证可能为 "" 解决 "" 和  null 冲突
			}
		}
		
		String INFO2 = toHexString(info.getLength());
		String allData = info.getAllData();
		String POUNDAGE2 = toHexString(POUNDAGE);
		String Poundage_data2 = "";
		if (POUNDAGE != 0) {
			Poundage_data2 = Util.BinToHex(Poundage_data, 0, POUNDAGE);
		}

		sb.append(length).append(remoter_encrypt2).append(flag_)
				.append(sysDate).append(systime)
				
				.append(PINkeyindex2).append(DESkeyindex2)
				.append(MACkeyindex2).append(PARAM_RANDOM2)
				.append(Parameter_Random2).append(length_AMOUNT_STRING2)
				.append(AMOUNT_STRING).append(INFO2).append(allData)
				.append(POUNDAGE2).append(Poundage_data2);
		return TypeConversion.hexStringToByte(sb.toString().toUpperCase());

	}

	/**
	 * Copies the header bytes first and the GB2312 text right after them. The result is longer
	 * than both inputs by exactly the other's length.
	 */
	public static byte[] getHomeScreenCommand(String screenData, byte[] tempData)
	{
		byte[] data = getHomeScreenMessage(screenData);
		byte[] comands = new byte[data.length + tempData.length];
		System.arraycopy(tempData, 0, comands, 0, tempData.length);
		System.arraycopy(data, 0, comands, tempData.length, data.length);
		return comands;
	}

	/**
	 * Returns null if GB2312 is not supported; getHomeScreenCommand does not check for that null.
	 */
	public static byte[] getHomeScreenMessage(String screenData) {
		byte[] data = null;
		try {
			data = new String(screenData).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Values 0 to 255 give two hex digits ("0a", "ff"). Values 256 to 65535 give four digits (300
	 * gives "012c"). Larger values return a Chinese message. A result therefore takes one byte
	 * only for values below 256.
	 */
	public static String toHexString(int len) {
		String hexLen = "";
		if (len < 16) {
			hexLen = "0" + Integer.toHexString(len);
		} else if (len >= 16 && len < 256) {
			hexLen = Integer.toHexString(len);
		} else if (len >= 256 && len < 4096) {
			hexLen = "0" + Integer.toHexString(len);
		} else if (len >= 4096 && len < 65536) {
			hexLen = Integer.toHexString(len);
		} else {
			return "数据表示超过2字节范围";
		}

		return hexLen;
	}

	/**
	 * The fixed part already carries the length 0001 for the single byte that follows, which holds
	 * the low 8 bits of random_len.
	 */
	public byte[] RQUEST_GETRANDOM(int random_len){
		 
		String cmd = "000202040001"+Util.toHex((byte)random_len);
		return TypeConversion.hexStringToByte(cmd.toUpperCase());
	}
	
	/**
	 * Parses a six-byte template whose length bytes are zero, then overwrites byte 3 with the low
	 * 8 bits of timer. The next two methods do the same with other command bytes.
	 */
	public byte[] RQUEST_GETCARDNO(int timer){
		byte[] data = TypeConversion.hexStringToByte("000300000000".toUpperCase());
		data[3]=(byte)timer;
		return data;
	}
	
	public byte[] RQUEST_GETCASH(int timer){
		byte[] data = TypeConversion.hexStringToByte("000C00000000".toUpperCase());
		data[3]=(byte)timer;
		return data;
	}
	
	public byte[] RQUEST_CARD(int timer){
		byte[] data = TypeConversion.hexStringToByte("000301000000".toUpperCase());
		data[3]=(byte)timer;
		return data;
	}
	
	/**
	 * The base of 17 is 6 header bytes, the mode byte, the key byte, the random length byte and 8
	 * data bytes. A non-null data adjusts the 8 to its real size. With a 4-byte random and 16
	 * bytes of data, length is 29 and bytes 4-5 read 23. When data is null, the last 8 bytes stay
	 * zero.
	 */
	public byte[] RQUEST_GETDATAENC(int ENC_mode,int key_index,
			byte[] Random,byte[] data){
		int length = 17;
		if(Random!=null){
			length+=Random.length;
		}

		if(data!=null){
			length+=data.length-8;
		}
		
		byte[] disD = new byte[length];
		disD[0] = 0x00;
		disD[1] = 0x02;
		disD[2] = 0x04;
		disD[3] = 0x04;
		disD[4]=(byte)((length-6)/256);
		disD[5]=(byte)((length-6)%256);
		disD[6]=(byte)ENC_mode;
		disD[7]=(byte)key_index;
		int dataposition=8;
		if(Random!=null){
			disD[dataposition]=(byte)Random.length;
			dataposition++;
			System.arraycopy(Random, 0, disD, dataposition, Random.length);
			dataposition+=Random.length;
		}else{
			disD[dataposition]=0;
			dataposition++;
		}
		if(data!=null){
			System.arraycopy(data, 0, disD, dataposition, data.length);
			dataposition+=data.length;
		}
		
		return disD;
	}
	
	/**
	 * The base of 9 holds the header, the mode byte, the key byte and the random length byte. A
	 * key_index of -1 removes the key byte, so the random length moves to byte 7 and the random
	 * bytes start at byte 8. With key 2 and an 8-byte random, the frame is 17 bytes.
	 */
	public byte[] RQUEST_GETDES(int DES_mode,int key_index,
			byte[] Random,int timer){
			int length = 9;
			if(key_index==-1){
				length=8;
			}
			if(Random!=null){
				length+=Random.length;
			}
			
			byte[] data = new byte[length];
			data[0] = 0x00;
			data[1] = 0x02;
			data[2] = 0x07;
			data[3] = (byte)timer;
			data[4]=(byte)((length-6)/256);
			data[5]=(byte)((length-6)%256);
			
			data[6]=(byte)DES_mode;
			
			if(key_index==-1){
				System.out.println("快钱");
				if(Random==null){
					data[7]=0;
				}else{
					data[7]=(byte)Random.length;
					System.arraycopy(Random, 0, data, 8, Random.length);
				}
				
			}else{
				data[7]=(byte)key_index;
				if(Random==null){
					data[8]=0;
				}else{
					data[8]=(byte)Random.length;
					System.arraycopy(Random, 0, data, 9, Random.length);
				}
			}
			

			
			return data;
		}

	
	/**
	 * The base of 18 covers the header, mode, key, the cash and random length bytes, and 8 PAN
	 * bytes. A key_index of -1 leaves out the key byte and shifts every later field one place to
	 * the left. For example, key 1 with a 6-byte cash field and no random gives 24 bytes.
	 */
	public byte[] RQUEST_GETPIN(int PIN_mode,int key_index,byte[] cash,
			byte[] Random,byte[] PAN_data,int timer){
			int length = 18;
			if(key_index==-1){
				length-=1;
			}
			if(cash!=null){
				length+=cash.length;
			}
			if(Random!=null){
				length+=Random.length;
			}

			byte[] data = new byte[length];
			data[0] = 0x00;
			data[1] = 0x02;
			data[2] = 0x05;
			data[3] = (byte)timer;
			data[4]=(byte)((length-6)/256);
			data[5]=(byte)((length-6)%256);
			data[6]=(byte)PIN_mode;
			int len=8;
			if(key_index==-1){
				len=7;
			}else{
				data[7]=(byte)key_index;
			}
			
			if(cash!=null){
				data[len]=(byte)cash.length;
				len++;
				System.arraycopy(cash, 0, data, len, cash.length);
				len+=cash.length;
			}else{
				data[len]=0;
				len++;
			}
			
			if(Random!=null){
				data[len]=(byte)Random.length;
				len++;
				System.arraycopy(Random, 0, data, len, Random.length);
				len+=Random.length;
			}else{
				data[len]=0;
				len++;
			}
			
			// The PAN is placed right-aligned in 8 zero bytes, so a 6-byte PAN gets two leading
			// zeros. A null PAN sends eight zeros. PAN_data must not be longer than 8 bytes.
			byte[] pan = new byte[8];
			if(PAN_data != null){
				int position = 0;
				if(PAN_data.length<8){
					position = 8-PAN_data.length;
				}
				System.arraycopy(PAN_data, 0, pan,position,PAN_data.length);
			}
			System.arraycopy(pan, 0, data, len, 8);
			len+=8;
			
			return data;
		}	
	
	/**
	 * The base of 10 is the header, the mode byte, a zero byte 7, the key byte and the random
	 * length byte, and a key_index of -1 drops the key byte. Non-null data adds exactly 8 bytes,
	 * filled with the first 8 bytes that Util.xor returns, whatever the size of data. Byte 7 is 0
	 * here and 1 in RQUEST_CHECKMAC.
	 */
	public static byte[] RQUEST_GETMAC(int MAC_mode,int Key_index,byte[] Random
			,byte[] data){
		int length =10;
		if(Key_index==-1){
			length=9;
		}

		if(Random!=null){
			length+=Random.length;
		}

		
		if(data!=null){
			length+=8;
		}

		byte[] disD = new byte[length];
		disD[0] = 0x00;
		disD[1] = 0x02;
		disD[2] = 0x06;
		disD[3] = 0x04;
		disD[4]=(byte)((length-6)/256);
		disD[5]=(byte)((length-6)%256);
		disD[6]=(byte)MAC_mode;
		disD[7]=(byte)0;
    
		int dataposition=9;
        if(Key_index==-1){
        	dataposition=8;
		}else{
			disD[8]=(byte)Key_index;
		}
		
	    if(Random!=null){
			disD[dataposition]=(byte)Random.length;
			dataposition++;
			System.arraycopy(Random, 0, disD, dataposition, Random.length);
			dataposition+=Random.length;
		}else{
			disD[dataposition]=0;
			dataposition++;
		}
	    
	    
        if(data!=null){
        	System.arraycopy(Util.xor(data), 0, disD, dataposition, 8);
        	dataposition+=8;
		}
		
		return disD;
		}
	
	/**
	 * Same as RQUEST_GETMAC, plus an optional other field placed between random and data. When
	 * other is null, no length byte is written for it, not even a zero.
	 */
	public byte[] GET_MAC(int MAC_mode,int Key_index,byte[] Random,byte[] other,
			byte[] data){
		int length =10;
		if(Key_index==-1){
			length=9;
		}
		if(Random!=null){
			length+=Random.length;
		}
		
		if(other!=null){
			length=length+other.length+1;
		}

		if(data!=null){
			length+=8;
		}

		byte[] disD = new byte[length];
		disD[0] = 0x00;
		disD[1] = 0x02;
		disD[2] = 0x06;
		disD[3] = 0x04;
		disD[4]=(byte)((length-6)/256);
		disD[5]=(byte)((length-6)%256);
		disD[6]=(byte)MAC_mode;
		disD[7]=(byte)0;
	    
		int dataposition=9;
        if(Key_index==-1){
        	dataposition=8;
		}else{
			disD[8]=(byte)Key_index;
		}
		
	    if(Random!=null){
			disD[dataposition]=(byte)Random.length;
			dataposition++;
			System.arraycopy(Random, 0, disD, dataposition, Random.length);
			dataposition+=Random.length;
		}else{
			disD[dataposition]=0;
			dataposition++;
		}
	    
	    if(other!=null){
	    	disD[dataposition]=(byte)other.length;
			dataposition++;
			System.arraycopy(other, 0, disD, dataposition, other.length);
			dataposition+=other.length;
		}
	    
        if(data!=null){
        	System.arraycopy(Util.xor(data), 0, disD, dataposition, 8);
        	dataposition+=8;
		}
		return disD;
		}
	
	/**
	 * MAC计算指令
	 * @param button 0 数据异或为8字节后发送 1 发送原始数据
	 */
	public byte[] GET_MAC_ForAndpay(int button,int MAC_mode,int Key_index,byte[] Random,byte[] other,
			byte[] data){
		int length =10;
		if(Key_index==-1){
			length=9;
		}
		if(Random!=null){
			length=length+Random.length+1;
		}else{
			length+=1;
		}
		if(other!=null){
			length=length+other.length+1;
		}else{
			length+=1;
		}

		if(data!=null){
			if(button==0){
				length+=8;
			}else if(button==1){
				length+=data.length;
			}
		}

		length=length-1;
		
		byte[] disD = new byte[length];
		disD[0] = 0x00;
		disD[1] = 0x02;
		disD[2] = 0x06;
		disD[3] = 0x04;
		disD[4]=(byte)((length-6)/256);
		disD[5]=(byte)((length-6)%256);
		disD[6]=(byte)MAC_mode;
		disD[7]=(byte)0;
	    
		int dataposition=9;
        if(Key_index==-1){
        	dataposition=8;
		}else{
			disD[8]=(byte)Key_index;
		}
		
	    if(Random!=null){
			disD[dataposition]=(byte)Random.length;
			dataposition++;
			System.arraycopy(Random, 0, disD, dataposition, Random.length);
			dataposition+=Random.length;
		}else{
			disD[dataposition]=0;
			dataposition++;
		}
	    
	    if(other!=null){
	    	disD[dataposition]=(byte)other.length;
			dataposition++;
			System.arraycopy(other, 0, disD, dataposition, other.length);
			dataposition+=other.length;
		}else{
			disD[dataposition]=0;
			dataposition++;
		}
	    
        if(data!=null){
        	if(button==0){
        		System.arraycopy(Util.xor(data), 0, disD, dataposition, 8);
    			dataposition+=8;
        	}else if(button==1){
        		System.arraycopy(data, 0, disD, dataposition, data.length);
    			dataposition+=data.length;
        	}
        }
		
		return disD;
		}
	
	
	/**
	 * The last 8 bytes of data are sent unchanged after the Util.xor result computed over all the
	 * bytes before them. So 24 bytes of data give 8 folded bytes plus the final 8. If data has 8
	 * bytes or fewer, the 16 reserved bytes stay zero. Byte 7 is set to 1 here.
	 */
	public byte[] RQUEST_CHECKMAC(int MAC_mode,int Key_index,byte[] Random,
			byte[] data){
			int length =10;
			if(Key_index==-1){
				length=9;
			}
			if(Random!=null){
				length+=Random.length;
			}
			
			if(data!=null){
				length+=16;
			}

			byte[] disD = new byte[length];
			disD[0] = 0x00;
			disD[1] = 0x02;
			disD[2] = 0x06;
			disD[3] = 0x04;
			disD[4]=(byte)((length-6)/256);
			disD[5]=(byte)((length-6)%256);
			disD[6]=(byte)MAC_mode;
			disD[7]=(byte)1;
		    
			int dataposition=9;
	        if(Key_index==-1){
	        	dataposition=8;
			}else{
				disD[8]=(byte)Key_index;
			}
			
		    if(Random!=null){
				disD[dataposition]=(byte)Random.length;
				dataposition++;
				System.arraycopy(Random, 0, disD, dataposition, Random.length);
				dataposition+=Random.length;
			}else{
				disD[dataposition]=0;
				dataposition++;
			}
		    
		    if(data!=null&&data.length>8){
		    	byte[] mac_data = new byte[data.length-8];
		    	System.arraycopy(data, 0, mac_data, 0, data.length-8);
		    	System.arraycopy(Util.xor(mac_data), 0, disD, dataposition, 8);
	        	dataposition+=8;
	        	System.arraycopy(data, data.length-8, disD, dataposition, 8);
			}
			
			return disD;
		}	

	//模式（0x01执行成功，0x02 执行失败） 指令数(0-255)  指令内容(ASCII码+指令内容)
	public byte[] RQUEST_ThroughOrders(int mode,int Ordersindex,byte[] orders,int timer){
			// orders must be non-null. Its bytes follow the mode byte and the Ordersindex byte
			// directly, with no length byte of their own. The body length is therefore 2 plus the
			// size of orders.
			int length = 8+orders.length;
		
			byte[] data = new byte[length];
			data[0] = 0x00;
			data[1] = 0x02;
			data[2] = (byte)0xFF;
			data[3] = (byte)timer;
			data[4]=(byte)((length-6)/256);
			data[5]=(byte)((length-6)%256);
			data[6]=(byte)mode;
			data[7]=(byte)Ordersindex;
			if(orders.length>0){
				System.arraycopy(orders, 0, data, 8, orders.length);
			}

			return data;
		}
	
	
	
	public byte[] RQUEST_ExtCtrlConOper(int mode,int PINkeyindex,int DESkeyindex,int MACkeyindex,byte Ctrl_mode,
			byte[] Parameter_Random,byte[] cash,byte[] append_data,int timer){
			// The base of 14 is 6 header bytes, the mode and Ctrl_mode bytes, three key-index
			// bytes and one length byte each for random, cash and append_data. Null fields write a
			// 0 length. For example, an 8-byte random, 6-byte cash and no extra data give 28
			// bytes.
			int length = 14;
			if(Parameter_Random!=null){
				length+=Parameter_Random.length;
			}
			if(cash!=null){
				length+=cash.length;
			}
			if(append_data!=null){
				length+=append_data.length;
			}

			byte[] data = new byte[length];
			data[0] = 0x00;
			data[1] = 0x02;
			data[2] = (byte)0x93;
			data[3] = (byte)timer;
			data[4]=(byte)((length-6)/256);
			data[5]=(byte)((length-6)%256);
			data[6]=(byte)mode;
			data[7]=(byte)Ctrl_mode;
			data[8]=(byte)PINkeyindex;
			data[9]=(byte)DESkeyindex;
			data[10]=(byte)MACkeyindex;
			int dataposition=11;
			if(Parameter_Random==null){
				data[dataposition]=0;
				dataposition++;
			}else{
				data[dataposition]=(byte)Parameter_Random.length;
				dataposition++;
				System.arraycopy(Parameter_Random, 0, data, dataposition, Parameter_Random.length);
				// 12 + length is the same position as 11 plus the length byte plus the random
				// bytes, because the random field always starts at byte 11.
				dataposition=12+Parameter_Random.length;
			}
			
			if(cash==null){
				data[dataposition]=0;
				dataposition++;
			}else{
				data[dataposition]=(byte)cash.length;
				dataposition++;
				System.arraycopy(cash, 0, data, dataposition, cash.length);
				dataposition+=cash.length;
			}
			
			if(append_data==null){
				data[dataposition]=0;
				dataposition++;
			}else{
				data[dataposition]=(byte)append_data.length;
				dataposition++;
				System.arraycopy(append_data, 0, data, dataposition, append_data.length);
				dataposition+=append_data.length;
			}
			
			return data;
		}
	
	public byte[] RQUEST_ConOper(int mode,byte[] Parameter_Random,byte[] cash,byte[] append_data,int timer){
			// The base of 10 is 6 header bytes, the mode byte and three length bytes. Fields
			// follow in the order random, cash, append data, and a null field writes only a 0
			// length.
			int length = 10;
			if(Parameter_Random!=null){
				length+=Parameter_Random.length;
			}
			if(cash!=null){
				length+=cash.length;
			}
			if(append_data!=null){
				length+=append_data.length;
			}

			byte[] data = new byte[length];
			data[0] = 0x00;
			data[1] = 0x02;
			data[2] = 0x08;
			data[3] = (byte)timer;
			data[4]=(byte)((length-6)/256);
			data[5]=(byte)((length-6)%256);
			data[6]=(byte)mode;
			int dataposition=7;
			if(Parameter_Random==null){
				data[dataposition]=0;
				dataposition++;
			}else{
				data[dataposition]=(byte)Parameter_Random.length;
				dataposition++;
				System.arraycopy(Parameter_Random, 0, data, dataposition, Parameter_Random.length);
				dataposition=8+Parameter_Random.length;
			}
			
			if(cash==null){
				data[dataposition]=0;
				dataposition++;
			}else{
				data[dataposition]=(byte)cash.length;
				dataposition++;
				System.arraycopy(cash, 0, data, dataposition, cash.length);
				dataposition+=cash.length;
			}
			
			if(append_data==null){
				data[dataposition]=0;
				dataposition++;
			}else{
				data[dataposition]=(byte)append_data.length;
				dataposition++;
				System.arraycopy(append_data, 0, data, dataposition, append_data.length);
				dataposition+=append_data.length;
			}
			return data;
		}
	
	public byte[] RQUEST_ExtConOper(int mode,byte[] Parameter_Random,byte[] cash,byte[] append_data,int timer){
			// Builds the RQUEST_ConOper frame and then changes only the command byte 2, so both
			// frames share the same layout and length.
			byte[] data =RQUEST_ConOper(mode,Parameter_Random,cash,append_data,timer);
			data[2] = (byte)0x88;
			return data;
		}
	
	
	public static byte[] RQUEST_RENEWKEY(int tmkindex,byte[] PINkey,
			byte[] MACkey,byte[] DESkey){
		// Each key that is present adds a tag byte (1 PIN, 2 MAC, 3 DES), a length byte and its
		// bytes, in that fixed order, and keynum counts the keys present. A 16-byte PIN key plus a
		// 16-byte MAC key give 44 bytes with keynum 2.
		int length=8;
		int keynum=0;
		if(PINkey!=null){
			keynum++;
			length+=PINkey.length+2;
		}
		
		if(MACkey!=null){
			keynum++;
			length+=MACkey.length+2;
		}
		
		if(DESkey!=null){
			keynum++;
			length+=DESkey.length+2;
		}

		byte[] data = new byte[length];
		data[0] = 0x00;
		data[1] = 0x02;
		data[2] = 0x10;
		data[3] = 0x04;
		data[4]=(byte)((length-6)/256);
		data[5]=(byte)((length-6)%256);
		data[6]=(byte)tmkindex;
		data[7]=(byte)keynum;
		int dataposition=8;
		if(PINkey!=null){
			data[dataposition]=(byte)1;
			dataposition++;
			data[dataposition]=(byte)PINkey.length;
			dataposition++;
			System.arraycopy(PINkey, 0, data, dataposition, PINkey.length);
			dataposition=10+PINkey.length;
		}
		
		if(MACkey!=null){
			data[dataposition]=(byte)2;
			dataposition++;
			data[dataposition]=(byte)MACkey.length;
			dataposition++;
			System.arraycopy(MACkey, 0, data, dataposition, MACkey.length);
			dataposition+=MACkey.length;
		}
		
		if(DESkey!=null){
			data[dataposition]=(byte)3;
			dataposition++;
			data[dataposition]=(byte)DESkey.length;
			dataposition++;
			System.arraycopy(DESkey, 0, data, dataposition, DESkey.length);
			dataposition+=DESkey.length;
		}
		
		return data;
	}
	
	public byte[] RQUEST_UPDATETMK(int tmksum,byte[] TmkList){
		
		// TmkList must be non-null. The length bytes hold TmkList.length+1 to cover the tmksum
		// byte, which equals the number of bytes after byte 5.
		int length = 7+TmkList.length;
		
		byte[] data = new byte[length];
		data[0] = 0x00;
		data[1] = 0x09;
		data[2] = (byte)0x26;
		data[3] = 0x05;
		data[4]=(byte)((TmkList.length+1)/256);
		data[5]=(byte)((TmkList.length+1)%256);
		data[6]=(byte)tmksum;
		if(TmkList!=null){
			System.arraycopy(TmkList, 0, data, 7, TmkList.length);
		}

		return data;
	}
	
	public byte[] RQUEST_RENEWVT(byte[] vendor,byte[] terID){
		// The base of 8 is 6 header bytes plus one length byte each for vendor and terID. There is
		// no mode byte, so the vendor length sits at byte 6.
		int length = 8;
		if(vendor!=null){
			length+=vendor.length;
		}
		
		if(terID!=null){
			length+=terID.length;
		}
		
		byte[] data = new byte[length];
		data[0] = 0x00;
		data[1] = 0x02;
		data[2] = 0x11;
		data[3] = 0x04;
		data[4]=(byte)((length-6)/256);
		data[5]=(byte)((length-6)%256);
		int dataposition=6;
		if(vendor!=null){
			data[dataposition]=(byte)vendor.length;
			dataposition++;
			System.arraycopy(vendor, 0, data, dataposition, vendor.length);
			dataposition=7+vendor.length;
		}else{
			data[dataposition]=0;
			dataposition++;
		}
		
		if(terID!=null){
			data[dataposition]=(byte)terID.length;
			dataposition++;
			System.arraycopy(terID, 0, data, dataposition, terID.length);
			dataposition+=terID.length;
		}else{
			data[dataposition]=0;
			dataposition++;
		}
		
		return data;
	}
	
	public byte[] RQUEST_PRTDATA(int cur_pack,int total_pack,int pack_len,byte[] prt_data){
		int length =8;
		if(prt_data!=null){
			length+=prt_data.length;
		}
		byte[] data = new byte[length];
		data[0] = 0x00;
		data[1] = 0x0B;
		data[2] = 0x01;
		data[3] = 0x05;
		data[4]=(byte)((length-6)/256);
		data[5]=(byte)((length-6)%256);
		// Packs the current packet number into the high nibble and the total into the low nibble:
		// packet 2 of 5 gives 0x25. Values above 15 lose their upper bits.
		data[6] = (byte)(((byte)(cur_pack<<4)&0xF0)|((byte)total_pack&0x0F));
		// pack_len is sent exactly as given and is not derived from prt_data.
		data[7]=(byte)pack_len;
		if(prt_data!=null){
			System.arraycopy(prt_data, 0, data, 8, prt_data.length);
		}

		return data;
	}
	
	public byte[] RQUEST_USERINPUT(int controldata,
			int min_len,int max_len,int type,byte[] mMasterKey,byte[] key,
			int timer ){
			// The base of 12 is 6 header bytes, the four control bytes at 6-9 and one length byte
			// each for the two keys. A null key writes a 0 length.
			int len = 12;
			if(mMasterKey!=null){
				len+=mMasterKey.length;
			}

			if(key!=null){
				len+=key.length;
			}
			byte[] database = new byte[len];

			database[0] = 0x00;
			database[1] = 0x02;
			database[2] = (byte)0x87;
			database[3] = (byte)timer;
			database[4]=(byte)((len-6)/256);
			database[5]=(byte)((len-6)%256);
			database[6] = (byte)controldata;
			database[7] = (byte)min_len;
			database[8] = (byte)max_len;
			database[9] = (byte)type;
            int position=10;
            if(mMasterKey!=null){
            	database[position] = (byte)mMasterKey.length;
            	position++;
            	System.arraycopy(mMasterKey, 0, database, position, mMasterKey.length);
            	position=11+mMasterKey.length;
			}else{
				database[position] = 0;
            	position++;
			}
            
            if(key!=null){
            	database[position] = (byte)key.length;
            	position++;
            	System.arraycopy(key, 0, database, position, key.length);
            	position+=key.length;
			}else{
				database[position] = 0;
            	position++;
			}
		
			return database;
		}
	
	/**
	 * 备用指令
	 * @param ctrl_mode 备用指令模式
	 * @param data 备用指令数据
	 * @param timer 超时时间
	 * @return
	 */
	public byte[] RQUEST_Standby(int ctrl_mode,byte[] data,int timer ){
		// The base of 8 is 6 header bytes, the mode byte and a length byte holding the data size,
		// or 0 when data is null.
		int len=8;
		if(data!=null){
			len+=data.length;
		}
		byte[] database = new byte[len];
		database[0] = 0x00;
		database[1] = 0x09;
		database[2] = (byte)0x0A;
		database[3] = (byte)timer;
		database[4]=(byte)((len-6)/256);
		database[5]=(byte)((len-6)%256);
		database[6] = (byte)ctrl_mode;
		database[7] = (byte)(data!=null ? data.length : 0);
		if(data!=null){
			System.arraycopy(data, 0, database, 8, data.length);
		}
		return database;
	}
	
	/**
	 * 广播硬件命令主界面显示信息
	 * @param data 显示信息
	 * @param timer 超时时间
	 * @return
	 */
	public byte[] RQUEST_DISPLAY(byte[] data,int timer ){
		// The body is the raw data with no length byte of its own, so the length bytes equal
		// data.length.
		int len=6;
		if(data!=null){
			len+=data.length;
		}
		byte[] database = new byte[len];
		database[0] = 0x00;
		database[1] = 0x0D;
		database[2] = (byte)0x00;
		database[3] = (byte)timer;
		database[4]=(byte)((len-6)/256);
		database[5]=(byte)((len-6)%256);
		if(data!=null){
			System.arraycopy(data, 0, database, 6, data.length);
		}
		return database;
	}
	
	
	/**
	 * Each pair equals bytes 1 and 2 of the matching frame built above; CMD_MAC, for example,
	 * matches the 0x02, 0x06 written by the MAC builders.
	 */
	public static class Trans_cmd
	{
		public static byte[] CMD_PSAMNO = { 0x02, 0x00 };
		public static byte[] CMD_PSAMRANDOM = { 0x02, 0x01 };
		public static byte[] CMD_PIN = { 0x02, 0x05 };
		//MAC处理
		public static byte[] CMD_MAC = { 0x02, 0x06 };
		public static byte[] CMD_DES = { 0x02, 0x07 };
		public static byte[] CMD_CONOPER = { 0x02, 0x08 };
		public static byte[] CMD_EXTPSAMNO = { 0x02, (byte)0x80 };
		//扩展联合操作指令
		public static byte[] CMD_EXTCONOPER = { 0x02, (byte)0x88 };
		public static byte[] CMD_EXTCTRLCONOPER = {0x02, (byte)0x93};
		public static byte[] CMD_GETVT = { 0x02, 0x12 };
		//读取持卡人磁道信息，包括主帐号。
		public static byte[] CMD_CARDNO = { 0x03, 0x00 };
		//读取IC卡信息，仅适用于IC接触式处理指令。
		public static byte[] CMD_CARD = { 0x03, 0x01 };
	}
}
