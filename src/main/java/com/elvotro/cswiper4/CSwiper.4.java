package com.elvotro.cswiper4;

import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.Customer;
import com.elvotro.protol.android.ReturnData;
import com.elvotro.protol.android.TransactionInfo;

import java.io.IOException;

public class CSwiper {

    private Logger logger = Logger.getInstance(CSwiper.class);

	private CommandControl command = CommandControl.getInstance();
    private CommandConstant CMD = new CommandConstant();

    private boolean userstop = false;

    //phone parameters
    private PhoneParameter phoneParameter;


    private ReturnData parseStatEmvSwiperThirdEx(byte[] receiveData) {
        ReturnData returnData = new ReturnData();
        returnData.setReceiveData(receiveData);
        try {
        byte ackResult = receiveData[5];
        returnData.setAckResult(ackResult);
        int cardtype=receiveData[12];
        if (ackResult == 0) {
            if (cardtype == 1) {
                // 长度
                int len1 = receiveData[6];
                int len2 = receiveData[7];
                int len = len1 * 256 + len2;
                // 标志位
                byte[] controlFlag = new byte[4];
                controlFlag[0] = receiveData[8];
                controlFlag[1] = receiveData[9];
                controlFlag[2] = receiveData[10];
                controlFlag[3] = receiveData[11];
                returnData.setControlFlag(controlFlag);
                //卡类型
                byte cardType = receiveData[12];
                returnData.setCardType(cardType);
                // 卡数据长度
                byte cardDataLength = receiveData[13];
                returnData.setCardDataLength(cardDataLength);
                // 卡数据
                byte[] cardData = new byte[cardDataLength];
                System.arraycopy(receiveData, 14, cardData, 0, cardData.length);
                returnData.setCardData(cardData);
                // bitsFlag[n] is bit n of controlFlag[0]
                char[] flag = Util.byteToBinaryStr(controlFlag[0]).toCharArray();
                boolean[] bitsFlag = new boolean[8];
                for (int i = 7; i >= 0; i--) {
                    if (flag[i] == '1') {
                        bitsFlag[7 - i] = true;
                    } else {
                        bitsFlag[7 - i] = false;
                    }
                }
                int startIndex = 14 + cardDataLength;
                // 定制版本
                if ((controlFlag[3]&0x02) == 0x02) {
                    logger.debug("星河版本");
                    int hyrandom= receiveData[startIndex];
                    // 随机数长度
                    returnData.setRandomLength(receiveData[startIndex]);
                    startIndex ++;
                    // 随机数
                    byte[] hyrandomdta = new byte[hyrandom];
                    System.arraycopy(receiveData, startIndex, hyrandomdta, 0, hyrandom);
                    returnData.setRandomData(hyrandomdta);
                    logger.debug("星河随机数:" + Util.BinToHex(hyrandomdta, 0, hyrandomdta.length));
                    startIndex += hyrandom;
                }
                //是否上送磁道密文
                if (bitsFlag[7]) {
                    // 磁道密文长度
                    byte[] cardTrackEncypedLength = new byte[3];
                    System.arraycopy(receiveData, startIndex, cardTrackEncypedLength, 0, cardTrackEncypedLength.length);
                    returnData.setCardTrackEncypedLength(cardTrackEncypedLength);
                    startIndex += 3;
                }
                if (bitsFlag[3]) {
                    // 磁道原始长度
                    byte[] cardTrackLength = new byte[3];
                    System.arraycopy(receiveData, startIndex, cardTrackLength, 0, cardTrackLength.length);
                    returnData.setCardTrackLength(cardTrackLength);
                    startIndex += 3;
                } else {
                    logger.debug("终端不上送磁道的原始长度");
                }
                // 卡有效期
                byte[] cardValidDate = new byte[4];
                System.arraycopy(receiveData, startIndex, cardValidDate, 0, cardValidDate.length);
                returnData.setCardValidDate(cardValidDate);
                startIndex += 4;

                // 卡号长度
                byte cardNoLength = receiveData[startIndex];
                returnData.setCardNoLength(cardNoLength);
                startIndex += 1;
                // 卡号
                byte[] cardNoData = new byte[cardNoLength];
                System.arraycopy(receiveData, startIndex, cardNoData, 0, cardNoData.length);
                returnData.setCardNoData(cardNoData);
                startIndex += cardNoLength;

                // 上送pan码
                if (!bitsFlag[5]) {
                    byte[] pan = new byte[8];
                    System.arraycopy(receiveData, startIndex, pan, 0, pan.length);
                    returnData.setPan(pan);
                    startIndex += pan.length;

                }

                // 卡序列号长度
                byte cardSeriNoLength = receiveData[startIndex];
                returnData.setCardSeriNoLength(cardSeriNoLength);
                startIndex += 1;
                // 卡序列号
                byte[] cardSeriNo = new byte[cardSeriNoLength];
                System.arraycopy(receiveData, startIndex, cardSeriNo, 0, cardSeriNo.length);
                returnData.setCardSeriNo(cardSeriNo);
                startIndex += cardSeriNoLength;
                // CVM
                byte[] cvm = new byte[3];
                System.arraycopy(receiveData, startIndex, cvm, 0, cvm.length);
                returnData.setCvm(cvm);
                startIndex += 3;
                // IC55域长度
                int highByte= (receiveData[startIndex]*256);
                startIndex += 1;
                int lowByte=receiveData[startIndex];
                if(lowByte<0){
                    lowByte+=256;
                }
                int ic55Length = highByte+lowByte;

                returnData.setIc55DataLength(ic55Length);
                startIndex += 1;
                // IC55域
                byte[] ic55Data = new byte[ic55Length];
                System.arraycopy(receiveData, startIndex, ic55Data, 0, ic55Data.length);
                returnData.setIc55Data(ic55Data);
                startIndex += ic55Length;
                // KSN长度
                byte ksnLength = receiveData[startIndex];
                returnData.setKsnLength(ksnLength);
                startIndex += 1;
                //KSN
                byte[] ksn = new byte[ksnLength];
                System.arraycopy(receiveData, startIndex, ksn, 0, ksn.length);
                returnData.setKsn(ksn);
                if (bitsFlag[1]) {
                    startIndex += ksnLength;
                    byte[] mac = new byte[8];
                    System.arraycopy(receiveData, startIndex, mac, 0, mac.length);
                    returnData.setMac(mac);
                }
            } else {
                int len1 = receiveData[6];
                int len2 = receiveData[7];
                int len = len1 * 256 + len2;
                // 标志位
                byte[] controlFlag = new byte[4];
                controlFlag[0] = receiveData[8];
                controlFlag[1] = receiveData[9];
                controlFlag[2] = receiveData[10];
                controlFlag[3] = receiveData[11];
                returnData.setControlFlag(controlFlag);
                //卡类型
                byte cardType = receiveData[12];
                returnData.setCardType(cardType);
                // 卡数据长度
                byte cardDataLength = receiveData[13];
                returnData.setCardDataLength(cardDataLength);
                // 卡数据
                byte[] cardData = new byte[cardDataLength];
                System.arraycopy(receiveData, 14, cardData, 0, cardData.length);
                returnData.setCardData(cardData);
                // bitsFlag[n] is bit n of controlFlag[0]
                char[] flag = Util.byteToBinaryStr(controlFlag[0]).toCharArray();
                boolean[] bitsFlag = new boolean[8];
                for (int i = 7; i >= 0; i--) {
                    if (flag[i] == '1') {
                        bitsFlag[7 - i] = true;
                    } else {
                        bitsFlag[7 - i] = false;
                    }
                }
                int startIndex = 14 + cardDataLength;
                // 定制版本
                if ((controlFlag[3] & 0x02) == 0x02) {
                    logger.debug("星河版本");
                    int hyrandom = receiveData[startIndex];
                    // 随机数长度
                    returnData.setRandomLength(receiveData[startIndex]);
                    startIndex ++;
                    // 随机数
                    byte[] hyrandomdta = new byte[hyrandom];
                    System.arraycopy(receiveData, startIndex, hyrandomdta, 0, hyrandom);
                    returnData.setRandomData(hyrandomdta);
                    logger.debug("星河随机数:" + Util.BinToHex(hyrandomdta, 0, hyrandomdta.length));
                    startIndex += hyrandom;
                }
                //是否上送磁道密文
                if (bitsFlag[7]) {
                    // 磁道密文长度
                    byte[] cardTrackEncypedLength = new byte[3];
                    System.arraycopy(receiveData, startIndex, cardTrackEncypedLength, 0, cardTrackEncypedLength.length);
                    returnData.setCardTrackEncypedLength(cardTrackEncypedLength);
                    startIndex += 3;
                }
                if (bitsFlag[3]) {
                    // 磁道原始长度
                    byte[] cardTrackLength = new byte[3];
                    System.arraycopy(receiveData, startIndex, cardTrackLength, 0, cardTrackLength.length);
                    returnData.setCardTrackLength(cardTrackLength);
                    startIndex += 3;
                }
                // 卡有效期
                byte[] cardValidDate = new byte[4];
                System.arraycopy(receiveData, startIndex, cardValidDate, 0, cardValidDate.length);
                returnData.setCardValidDate(cardValidDate);
                startIndex += 4;

                // 卡号长度
                byte cardNoLength = receiveData[startIndex];
                returnData.setCardNoLength(cardNoLength);
                startIndex += 1;
                // 卡号
                byte[] cardNoData = new byte[cardNoLength];
                System.arraycopy(receiveData, startIndex, cardNoData, 0, cardNoData.length);
                returnData.setCardNoData(cardNoData);
                startIndex += cardNoLength;

                // 上送pan码
                if (!bitsFlag[5]) {
                    byte[] pan = new byte[8];
                    System.arraycopy(receiveData, startIndex, pan, 0, pan.length);
                    returnData.setPan(pan);
                    startIndex += pan.length;
                }
                // KSN长度
                byte ksnLength = receiveData[startIndex];
                returnData.setKsnLength(ksnLength);
                startIndex += 1;
                //KSN
                byte[] ksn = new byte[ksnLength];
                System.arraycopy(receiveData, startIndex, ksn, 0, ksn.length);
                returnData.setKsn(ksn);
                if (bitsFlag[1]) {
                    startIndex += ksnLength;
                    byte[] mac = new byte[8];
                    System.arraycopy(receiveData, startIndex, mac, 0, mac.length);
                    returnData.setMac(mac);
                }
            }
        logger.debug(("ic卡返回数据解析完成"));
        } else if (ackResult == -122) {
            logger.debug("ic卡操作失败,ackResult:" + ackResult);
            onError(1, "ic卡操作失败,ackResult:" + ackResult);
        } else {
            logger.debug("ic卡操作失败,ackResult:" + ackResult);
            onError(1, "ic卡操作失败,ackResult:" + ackResult);

        }
        } catch (IndexOutOfBoundsException e) {
            logger.debug("ic卡返回数据解析失败");
            onError(1, "ic卡返回数据解析失败");
        } catch (NegativeArraySizeException e) {
            logger.debug("ic卡返回数据解析失败");
            onError(1, "ic卡返回数据解析失败");
        }
        return returnData;
    }

    private ReturnData statEmvSwiperRe(byte model, byte[] flag, byte[] random, String money,
                                       byte[] appendData, int timeOut, TransactionInfo transactionInfo,Customer cust) {
        logger.debug("statEmvSwiper");
        registerServiceReceiver();
        ReturnData returnData = new ReturnData();
        if (command.GetUsedState()) {
            onusedError();
            return returnData;
        }
        userstop = false;

        try {
            boolean startFlag = startConnect(true);
            if (!startFlag) {
                logger.debug("创建链接异常");
                myInterrupt();
                return returnData;
            }
            int readtime = 3000;
            try {
                readtime = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;
            } catch (Exception e) {
            }

            if (phoneParameter.getLastreading().equals("0")) {
                pausesCSwiper(true);
            }
            logger.debug("statEmvSwiperRe send data start");
            byte[] sendData = CMD.getStatEmvSwiperCommand(timeOut, model, flag, random, money,
                    appendData,transactionInfo,cust);
            byte[] receiveData = command.submit(sendData, 3000);
            logger.debug("statEmvSwiperRe send data end");
            if (receiveData != null) {
                logger.debug("receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
                logger.debug("parseStatEmvSwiperFirst start");
                returnData = parseStatEmvSwiperFirst(receiveData,timeOut);
                logger.debug("parseStatEmvSwiperFirst end");

            } else {
                logger.debug("获取数据异常");
            }
            logger.debug("search device is " + receiveData);

        } catch (FskInputStream.FskInputStreamUserStop e) {
            e.printStackTrace();
            logger.debug("用户取消操作异常");
            myInterrupt();
            return returnData;
        } catch (FskInputStream.FskReadTimeOutException e) {
            e.printStackTrace();
            logger.debug("超时操作异常");
            pausesCSwiper(false);
            sendBroadcast(7);
            return returnData;
        } catch (IOException e) {
            e.printStackTrace();
            logger.debug("系统异常");
            myInterrupt();
            return returnData;
        }
        pausesCSwiper(false);
        return returnData;
    }


    private ReturnData parseStatEmvSwiperThird(byte[] receiveData) {
        ReturnData returnData = new ReturnData();
        returnData.setReceiveData(receiveData);
        logger.debug("parseStatEmvSwiperThird receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
        try {
        byte ackResult = receiveData[5];
        returnData.setAckResult(ackResult);
        logger.debug("parseStatEmvSwiperThird ackResult: " + ackResult);
        if (ackResult == 0) {
            logger.debug("ic卡返回数据解析开始 ");
            // 长度
            int len1 = receiveData[6];
            int len2 = receiveData[7];
            int len = len1 * 256 + len2;
            // 标志位
            byte[] controlFlag = new byte[4];
            controlFlag[0] = receiveData[8];
            controlFlag[1] = receiveData[9];
            controlFlag[2] = receiveData[10];
            controlFlag[3] = receiveData[11];
            returnData.setControlFlag(controlFlag);
            //卡类型
            byte cardType = receiveData[12];
            returnData.setCardType(cardType);
            // 卡数据长度
            byte cardDataLength = receiveData[13];
            returnData.setCardDataLength(cardDataLength);
            // 卡数据
            byte[] cardData = new byte[cardDataLength];
            System.arraycopy(receiveData, 14, cardData, 0, cardData.length);
            returnData.setCardData(cardData);
            // bitsFlag[n] is bit n of controlFlag[0]
            char[] flag = Util.byteToBinaryStr(controlFlag[0]).toCharArray();
            boolean[] bitsFlag = new boolean[8];
            for (int i = 7; i >= 0; i--) {
                if (flag[i] == '1') {
                    bitsFlag[7 - i] = true;
                } else {
                    bitsFlag[7 - i] = false;
                }
            }
            int startIndex = 14 + cardDataLength;
            //是否上送磁道密文
            if (bitsFlag[7]) {
                logger.debug("终端上送磁道密文长度");
                // 磁道密文长度
                byte[] cardTrackEncypedLength = new byte[3];
                System.arraycopy(receiveData, startIndex, cardTrackEncypedLength, 0, cardTrackEncypedLength.length);
                returnData.setCardTrackEncypedLength(cardTrackEncypedLength);
                startIndex += 3;
                logger.debug("cardTrackEncypedLength: " + Util.BinToHex(cardTrackEncypedLength, 0, cardTrackEncypedLength.length));
            } else {
                logger.debug("终端不上送磁道密文长度");
            }
            if (bitsFlag[3]) {
                logger.debug("终端上送磁道的原始长度");
                // 磁道原始长度
                byte[] cardTrackLength = new byte[3];
                System.arraycopy(receiveData, startIndex, cardTrackLength, 0, cardTrackLength.length);
                returnData.setCardTrackLength(cardTrackLength);
                startIndex += 3;
                logger.debug("cardTrackLength: " + Util.BinToHex(cardTrackLength, 0, cardTrackLength.length));
            } else {
                logger.debug("终端不上送磁道的原始长度");
            }
            logger.debug("cardValidDate start startIndex: " + startIndex);
            // 卡有效期
            byte[] cardValidDate = new byte[4];
            System.arraycopy(receiveData, startIndex, cardValidDate, 0, cardValidDate.length);
            returnData.setCardValidDate(cardValidDate);
            startIndex += 4;
            logger.debug("cardValidDate end startIndex: " + startIndex);

            logger.debug("cardNoLength start startIndex: " + startIndex);
            // 卡号长度
            byte cardNoLength = receiveData[startIndex];
            returnData.setCardNoLength(cardNoLength);
            logger.debug("cardNoLength: " + cardNoLength);
            startIndex += 1;
            logger.debug("cardNoLength end startIndex: " + startIndex);
            // 卡号
            byte[] cardNoData = new byte[cardNoLength];
            System.arraycopy(receiveData, startIndex, cardNoData, 0, cardNoData.length);
            returnData.setCardNoData(cardNoData);
            logger.debug("cardNoData length: " + cardNoData.length);
            startIndex += cardNoLength;
            logger.debug("cardNoData end startIndex: " + startIndex);

            // 上送pan码
            if (!bitsFlag[5]) {
                logger.debug("上送pan码");
                byte[] pan = new byte[8];
                System.arraycopy(receiveData, startIndex, pan, 0, pan.length);
                returnData.setPan(pan);
                startIndex += pan.length;

            } else {
                logger.debug("不上送pan码");
            }

            // 卡序列号长度
            byte cardSeriNoLength = receiveData[startIndex];
            returnData.setCardSeriNoLength(cardSeriNoLength);
            startIndex += 1;
            // 卡序列号
            byte[] cardSeriNo = new byte[cardSeriNoLength];
            System.arraycopy(receiveData, startIndex, cardSeriNo, 0, cardSeriNo.length);
            returnData.setCardSeriNo(cardSeriNo);
            startIndex += cardSeriNoLength;
            // CVM
            byte[] cvm = new byte[3];
            System.arraycopy(receiveData, startIndex, cvm, 0, cvm.length);
            returnData.setCvm(cvm);
            startIndex += 3;
            // IC55域长度
            int ic55Length = (int) receiveData[startIndex];
            if (ic55Length < 0) {
                ic55Length = 256 + ic55Length;
            }
            logger.debug("ic55Length: " + ic55Length);
            returnData.setIc55DataLength(ic55Length);
            startIndex += 1;
            // IC55域
            byte[] ic55Data = new byte[ic55Length];
            System.arraycopy(receiveData, startIndex, ic55Data, 0, ic55Data.length);
            returnData.setIc55Data(ic55Data);
            startIndex += ic55Length;
            // KSN长度
            byte ksnLength = receiveData[startIndex];
            returnData.setKsnLength(ksnLength);
            startIndex += 1;
            logger.debug("startIndex: " + startIndex);
            logger.debug("ksnLength: " + ksnLength);
            logger.debug("receiveData[startIndex]: " + receiveData[startIndex]);
            //KSN
            byte[] ksn = new byte[ksnLength];
            System.arraycopy(receiveData, startIndex, ksn, 0, ksn.length);
            returnData.setKsn(ksn);
            if (bitsFlag[1]) {
                logger.debug("上送mac");
                startIndex += ksnLength;
                logger.info("startIndex: " + startIndex);
                logger.info("receiveData length: " + receiveData.length);
                byte[] mac = new byte[8];
                System.arraycopy(receiveData, startIndex, mac, 0, mac.length);
                returnData.setMac(mac);
            } else {
                logger.debug("不上送mac");
            }
            logger.debug("ic卡返回数据解析正确");
        } else if (ackResult == -122) {
            logger.debug("ic卡操作失败,ackResult:" + ackResult);
            onError(1, "ic卡操作失败,ackResult:" + ackResult);
        } else {
            logger.debug("ic卡操作失败,ackResult:" + ackResult);
            onError(1, "ic卡操作失败,ackResult:" + ackResult);

        }
        } catch (IndexOutOfBoundsException e) {
            logger.debug("ic卡返回数据解析失败");
            onError(1, "ic卡返回数据解析失败");
        } catch (NegativeArraySizeException e) {
            logger.debug("ic卡返回数据解析失败");
            onError(1, "ic卡返回数据解析失败");
        }
        return returnData;
    }


}
