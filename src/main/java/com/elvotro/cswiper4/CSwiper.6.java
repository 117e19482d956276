package com.elvotro.cswiper4;
import android.content.Intent;

import com.elvotro.android.data.AishuaVer;
import com.elvotro.android.db.DBParameter;
import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.lib.Logger;
import com.elvotro.android.lib.SharedPreferencesUtils;
import com.elvotro.android.lib.TypeConversion;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.ICommandConstant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CSwiper {
	private static int check_false = 2;
	private static int check_success = 1;
	private static int check_exit = 3;
	private static int check_timeout = 4;
	private Logger logger = Logger.getInstance(CSwiper.class);
	private CommandControl command = CommandControl.getInstance();
	private CommandConstant CMD = new CommandConstant();
	private boolean needexit = false;
	// 用户退出标记
	private boolean userstop = false;
	private int randomlength = 0;
	private CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;
	SharedPreferencesUtils shutils;
	Intent intent;
	private DBParameter dbParameter;
	private PhoneParameter phoneParameter;

	private int sendcmdwithack(byte[] cmd) {
		int returnbool = check_false;
		try {
			int onwait=3000;
			if (phoneParameter.getLastreading().equals("0")) {
         		pausesCSwiper(true);
			}
			byte[] temp = command.submit(cmd,onwait);
			returnbool = isSueecePan(temp,cmd);	
		} catch (FskInputStream.FskInputStreamUserStop stop) {
			logger
					.debug("用户取消操作异常");
					returnbool = check_exit;
		} catch (FskInputStream.FskReadTimeOutException e) {
			logger.debug("超时");
			returnbool = check_timeout;
		} catch (IOException e) {
			logger.debug("系统异常");
			returnbool = check_exit;
		}
		return returnbool;
	}
	private CardBean onWaitingCard(int ctrlmode,byte[] random,byte[] appenddata,
			int timer) {
		CardBean pan = null;
		//连接reader
		if(!startConnect(true)) {
			logger.debug("系统异常");
			myInterrupt();
			return null;
		} else {			
			byte[] cmd = CMD.RRQUEST_CARDDATA(ctrlmode,random,appenddata,timer);
			// Set before the request is sent and cleared only once card data has been received.
			needexit = true;
			//发送刷卡service指令，并验证结果
			int isSueece =  sendcmdwithack(cmd);	
			// A reply that is not an acknowledgement is retried exactly once; user exit and
			// timeout are not retried.
			if (isSueece == check_false) {
				isSueece = sendcmdwithack(cmd);
			}
			if (isSueece == check_timeout) {
				needexit = false;
				intent.putExtra("errcode", 1);
				intent.putExtra("errormsg", "设备异常");
				pausesCSwiper(false);
				sendBroadcast(8);
			} else if (isSueece == check_exit) {
				myInterrupt();
			} else if (isSueece == check_success) {
				while (!userstop) {
					try {
						state = CSwiperControllerState.STATE_RECORDING;
						sendBroadcast(3);
						byte[] cardbyte = command
								.read(timer * 1000);
						// cardbyte still carries the length prefix, so cardbyte[3..5] are the same
						// bytes as com[1..3] in the parsers.
						if (cardbyte != null && cardbyte.length > 5) {
							if (cardbyte[3] == 0x02 && cardbyte[4] == 0x03
									&& cardbyte[5] == 0xFFFFFF81) {
								// DecodeError(1) does not leave the loop; the reader is read again
								// until a card frame, a timeout or a stop arrives.
								DecodeError(1);
							} else if (cardbyte[3] == 0x02
									&& cardbyte[4] == 0x03 && cardbyte[5] == 0x01) {
								logger
										.debug("用户刷卡超时");
								Timeout();
								return null;
							} else if (! (cardbyte[3] == 0x02 && cardbyte[4] == 0x03
									&& cardbyte[5] != 0x00)) {
								sendBroadcast(4);
								logger.debug("get card no");
								state = CSwiperControllerState.STATE_DECODING;
								sendBroadcast(5);
								pan = parseEncCardNo(ctrlmode,cardbyte);
								pausesCSwiper(false);
								return pan;														
							}
						} else {
							DecodeError(2);
							pausesCSwiper(false);
							return null;
						}
					} catch (FskInputStream.FskInputStreamUserStop stop) {
						logger.debug("用户取消操作");
						myInterrupt();
						return null;
					} catch (FskInputStream.FskReadTimeOutException e) {
						logger.debug("刷卡超时错误");
						Timeout();
						return null;
					} catch (IOException e) {
						logger.debug("系统异常");
						myInterrupt();
						return null;
					}
				}
				myInterrupt();
				return pan;
			} else {
				intent.putExtra("errcode", 1);
				intent.putExtra("errormsg", "设备异常");
				sendBroadcast(8);
			}		
		}
		return pan;

	}
	private CardBean parseEncCardNo(int ctrlmode,byte[] data) {
		if (data == null) {
			return null;
		} else {
			CardBean pan = new CardBean();
			byte[]com=commandBody(data);
			if(com == null){
				DecodeError(3);
				return null;
			}
			
			// Status 0x83 means the card data comes in a second frame, read here with a 20 second
			// limit.
			if(com[1] == 0x02 && com[2] == 0x03 && com[3] == 0xFFFFFF83){
				try {
					byte[] cardbyte = command.read(20000);
					if(cardbyte != null){
						needexit = false;
						pan = parseCardData(ctrlmode,cardbyte);
						
					}else{
						DecodeError(2);
						return null;
					}
					
				} catch (FskInputStream.FskInputStreamUserStop stop) {
					logger.debug("用户取消操作");
					myInterrupt();
					return null;
				} catch (FskInputStream.FskReadTimeOutException e) {
					logger.debug("刷卡超时错误");
					Timeout();
					return null;
				} catch (IOException e) {
					myInterrupt();
					logger.debug("系统异常");
					return null;
				}
			}else if(com[1] == 0x02 && com[2] == 0x03 && com[3] == 0x01){
				logger.debug("刷卡器放回刷卡超时");
				Timeout();
				return null;
			}
			else if(com[1] == 0x02 && com[2] == 0x03 && com[3] == 0x00){
				needexit = false;
				pan = parseCardData(ctrlmode,data);					
			}else{
				DecodeError(3);
				}
			return pan;
		}

	}
	/**
	 * Strips the two-byte length prefix and returns the body it announces. A length under 4 or
	 * longer than the bytes after the prefix gives null, so callers may always read com[1] to
	 * com[3]. For example, a 12-byte frame announcing 8 returns data[2..9].
	 */
	private static byte[] commandBody(byte[] data) {
		if (data == null || data.length < 2) {
			return null;
		}
		int commandlen = TypeConversion.bytesToShortEx(data, 0);
		if (commandlen < 4 || commandlen > data.length - 2) {
			return null;
		}
		byte[] com = new byte[commandlen];
		System.arraycopy(data, 2, com, 0, commandlen);
		return com;
	}
	private boolean isSueece(byte[] temp) {
		
		boolean success=false;
		byte[]com=commandBody(temp);
		if(com!=null)
		{
			if(com[1]==0x03 && com[2]==0x01 && com[3]==0xFFFFFF80)
			{
				success=true;
			}
						
		}	
		
		return success;
    }
	private int isSueecePan(byte[] temp,byte[]cmd) {
		
		int success=check_false;
		byte[]com=commandBody(temp);
		if(com == null) {
			success=check_false;
		} else {
			// The reply must echo the command's bytes 1 and 2 with status 0x80, so cmd needs at
			// least three bytes.
			if(com[1] == cmd[1] && com[2] == cmd[2] && com[3] == 0xFFFFFF80){
				success=check_success;				
			}
			else if(com[1]==0x09 && com[2]==0x07 && com[3]==0X00){//用户放弃操作
				success = check_exit;			
			}
						
		}	
		
		return success;
    }
	/**
	 * Returns the reply as hex, or an empty string when the reader is busy, the connection fails
	 * or no data arrives.
	 */
	public String getICTest() {
		String returnData = "";
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			try {
				// The head length plus 10 seconds; if it is not a number the 10 second default
				// stays.
				int onwait = 10000;
				if (!startConnect(true)) {
					logger.debug("创建链接异常");
					myInterrupt();
					return returnData;
				}
				try {
					onwait = Integer.valueOf(phoneParameter.getHeadlength()) + 10000;
				} catch (Exception ex) {
				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				
				byte[] receiveData = command.submit(
						CommandConstant.GET_ICTEXT, (int) onwait);
				
				if(receiveData != null){
					logger.debug("receiveData: "+ Util.BinToHex(receiveData,0, receiveData.length));
					returnData = Util.BinToHex(receiveData,0, receiveData.length);
				}else{
					logger.debug("获取数据异常");
				}
				logger.debug("search device is " + receiveData);

			} catch (FskInputStream.FskInputStreamUserStop stop) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return returnData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return returnData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return returnData;
			}
			pausesCSwiper(false);
		}
		return returnData;
	}
	private CardBean parseCardData(int ctrlmode,byte[] cardbyte) {
		CardBean cardBean=new CardBean();
		byte[]com=commandBody(cardbyte);
		if(com == null){
			DecodeError(3);
			return null;
		}
		int commandlen=com.length;
		
		if(com[1] == 0x02 && com[2] == 0x03 && com[3] == 0x00){//成功
			int datalen = commandlen >= 6 ? TypeConversion.bytesToShortEx(com,4) : 0;
			// Mode bit 0x08 adds three extra track-length bytes at com[12..14], so the data starts
			// at 15 instead of 12.
			int startdataaddr = ((byte)(ctrlmode&(0x08)) != 0) ? 15 : 12;
			if(datalen > 6 && commandlen >= startdataaddr){
				
				cardBean.setTrack1Length(com[6]);
				cardBean.setTrack2Length(com[7]);
				cardBean.setTrack3Length(com[8]);
				// Masked to 0..255 each; the track bytes are counted from com[6..8] even when bit
				// 0x08 then overwrites the bean's lengths from com[12..14].
				int cardTracklen = (com[6] & 0xFF) + (com[7] & 0xFF) + (com[8] & 0xFF);
				
				int randomlength = com[9] & 0xFF;
				int terlength = com[10] & 0xFF;
				int cardlen = com[11] & 0xFF;
				
				if((byte)(ctrlmode&(0x08)) != 0){
					cardBean.setTrack1Length(com[12]);
					cardBean.setTrack2Length(com[13]);
					cardBean.setTrack3Length(com[14]);
				}
				
				// Fields needed, in order: tracks, random, terminal number, PAN, 4-byte expiry,
				// then an 8-byte MAC under bit 0x02, plus fixed header bytes. With bits 0x08 and
				// 0x02, tracks 24+40+0, random 8, terminal 10 and PAN 16 give 64+6+8+10+16+3+12 =
				// 119.
				int len = cardTracklen + 6 + randomlength  + terlength + cardlen;
				
				if((byte)(ctrlmode&(0x08)) != 0){
					len += 3; 
				}
				
				if((byte)(ctrlmode&(0x02)) != 0){
					len += 12; 
				}else{
					len += 4;
				}
				
				//数据长度足够时才解析各字段
				if(datalen >= len && commandlen - datalen >= 6){
				
					if(cardTracklen != 0){
						byte[] enctrack = new byte[cardTracklen];
						System.arraycopy(com, startdataaddr, enctrack, 0, cardTracklen);
						cardBean.setEncTrack(enctrack);
						String track=TypeConversion.byte2hex(com, startdataaddr, cardTracklen);
						cardBean.setEncTracks(track);
					}
					
					if(randomlength != 0){
						byte[] cardrandom = new byte[randomlength];
						System.arraycopy(com, (startdataaddr + cardTracklen), cardrandom, 0, randomlength);
						cardBean.setRandom(cardrandom);
					}
					
					if(terlength != 0){
						byte[] cardterNo=new byte[terlength];
						System.arraycopy(com, (startdataaddr + cardTracklen + randomlength), cardterNo, 0,terlength );
						cardBean.setCardterNo(cardterNo);
						cardBean.setKsn(Util.BinToHex(cardterNo, 0, cardterNo.length));
					}
					
					if((byte)(ctrlmode&(0x02)) != 0){
						byte[] mac=new byte[8];
						// The MAC sits after the PAN and the 4-byte expiry date.
						System.arraycopy(com,( startdataaddr +cardTracklen+randomlength +terlength+cardlen+4), mac, 0,8);
						cardBean.setCardMAC(mac);
					}
					
					try {
						int i=startdataaddr +cardTracklen+randomlength +terlength;
						String cardstr = TypeConversion.asciiToString(com, i, cardlen);
						cardBean.setMaskedPAN(cardstr);
						String carddate = TypeConversion.asciiToString(com,( startdataaddr +cardTracklen+randomlength +terlength+cardlen), 4);
						cardBean.setExpiryDate(carddate);
						String randomNumber = TypeConversion.byte2hex(com, (startdataaddr + cardTracklen), randomlength);
						cardBean.setRandomNumber(randomNumber);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				return cardBean;
			}else
			{	DecodeError(4);
				return null;
			}	
		}else if(com[1] == 0x02 && com[2] == 0x03 && com[3] == 0x01){//刷卡器应答刷超时
			
			Timeout();
			return null;
		}
		else {
			
			DecodeError(3);
			return null;
		}
	}
	
	private String getShUtVer() {
		String spver = shutils.getConfigString("Config", "AISHUAVER");
		logger.debug("手机记录刷卡器版本:" + spver);
		return spver;
	}
	
	private CardBean SearchDevice() {
		CardBean cardbean = null;
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			byte[] res = null;
			try {
				int onwait = 2000;
				if (!startConnect(true)) {
					logger.debug("创建链接异常");
					myInterrupt();
					return cardbean;
				}
				try {
					onwait = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;
				} catch (Exception ex) {
				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				res = command.submit(CommandConstant.RRQUEST_GETKSN, (int) onwait);
				logger.debug("search device is " + res);

			} catch (FskInputStream.FskInputStreamUserStop stop) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return cardbean;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return cardbean;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return cardbean;
			}
			pausesCSwiper(false);
			cardbean = parseKsn(res);
			// 进行KSN版本验证
			if (cardbean != null) {
				if (cardbean.GetterVersion() != null) {
					String ver = Util.BytesToString(cardbean.GetterVersion());
					double bigver = 0;
					try{
					    // Characters 3 to 6 of the version are read as a number; if that fails
					    // bigver stays 0 and only AishuaVer.mathes decides.
					    bigver = Double.valueOf(ver.substring(3, 7));}
					catch(Exception e)
					{
					}
					
					logger.debug("Version:"+ver);
					
					String ShUver=getShUtVer();
					// The new version is stored and the connection closed before the sample rates
					// and send speed are replaced, so the next connection uses the new settings.
					if(!ver.equals(ShUver))
					{
						//版本不一致 重新设定参数和通信速率
						logger.debug("版本不一致,更新参数和通信速率");
						shutils.setConfigString("Config", "AISHUAVER", ver);
						try {
							command.closeConnect();
						} catch (IOException e) {
							e.printStackTrace();
						}
				
						if(dbParameter!=null) {
							// Version 3 and above, or a version accepted by AishuaVer.mathes, uses
							// the current rates; any other uses the old ones.
							if(AishuaVer.mathes(ver)|| bigver >= 3 )
							{
								logger.debug("高版本重设参数");
								//根据指定版本重新设置
								phoneParameter.setInSampleF(dbParameter
										.getInSampleF());
								phoneParameter.setOutSampleF(dbParameter
										.getOutSampleF());
								phoneParameter.setSendspeed(dbParameter
										.getSendspeed());
							} else {
								logger.debug("低版本重设通讯速率");
								//根据指定版本重新设置
								phoneParameter.setInSampleF(dbParameter
										.getOldInSampleF());
								phoneParameter.setOutSampleF(dbParameter
										.getOldOutSampleF());
								phoneParameter.setSendspeed(dbParameter
										.getOldSendspeed());
							}
						}
					}										
				}
			}
		}
		return cardbean;
	}

	public boolean loadMasterKey(byte[] tmk) {
		boolean flag = false;
		// While the reader is in use no command is sent and false is returned.
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			int onwait = 2000;
			byte[] res = null;
			try {
				if (!startConnect(true)) {
					logger.debug("创建链接异常");
					myInterrupt();
					return flag;
				}
				try {
					// The head length plus 3 seconds; if it is not a number the 2 second default
					// stays.
					onwait = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;//设置超时时间
				} catch (Exception ex) {
				}
				// The pause is only taken when the last-reading flag is "0"; every path below ends
				// with pausesCSwiper(false) or myInterrupt.
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				byte[] data = new byte[CommandConstant.UPDATE_TMK.length + tmk.length + 5];//组command
				System.arraycopy(CommandConstant.UPDATE_TMK, 0, data, 0, CommandConstant.UPDATE_TMK.length);
				int tmpIndex = CommandConstant.UPDATE_TMK.length;
				// Frame: UPDATE_TMK, a two-byte length (high byte first) covering KEK ID, KEK
				// index, key length and key, then those fields. A 16-byte key gives a length of
				// 19, sent as 0x00 0x13.
				data[tmpIndex] = (byte)((tmk.length  + 3 )/256);
				data[tmpIndex + 1] = (byte)((tmk.length + 3)%256);
				data[tmpIndex+2] = 0x01;//KEK ID
				data[tmpIndex+3] = 0x00;//KEK 索引
				data[tmpIndex+4] = (byte)(tmk.length);
				tmpIndex += 5;
				System.arraycopy(tmk, 0, data, tmpIndex, tmk.length);//tmk
				// 指令中含主密钥，只记录长度
				logger.debug("data： " + data.length);
				
				res = command.submit(data, (int) onwait);//发送指令
				logger.debug("search device is " + res);

			} catch (FskInputStream.FskInputStreamUserStop stop) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return flag;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return flag;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return flag;
			}
			pausesCSwiper(false);
			
			CommandReturn cmdRes = parseTmk(res);//解析结果
			// A Return_Result of 0 is the only success.
			if(cmdRes.Return_Result == 0){
				flag = true;
				logger.debug("更新主密钥成功");
			}else {
				logger.debug("更新主密钥失败");
			}
		}
		
		
		return flag;
		
	}
	
	public boolean saveParameters(byte[] data){
		boolean flag = false;
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			int onwait = 2000;
			byte[] res = null;
			try {
				if (!startConnect(true)) {
					logger.debug("创建链接异常");
					myInterrupt();
					return flag;
				}
				try {
					onwait = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;//设置超时时间
				} catch (Exception ex) {
				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				byte[] cmd = new byte[ICommandConstant.SAVE_PARAMETER.length + data.length];//组command
				System.arraycopy(ICommandConstant.SAVE_PARAMETER, 0, cmd, 0, ICommandConstant.SAVE_PARAMETER.length);
				System.arraycopy(data, 0, cmd, ICommandConstant.SAVE_PARAMETER.length, data.length);
				res = command.submit(cmd, (int) onwait);//发送指令
				logger.debug("search device is " + res);

			} catch (FskInputStream.FskInputStreamUserStop stop) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return flag;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return flag;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return flag;
			}
			pausesCSwiper(false);
			
			// The reply is read with parseTmk as well; only a Return_Result of 0 counts as saved.
			CommandReturn cmdRes = parseTmk(res);//解析结果
			if(cmdRes.Return_Result == 0){
				flag = true;
				logger.debug("保存参数成功");
			}else {
				logger.debug("保存参数失败");
			}
		}
		
		
		return flag;
	}
}
