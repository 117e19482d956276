package com.elvotro.cswiper4;
import android.content.Intent;
import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.Customer;
import com.elvotro.protol.android.ProtocolType;
import com.elvotro.protol.android.ReturnData;
import com.elvotro.protol.android.TransactionInfo;

import java.io.IOException;

public class CSwiper {
	
    private static int check_false = 2, check_success = 1, check_exit = 3, check_timeout = 4;
    private Logger logger = Logger.getInstance(CSwiper.class);
    private CommandControl command = CommandControl.getInstance();
    private CommandConstant CMD = new CommandConstant();
	private boolean needexit = false;
	private boolean icRandom = false;
	private boolean userstop = false;
	private int randomlength = 0;
	private CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;
	Intent intent;
	private PhoneParameter phoneParameter;
	
    /**
     * 
     * Function:二次发卡
     */
    private ReturnData secondIssuanceRe(String formatID, byte[] databuffer) {
        logger.debug("secondIssuance");
        ReturnData returndata = new ReturnData();
        byte[] cmd = null;
        boolean returnResult = startConnect(true);
        if (!returnResult) {
            logger.debug("系统异常");
            myInterrupt();
            return null;
        } else {
        	if(command.GetUsedState()){
        		onusedError();
        	}else{
        		userstop = false;
        		try {
        			returnResult = startConnect(true);
        			if (!returnResult) {
        				logger.debug("创建链接异常");
        				myInterrupt();
        				return returndata;
        			}
        			int timeout=3000;
        			try{
        				timeout=Integer.valueOf(phoneParameter.getHeadlength())+3000;
        			}catch(Exception ex){
        				
        			}
        			
        			if (phoneParameter.getLastreading().equals("0"))
        				pausesCSwiper(true);
        			cmd = command.submit(CMD.getSecondIssuanceCommand(formatID, databuffer),3000);
        			if (cmd != null) {
        				returndata = parseSecondIssuance(cmd);
        			} else {
        				logger.debug("获取数据异常");
        			}
        			logger.debug("search device is " + cmd);
        		} catch (FskInputStream.FskInputStreamUserStop e) {
        			logger.debug("用户取消操作异常");
        			myInterrupt();
        			return returndata;
        		} catch (FskInputStream.FskReadTimeOutException e) {
        			logger.debug("超时操作异常");
        			pausesCSwiper(false);
        			sendBroadcast(7);
        			return returndata;
        		} catch (IOException e) {
        			logger.debug("系统异常");
        			myInterrupt();
        			return returndata;
        		}
        		pausesCSwiper(false);
        		return returndata;
        	}
        }
        return returndata;
    }
    
    private ReturnData parseSecondIssuance(byte[] recData) {
        ReturnData returndata = new ReturnData();
        int position = 0;
        returndata.setReceiveData(recData);
        if (!hasBytes(recData, 0, 8)) {
            onError(1, "回写数据失败");
            return returndata;
        }
        /* ACK结果 */
        byte ackResult = recData[5];
        returndata.setAckResult(ackResult);
        position = 6;
        /* 数据长度 */
        int dataLength = ((recData[position] * 256) + recData[position + 1]);
        if (dataLength >= 1) {
            logger.debug("有回写结果");
            position = position + 2;
            if (!hasBytes(recData, position, 2)) {
                onError(1, "回写数据失败");
                return returndata;
            }
            byte backResult = recData[position];
            returndata.setBackResult(backResult);
            position = position + 1;
            byte scriptResultLength = recData[position];
            if (scriptResultLength > 0) {
                logger.debug("有脚本结果");
                 if (scriptResultLength < 0)
                 scriptResultLength += 256;
                 position = position + 1;/* 脚本结果域长度 */
                 returndata.setScriptResultLength(scriptResultLength);
                 if (scriptResultLength != 0) {/* 脚本结果域 */
                     if (!hasBytes(recData, position, scriptResultLength)) {
                         onError(1, "回写数据失败");
                         return returndata;
                     }
                     byte[] scriptResult = new byte[scriptResultLength];
                     System.arraycopy(recData, position, scriptResult, 0, scriptResult.length);
                     byte[] scriptData = new byte[scriptResult.length + 1];
                     System.arraycopy(new byte[] { (byte) scriptResultLength }, 0,scriptData, 0, 1);
                     System.arraycopy(scriptResult, 0, scriptData, 1, scriptResult.length);
                     returndata.setScriptResult(scriptResult);
                     returndata.setScriptData(scriptData);/* 脚本结果域 */
                     position = position + scriptResultLength;
                     if (recData.length > position) {/* 55域数据 */
                         byte[] data = new byte[(recData.length - position) - 1];
                         System.arraycopy(recData, position, data, 0, data.length);
                         returndata.setData(data);
                     }
                 }
                 onICResponse(returndata.getBackResult(),returndata.getScriptResult(), returndata.getData());
            } else {
                logger.debug("没有脚本执行");
                if (recData.length > position) {/* 55域数据 */
                    byte[] data = new byte[recData.length - 9 - 1];
                    System.arraycopy(recData, 10, data, 0, data.length);
                    returndata.setData(data);
                }
                onICResponse(returndata.getBackResult(),
                             returndata.getScriptResult(), returndata.getData());
            }
        } else {// 如果数据录长度小于1,返回错误信息
            onError(1, "回写数据失败");
        }
        return returndata;
    }
    
    private ReturnData statEmvSwiperEx(byte otpt, byte[] set, byte[] masterkey,
			String voice, byte[] isRandom, int reCount, TransactionInfo resultInfo,
			Customer customer,ProtocolType protcoltype) {
		logger.debug("statEmvSwiper");
		registerServiceReceiver();
		ReturnData returndata = new ReturnData();
		boolean success = false;
		boolean sdk = true;
		int sendre = check_false;
		byte[] cmd = null;

		boolean returnResult = startConnect(sdk);
		if (!returnResult) {
			logger.debug("系统异常");
			myInterrupt();

			return null;
		}
		char[] tem21 = Util.byteToBinaryStr(set[0]).toCharArray();
		boolean[] tem211 = new boolean[8];

		for (int i = 7; i >= 0; i--) {

			if (tem21[i] == '1')
				tem211[7 - i] = true;
			else {
				tem211[7 - i] = false;
			}
		}
		if (tem211[0] == false) {
			masterkey = null;
			randomlength = 8;
		}else
			randomlength = 4;
		cmd = CMD.getStatEmvSwiperCommand(reCount, otpt, set, masterkey,
				voice, isRandom, resultInfo,customer);
		needexit = true;
		sendre = sendcmdwithack(cmd);
		if (sendre == check_timeout) {

			logger.error("第二次发送刷卡命令");
			try {
				Thread.sleep(200);
			} catch (Exception exce) {
			}
			sendre = sendcmdwithack(cmd);
			if(sendre == check_timeout){
				logger.error("第三次发送刷卡命令");
				try {
					Thread.sleep(400);
				} catch (Exception exce) {
				}
				sendre = sendcmdwithack(cmd);
				if(sendre==check_timeout){
					needexit = false;
					intent.putExtra("errcode", 1);
					intent.putExtra("errormsg", "设备异常");
					pausesCSwiper(false);
					sendBroadcast(8);
					return returndata;
				}
			}
		}
		if(sendre==check_exit){
			myInterrupt();
			return returndata;
		}
		sendBroadcast(3);
		if (sendre == check_success) {
			success = true;
		} else {
			intent.putExtra("errcode", 1);
			intent.putExtra("errormsg", "设备异常");
			sendBroadcast(8);
		}
		if (success) {
			while (!userstop) {
				try {
				    state = CSwiperControllerState.STATE_RECORDING;
					byte[] cardbyte = command.read(reCount * 1000);
					if (cardbyte != null) {
					    if (cardbyte[3] == 0x02 && cardbyte[4] == (byte) 0xa0&& cardbyte[5] == (byte) 0x81) {
					    	DecodeError(1);
					        continue;
					    }else if (cardbyte[3] == 0x02 && cardbyte[4] == (byte) 0xa0&& cardbyte[5] == (byte) 0x84) {
					   		logger.debug("IC卡插入");
					   		EmvOperationWaitiing();
					   		continue;
					   	}else if(cardbyte[3] == 2&& cardbyte[4] == (byte)0xa0 && cardbyte[5] == (byte)0x86){
						   	logger.debug("读IC卡错误,请重新插卡");
						   	DecodeError(1);
						   	continue;
					   	}else if(cardbyte[3] == 2&& cardbyte[4] == (byte)0xa0 && cardbyte[5] == 1){
						   	logger.debug("用户刷卡超时");
						   	Timeout();
						   	return returndata;
					   	}else if(cardbyte[3] == 2&& cardbyte[4] == (byte)0xa0 && cardbyte[5] != 0){
						   	continue;
					   	}else if(cardbyte[3] == 9&& cardbyte[4] == 9){
					   		pausesCSwiper(false);
					   		DecodeError(2);
					   		continue;
					   	}
						logger.debug("get card no");
						state = CSwiperControllerState.STATE_DECODING;
						returndata = parseStatEmvSwiperSecondEx(cardbyte,reCount,protcoltype);
						pausesCSwiper(false);
						return returndata;
					}else{
						sendBroadcast(9);
						DecodeError(2);
						pausesCSwiper(false);
						return null;
					}
				} catch (FskInputStream.FskInputStreamUserStop e) {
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
			return returndata;
		} else {
			return returndata;
		}
	}
    
    private ReturnData parseStatEmvSwiperSecondEx(byte[] recData,int reCount,ProtocolType protcoltype) {
       
        int position = 0;
        ReturnData returndata = new ReturnData();
        returndata.setReceiveData(recData);

        /* ACK结果 */
        byte ackResult = recData[5];
        returndata.setAckResult(ackResult);
        if (ackResult == 0) {
            // 根据数据包返回数据结构包
            returndata = parseStatEmvSwiperThirdEx(recData);
            logger.debug("刷卡数据解析完成，正返回显示到界面");
            if (returndata.getAckResult() != 0) {
                onError(1,"ic卡操作失败,ackResult:"
                        + (int) returndata.getAckResult());
                return returndata;
            }

        } else if (ackResult == 0) {
            logger.debug("已刷卡，返回刷卡数据");
            position = 6;
            int dataLength = ((recData[position] * 256) + recData[position + 1]);
            position = position + 2;
            if (!hasBytes(recData, position, 6)) {
                onError(1, "刷卡数据解析失败");
                return returndata;
            }
            byte[] controlFlag = new byte[4];
            controlFlag[0] = recData[position];
            controlFlag[1] = recData[position + 1];
            controlFlag[2] = recData[position + 2];
            controlFlag[3] = recData[position + 3];
            returndata.setControlFlag(controlFlag);/* 控制域 */
            position = position + 4;
            byte cardType = recData[position];
            returndata.setCardType(cardType);/* 卡类型 */
            position = position + 1;
            byte cardDataLength = recData[position];
            returndata.setCardDataLength(cardDataLength);/* 磁道信息域长度 */
            position = position + 1;
            if (!hasBytes(recData, position, cardDataLength)) {
                onError(1, "刷卡数据解析失败");
                return returndata;
            }
            byte[] cardData = new byte[cardDataLength];
            System.arraycopy(recData, position, cardData, 0, cardData.length);
            returndata.setCardData(cardData);/* 磁道信息域 */
            // controlFlag解析
            boolean[] controlflag = new boolean[8];
            char[] tem2 = Util.byteToBinaryStr(controlFlag[0]).toCharArray();

            for (int i = 7; i >= 0; i--) {

                if (tem2[i] == '1')
                    controlflag[7 - i] = true;
                else {
                    controlflag[7 - i] = false;
                }
            }
            position = position + cardDataLength;
            // 1:终端上送磁道密文长度:0:不上送
            if (controlflag[7]) {
                logger.debug("终端上送磁道密文长度");
                if (!hasBytes(recData, position, 3)) {
                    onError(1, "刷卡数据解析失败");
                    return returndata;
                }
                byte[] cardTrackEncypedLength = new byte[3];
                System.arraycopy(recData, position, cardTrackEncypedLength, 0,
                                 cardTrackEncypedLength.length);
                returndata.setCardTrackEncypedLength(cardTrackEncypedLength);
                position = position + 3;
            } else {
                logger.debug("终端不上送磁道密文长度");
            }
            if ((controlFlag[3] & 0x02) == 0x02) {
                logger.debug("Acme版本");
            }
            // 1：终端上送磁道的原始长度
            if (controlflag[3]) {
                logger.debug("终端上送磁道的原始长度");
                if (!hasBytes(recData, position, 3)) {
                    onError(1, "刷卡数据解析失败");
                    return returndata;
                }
                byte[] cardTrackLength = new byte[3];
                System.arraycopy(recData, position, cardTrackLength, 0,
                                 cardTrackLength.length);
                returndata.setCardTrackLength(cardTrackLength);
                position = position + 3;
            } else {
                logger.debug("终端不上送磁道的原始长度");
            }
            if (!hasBytes(recData, position, 5)) {
                onError(1, "刷卡数据解析失败");
                return returndata;
            }
            byte[] cardValidDate = new byte[4];
            System.arraycopy(recData, position, cardValidDate, 0,
                             cardValidDate.length);
            returndata.setCardValidDate(cardValidDate);
            position = position + 4;
            byte cardNoLength = recData[position];/* 卡号长度 */
            returndata.setCardNoLength(cardNoLength);
            position = position + 1;
            if (!hasBytes(recData, position, cardNoLength)) {
                onError(1, "刷卡数据解析失败");
                return returndata;
            }
            byte[] cardNoData = new byte[cardNoLength];
            System.arraycopy(recData, position, cardNoData, 0,
                             cardNoData.length);
            returndata.setCardNoData(cardNoData);/* 卡号密文 */
            position = position + cardNoLength;
            if (!controlflag[5]) {
                if (!hasBytes(recData, position, 8)) {
                    onError(1, "刷卡数据解析失败");
                    return returndata;
                }
                byte[] pan = new byte[8];
                System.arraycopy(recData, position, pan, 0, pan.length);
                returndata.setPan(pan);
                position = position + pan.length;
            }
            if (!hasBytes(recData, position, 1)) {
                onError(1, "刷卡数据解析失败");
                return returndata;
            }
            byte ksnLength = recData[position];
            returndata.setKsnLength(ksnLength);/* KSN长度 */
            position = position + 1;
            if (!hasBytes(recData, position, ksnLength)) {
                onError(1, "刷卡数据解析失败");
                return returndata;
            }
            byte[] ksn = new byte[ksnLength];/* KSN数据 */
            System.arraycopy(recData, position, ksn, 0, ksn.length);
            returndata.setKsn(ksn);/* KSN */
            if (controlflag[1]) {
                position = position + ksnLength;
                if (!hasBytes(recData, position, 8)) {
                    onError(1, "刷卡数据解析失败");
                    return returndata;
                }
                byte[] mac = new byte[8];
                System.arraycopy(recData, position, mac, 0, mac.length);
                returndata.setMac(mac);
            }
        }
        byte[]kk=returndata.getKsn();
        String ksn="";
        if(kk!=null){
        	ksn=Util.BinToHex(kk, 0, kk.length);
        }
        
        kk=returndata.getCardData();
        String encTracks = "";
        if(kk!=null){
        	encTracks=Util.BinToHex(kk, 0, kk.length);
        }
        kk = returndata.getCardTrackEncypedLength();
        int track1Length = 0;
        int track2Length = 0;
        int track3Length = 0;
        if (kk != null && kk.length >= 3) {
            track1Length = kk[0];
            track2Length = kk[1];
            track3Length = kk[2];
        }
        kk = returndata.getCardTrackLength();
        if (kk != null && kk.length >= 3) {
            track1Length = kk[0];
            track2Length = kk[1];
            track3Length = kk[2];
        }
        kk=returndata.getRandomData();
        String randomNumber="";
        if(kk!=null){
        	randomNumber=Util.BinToHex(kk, 0, kk.length);
        }

        kk=returndata.getCardNoData();
        String maskedPAN = "";
        if(kk!=null){
        	maskedPAN=new String(kk);
        }
        kk=returndata.getPan();
        String pan = "";
        if(kk!=null){
        	pan=Util.BinToHex(kk, 0, kk.length);
        }
        kk=returndata.getCardValidDate();
        String expiryDate = "";
        if(kk!=null){
        	expiryDate=new String(kk);
        }
        kk=returndata.getMac();
        String mac="";
        if(kk!=null){
        	mac=Util.BinToHex(kk, 0, kk.length);
        }
        
        int cardType = returndata.getCardType();
        byte[]cardSeriNo = returndata.getCardSeriNo();
        byte[] ic55Data = returndata.getIc55Data();
		if(icRandom){
			logger.debug("磁道明文");
		}else{
			if ((returndata.getControlFlag()[3] & 0x02) == 0x02) {
			}else{
				logger.debug("磁道原始数据:" + encTracks);
				if (protcoltype!=null&&protcoltype == ProtocolType.PROTOCOL_32) {
					// 磁道数据末尾为随机数
					randomNumber = encTracks.substring(encTracks.length()- randomlength * 2);
					encTracks=encTracks.substring(0, encTracks.length()- randomlength * 2);
				}
			}				
		}
        logger.debug("ksn:" + ksn);
        logger.debug("磁道:" + encTracks);
        logger.debug("1磁道长度:" + track1Length);
        logger.debug("2磁道长度:" + track2Length);
        logger.debug("3磁道长度:" + track3Length);
        logger.debug("随机数:" + randomNumber);
        logger.debug("卡号:" + maskedPAN);
        if (pan != null)
        	logger.debug("PAN:" + pan);
        logger.debug("卡有效期:" + expiryDate);
        if (mac != null)
        	logger.debug("MAC:" + mac);
        logger.debug("卡类型:" + cardType);
        if(cardSeriNo != null){
        	logger.debug("卡序列号:"+Util.BinToHex(cardSeriNo, 0, cardSeriNo.length));
        }
        if(ic55Data!=null){
        	logger.debug("IC卡55域数据:"+Util.BinToHex(ic55Data, 0, ic55Data.length));
        }
		intent= new Intent("com.elvotro.cswiper4.STOP_RECORDING");
		intent.putExtra("formatID", "");
		intent.putExtra("ksn", ksn);
		intent.putExtra("encTracks", encTracks);
		intent.putExtra("track1Length", track1Length);
		intent.putExtra("track2Length", track2Length);
		intent.putExtra("track3Length", track3Length);
		intent.putExtra("randomNumber", randomNumber);// 随机数
		intent.putExtra("maskedPAN", maskedPAN);
		intent.putExtra("expiryDate", expiryDate);
		intent.putExtra("cardType", -1);
		intent.putExtra("cardHolderName", "");
		if(mac!=null)
			intent.putExtra("mac", mac);
		else
			intent.putExtra("mac", "");
		if (pan != null)
			intent.putExtra("pan", pan);
		intent.putExtra("expiryDate", expiryDate);
		intent.putExtra("cardType", cardType);
		if(cardSeriNo != null){
			intent.putExtra("cardSeriNo", cardSeriNo);
        }
        if(ic55Data!=null){
        	intent.putExtra("ic55Data", ic55Data);
        }
		sendBroadcast(11);
		return returndata;
    }

    private static boolean hasBytes(byte[] data, int position, int length) {
        return data != null && position >= 0 && length >= 0
                && position <= data.length - length;
    }
}
