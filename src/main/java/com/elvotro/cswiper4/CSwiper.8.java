package com.elvotro.cswiper4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.elvotro.android.db.AISHUAVersion;
import com.elvotro.android.db.DBManager;
import com.elvotro.android.db.DBParameter;
import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.lib.Logger;
import com.elvotro.android.lib.TypeConversion;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.ICommandConstant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CSwiper {

    private Logger logger = Logger.getInstance(CSwiper.class);
    private Context context;
    private CommandControl command = CommandControl.getInstance();
    private boolean devicestate = false;
    private boolean needexit = false;
    private boolean userstop = false;
    private ServiceReceiver serviceReceiver;
    private CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;
    private CSwiperStateChangedListener stateChangedListener;
    private static final int DECODE_SWIPE_FAIL = 1;
    private static final int DECODE_CRC_ERROR = 2;
    private static final int DECODE_COMM_ERROR = 3;
    private static final int DECODE_UNKNOWN_ERROR = 4;
    private PhoneParameter phoneParameter;
    private DBParameter dbParameter;
    private final String broadcastToken = UUID.randomUUID().toString();
    Intent intent;
    DBManager dboperator;

    // Layout: result byte at index 5, two-byte big-endian length, then the parameter bytes
    private CommandReturn parseTerminalParametersForYeepay(byte[] returnData) {
        CommandReturn myCommandReturn = new CommandReturn();
        int iposition = 5;
        myCommandReturn.Return_Result = returnData[iposition];
        iposition = iposition + 1;
        int paranum = (returnData[iposition] & 0xFF) * 256 + (returnData[iposition + 1] & 0xFF);
        iposition = iposition + 2;
        byte[] Temppara = new byte[paranum];
        System.arraycopy(returnData, iposition, Temppara, 0, paranum);
        myCommandReturn.terminalParameters = Temppara;
        return myCommandReturn;
    }

    public boolean loadWorkingKey(byte[] PINkey, byte[] MACkey, byte[] DESkey) {
        boolean flag = false;
        if (command.GetUsedState() == true) {
            onusedError();
            return false;
        }
        userstop = false;
        byte[] returnData = null;
        int timevalue = 2000;
        try {
            Boolean opendevice = startConnect(true);
            if (opendevice == false) {
                logger.debug("创建链接异常");
                myInterrupt();
                return flag;
            }

            try {
                timevalue = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;
            } catch (Exception e) {

            }
            if (phoneParameter.getLastreading().equals("0")) {
                pausesCSwiper(true);
            }
            returnData = command.submit(ICommandConstant.RQUEST_RENEWKEY(0, PINkey, MACkey, DESkey),
                    timevalue);
            logger.debug("search device is " + returnData);
        } catch (FskInputStream.FskInputStreamUserStop e1) {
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
        CommandReturn com = parseTmk(returnData);
        if (com.Return_Result == 0) {
            logger.debug("更新工作密钥成功");
            flag = true;
        } else {
            logger.debug("更新工作密钥失败");
        }
        return flag;
    }

    private void chackparamterver(String hv) {
        if (!hv.equals("vHH1.04")) {

            if (dbParameter.oldInSampleF.equals(dbParameter.inSampleF)
                    && dbParameter.oldOutSampleF.equals(dbParameter.outSampleF)) {
                // Sample rates unchanged: only the send speed is synchronised
                logger.debug("高版本重设通讯速率");
                phoneParameter.setSendspeed(dbParameter.getSendspeed());
                command.setf2fFrequency(phoneParameter);
            } else {
                try {
                    command.closeConnect();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                logger.debug("高版本重设参数");
                phoneParameter.setInSampleF(dbParameter.getInSampleF());
                phoneParameter.setOutSampleF(dbParameter.getOutSampleF());
                phoneParameter.setSendspeed(dbParameter.getSendspeed());
            }
            if (hv.equals("vHH1.05") || hv.equals("vHH1.06")) {
                if (dbParameter.getSendspeed().equals("4")) { // 4k 速率强制修改为 3k
                    logger.debug("vHH1.05 or vHH1.06 使用3k");
                    phoneParameter.setSendspeed("3");
                    command.setf2fFrequency(phoneParameter);
                }

            }


        }

    }

    private CardBean parseKsn(byte[] res) {
        CardBean cardBean = new CardBean();
        if (res != null) {
            int commandlen = TypeConversion.bytesToShortEx(res, 0);
            byte[] com1 = new byte[commandlen];
            System.arraycopy(res, 2, com1, 0, com1.length);
            if ((com1[1] & 0xFF) == 0x02 && (com1[2] & 0xFF) == 0
                    && (com1[3] & 0xFF) == 0) {
                int datalen = TypeConversion.bytesToShortEx(com1, 4);
                byte[] cardterNo = new byte[datalen - 7];
                System.arraycopy(com1, 6, cardterNo, 0,
                        datalen - 7);
                cardBean.setCardterNo(cardterNo);
                try {
                    cardBean.setKsn(TypeConversion.asciiToString(cardterNo, 0, cardterNo.length));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                byte[] ver = new byte[7];
                System.arraycopy(com1, com1.length - 7, ver, 0, 7);
                cardBean.SetterVersion(ver);
            } else {
                intent.putExtra("errcode", 3);
                intent.putExtra("errormsg", "读取KSN命令错误");
                sendBroadcast(8);
            }
        } else {
            DecodeError(DECODE_CRC_ERROR);
        }
        return cardBean;
    }

    private void updateParamt(PhoneParameter ppmt) {
        if (phoneParameter != null) {
            phoneParameter = ppmt;
            command.setf2fFrequency(phoneParameter);
        } else {
            onError(1, "目前没有可设置参数");
        }
    }

    private void updateParamtSample(String sample) {
        if (phoneParameter != null) {
            phoneParameter.setInSampleF(sample);
        } else {
            onError(1, "目前没有可设置参数");
        }
    }

    private void updateParamtSP(String sp) {
        if (phoneParameter != null) {
            phoneParameter.setSendspeed(sp);
            command.setf2fFrequency(phoneParameter);
        } else {
            onError(1, "目前没有可设置参数");
        }
    }

    private void updateParamtHeadLength(String sp) {
        if (phoneParameter != null) {
            phoneParameter.setHeadlength(sp);
            command.setf2fFrequency(phoneParameter);
        } else {
            onError(1, "目前没有可设置参数");
        }
    }

    public void registerServiceReceiver() {
        if (serviceReceiver == null) {
            logger.debug("serviceReceiver create");
            serviceReceiver = new ServiceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.elvotro.cswiper4.STOP_RECORDING");
            filter.addAction("android.intent.action.HEADSET_PLUG");
            context.registerReceiver(serviceReceiver, filter);
            logger.debug("register ServiceReceiver");
        } else {
            logger.debug("serviceReceivera");
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.elvotro.cswiper4.STOP_RECORDING");
            filter.addAction("android.intent.action.HEADSET_PLUG");
            context.registerReceiver(serviceReceiver, filter);
            logger.debug("register ServiceReceiver");
        }
    }

    public void unregisterServiceReceiver() {
        if (serviceReceiver != null) {
            context.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
            logger.debug("unregister ServiceReceiver");
        } else {
            logger.debug("serviceReceiver 为空");
        }
    }

    private class RouteChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                int state = intent.getExtras().getInt("state");
                int microphone = intent.getExtras().getInt("microphone");
                boolean isDevicePlugged = ((state == 1) && (microphone == 1));
                if (isDevicePlugged) {
                    stateChangedListener.onDevicePlugged();
                } else {
                    stateChangedListener.onDeviceUnplugged();
                }
            }
        }
    }

    private void onusedError() {
        intent.putExtra("errcode", 1);
        intent.putExtra("errormsg", "通信线路使用中");
        sendBroadcast(8);
    }

    private void onWaitingForDevice() {
        stateChangedListener.onWaitingForDevice();
    }

    private void onWaitingForCardSwipe() {
        stateChangedListener.onWaitingForCardSwipe();
    }

    private void onCardSwipeDetected() {
        stateChangedListener.onCardSwipeDetected();
    }

    private void onNoDeviceDetected() {
        resetCSwiper();
        stateChangedListener.onNoDeviceDetected();
    }

    private void onError(int errcode, String errormsg) {
        stateChangedListener.onError(errcode, errormsg);
    }

    private void onInterrupted() {
        resetCSwiper();
        stateChangedListener.onInterrupted();
    }

    private void onTimeout() {
        resetCSwiper();
        stateChangedListener.onTimeout();
    }

    private void onDecodingStart() {
        state = CSwiperControllerState.STATE_DECODING;
        stateChangedListener.onDecodingStart();
    }

    private void onICResponse(int result, byte[] resuiltScript, byte[] echo) {
        stateChangedListener.onICResponse(result, resuiltScript, echo);
    }

    private void EmvOperationWaitiing() {
        stateChangedListener.EmvOperationWaitiing();
    }

    private void onDecodeCompleted(String formatID, String ksn, String encTracks,
                                   int track1Length, int track2Length, int track3Length, String randomNumber,
                                   String maskedPAN, String pan, String expiryDate, String cardHolderName,
                                   String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data) {
        resetCSwiper();
        stateChangedListener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length,
                track3Length, randomNumber, maskedPAN, pan, expiryDate, cardHolderName, mac,
                cardType, cardSeriNo, ic55Data);
    }

    private void onDecodeError(DecodeResult decoderState) {
        stateChangedListener.onDecodeError(decoderState);
    }

    private void sendBroadcast(int state) {
        intent.putExtra("state", state);
        intent.putExtra("token", broadcastToken);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void DecodeError(int val) {
        needexit = false;
        intent.putExtra("errresult", val);
        sendBroadcast(9);
    }

    private void Timeout() {
        needexit = false;
        logger.debug("interrupt by TIMEOUT");
        pausesCSwiper(false);
        sendBroadcast(7);
    }

    private void myInterrupt() {
        logger.debug("interrupt by user");
        pausesCSwiper(false);
        resetCSwiper();
        userstop = false;
        sendBroadcast(6);
    }

    private DBParameter getphoneParameter(String phoneModel) {
        DBParameter model = null;
        Map<String, String> eqrParam = new HashMap<String, String>();
        eqrParam.put("modelnumber=", phoneModel);
        logger.debug("手机型号:" + phoneModel);
        dboperator = DBManager.GetInstance(context);
        List<DBParameter> Qlist1 = dboperator.queryDBParameterList(null);
        logger.debug("数据库总记录数" + Qlist1.size());
        if (Qlist1.size() == 0) {
            dboperator.init();
        }
        List<DBParameter> list = dboperator.queryDBParameterList(eqrParam);
        if (list != null && list.size() > 0) {
            model = list.get(0);
            return model;
        } else {
            return model;
        }
    }

    private int aishuaVerSendSpeed(String modelNumber) {
        int univalue = 0;
        dboperator = DBManager.GetInstance(context);
        Map<String, String> eqrParam = new HashMap<String, String>();
        eqrParam.put("modelnumber=", modelNumber);
        List<Object> list = dboperator.queryBeanList("TB_AISHUAVERSION", eqrParam);
        if (list != null && list.size() > 0) {
            logger.debug("适配列表中存在手机型号");
            AISHUAVersion aishuaver = (AISHUAVersion) list.get(0);
            try {
                univalue = Integer.valueOf(aishuaver.getSendspeed());
            } catch (Exception e) {
            }
        } else {
            logger.debug("未在刷卡器版本列表中,刷卡器版本:" + modelNumber);
        }
        return univalue;
    }

    public int getsample() {
        if (phoneParameter != null) {
            return Integer.valueOf(phoneParameter.sendspeed);
        } else {
            return 0;
        }
    }

    private class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                int state = intent.getExtras().getInt("state");
                int microphone = intent.getExtras().getInt("microphone");
                logger.debug("----state:" + state + "microphone" + microphone);
                if (CSwiper.this.state == CSwiperControllerState.STATE_RECORDING)
                    logger.debug("received ACTION_HEADSET_PLUG: " + ((state == 0) ? "Unplugged" : "Plugged") + " "
                            + ((microphone == 1) ? "Present" : "NotPresent"));
                if (state == 0) {
                    logger.debug("耳机拔出");
                    devicestate = false;
                    stateChangedListener.onDeviceUnplugged();
                } else if (state == 1) {
                    devicestate = true;
                    if (microphone == 1) {
                        logger.debug("CSwiper.this: " + CSwiper.this);
                        logger.debug("CSwiper.this.stateChangedListener: "
                                + CSwiper.this.stateChangedListener);
                        stateChangedListener.onDevicePlugged();
                    } else {
                        logger.debug("无麦克风的耳机插入");
                    }
                }
            }

            if (intent.getAction().equals("com.elvotro.cswiper4.STOP_RECORDING")
                    && broadcastToken.equals(intent.getStringExtra("token"))) {
                int state = intent.getExtras().getInt("state");
                switch (state) {
                    case 2:
                        onWaitingForDevice();
                        break;
                    case 3:
                        logger.debug("广播接收器,请刷卡");
                        onWaitingForCardSwipe();
                        break;
                    case 4:
                        onCardSwipeDetected();
                        break;
                    case 5:
                        onDecodingStart();
                        break;
                    case 6:
                        pausesCSwiper(false);
                        onInterrupted();
                        break;
                    case 7:
                        pausesCSwiper(false);
                        onTimeout();
                        break;
                    case 8:
                        pausesCSwiper(false);
                        resetCSwiper();
                        onError(intent.getExtras().getInt("errcode"),
                                intent.getExtras().getString("errormsg"));
                        break;
                    case 9:
                        int result = intent.getExtras().getInt("errresult");
                        switch (result) {
                            case DECODE_SWIPE_FAIL:
                                onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
                                break;
                            case DECODE_CRC_ERROR:
                                onDecodeError(DecodeResult.DECODE_CRC_ERROR);
                                pausesCSwiper(false);
                                resetCSwiper();
                                break;
                            case DECODE_COMM_ERROR:
                                onDecodeError(DecodeResult.DECODE_COMM_ERROR);
                                pausesCSwiper(false);
                                resetCSwiper();
                                break;
                            case DECODE_UNKNOWN_ERROR:
                                onDecodeError(DecodeResult.DECODE_UNKNOWN_ERROR);
                                pausesCSwiper(false);
                                resetCSwiper();
                                break;
                        }
                        break;
                    case 10:
                        logger.debug("刷卡成功");
                        onDecodeCompleted(intent.getExtras().getString("formatID"),
                                intent.getExtras().getString("ksn"),
                                intent.getExtras().getString("encTracks"),
                                intent.getExtras().getInt("track1Length"),
                                intent.getExtras().getInt("track2Length"),
                                intent.getExtras().getInt("track3Length"),
                                intent.getExtras().getString("randomNumber"),
                                intent.getExtras().getString("maskedPAN"),
                                intent.getExtras().getString("pan"),
                                intent.getExtras().getString("expiryDate"),
                                intent.getExtras().getString("cardHolderName"),
                                intent.getExtras().getString("mac"), -1, null, null);
                        break;
                    case 11:
                        logger.debug("IC卡命令成功");
                        onDecodeCompleted(intent.getExtras().getString("formatID"),
                                intent.getExtras().getString("ksn"),
                                intent.getExtras().getString("encTracks"),
                                intent.getExtras().getInt("track1Length"),
                                intent.getExtras().getInt("track2Length"),
                                intent.getExtras().getInt("track3Length"),
                                intent.getExtras().getString("randomNumber"),
                                intent.getExtras().getString("maskedPAN"),
                                intent.getExtras().getString("pan"),
                                intent.getExtras().getString("expiryDate"),
                                intent.getExtras().getString("cardHolderName"),
                                intent.getExtras().getString("mac"),
                                intent.getExtras().getInt("cardType"),
                                intent.getExtras().getByteArray("cardSeriNo"),
                                intent.getExtras().getByteArray("ic55Data"));
                        break;
                }
            }
        }
    }
}
