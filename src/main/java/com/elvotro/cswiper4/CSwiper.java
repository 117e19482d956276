package com.elvotro.cswiper4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import com.elvotro.android.db.DBManager;
import com.elvotro.android.db.DBParameter;
import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.lib.Logger;
import com.elvotro.android.lib.SharedPreferencesUtils;
import com.elvotro.android.lib.TypeConversion;

import java.io.IOException;

public class CSwiper {
    private static CSwiper m_Instance = null;
    private RouteChangeReceiver routeChangeReceiver;

    /**
     * Holds the same hex text that publicKey below is parsed from. Change both together.
     */
    private static final String publicKeyStr = "309f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26";
    public static final String publicKeyStr3 = "309F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060";
    /**
     * Parsed once, when the class loads.
     */
    private static byte[] publicKey = Util.hexStringToByteArray("309f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26");

    private AudioManager audioManager;

    private static final byte ACK_RESULT = 0x00;
    private static final int ACK_RESULT_INDEX = 5;

    private static final int DECODE_COMM_ERROR = 3;
    private static final int DECODE_CRC_ERROR = 2;
    private static final int DECODE_SWIPE_FAIL = 1;
    private static final int DECODE_UNKNOWN_ERROR = 4;

    SharedPreferencesUtils shutils;                  // shUtils for shared preferences
    private DBParameter dbParameter;                 // dbparameter of this device
    DBManager dboperator;
    private PhoneParameter phoneParameter;           // phoneParameter this device

    // connection state listener
    private CSwiperStateChangedListener stateChangedListener;
    private ServiceReceiver serviceReceiver;
    Intent intent;
    private static final int NORMAL_TIMEOUT = 3000;

    private Context context;
    private Logger logger;
    private CommandControl command;
    private boolean devicestate = false;
    private CommandConstant CMD = new CommandConstant();
    private boolean needexit = false;
    private boolean icRandom = false;
    private boolean instop = false;
    private int randomlength = 0;
    public boolean huifu = false;
    private boolean userstop = false;

    // CSwiper state
    private CSwiperControllerState state;

    private static int check_false = 2;
    private static int check_success = 1;
    private static int check_exit = 3;
    private static int check_timeout = 4;

    private static int ERROR = 1;
    private static int ERROR_FAIL_TO_START = 2;
    private static int ERROR_FAIL_TO_GET_KSN = 3;

    /**
     * Lazily created singleton. Calls after the first return the first instance and ignore their
     * context and listener.
     */
    public static CSwiper GetInstance(Context c, CSwiperStateChangedListener listener) {
        if (null == m_Instance) {
            m_Instance = new CSwiper(c, listener);
        }
        return m_Instance;
    }

    private CSwiper(Context c, CSwiperStateChangedListener listener) {
        logger = Logger.getInstance(CSwiper.class);
        command = CommandControl.getInstance();
        this.state = CSwiperControllerState.STATE_IDLE;
        this.context = c;
        this.stateChangedListener = listener;
        this.shutils = new SharedPreferencesUtils(context);                             // init shutils
        this.dboperator = DBManager.GetInstance(context);                               // init dboperator
        // This one intent is reused for broadcasts. Extras put on it, such as errcode and
        // errormsg, stay on it for later broadcasts until they are overwritten.
        this.intent = new Intent("com.elvotro.cswiper4.STOP_RECORDING");
        registerServiceReceiver();
        // When the database has no row for this device name, the defaults below are used instead.
        dbParameter = getphoneParameter(CommandControl.getDeviceName());                // look up the parameters for this device
        if (dbParameter != null) {
            logger.error("ok");
            // init phoneParameter from dbparameter
            phoneParameter = new PhoneParameter();
            phoneParameter.setHeadlength(dbParameter.getHeadlength());
            phoneParameter.setInSampleF(dbParameter.getInSampleF());
            phoneParameter.setIsSoundeffect(dbParameter.getIsSoundeffect());
            phoneParameter.setLastreading(dbParameter.getLastreading());
            phoneParameter.setModelnumber(dbParameter.getModelnumber());
            phoneParameter.setOSname(dbParameter.getModelnumber());
            phoneParameter.setOutSampleF(dbParameter.getOutSampleF());
            phoneParameter.setPausestype(dbParameter.getPausestype());
            phoneParameter.setSendspeed(dbParameter.getSendspeed());
            phoneParameter.setDecodeprm(dbParameter.getDecodeprm());
            phoneParameter.setPlaytime(dbParameter.getPlaytime());
            phoneParameter.setStreamVolumeflags(dbParameter.getStreamVolumeflags());
        } else {
            // init phoneParameter by default value
            phoneParameter = new PhoneParameter();
            logger.error("null");
            phoneParameter.setHeadlength("500");
            phoneParameter.setInSampleF("8000");
            phoneParameter.setOutSampleF("8000");
            phoneParameter.setSendspeed("1");
            phoneParameter.setIsSoundeffect("0");
            phoneParameter.setLastreading("0");
            phoneParameter.setModelnumber("unknow");
            phoneParameter.setOSname("unknow");
            phoneParameter.setPausestype("1");
            phoneParameter.setDecodeprm("1");
            phoneParameter.setPlaytime("0");
            phoneParameter.setStreamVolumeflags("4");
        }
        // Must run after dbParameter is assigned, because it reads the stream volume and flags
        // from it.
        setAudioVolume();
    }


    private void setAudioVolume() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        SharedPreferencesUtils shputils = new SharedPreferencesUtils(context);

        int maxvolume = 0;
        // Saves the current ringer mode and music volume before changing them, so getAudioVolume
        // can restore them later.
        shputils.setConfigString("Config", "AudioMode", audioManager.getRingerMode() + "");
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        shputils.setConfigString("Config", "AudioVolume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "");

        maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is a percentage of the maximum. It stays 85 when there is no database row or
        // the stored value does not parse.
        int streamVolume = 85;
        if (dbParameter != null) {
            try {
                streamVolume = Integer.valueOf(dbParameter.getStreamVolume());
            } catch (Exception e) {
            }
        }

        int streamVolumeflags = 0;

        if (dbParameter != null) {
            try {
                streamVolumeflags = Integer
                        .valueOf(dbParameter.getStreamVolumeflags());
            } catch (Exception e) {
            }
        }
        // Uses integer division. For example, a maximum of 15 at 85 gives 15 * 85 / 100 = 12.
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                maxvolume * streamVolume / 100, streamVolumeflags);

        logger.debug("AudioManager.STREAM_MUSIC:"
                + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                + "flags: " + streamVolumeflags);
    }

    private void getAudioVolume() {

        SharedPreferencesUtils shputils = new SharedPreferencesUtils(context);

        String audiomod = shputils.getConfigString("Config", "AudioMode");
        // Integer.valueOf throws when nothing was stored, so this must run only after
        // setAudioVolume has saved both values.
        int audioodevalue = Integer.valueOf(audiomod);
        audioManager.setRingerMode(audioodevalue);

        String audiovolume = shputils.getConfigString("Config", "AudioVolume");
        int streamVolume = Integer.valueOf(audiovolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
    }

    /**
     * 连接
     */
    public int open() {
        if (command.GetUsedState()) {
            onusedError();
        }
        this.userstop = false;

        try {
            if (!startConnect(true)) {
                logger.debug("创建链接异常");
                myInterrupt();
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }

        // With lastreading "0", audio stays paused after connecting. read() resumes it after each
        // reply.
        if (phoneParameter.getLastreading().equals("0")) {         //when lastreading set 0 to pause audio
            pausesCSwiper(true);
        }
        return 0;
    }

    public void pausesAudio(boolean pauses) {
        command.in.pausesAudio(pauses);
    }

    /**
     * The connection is closed only if it is open. An IOException is ignored, so resetCSwiper
     * always runs.
     */
    private void SstopCSwiper() {
        logger.debug("ss关闭连接 " + needexit);
        try {
            if (command.isConnect())
                command.closeConnect();
        } catch (IOException e) {
        }
        resetCSwiper();
    }

    /**
     * Returns true at once if already connected. Otherwise it sets the frequency before connecting
     * with a 5000 ms timeout. Returns false if command is null or the connect throws.
     */
    private Boolean startConnect(boolean sendtype) {
        Boolean bl = true;
        if (command != null) {
            if (!(command).isConnect()) {
                try {
                    (command).setf2fFrequency(phoneParameter);                  //set frequency
                    (command).connect(5000, sendtype, phoneParameter);          //connect device
                } catch (IOException e) {
                    bl = false;
                    logger.debug("通讯连接，系统异常");
                    e.printStackTrace();
                    myInterrupt();
                }
            } else {
                bl = true;
            }
        } else {
            bl = false;
        }

        return bl;
    }

    public void write(byte[] data) {
        if (!startConnect(true)) {
            logger.debug("系统异常");
            myInterrupt();
            return;
        } else {
            logger.debug("audio send ");
            (command).write(data);
            return;
        }
    }

    public byte[] read(long timeout) {


        if (!startConnect(true)) {
            logger.debug("系统异常");
            myInterrupt();
            return null;
        } else {
            try {
                logger.debug("audio send ");
                // The long timeout is cast to int, so values above Integer.MAX_VALUE wrap around.
                byte[] indata = (command).read((int) timeout);

                if (indata == null) {
                    logger.debug("\u5f55\u97f3\u7ebf\u7a0b\u6267\u884c\u5b8c\u6bd5");
                    return null;
                }
                logger.debug("read data " + Util.BinToHex(indata, 0, indata.length));

                if (phoneParameter.getLastreading().equals("0")) {
                    logger.debug("\u975e5800");
                    (command).in.pausesAudio(false);
                }

                return indata;
            } catch (FskInputStream.FskInputStreamUserStop userStop) {
                logger.debug("\u7528\u6237\u53d6\u6d88\u64cd\u4f5c\u5f02\u5e38");
                command.in.pausesAudio(false);
                return null;
            } catch (FskInputStream.FskReadTimeOutException timeOut) {
                logger.debug("\u8d85\u65f6");
                timeOut.printStackTrace();
                command.in.pausesAudio(false);
                Timeout();
                return null;
            } catch (IOException ioException) {
                logger.debug("\u7cfb\u7edf\u5f02\u5e38");
                command.in.pausesAudio(false);
                ioException.printStackTrace();
                return null;
            }
        }
    }

    public byte[] sendData(byte[] data, long timeout) {


        if (!startConnect(true)) {
            logger.debug("系统异常");
            myInterrupt();
            return null;
        } else {
            try {
                logger.debug("audio send ");
                byte[] indata = (command).submit(data, (int) timeout);

                if (indata == null) {
                    logger.debug("\u5f55\u97f3\u7ebf\u7a0b\u6267\u884c\u5b8c\u6bd5");
                    return null;
                }
                logger.debug("read data " + Util.BinToHex(indata, 0, indata.length));
                // At least two bytes are needed for the length prefix.
                if (indata.length < 2) {
                    return null;
                }
                // The first two bytes give the payload length, and the payload starts at offset 2.
                // A negative length, or one longer than what follows, yields null. For example, a
                // 6-byte reply allows a length of at most 4.
                int commandlen = TypeConversion.bytesToShortEx(indata, 0);
                if (commandlen < 0 || commandlen > indata.length - 2) {
                    return null;
                }
                byte[] recevedata = new byte[commandlen];
                System.arraycopy(indata, 2, recevedata, 0, recevedata.length);
                return recevedata;
            } catch (FskInputStream.FskInputStreamUserStop userStop) {
                logger.debug("\u7528\u6237\u53d6\u6d88\u64cd\u4f5c\u5f02\u5e38");
                return null;
            } catch (FskInputStream.FskReadTimeOutException timeOut) {
                logger.debug("\u8d85\u65f6");
                timeOut.printStackTrace();
                Timeout();
                return null;
            } catch (IOException ioException) {
                logger.debug("\u7cfb\u7edf\u5f02\u5e38");
                ioException.printStackTrace();
                return null;
            }
        }
    }

    /**
     * always 30s
     */
    public void startCSwiper() {
        logger.debug("startCSwiper");
        // Only acts when idle. It uses a 30 s timeout and control flag 4.
        if (this.state == CSwiperControllerState.STATE_IDLE) {
            int auth_timeout = 30;
            int ctrlFlag = 4;
            startDetector(ctrlFlag, null, null, auth_timeout);
        } else {
            logger.debug("this.state" + this.state);
        }

    }

    public void startCSwiper(int ctrlmode, byte[] random, byte[] appenddata, int timer) {
        if (this.state == CSwiperControllerState.STATE_IDLE) {
            registerServiceReceiver();

            startDetector(ctrlmode, random, appenddata, timer);
        } else {
            logger.debug("this.state" + this.state);
        }
    }

    /**
     * 读取卡号
     */
    public String getCardNo(int auth_timeout) {

        if (command.GetUsedState()) {
            onusedError();
            return null;
        } else {
            this.userstop = false;


            if (!startConnect(true)) {
                logger.debug("创建链接异常");
                myInterrupt();
                return null;
            }
            // A timeout of 0 means the default of 20 seconds.
            if (auth_timeout == 0) {
                auth_timeout = 20;
            }

            if (phoneParameter.getLastreading().equals("0")) {
                pausesCSwiper(true);
            }

            // The result is compared with the check_* codes. If the first attempt returns
            // check_false, sendcmdwithack is called once more with null.
            int isSueece = sendcmdwithack(CommandConstant.RRQUEST_CARDNO(auth_timeout));
            if (isSueece == check_false)
                isSueece = sendcmdwithack(null);
            // A timeout or an exit returns an empty string, not null.
            if (isSueece == check_timeout) {
                needexit = false;
                intent.putExtra("errcode", 1);
                intent.putExtra("errormsg", "设备异常");
                pausesCSwiper(false);
                sendBroadcast(8);
                return "";
            } else if (isSueece == check_exit) {
                myInterrupt();
                return "";
            } else if (isSueece == check_success) {

                // Loops until userstop is set, as initFskCSwiper does. A stop ends with
                // myInterrupt and an empty string.
                while (!this.userstop) {
                    try {
                        state = CSwiperControllerState.STATE_RECORDING;
                        sendBroadcast(3);
                        // Seconds are converted to milliseconds. For example, 20 becomes 20000.
                        byte[] indata = command.read(auth_timeout * 1000);
                        // Six bytes are needed before indices 3 to 5 are read.
                        if (indata == null || indata.length < 6) {   //解码失败，通讯错误、超时错误
                            DecodeError(2);
                            pausesCSwiper(false);
                            return null;
                        } else if (indata[3] == 3 && indata[4] == 0 && indata[5] == (byte) 0x81) {
                            logger.debug("刷卡失败,请继续刷卡");
                            continue;
                        } else if (indata[3] == 3 && indata[4] == 0 && indata[5] == 0x01) {
                            logger.debug("用户刷卡超时");
                            Timeout();
                            return null;
                        } else if (indata[3] == 3 && indata[4] == 0 && indata[5] != 0) {
                            DecodeError(4);
                            continue;
                        } else if (indata[3] == 3 && indata[4] == 0 && indata[5] == 0) {
                            // Byte 7 is the card-number length, and the digits start at offset 8.
                            // Because it is a signed byte, the length is at most 127. A length of
                            // 16 needs at least 24 bytes.
                            if (indata.length < 8 || indata[7] < 0 || indata[7] > indata.length - 8) {
                                DecodeError(2);
                                pausesCSwiper(false);
                                return null;
                            }
                            byte[] cardnobyte = new byte[indata[7]];
                            System.arraycopy(indata, 8, cardnobyte, 0, cardnobyte.length);
                            pausesCSwiper(false);
                            return new String(cardnobyte);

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
                return "";
            } else {


                intent.putExtra("errcode", 1);
                intent.putExtra("errormsg", "设备异常");
                sendBroadcast(8);
                logger.debug("search device is null");
                pausesCSwiper(false);
                return null;
            }
        }
    }

    public byte[] psamDESDEC(int key_index, byte[] keyinfobyte, byte[] srcbyte) {

        if (command.GetUsedState()) {
            onusedError();
            return null;
        } else {
            this.userstop = false;
            int timeout = 2000;
            byte[] res_data = null;


            if (!startConnect(true)) {
                logger.debug("创建链接异常");
                myInterrupt();
                return res_data;
            }

            try {
                // The timeout is the head length plus 3000 ms, which is 3500 with the default
                // "500". If parsing fails, it stays at 2000.
                timeout = Integer.valueOf(phoneParameter.getHeadlength())
                        + NORMAL_TIMEOUT;
            } catch (Exception e) {
            }

            if (phoneParameter.getLastreading().equals("0")) {
                pausesCSwiper(true);
            }

            try {
                byte[] data = command.submit(CommandConstant.RRQUEST_PSAMENC(key_index, keyinfobyte, srcbyte), timeout);
                logger.debug("res: " + Util.BinToHex(data, 0, data.length));
                // The length check of 8 guarantees that bytes 3 to 7 exist. The status bytes must
                // be 2, 4, 0.
                if (data.length >= 8 && data[3] == 2 && data[4] == 4 && data[5] == 0) {
                    // Bytes 6 and 7 form a big-endian length. Masking with 0xFF avoids negative
                    // bytes. For example, 0x01 and 0x10 give 272.
                    int reslen = (data[6] & 0xFF) * 256 + (data[7] & 0xFF);
                    // A length longer than the bytes that follow leaves res_data null.
                    if (reslen <= data.length - 8) {
                        res_data = new byte[reslen];
                        System.arraycopy(data, 8, res_data, 0, res_data.length);
                    }
                }

            } catch (FskInputStream.FskInputStreamUserStop e) {
                logger.debug("用户取消操作异常");
                myInterrupt();
                return null;
            } catch (FskInputStream.FskReadTimeOutException e) {
                // A timeout here resumes audio and broadcasts 7 instead of calling Timeout().
                logger.debug("超时操作异常");
                pausesCSwiper(false);
                sendBroadcast(7);
                return null;
            } catch (IOException e) {
                logger.debug("系统异常");
                myInterrupt();
                return null;
            }
            // Returns null when the status bytes do not match or the length does not fit.
            pausesCSwiper(false);
            return res_data;
        }

    }


    public byte[] psamDESENC(int key_index, byte[] keyinfobyte, byte[] srcbyte) {

        if (command.GetUsedState()) {
            onusedError();
            return null;
        } else {
            this.userstop = false;
            int timeout = NORMAL_TIMEOUT;
            byte[] res_data = null;


            if (!startConnect(true)) {
                logger.debug("创建链接异常");
                myInterrupt();
                return res_data;
            }

            try {
                // The timeout is the head length plus 3000 ms. If parsing fails, it stays at
                // NORMAL_TIMEOUT.
                timeout = Integer.valueOf(phoneParameter.getHeadlength())
                        + NORMAL_TIMEOUT;
            } catch (Exception e) {
            }

            if (phoneParameter.getLastreading().equals("0")) {
                pausesCSwiper(true);
            }


            try {
                byte[] data = command.submit(CommandConstant.RRQUEST_PSAMDEC(key_index, keyinfobyte, srcbyte), timeout);
                logger.debug("res: " + Util.BinToHex(data, 0, data.length));
                // Same layout as the other PSAM reply, but the second status byte must be 34.
                if (data.length >= 8 && data[3] == 2 && data[4] == 34 && data[5] == 0) {
                    int reslen = (data[6] & 0xFF) * 256 + (data[7] & 0xFF);
                    if (reslen <= data.length - 8) {
                        res_data = new byte[reslen];
                        System.arraycopy(data, 8, res_data, 0, res_data.length);
                    }
                }

            } catch (FskInputStream.FskInputStreamUserStop e) {
                logger.debug("用户取消操作异常");
                myInterrupt();
                return null;
            } catch (FskInputStream.FskReadTimeOutException e) {
                logger.debug("超时操作异常");
                pausesCSwiper(false);
                sendBroadcast(7);
                return null;
            } catch (IOException e) {
                logger.debug("系统异常");
                myInterrupt();
                return null;
            }
            pausesCSwiper(false);
            return res_data;
        }

    }

    /**
     * Only acts when connected and not idle. Setting userstop ends the getCardNo loop.
     * Cancellastcmd is sent at most once, because needexit is cleared right after.
     */
    private void initFskCSwiper() {

        try {
            if (command.isConnect()) {
                logger.debug("开始关闭inputstream");
                if (state != CSwiperControllerState.STATE_IDLE) {
                    this.userstop = true;
                    command.in.stopRead();
                    if (needexit) {
                        Cancellastcmd();
                        needexit = false;
                    }
                }
                logger.debug("发送取消指令完成");
            }
        } catch (Exception e) {
        }

    }

    public CSwiperControllerState getCSwiperState() {
        return this.state;
    }

    /*
     *
     * this is the receiver of route changed
     */
    private class RouteChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // if headset
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                Bundle bundle = intent.getExtras();
                boolean hasMike = false;
                // getInt returns 0 when the extra is missing. The reader counts as plugged only
                // when the headset reports both a plug state and a microphone of 1, so a headset
                // without a microphone is reported as unplugged.
                int headphoneState = bundle.getInt("state");
                int mike = bundle.getInt("microphone");
                if (headphoneState == 1 && mike == 1) {
                    //headphone is connected
                    hasMike = true;

                } else {
                    hasMike = false;
                }
                if (hasMike) {
                    stateChangedListener.onDevicePlugged();
                } else {
                    stateChangedListener.onDeviceUnplugged();
                }
            }
        }

    }
}
