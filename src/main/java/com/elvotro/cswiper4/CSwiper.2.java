package com.elvotro.cswiper4;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.CommandAnalyze;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.Customer;
import com.elvotro.protol.android.ProtocolType;
import com.elvotro.protol.android.ReturnData;
import com.elvotro.protol.android.TransactionInfo;

import java.io.IOException;

/**
 * Drives the card reader over the headset jack through CommandControl. The state field and the
 * link's used flag keep exchanges from overlapping.
 */
public class CSwiper {
    private Logger logger = Logger.getInstance(CSwiper.class);

    private Context context;
    private PhoneParameter phoneParameter;
    private CommandControl command = CommandControl.getInstance();

    private CommandConstant CMD = new CommandConstant();

    private boolean icRandom = false;
    private boolean userstop = false;
    /**
     * When true, every statEmvSwiper call sets icRandom regardless of flag[0].
     */
    public boolean huifu = false;
    private CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;





    /**
     * registerReceiver with a null receiver returns the last sticky ACTION_HEADSET_PLUG intent
     * without registering anything. The reader counts as present only when a plug with a
     * microphone is reported, and false is returned if no such broadcast exists.
     */
    public boolean isDevicePresent() {
        logger.debug("isDevicePresent");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        Intent intent = context.registerReceiver(null, intentFilter);
        if (intent != null) {
            int state = intent.getExtras().getInt("state");
            int microphone = intent.getExtras().getInt("microphone");
            if (state == 1 && microphone == 1) {
                return true;
            }
        }
        return false;
    }

    public CommandReturn getTerminalType() {
        logger.debug("isDevicePresent");
        CommandReturn commandreturn = new CommandReturn();
        ReturnData returndata = getTerminalTypeRe();

        byte ackResult = returndata.getAckResult();
        logger.debug("ackResult: " + ackResult);
        // Fields are copied only on ack 0; any other ack is passed to onError.
        if (ackResult == 0) {
            commandreturn.deviceType = returndata.getTerminalType();
            commandreturn.ksn = returndata.getKsn();
            commandreturn.versionNum = returndata.getVersionNum();
            commandreturn.Return_PSAMNo = returndata.getPasmNo();
            commandreturn.versionDate = returndata.getVersionDate();
        } else {
            logger.debug("应答结果:" + ackResult);
            onError(ackResult, "命令码不支持");
        }
        return commandreturn;
    }

    /**
     * 初始化公钥
     *
     * @return 0:上传成功,1:不用上传,-1:上传失败或异常
     */
    public int publickeyRepair() {
        logger.debug("初始化公钥");
        boolean re = false;
        String version = getKsnForPublicKey();
        try {
            if (version.equals("")) {
                return -1;
            } else {
                // The last two characters of the KSN are read as a version. For "...14" the key
                // data is uploaded; for "...15" or higher 1 is returned without sending. A KSN
                // shorter than two characters or with a non-digit suffix throws, which is caught
                // and gives -1.
                int ver = Integer.valueOf(version.substring(version.length() - 2));
                logger.debug("ver: " + ver);
                if (ver < 15) {
                    re = updateTerminalParameters(0, 0, publicKey);
                } else {
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 only when the device acknowledged the upload with ack 0; every other path gives -1.
        if (re) return 0;
        else return -1;
    }

    /**
     * @brief IC卡参数下载命令
     * @param flag 标志位
     * @param packageNo 包索引
     * @param data1 IC卡参数配置数据1
     * @return 是否下载成功
     */
    public boolean updateTerminalParameters(int flag, int packageNo, byte[] data1) {

        logger.debug("IC卡参数下载命令");
        ReturnData returnData = updateTerminalParametersRe(flag, packageNo, data1);
        byte ackResult = returnData.getAckResult();
        logger.debug("ackResult: " + ackResult);
        boolean result;
        if (ackResult == 0) {
            returnData.getData();
            logger.debug("成功：" + ackResult);
            result = true;
        } else {
            logger.debug("失败：" + ackResult);
            onError(ackResult, "命令码不支持");
            result = false;
        }
        return result;
    }

    /**
     * IC卡回写命令
     */
    public CommandReturn secondIssuance(String str, byte[] data1) {
        logger.debug("IC卡回写命令");
        CommandReturn comret = new CommandReturn();
        ReturnData returnData = secondIssuanceRe(str, data1);
        byte ackResult = returnData.getAckResult();
        logger.debug("ackResult: " + Util.ByteLowtoHex(ackResult));
        if (ackResult == 0) {
            byte[] data = returnData.getReceiveData();
            CommandAnalyze commandAnalyze = new CommandAnalyze(null);
            logger.debug("成功：" + Util.BinToHex(data, 0, data.length));
            comret = commandAnalyze.Parse_Preliminary(data);
            if (comret.Return_Result == 0) {
                logger.debug("解析返回数据");
                comret = commandAnalyze.Parse_resuiltScriptIC(data, comret);
            }
            logger.debug("成功：" + Util.toHex(ackResult));
        } else {
            logger.debug("失败：" + Util.toHex(ackResult));
            onError(ackResult,"");
        }
        return comret;
    }

    public CommandReturn statEmvSwiper(byte model, byte[] flag, byte[] random, String money,
                                       byte[] appendData, int timeOut, TransactionInfo info) {
        logger.debug("IC磁条刷卡交易命令");
        CommandReturn comret = null;
        // A swipe starts only from STATE_IDLE, and the state moves to STATE_WAITING_FOR_DEVICE
        // before the device call. In any other state null is returned, while a failed exchange
        // returns an empty CommandReturn. Callers can tell the two apart.
        if (this.state == CSwiperControllerState.STATE_IDLE) {
            this.state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
            // Bit 0x10 of flag[0] marks track data as not encrypted and sets icRandom. flag must
            // hold at least one element.
            if ((byte) (flag[0] & 0x10) == 0x10) {
                logger.debug("----磁道数据不加密");
                this.icRandom = true;
            } else {
                logger.debug("----磁道数据加密");
                this.icRandom = false;
            }
            // huifu forces icRandom on whatever flag[0] says.
            if (huifu == true) {
                this.icRandom = true;
            }
            // This overload always uses PROTOCOL_32 and no Customer.
            ReturnData returndata = this.statEmvSwiperEx(model, flag, random, money, appendData, timeOut, info, null,
                    ProtocolType.PROTOCOL_32);
            comret = new CommandReturn();
            if (returndata == null) {
                return comret;
            } else {
                comret.Return_Result = returndata.getAckResult();
                comret.orignalTrack = returndata.getData();
                comret.Return_PSAMNo = returndata.getKsn();

                comret.encTrack = returndata.getCardData();
                comret.Return_PSAMTrack = returndata.getCardData();
                comret.trackLengths = returndata.getCardTrackEncypedLength();
                comret.orignalTrackLengths = returndata.getCardTrackLength();

                comret.Return_PSAMRandom = returndata.getRandomData();

                comret.Return_CardNo = returndata.getCardNoData();
                comret.Return_ENCCardNo = returndata.getCardNoData();
                comret.Return_PAN = returndata.getPan();
                comret.cardexpiryDate = returndata.getCardValidDate();

                comret.Return_PSAMMAC = returndata.getMac();

                comret.CardType = returndata.getCardType();
                comret.Return_PSAMRandom = returndata.getRandomData();
                comret.CardSerial = returndata.getCardSeriNo();
                comret.emvDataInfo = returndata.getIc55Data();
                return comret;
            }
        } else {
            logger.error("this.state" + state);
            return comret;
        }
    }

    public CommandReturn statEmvSwiper(byte model, byte[] flag, byte[] random, String money,
                                       byte[] appendData, int timeOut, TransactionInfo info, ProtocolType protocolType) {
        logger.debug("IC磁条刷卡交易命令");

        CommandReturn comret = null;
        if (this.state == CSwiperControllerState.STATE_IDLE) {
            this.state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
            if ((byte) (flag[0] & 0x10) == 0x10) {
                logger.debug("----磁道数据不加密");
                this.icRandom = true;
            } else {
                logger.debug("----磁道数据加密");
                this.icRandom = false;
            }
            if (huifu == true) {
                this.icRandom = true;
            }
            ReturnData returndata = this.statEmvSwiperEx(model, flag, random, money, appendData, timeOut, info, null,
                    protocolType);
            comret = new CommandReturn();
            if (returndata == null) {
                return comret;
            } else {
                comret.Return_Result = returndata.getAckResult();
                comret.orignalTrack = returndata.getData();
                comret.Return_PSAMNo = returndata.getKsn();

                comret.encTrack = returndata.getCardData();
                comret.Return_PSAMTrack = returndata.getCardData();
                comret.trackLengths = returndata.getCardTrackEncypedLength();
                comret.orignalTrackLengths = returndata.getCardTrackLength();

                comret.Return_PSAMRandom = returndata.getRandomData();

                comret.Return_CardNo = returndata.getCardNoData();
                comret.Return_ENCCardNo = returndata.getCardNoData();
                comret.Return_PAN = returndata.getPan();
                comret.cardexpiryDate = returndata.getCardValidDate();

                comret.Return_PSAMMAC = returndata.getMac();

                comret.CardType = returndata.getCardType();
                comret.Return_PSAMRandom = returndata.getRandomData();
                comret.CardSerial = returndata.getCardSeriNo();
                comret.emvDataInfo = returndata.getIc55Data();
                return comret;
            }
        } else {
            logger.error("this.state" + this.state);
            return comret;
        }
    }

    public CommandReturn statEmvSwiper(byte model, byte[] flag, byte[] random, String money,
                                       byte[] appendData, int timeOut, TransactionInfo info, Customer customer) {

        logger.debug("IC磁条刷卡交易命令");
        CommandReturn comret = null;
        if (this.state == CSwiperControllerState.STATE_IDLE) {
            this.state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
            if ((byte) (flag[0] & 0x10) == 0x10) {
                logger.debug("----磁道数据不加密");
                this.icRandom = true;
            } else {
                logger.debug("----磁道数据加密");
                this.icRandom = false;
            }
            if (huifu == true) {
                this.icRandom = true;
            }
            // This overload passes the Customer and a null protocol type.
            ReturnData returndata = this.statEmvSwiperEx(model, flag, random, money, appendData, timeOut, info,
                    customer, null);
            comret = new CommandReturn();
            if (returndata == null) {
                return comret;
            } else {
                comret.Return_Result = returndata.getAckResult();
                comret.orignalTrack = returndata.getData();
                comret.Return_PSAMNo = returndata.getKsn();

                comret.encTrack = returndata.getCardData();
                comret.Return_PSAMTrack = returndata.getCardData();
                // Unlike the other overloads, orignalTrackLengths is not filled here.
                comret.trackLengths = returndata.getCardTrackEncypedLength();

                comret.Return_PSAMRandom = returndata.getRandomData();

                comret.Return_CardNo = returndata.getCardNoData();
                comret.Return_ENCCardNo = returndata.getCardNoData();
                comret.Return_PAN = returndata.getPan();
                comret.cardexpiryDate = returndata.getCardValidDate();

                comret.Return_PSAMMAC = returndata.getMac();

                comret.CardType = returndata.getCardType();
                comret.Return_PSAMRandom = returndata.getRandomData();
                comret.CardSerial = returndata.getCardSeriNo();
                comret.emvDataInfo = returndata.getIc55Data();
                return comret;
            }
        } else {
            logger.error("this.state" + this.state);
            return comret;
        }
    }

    /**
     * The frequency is set before connecting, with a 5000 ms connect timeout. An IOException is
     * only printed, so the caller is not told of a failed connect.
     */
    private void comm_connect() {
        try {
            logger.debug("phoneParameter is" + phoneParameter);
            command.setf2fFrequency(phoneParameter);
            command.connect(5000, true, phoneParameter);
            // With lastreading "0" audio input is paused after connecting.
            if (phoneParameter.getLastreading().equals("0")) {
                command.in.pausesAudio(true);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * @brief 获取终端类型
     * @return 终端类型
     */
    private ReturnData getTerminalTypeRe() {
        logger.debug("getTerminalTypeRe");
        ReturnData returnData = new ReturnData();

        //此处要先判断是否正在读卡
        if (command.GetUsedState()) {
            onusedError();
        } else {
            // Cleared before each exchange so an earlier cancel does not stop this one.
            userstop = false;
            try {
                //再建立链接
                int timeout = 3000;
                if (!startConnect(true)) {
                    logger.debug("创建链接异常");
                    myInterrupt();
                    return returnData;
                }

                try {
                    // The timeout is headlength plus 3000 ms, so "500" gives 3500. A non-numeric
                    // headlength keeps 3000.
                    timeout = Integer.valueOf(phoneParameter.getHeadlength()).intValue() + 3000;
                } catch (Exception e) {
                }
                // A pause made here is undone by pausesCSwiper(false) after the exchange or on
                // timeout. Cancel and other failures go through myInterrupt instead.
                if (phoneParameter.getLastreading().equals("0")) {
                    pausesCSwiper(true);
                }

                byte[] res = command.submit(CommandConstant.GET_TERMINAL_TYPE, timeout);   //执行

                if (res != null) {
                    logger.debug("receiveData: " + Util.BinToHex(res, 0, res.length));
                    returnData = parseTerminalType(res);
                } else {
                    logger.debug("获取数据异常");
                }
                logger.debug("search device is " + res);
            } catch (FskInputStream.FskInputStreamUserStop e) {
                logger.debug("用户取消操作异常");
                myInterrupt();
                return returnData;
            } catch (FskInputStream.FskReadTimeOutException e) {
                logger.debug("超时操作异常");
                pausesCSwiper(false);
                sendBroadcast(7);
                return returnData;
            } catch (Exception e) {
                logger.debug("系统异常");
                myInterrupt();
                return returnData;
            }
            pausesCSwiper(false);
        }
        return returnData;
    }

    private ReturnData parseTerminalType(byte[] receiveData) {
        ReturnData returnData = new ReturnData();

        int len;
        byte[] verdate, ver, psam, terno;
        returnData.setReceiveData(receiveData);
        byte[] cltdata = new byte[4];
        int dataStartIndex = 8;
        returnData.setAckResult(receiveData[5]);
        // A success frame has the ack byte 0 at offset 5 and at least 12 bytes, so the 4-byte
        // block at offsets 8 to 11 exists. cltdata[0] is the terminal type. cltdata[2] is a bitmap
        // of optional fields, and they follow in the order tested below: 0x01, 0x02, 0x20, 0x80,
        // 0x40. Reordering these tests shifts every later offset.
        if (receiveData[5] == 0x00 && receiveData.length >= 12) {
            System.arraycopy(receiveData,8,cltdata,0,4);
            logger.error("cltdata:" + Util.BinToHex(cltdata, 0, cltdata.length));
            dataStartIndex+=4;
            returnData.setTerminalType(cltdata[0]);
            logger.debug("TerminalType:" + cltdata[0]);

            if((cltdata[2] & 0x01)==0x01){
                if (dataStartIndex >= receiveData.length) {
                    return returnData;
                }
                // The length byte is a signed Java byte, so 0x90 reads as -112. Such a field is
                // skipped, and only its length byte is consumed.
                len = receiveData[dataStartIndex];
                logger.debug("len " + len);
                dataStartIndex+=1;
                if(len > 0){
                    // A frame cut short of the stated length returns the fields parsed so far
                    // rather than throwing.
                    if (len > receiveData.length - dataStartIndex) {
                        return returnData;
                    }
                    terno = new byte[len];
                    System.arraycopy(receiveData,dataStartIndex,terno,0,len);
                    logger.debug("temno: "+Util.BinToHex(terno,0,len));
                    returnData.setTerminalNum(terno);
                    dataStartIndex+=len;
                }
            }
            if((cltdata[2] & 0x02)==0x02){
                if (dataStartIndex >= receiveData.length) {
                    return returnData;
                }
                len = receiveData[dataStartIndex];
                logger.debug("len " + len);
                dataStartIndex+=1;
                if(len > 0){
                    if (len > receiveData.length - dataStartIndex) {
                        return returnData;
                    }
                    ver = new byte[len];
                    System.arraycopy(receiveData,dataStartIndex,ver,0,len);
                    logger.debug("ver: "+Util.BinToHex(ver,0,len));
                    returnData.setVersionNum(ver);
                    dataStartIndex+=len;
                }
            }
            if((cltdata[2] & 0x20)==0x20){
                if (dataStartIndex >= receiveData.length) {
                    return returnData;
                }
                len = receiveData[dataStartIndex];
                logger.debug("len " + len);
                dataStartIndex+=1;
                if(len > 0){
                    if (len > receiveData.length - dataStartIndex) {
                        return returnData;
                    }
                    verdate = new byte[len];
                    System.arraycopy(receiveData,dataStartIndex,verdate,0,len);
                    logger.debug("verdate: "+Util.BinToHex(verdate,0,len));
                    returnData.setVersionDate(verdate);
                    dataStartIndex+=len;
                }
            }

            // For the 0x80 flag only one byte is stepped over before the 0x40 field is read.
            if((cltdata[2] & 0x80)==0x80){
                if (dataStartIndex >= receiveData.length) {
                    return returnData;
                }
                len = receiveData[dataStartIndex];
                dataStartIndex+=1;
            }
            if((cltdata[2] & 0x40)==0x40){
                if (dataStartIndex >= receiveData.length) {
                    return returnData;
                }
                // For the PSAM field the length byte counts two more bytes than the number data.
                // The data begins three bytes after the length byte. A length byte of 10 gives len
                // 8, copied from three bytes past it. Nothing is copied unless len is above 3,
                // that is a length byte above 5.
                len = receiveData[dataStartIndex]-2;
                logger.debug("len " + len);
                dataStartIndex+=3;
                if(len > 3){
                    // The +=3 step can pass the end of the frame, so that is checked before the
                    // remaining length.
                    if (dataStartIndex > receiveData.length || len > receiveData.length - dataStartIndex) {
                        return returnData;
                    }
                    psam = new byte[len];
                    System.arraycopy(receiveData,dataStartIndex,psam,0,len);
                    logger.debug("psam: "+Util.BinToHex(psam,0,len));
                    returnData.setPasmNo(psam);
                    dataStartIndex+=len;
                }

            }
        }
        return returnData;
    }

    /**
     * Only the ack byte at offset 5 is read.
     */
    private CommandReturn parseTmk(byte[] receiveData) {
        CommandReturn returnData = new CommandReturn();
        returnData.Return_Result = receiveData[5];
        return returnData;
    }

    /**
     * @brief IC卡参数下载命令
     * @param flag 标志位
     * @param packageNo 包索引
     * @param data 公钥数据或者证书数据
     * @return 公钥数据或者证书数据
     */
    private ReturnData updateTerminalParametersRe(int flag, int packageNo, byte[] data) {
        logger.debug("updateTerminalParameters");

        ReturnData returnData = new ReturnData();
        if (command.GetUsedState()) {
            onusedError();
        } else {
            userstop = false;
            try {
                //再建立链接
                if (!startConnect(true)) {
                    logger.debug("创建链接异常");
                    myInterrupt();
                    return returnData;
                }
                int timeout = 3000;
                try {
                    timeout = Integer.valueOf(phoneParameter.getHeadlength()).intValue() + 3000;
                } catch (Exception e) {
                }
                if (phoneParameter.getLastreading().equals("0")) {
                    pausesCSwiper(true);
                }
                byte[] res = command.submit(CMD.getUpdateTerminalParametersCommand(flag, packageNo, data), 3000);   //执行

                if (res != null) {
                    logger.debug("receiveData: " + Util.BinToHex(res, 0, res.length));
                    returnData = parseTerminalParameters(res);
                }
            } catch (FskInputStream.FskInputStreamUserStop e) {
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

    /**
     * The ack is at offset 5 and one result byte at offset 8. A frame shorter than 9 bytes leaves
     * data as a single zero byte, and one shorter than 6 throws at the ack read.
     */
    private ReturnData parseTerminalParameters(byte[] receiveData) {
        ReturnData returnData = new ReturnData();

        returnData.setReceiveData(receiveData);
        returnData.setAckResult(receiveData[5]);
        byte[] data = new byte[1];
        int dataStratIndex = 8;
        try {
            System.arraycopy(receiveData, dataStratIndex, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        returnData.setData(data);
        return returnData;
    }

}
