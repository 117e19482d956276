/*
 * Runs a single shared controller for a card reader that talks over the phone's audio link. It
 * loads audio parameters for this phone model from a database, or uses defaults, sets the music
 * stream volume, opens the link through CommandControl, sends framed commands and parses the byte
 * frames that come back. Some methods return parsed data directly. Progress, errors and swipe
 * results are put as extras on a shared Intent and broadcast inside the app, where ServiceReceiver
 * checks a per-instance token and turns an integer state code into CSwiperStateChangedListener
 * callbacks. During a swipe the state field moves from idle to waiting, recording and decoding;
 * resetCSwiper puts it back to idle, and the link's used flag stops a second exchange from
 * starting while one runs. Callers get the object through GetInstance and call deleteCSwiper on
 * exit, which closes the link, unregisters the receiver and restores the saved ringer mode and
 * volume.
 */
package com.elvotro.cswiper4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;

import com.bbpos.cswiper.CSwiperController.CSwiperControllerState;
import com.bbpos.cswiper.CSwiperController.DecodeResult;
import com.elvotro.android.data.AishuaVer;
import com.elvotro.android.db.AISHUAVersion;
import com.elvotro.android.db.DBManager;
import com.elvotro.android.db.DBParameter;
import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.lib.Logger;
import com.elvotro.android.lib.SharedPreferencesUtils;
import com.elvotro.android.lib.TypeConversion;
import com.elvotro.protol.android.CommandAnalyze;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.Customer;
import com.elvotro.protol.android.ICommandConstant;
import com.elvotro.protol.android.ProtocolType;
import com.elvotro.protol.android.ReturnData;
import com.elvotro.protol.android.TransactionInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Drives the card reader over the headset jack through CommandControl. The state field and the
 * link's used flag keep exchanges from overlapping.
 *
 * CSwiper提供使用CSwiper进行的刷卡和解析相关功能
 *
 * Each public command follows the same sequence: check the busy state, connect, derive a timeout,
 * optionally pause, submit, unpause, then parse. It returns null when the device is busy, the
 * connection fails, the read times out, the user stops, an I/O error occurs, or no response
 * arrives.
 */
public class CSwiper {
    /**
     * Single shared instance handed out by GetInstance. deleteCSwiper sets it back to null, so the
     * next GetInstance call builds a new object with the context and listener it is given.
     */
    private static CSwiper m_Instance = null;
    private RouteChangeReceiver routeChangeReceiver;

    private static final String publicKeyStr = "309f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26";
    public static final String publicKeyStr3 = "309F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060";
    /**
     * Key block bytes, parsed from hex once when the class loads. publickeyRepair passes them to
     * updateTerminalParameters with flag 0 and package 0 when the reader's version suffix is below
     * 15.
     */
    private static byte[] publicKey = Util.hexStringToByteArray("309f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26");

    /**
     * Obtained in setAudioVolume during construction. getAudioVolume reuses it when deleteCSwiper
     * restores the ringer mode and music volume.
     */
    private AudioManager audioManager;

    private static final byte ACK_RESULT = 0x00;
    /**
     * Offset of the device's result byte in a response frame. Parsers read it first and treat 0 as
     * success; any other value is a failure code, passed on through onError or Return_Result.
     */
    private static final int ACK_RESULT_INDEX = 5;

    /**
     * Decode error codes, sent as the errresult extra with broadcast state 9. ServiceReceiver maps
     * them back to DecodeResult values. For every code except DECODE_SWIPE_FAIL it also resumes
     * input and resets the state to idle, which ends the session.
     */
    private static final int DECODE_COMM_ERROR = 3;
    private static final int DECODE_CRC_ERROR = 2;
    private static final int DECODE_SWIPE_FAIL = 1;
    private static final int DECODE_UNKNOWN_ERROR = 4;

    /**
     * Holds the Config entries: the saved ringer mode and volume, and the reader version string
     * last seen by SearchDevice.
     */
    SharedPreferencesUtils shutils;                  // shUtils for shared preferences
    /**
     * Row found for this phone model by getphoneParameter, or null when no row matched.
     * setAudioVolume, SearchDevice and chackparamterver read it again after construction, so it
     * has to stay as loaded.
     */
    private DBParameter dbParameter;                 // dbparameter of this device
    DBManager dboperator;
    //phone parameters
    private PhoneParameter phoneParameter;           // phoneParameter this device

    // connection state listener
    private CSwiperStateChangedListener stateChangedListener;
    /**
     * Non-null exactly while registered. registerServiceReceiver and unregisterServiceReceiver use
     * this null test as their registration flag.
     */
    private ServiceReceiver serviceReceiver;
    /**
     * One Intent shared by every broadcast. Extras put for one message stay on it until
     * overwritten, so each sender sets the extras its state needs before calling sendBroadcast.
     * startDetector and parseStatEmvSwiperSecondEx replace it with a fresh Intent before adding
     * card fields.
     */
    Intent intent;
    /**
     * Milliseconds added to the phone's preamble length (headlength) to get a command timeout.
     * With the default headlength "500" an exchange waits 500 + 3000 = 3500 ms.
     */
    private static final int NORMAL_TIMEOUT = 3000;

    private Context context;
    private Logger logger;
    private CommandControl command;
    /**
     * Written by ServiceReceiver on each headset plug event: true for state 1, false for state 0.
     */
    private boolean devicestate = false;
    /**
     * Builds the longer command frames: swipe, IC parameter download and second issuance. The
     * fixed frames come from static members of CommandConstant and ICommandConstant.
     */
    private CommandConstant CMD = new CommandConstant();
    /**
     * True while a swipe command may still be running on the reader; initFskCSwiper sends the exit
     * command only when it is set. It is set just before a swipe command is sent. It is cleared on
     * timeout, on decode error and once card data has arrived, so a later stop does not send an
     * exit the reader no longer expects.
     */
    private boolean needexit = false;
    /**
     * True when track data comes back unencrypted (bit 0x10 of flag[0]) or when huifu is set.
     * parseStatEmvSwiperSecondEx then keeps the whole track hex instead of cutting a trailing
     * random number off it.
     */
    private boolean icRandom = false;
    /**
     * Set while stopCSwiper runs its stop sequence, so an overlapping call does not repeat that
     * sequence.
     */
    private boolean instop = false;
    /**
     * Length in bytes of the random number appended to encrypted track data. statEmvSwiperEx sets
     * it to 8 when bit 0 of flag[0] is clear and to 4 when it is set, and
     * parseStatEmvSwiperSecondEx strips randomlength * 2 hex characters.
     */
    private int randomlength = 0;
    /**
     * Public switch read by the statEmvSwiper overloads: when true, it forces icRandom on whatever
     * the flag byte says.
     */
    public boolean huifu = false;
    // 用户退出标记
    private boolean userstop = false;

    // CSwiper state
    private CSwiperControllerState state;

    /**
     * Outcomes of sendcmdwithack. Success means the reader acknowledged the command. False means
     * no reply or an unrecognised one. Exit means a user abort or an I/O failure. Timeout means no
     * reply came in time.
     */
    private static int check_false = 2;
    private static int check_success = 1;
    private static int check_exit = 3;
    private static int check_timeout = 4;

    private static int ERROR = 1;
    private static int ERROR_FAIL_TO_START = 2;
    private static int ERROR_FAIL_TO_GET_KSN = 3;

    /**
     * Creates the instance on first use. Later calls return the same object and ignore their
     * arguments, so a new context or listener only takes effect after deleteCSwiper has cleared
     * m_Instance.
     */
    public static CSwiper GetInstance(Context c, CSwiperStateChangedListener listener) {
        if (null == m_Instance) {
            m_Instance = new CSwiper(c, listener);
        }
        return m_Instance;
    }

    /**
     * Order matters here. shutils, dboperator and intent must exist before registerServiceReceiver
     * and the parameter lookup run. dbParameter must be loaded before setAudioVolume, which reads
     * the stored volume from it.
     */
    private CSwiper(Context c, CSwiperStateChangedListener listener) {
        logger = Logger.getInstance(CSwiper.class);
        command = CommandControl.getInstance();
        this.state = CSwiperControllerState.STATE_IDLE;
        this.context = c;
        this.stateChangedListener = listener;
        this.shutils = new SharedPreferencesUtils(context);                             // init shutils
        this.dboperator = DBManager.GetInstance(context);                               // init dboperator
        // Action shared by all internal broadcasts. ServiceReceiver filters on the same string and
        // also checks broadcastToken.
        this.intent = new Intent("com.elvotro.cswiper4.STOP_RECORDING");
        registerServiceReceiver();
        // Looks up the stored row for this phone model. getphoneParameter seeds the table when it
        // is empty and returns null when no row matches, which selects the default branch below.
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
            phoneParameter.setOSname(dbParameter.getOSname());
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
        // Runs after the parameters are set. It saves the current ringer mode and music volume
        // first, so deleteCSwiper can put them back.
        setAudioVolume();
    }


    /**
     * Saves the ringer mode and music volume, forces normal ringer mode, then sets the music
     * volume to a percentage of the stream maximum. The percentage comes from dbParameter, or 85
     * when there is no row or the value is not a number. With a maximum of 15 and 85 percent it
     * sets 15 * 85 / 100 = 12, because integer division drops the fraction. The flags also come
     * from dbParameter and default to 0, so the default phoneParameter's "4" does not apply here.
     */
    private void setAudioVolume() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        SharedPreferencesUtils shputils = new SharedPreferencesUtils(context);

        int maxvolume = 0;
        // Stored as decimal text before the change; getAudioVolume parses the same key back with
        // Integer.valueOf.
        shputils.setConfigString("Config", "AudioMode", audioManager.getRingerMode() + "");
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        shputils.setConfigString("Config", "AudioVolume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "");

        maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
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
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                maxvolume * streamVolume / 100, streamVolumeflags);

        logger.debug("AudioManager.STREAM_MUSIC:"
                + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                + "flags: " + streamVolumeflags);
    }

    /**
     * Restores what setAudioVolume saved: first the ringer mode, then the music volume with flags
     * 0, so no volume UI is shown. Both keys are written during construction; a value that is not
     * a number makes Integer.valueOf throw.
     */
    private void getAudioVolume() {

        SharedPreferencesUtils shputils = new SharedPreferencesUtils(context);

        String audiomod = shputils.getConfigString("Config", "AudioMode");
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
        // Returns -1 at once when another exchange holds the link; onusedError reports this
        // through a state 8 broadcast.
        if (command.GetUsedState()) {
            onusedError();
            return -1;
        }
        // Cleared before connecting, so a stop left over from an earlier session does not end this
        // session's read loops.
        this.userstop = false;

        // A failed connect returns -1 after myInterrupt has broadcast state 6. Any other exception
        // from the connect path also returns -1, but without a broadcast.
        try {
            if (!startConnect(true)) {
                logger.debug("创建链接异常");
                myInterrupt();
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }

        // With Lastreading "0", captured input stays paused after open returns; read resumes it
        // once a frame has arrived.
        if (phoneParameter.getLastreading().equals("0")) {         //when lastreading set 0 to pause audio
            pausesCSwiper(true);
        }
        return 0;
    }

    /**
     * Forwards to the input stream without the null check that pausesCSwiper makes, so command.in
     * must be non-null when this is called.
     */
    public void pausesAudio(boolean pauses) {
        command.in.pausesAudio(pauses);
    }

    /**
     * Closes the link if it is open, ignores a close failure, and in every case returns the state
     * to idle. deleteCSwiper calls it first during teardown.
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
     * Returns true at once when already connected, without applying the frequency settings again.
     * Otherwise it applies phoneParameter's frequency settings and connects with a 5000 ms wait.
     * An IOException gives false after myInterrupt broadcasts state 6; a null command also gives
     * false, with no broadcast. Changes to phoneParameter therefore reach an open link only
     * through a direct setf2fFrequency call or after the link is closed.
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

    /**
     * Sends raw bytes with no busy check and no reply. If the connect fails, an interrupt is
     * broadcast and the data is dropped.
     */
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

    /**
     * Reads one raw frame, length prefix included, waiting timeout milliseconds (narrowed to int).
     * Unlike sendData, it does not strip the prefix. A user stop or an I/O failure returns null
     * after resuming input; a read timeout also broadcasts state 7 through Timeout.
     */
    public byte[] read(long timeout) {


        if (!startConnect(true)) {
            logger.debug("系统异常");
            myInterrupt();
            return null;
        } else {
            try {
                logger.debug("audio send ");
                byte[] indata = (command).read((int) timeout);

                if (indata == null) {
                    logger.debug("\u5f55\u97f3\u7ebf\u7a0b\u6267\u884c\u5b8c\u6bd5");
                    return null;
                }
                logger.debug("read data " + Util.BinToHex(indata, 0, indata.length));

                // When Lastreading is "0", input was paused by open or by a previous command; it
                // is resumed here once data has arrived.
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

    /**
     * Submits data, waits up to timeout milliseconds, strips the two-byte length prefix and
     * returns only the body. If the prefix decodes to 3 and the frame is 6 bytes long, bytes 2 to
     * 4 are returned and the sixth byte is dropped. A frame under 2 bytes, a negative length or a
     * length longer than what follows gives null.
     */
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
                if (indata.length < 2) {
                    return null;
                }
                int commandlen = TypeConversion.bytesToShortEx(indata, 0);
                // Compared with indata.length - 2 so the copy below cannot run past the end of the
                // frame.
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
        // Fixed swipe request: control flag 4, no random and no append data. It only starts from
        // idle; otherwise it logs the current state and returns. It blocks the calling thread
        // until the swipe ends, and the results arrive through broadcasts.
        logger.debug("startCSwiper");
        if (this.state == CSwiperControllerState.STATE_IDLE) {
            int auth_timeout = 30;
            int ctrlFlag = 4;
            startDetector(ctrlFlag, null, null, auth_timeout);
        } else {
            logger.debug("this.state" + this.state);
        }

    }

    /**
     * Same request with a caller-chosen control mode, random, append data and reader timeout in
     * seconds. The receiver is registered again first, because deleteCSwiper or
     * unregisterServiceReceiver may have removed it and the results only arrive through
     * broadcasts.
     */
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

        // Returns null when the link is busy, after a state 8 error broadcast. Returns "" after a
        // send timeout, a user exit or a loop ended by a stop. Returns null after a connect
        // failure, a bad or short frame, a reader timeout or an unacknowledged command. Only a
        // successful read returns the card number.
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
            // 0 selects 20 seconds. The value goes into the request and, multiplied by 1000, into
            // each read wait, so 20 means 20000 ms per read.
            if (auth_timeout == 0) {
                auth_timeout = 20;
            }

            if (phoneParameter.getLastreading().equals("0")) {
                pausesCSwiper(true);
            }

            // The result is compared with the check_* codes. If the first attempt returns
            // check_false, sendcmdwithack is called once more with the same command.
            int isSueece = sendcmdwithack(CommandConstant.RRQUEST_CARDNO(auth_timeout));
            if (isSueece == check_false)
                isSueece = sendcmdwithack(CommandConstant.RRQUEST_CARDNO(auth_timeout));
            // Reached when either attempt timed out. The error is reported as a state 8 device
            // error, and the pause is lifted before returning.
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

                // Reads frames until a final one arrives or initFskCSwiper sets userstop. A
                // card-number frame has 3 and 0 in bytes 3 and 4, and byte 5 is its status: 0x81
                // means swipe again, 0x01 means reader timeout, another non-zero value is a decode
                // error followed by another read, and 0 means success. The 0x81 and 0x01 tests
                // must stay before the general non-zero test.
                while (!this.userstop) {
                    try {
                        state = CSwiperControllerState.STATE_RECORDING;
                        sendBroadcast(3);
                        byte[] indata = command.read(auth_timeout * 1000);
                        // Fewer than 6 bytes cannot hold the three status bytes checked below, so
                        // the session ends with a CRC decode error.
                        if (indata == null || indata.length < 6) {   //解码失败，通讯错误、超时错误
                            DecodeError(DECODE_CRC_ERROR);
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
                            DecodeError(DECODE_UNKNOWN_ERROR);
                            continue;
                        } else if (indata[3] == 3 && indata[4] == 0 && indata[5] == 0) {
                            // The card number length sits at byte 7 and the digits start at byte
                            // 8. With indata[7] = 10 the frame needs at least 18 bytes, and bytes
                            // 8 to 17 are taken. A length byte of 0x80 or more is negative as a
                            // Java byte and is rejected.
                            if (indata.length < 8 || indata[7] < 0 || indata[7] > indata.length - 8) {
                                DecodeError(DECODE_CRC_ERROR);
                                pausesCSwiper(false);
                                return null;
                            }
                            byte[] cardnobyte = new byte[indata[7]];
                            System.arraycopy(indata, 8, cardnobyte, 0, cardnobyte.length);
                            pausesCSwiper(false);
                            resetCSwiper();
                            // The bytes are decoded with the platform default charset. The pause
                            // is lifted and the state reset before the number is returned.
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
                // Reached only when userstop ends the loop; reported as an interrupt and returned
                // as an empty string.
                myInterrupt();
                return "";
            } else {


                // Both attempts returned check_false, so this is reported as a device error.
                intent.putExtra("errcode", 1);
                intent.putExtra("errormsg", "设备异常");
                sendBroadcast(8);
                logger.debug("search device is null");
                pausesCSwiper(false);
                return null;
            }
        }
    }

    /**
     * Sends the frame built by RRQUEST_PSAMENC and waits headlength + 3000 ms, or 2000 ms if
     * headlength is not a number. A reply with 2, 4, 0 in bytes 3 to 5 carries a two-byte
     * big-endian length in bytes 6 and 7 and the result from byte 8; length bytes 0x00 and 0x10
     * give 16 result bytes. Any other reply, or a length longer than the frame, returns null.
     */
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
                if (data.length >= 8 && data[3] == 2 && data[4] == 4 && data[5] == 0) {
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
                // After a read timeout, state 7 goes out; ServiceReceiver's onTimeout then returns
                // the state to idle.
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
     * Counterpart that sends the frame from RRQUEST_PSAMDEC and expects 2, 34, 0 in bytes 3 to 5.
     * The length and result layout and the error handling match psamDESDEC; the fallback timeout
     * is NORMAL_TIMEOUT.
     */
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
     * Stops an active session. If the link is connected and the state is not idle, it sets
     * userstop so the read loops exit and stops the input stream's pending read; if needexit is
     * set, it also writes the exit command through Cancellastcmd. needexit is cleared afterwards
     * so a second stop does not send the command again. Every exception is swallowed, so the
     * caller always goes on with its own cleanup.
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

        /**
         * Reports plugged only for a headset with a microphone (state 1 and microphone 1). Any
         * other event, including headphones without a microphone, reports unplugged.
         * ServiceReceiver instead ignores a headset without a microphone.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // if headset
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                Bundle bundle = intent.getExtras();
                boolean hasMike = false;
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





    /**
     * Registering a null receiver returns the last sticky ACTION_HEADSET_PLUG intent without
     * keeping a registration, so this reads the current jack state at once. Returns true only when
     * a headset with a microphone is plugged in.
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

    /**
     * When the parsed reply's ack byte is 0, copies terminal type, terminal number, version, PSAM
     * number and version date into the result. On any other ack it calls onError with that value
     * and returns a CommandReturn with those fields unset.
     */
    public CommandReturn getTerminalType() {
        logger.debug("isDevicePresent");
        CommandReturn commandreturn = new CommandReturn();
        ReturnData returndata = getTerminalTypeRe();

        byte ackResult = returndata.getAckResult();
        logger.debug("ackResult: " + ackResult);
        if (ackResult == 0) {
            commandreturn.deviceType = returndata.getTerminalType();
            commandreturn.ksn = returndata.getTerminalNum();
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
        // The reader version comes from getKsnForPublicKey, and its last two characters are read
        // as a number. A suffix of 12 sends the key block and returns 0 if the download succeeds.
        // A suffix of 15 or more returns 1 with nothing sent. An empty version returns -1; a
        // version under two characters, a non-numeric suffix or a failed download also ends in -1.
        logger.debug("初始化公钥");
        boolean re = false;
        String version = getKsnForPublicKey();
        try {
            if (version.equals("")) {
                return -1;
            } else {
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

        // Returns true only when the reply's ack byte is 0; otherwise onError receives the ack
        // value.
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
        // Returns an empty CommandReturn when the exchange produced no frame (connect failure,
        // busy link, timeout). With ack 0 the frame goes through Parse_Preliminary and, when its
        // Return_Result is 0, through Parse_resuiltScriptIC. A non-zero ack goes to onError.
        logger.debug("IC卡回写命令");
        CommandReturn comret = new CommandReturn();
        ReturnData returnData = secondIssuanceRe(str, data1);
        if (returnData == null || returnData.getReceiveData() == null) {
            return comret;
        }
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

    /**
     * Default overload: decodes with ProtocolType.PROTOCOL_32, so encrypted track data has its
     * trailing random number split off. Returns null without doing anything when the state is not
     * idle, and an empty CommandReturn when statEmvSwiperEx returns null, so callers must test for
     * both. On success the state is left at decoding until ServiceReceiver handles the state 11
     * broadcast, whose onDecodeCompleted returns it to idle.
     */
    public CommandReturn statEmvSwiper(byte model, byte[] flag, byte[] random, String money,
                                       byte[] appendData, int timeOut, TransactionInfo info) {
        logger.debug("IC磁条刷卡交易命令");
        CommandReturn comret = null;
        if (this.state == CSwiperControllerState.STATE_IDLE) {
            this.state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
            // Bit 0x10 of the first flag byte asks for unencrypted track data; the cast keeps the
            // comparison within byte range.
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
                    ProtocolType.PROTOCOL_32);
            comret = new CommandReturn();
            if (returndata == null) {
                return comret;
            } else {
                // Copies the parsed fields. The card data and the card number each fill two
                // fields, and the random number comes from getRandomData, which is set only for
                // the custom layout.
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

    /**
     * Same as the default overload but with the caller's protocol type. A type other than
     * PROTOCOL_32, or null, leaves the track hex whole.
     */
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

    /**
     * Passes a customer record to the command builder and a null protocol type, so the random
     * number is never split off the track hex. Unlike the other overloads, it does not copy the
     * original track lengths.
     */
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
     * Connects with a 5000 ms wait and pauses input when Lastreading is "0". Unlike startConnect,
     * it does not check whether a link is already open, and a failure is only printed.
     */
    private void comm_connect() {
        try {
            logger.debug("phoneParameter is" + phoneParameter);
            command.setf2fFrequency(phoneParameter);
            command.connect(5000, true, phoneParameter);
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
        // Same pattern as the other queries: busy check, connect, timeout of headlength + 3000 ms,
        // pause, submit, parse, resume. A timeout broadcasts state 7. A user stop or any other
        // exception, parsing errors included, broadcasts state 6. A null reply leaves the empty
        // ReturnData.
        logger.debug("getTerminalTypeRe");
        ReturnData returnData = new ReturnData();

        //此处要先判断是否正在读卡
        if (command.GetUsedState()) {
            onusedError();
        } else {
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
                    timeout = Integer.valueOf(phoneParameter.getHeadlength()).intValue() + 3000;
                } catch (Exception e) {
                }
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

    /**
     * Layout: ack at byte 5, four control bytes at 8 to 11, then optional fields in a fixed order
     * chosen by bits of control byte 2. Bit 0x01 is the terminal number, 0x02 the version, 0x20
     * the version date, 0x80 a single length byte, 0x40 the PSAM number. Each field present is a
     * signed length byte followed by that many bytes; a length of 0 or a negative length (high bit
     * set) stores nothing. The parse stops early, keeping what it has, when a length runs past the
     * frame; the frame must hold at least 6 bytes for the ack read.
     */
    private ReturnData parseTerminalType(byte[] receiveData) {
        ReturnData returnData = new ReturnData();

        int len;
        byte[] verdate, ver, psam, terno;
        returnData.setReceiveData(receiveData);
        byte[] cltdata = new byte[4];
        int dataStartIndex = 8;
        returnData.setAckResult(receiveData[ACK_RESULT_INDEX]);
        if (receiveData[ACK_RESULT_INDEX] == 0x00 && receiveData.length >= 12) {
            System.arraycopy(receiveData,8,cltdata,0,4);
            logger.error("cltdata:" + Util.BinToHex(cltdata, 0, cltdata.length));
            dataStartIndex+=4;
            returnData.setTerminalType(cltdata[0]);
            logger.debug("TerminalType:" + cltdata[0]);

            // With control byte 2 = 0x03 and bytes 04 t t t t 02 v v starting at byte 12, the
            // terminal number is bytes 13 to 16 and the version is bytes 18 and 19.
            if((cltdata[2] & 0x01)==0x01){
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

            // For bit 0x80 only the length byte itself is consumed.
            if((cltdata[2] & 0x80)==0x80){
                if (dataStartIndex >= receiveData.length) {
                    return returnData;
                }
                len = receiveData[dataStartIndex];
                dataStartIndex+=1;
            }
            // The PSAM field's length byte counts two bytes that come before the number. A length
            // byte of 10 gives len 8: three bytes are skipped and 8 are copied. A len of 3 or less
            // stores nothing.
            if((cltdata[2] & 0x40)==0x40){
                if (dataStartIndex >= receiveData.length) {
                    return returnData;
                }
                len = receiveData[dataStartIndex]-2;
                logger.debug("len " + len);
                dataStartIndex+=3;
                if(len > 3){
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
     * Reads only the ack byte into Return_Result, with 0 meaning success. The key loading,
     * parameter saving, store and time commands all use it. The frame needs more than 5 bytes.
     */
    private CommandReturn parseTmk(byte[] receiveData) {
        CommandReturn returnData = new CommandReturn();
        returnData.Return_Result = receiveData[ACK_RESULT_INDEX];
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
        // Downloads one IC parameter package built by getUpdateTerminalParametersCommand. The
        // steps and timeouts match getTerminalTypeRe, except that only IOException is caught.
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
                byte[] res = command.submit(CMD.getUpdateTerminalParametersCommand(flag, packageNo, data), timeout);   //执行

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
     * Keeps the ack byte and copies the single byte at index 8 into data. A frame of 8 bytes or
     * fewer leaves data as one zero byte, because System.arraycopy checks the bounds before
     * copying anything.
     */
    private ReturnData parseTerminalParameters(byte[] receiveData) {
        ReturnData returnData = new ReturnData();

        returnData.setReceiveData(receiveData);
        returnData.setAckResult(receiveData[ACK_RESULT_INDEX]);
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
	
    /**
     * 
     * Function:二次发卡
     */
    private ReturnData secondIssuanceRe(String formatID, byte[] databuffer) {
        // Connects before the busy check and again inside it; the second startConnect returns true
        // at once on an open link. Returns null only when the first connect fails. In every other
        // case it returns a ReturnData, which is empty after a busy link, a timeout or a stop.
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
        			cmd = command.submit(CMD.getSecondIssuanceCommand(formatID, databuffer),timeout);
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
    
    /**
     * Layout: ack at 5, two-byte big-endian length at 6 and 7, back result at 8, script result
     * length at 9, then the script result, then the 55 field up to but not including the last
     * byte. With a script length of 3 the result is bytes 10 to 12, scriptData is {3, b10, b11,
     * b12}, and the 55 field runs from byte 13 to the second-to-last byte. A declared length of 0
     * reports an error; both parsed paths call onICResponse.
     */
    private ReturnData parseSecondIssuance(byte[] recData) {
        ReturnData returndata = new ReturnData();
        int position = 0;
        returndata.setReceiveData(recData);
        if (!hasBytes(recData, 0, 8)) {
            onError(1, "回写数据失败");
            return returndata;
        }
        /* ACK结果 */
        byte ackResult = recData[ACK_RESULT_INDEX];
        returndata.setAckResult(ackResult);
        position = 6;
        /* 数据长度 */
        int dataLength = (((recData[position] & 0xFF) * 256) + (recData[position + 1] & 0xFF));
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
            // A length byte of 0x80 or more is negative as a Java byte and takes the no-script
            // branch.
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
                    // Without a script the 55 field starts at byte 10 and leaves out the last
                    // byte, so a 20-byte frame yields bytes 10 to 18.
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
    
    /**
     * The parameters arrive in the order statEmvSwiper passes them: model, flag bytes, random,
     * money string, append data, timeout in seconds, transaction info, customer, protocol type. It
     * connects, builds the swipe command, sends it up to three times, then reads frames until a
     * card frame, a timeout or a stop. A parsed card frame goes to parseStatEmvSwiperSecondEx,
     * which broadcasts state 11, and the ReturnData is also returned. Null means connect failure,
     * a frame under 6 bytes or an exception during a read; other failures return an empty
     * ReturnData.
     */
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
		// tem211[n] receives bit n of the first flag byte, as in the other bit loops. A flag byte
		// of 0x01 sets tem211[0], so the random is kept and randomlength is 4.
		char[] tem21 = Util.byteToBinaryStr(set[0]).toCharArray();
		boolean[] tem211 = new boolean[8];

		for (int i = 7; i >= 0; i--) {

			if (tem21[i] == '1')
				tem211[7 - i] = true;
			else {
				tem211[7 - i] = false;
			}
		}
		// With bit 0 clear, the random is left out of the command and randomlength is set to 8 for
		// the later split.
		if (tem211[0] == false) {
			masterkey = null;
			randomlength = 8;
		}else
			randomlength = 4;
		cmd = CMD.getStatEmvSwiperCommand(reCount, otpt, set, masterkey,
				voice, isRandom, resultInfo,customer);
		// Set before sending, so a stop during the exchange makes initFskCSwiper send the exit
		// command.
		needexit = true;
		sendre = sendcmdwithack(cmd);
		// A send timeout is retried twice, first after 200 ms and then after another 400 ms. A
		// third timeout ends the session as a state 8 device error, with needexit cleared.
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
		// State 3 goes out before the result is checked, so an unacknowledged command also tells
		// the listener to wait for a swipe before the device error follows.
		sendBroadcast(3);
		if (sendre == check_success) {
			success = true;
		} else {
			intent.putExtra("errcode", 1);
			intent.putExtra("errormsg", "设备异常");
			sendBroadcast(8);
		}
		if (success) {
			// Frames with 0x02 and 0xA0 in bytes 3 and 4 are status reports, and byte 5 is the
			// code. 0x81 (swipe failure) and 0x86 (IC read error) report a decode error and read
			// again; 0x84 tells the listener an IC card was inserted; 0x01 is a reader timeout;
			// any other non-zero code is ignored. 9 and 9 in bytes 3 and 4 report a CRC decode
			// error and read again. Anything else is a card frame. The specific codes must be
			// tested before the general non-zero test.
			while (!userstop) {
				try {
				    state = CSwiperControllerState.STATE_RECORDING;
					// Each read waits the caller's timeout, so 30 seconds means 30000 ms per
					// frame, and the wait starts again after every status frame.
					byte[] cardbyte = command.read(reCount * 1000);
					if (cardbyte != null && cardbyte.length >= 6) {
					    if (cardbyte[3] == 0x02 && cardbyte[4] == (byte) 0xa0&& cardbyte[5] == (byte) 0x81) {
					    	DecodeError(DECODE_SWIPE_FAIL);
					        continue;
					    }else if (cardbyte[3] == 0x02 && cardbyte[4] == (byte) 0xa0&& cardbyte[5] == (byte) 0x84) {
					   		logger.debug("IC卡插入");
					   		EmvOperationWaitiing();
					   		continue;
					   	}else if(cardbyte[3] == 2&& cardbyte[4] == (byte)0xa0 && cardbyte[5] == (byte)0x86){
						   	logger.debug("读IC卡错误,请重新插卡");
						   	DecodeError(DECODE_SWIPE_FAIL);
						   	continue;
					   	}else if(cardbyte[3] == 2&& cardbyte[4] == (byte)0xa0 && cardbyte[5] == 1){
						   	logger.debug("用户刷卡超时");
						   	Timeout();
						   	return returndata;
					   	}else if(cardbyte[3] == 2&& cardbyte[4] == (byte)0xa0 && cardbyte[5] != 0){
						   	continue;
					   	}else if(cardbyte[3] == 9&& cardbyte[4] == 9){
					   		pausesCSwiper(false);
					   		DecodeError(DECODE_CRC_ERROR);
					   		continue;
					   	}
						logger.debug("get card no");
						// The decoding state stays in place; it returns to idle when
						// ServiceReceiver handles the state 11 broadcast.
						state = CSwiperControllerState.STATE_DECODING;
						returndata = parseStatEmvSwiperSecondEx(cardbyte,reCount,protcoltype);
						pausesCSwiper(false);
						return returndata;
					}else{
						sendBroadcast(9);
						DecodeError(DECODE_CRC_ERROR);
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
    
    /**
     * With ack 0 the fields come from parseStatEmvSwiperThirdEx, and its ack is checked again
     * before going on. The fields are then turned into strings, put on a fresh Intent and
     * broadcast as state 11, which ServiceReceiver passes to onDecodeCompleted. A non-zero ack in
     * the frame skips parsing, so that broadcast carries empty strings and zero lengths.
     */
    private ReturnData parseStatEmvSwiperSecondEx(byte[] recData,int reCount,ProtocolType protcoltype) {
       
        int position = 0;
        ReturnData returndata = new ReturnData();
        returndata.setReceiveData(recData);

        /* ACK结果 */
        byte ackResult = recData[ACK_RESULT_INDEX];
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
        // Each field becomes a string: binary fields as hex, the card number and expiry as text in
        // the platform charset. Fields that are missing stay as empty strings.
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
        // Original track lengths, when present, replace the encrypted ones. Each length is a
        // signed byte, so a length of 0x80 or more shows as negative.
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
		// The trailing random is cut off only for encrypted data in the standard layout (bit 0x02
		// of control byte 3 clear) under PROTOCOL_32. With randomlength 4 and 48 hex characters of
		// track data, the last 8 characters become randomNumber and the first 40 stay in
		// encTracks. In the custom layout, randomNumber comes from the separate random field
		// instead.
		if(icRandom){
			logger.debug("磁道明文");
		}else{
			if (returndata.getControlFlag() == null || (returndata.getControlFlag()[3] & 0x02) == 0x02) {
			}else{
				logger.debug("磁道原始数据长度:" + encTracks.length());
				if (protcoltype!=null&&protcoltype == ProtocolType.PROTOCOL_32 && encTracks.length() >= randomlength * 2) {
					// 磁道数据末尾为随机数
					randomNumber = encTracks.substring(encTracks.length()- randomlength * 2);
					encTracks=encTracks.substring(0, encTracks.length()- randomlength * 2);
				}
			}				
		}
        logger.debug("ksn:" + ksn);
        logger.debug("磁道长度:" + encTracks.length());
        logger.debug("1磁道长度:" + track1Length);
        logger.debug("2磁道长度:" + track2Length);
        logger.debug("3磁道长度:" + track3Length);
        logger.debug("随机数:" + randomNumber);
        logger.debug("卡号:" + maskedPAN);
        if (pan != null)
        	logger.debug("PAN长度:" + pan.length());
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
		// A fresh Intent drops extras left over from earlier broadcasts, such as errcode and
		// errormsg.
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
		// cardType is put again below with the parsed value, which replaces this -1.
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

    /**
     * Returns true when data is non-null and the range starting at position with the given length
     * lies inside it. It is written as position <= data.length - length so a large length cannot
     * overflow the sum. For a 10-byte array, position 8 with length 2 passes and length 3 fails. A
     * negative length, such as one read from a signed length byte of 0x80 or more, fails.
     */
    private static boolean hasBytes(byte[] data, int position, int length) {
        return data != null && position >= 0 && length >= 0
                && position <= data.length - length;
    }


    /**
     * Parses an ack-0 card frame. Bytes 6 and 7 are the body length, 8 to 11 the control flags, 12
     * the card type and 13 the card data length, followed by the card data. Then come, in order
     * and each only when flagged: the custom random (length byte then bytes, bit 0x02 of control
     * byte 3), three encrypted track lengths (bit 7) and three original track lengths (bit 3).
     * Next are the 4-byte expiry, the card number length and bytes, an 8-byte PAN (when bit 5 is
     * clear), the KSN length and bytes, and an 8-byte MAC after the KSN (bit 1).
     */
    private ReturnData parseStatEmvSwiperThirdEx(byte[] receiveData) {
        ReturnData returnData = new ReturnData();
        returnData.setReceiveData(receiveData);
        try {
        byte ackResult = receiveData[ACK_RESULT_INDEX];
        returnData.setAckResult(ackResult);
        // Card type 1 adds three fields between the PAN and the KSN: the card serial number
        // (length byte and bytes), a 3-byte CVM, and the 55 field with a two-byte length. The card
        // type is read before the ack is checked, so a frame of 12 bytes or fewer ends in the
        // IndexOutOfBoundsException handler below.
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
                // Positions after the card data come from this running index. A signed card data
                // length of 0x80 or more makes the array size negative and lands in the
                // NegativeArraySizeException handler.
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

    /**
     * Two-step flow: the first reply must acknowledge the command with 0x80, then
     * parseStatEmvSwiperFirst reads the card frame. The submit waits 3000 ms. Error handling
     * matches the other commands, and input is resumed before returning.
     */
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


    /**
     * Same layout as the card type 1 path of parseStatEmvSwiperThirdEx, without the custom random
     * field, applied to every card type and with a one-byte 55 field length. A length byte of 0x90
     * becomes 144.
     */
    private ReturnData parseStatEmvSwiperThird(byte[] receiveData) {
        ReturnData returnData = new ReturnData();
        returnData.setReceiveData(receiveData);
        logger.debug("parseStatEmvSwiperThird receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
        try {
        byte ackResult = receiveData[ACK_RESULT_INDEX];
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
            int ic55Length = receiveData[startIndex];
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


	/**
	 * With ack 0 the fields come from parseStatEmvSwiperThird. The results then go straight to
	 * onDecodeCompleted rather than through a broadcast, so the listener runs on the thread that
	 * ran the command and the state returns to idle. The last 8 hex characters of the card data
	 * are taken as the random number in every case, so the card data must hold at least 4 bytes or
	 * the substring call throws.
	 */
	private ReturnData parseStatEmvSwiperSecond(byte[] receiveData, int timeOut) throws IOException{
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
		byte ackResult = receiveData[ACK_RESULT_INDEX];
		returnData.setAckResult(ackResult);

		if(ackResult == 0){
			returnData = parseStatEmvSwiperThird(receiveData);
			if(returnData.getAckResult() != 0){
				onError(1,"ic卡操作失败,ackResult:"+returnData.getAckResult());
				return returnData;
			}
		}else if(ackResult == 0){		//已刷卡，返回刷卡数据
			logger.debug("已刷卡，返回刷卡数据");
			int index = 6;
			int dataLenth = (receiveData[index]*256 + receiveData[index+1]);
			index = index +2;
			byte[] controlFlag = new byte[4];
			controlFlag[0] = receiveData[index];
			controlFlag[1] = receiveData[9];
			controlFlag[2] = receiveData[10];
			controlFlag[3] = receiveData[11];
			returnData.setControlFlag(controlFlag);
			index = index +4;

			byte cardType = receiveData[index];
			returnData.setCardType(cardType);
			index = index +1;
			byte cardDataLength = receiveData[index];
			returnData.setCardDataLength(cardDataLength);
			index = index +1;
			byte[] cardData = new byte[cardDataLength];
			System.arraycopy(receiveData, index, cardData, 0, cardData.length);
			returnData.setCardData(cardData);

			char[] tmpFlag = (Util.byteToBinaryStr(controlFlag[0])).toCharArray();
			boolean[] flag = new boolean[8];

			for(int i =7; i>=0;i--){
				if(tmpFlag[i] == '1'){
					flag[7-i] = true;
				}else{
					flag[7-i] = false;
				}
			}
			index = index + cardDataLength;
			if(flag[7]){
				logger.debug("终端上送磁道密文长度");
				byte[] cardTrackEncypedLength = new byte[3];
				System.arraycopy(receiveData, index, cardTrackEncypedLength, 0, cardTrackEncypedLength.length);
				returnData.setCardTrackEncypedLength(cardTrackEncypedLength);
				index = index + 3;
			}else{
				logger.debug("终端不上送磁道密文长度");
			}
			if(flag[3]){		//终端上送磁道原始数据的长度
				logger.debug("终端上送磁道的原始长度");
				byte[] cardTrackLength = new byte[3];
				System.arraycopy(receiveData, index, cardTrackLength, 0, cardTrackLength.length);
				returnData.setCardTrackLength(cardTrackLength);
				index = index + 3;
			}

			byte[] cardValidDate = new byte[4];
			System.arraycopy(receiveData, index, cardValidDate, 0, cardValidDate.length);
			returnData.setCardValidDate(cardValidDate);
			index = index + 4;

			byte cardNoLength = receiveData[index];
			returnData.setCardNoLength(cardNoLength);
			index = index +1;
			byte[] cardNoData = new byte[cardNoLength];
			System.arraycopy(receiveData, index, cardNoData, 0, cardNoData.length);
			returnData.setCardNoData(cardNoData);
			index = index + cardNoLength;

			if(!flag[5]){
				logger.debug("上送pan码");
				byte[] pan = new byte[8];
				System.arraycopy(receiveData, index, pan, 0, pan.length);
				returnData.setPan(pan);
				index = index + pan.length;
			}else{
				logger.debug("不上送pan码");
			}

			byte ksnLength = receiveData[index];
			returnData.setKsnLength(ksnLength);
			index = index +1;
			byte[] ksn = new byte[ksnLength];
			System.arraycopy(receiveData, index, ksn, 0, ksn.length);
			returnData.setKsn(ksn);

			if(flag[1]){
				index = index + ksnLength;
				byte[] mac = new byte[8];
				System.arraycopy(receiveData, index, mac, 0, mac.length);
				returnData.setMac(mac);
			}

		}
		String Card_key="";
		if(returnData.getKsn() != null){
			Card_key = Util.BinToHex(returnData.getKsn(), 0, returnData.getKsn().length);
		}
		String Card_DataBox="";
		if(returnData.getCardData() != null){
			Card_DataBox=	Util.BinToHex(returnData.getCardData(), 0, returnData.getCardData().length);
		}
		int Card_Track1Length = 0;
		int Card_Track2Length = 0;
		int Card_Track3Length = 0;
		if(returnData.getCardTrackEncypedLength() != null){
			if(returnData.getCardTrackEncypedLength().length >= 3){
				Card_Track1Length = returnData.getCardTrackEncypedLength()[0];
				Card_Track2Length =	returnData.getCardTrackEncypedLength()[1];
				Card_Track3Length =	returnData.getCardTrackEncypedLength()[2];
			}
		}
		if(returnData.getCardTrackLength() != null){
			if(returnData.getCardTrackLength().length >= 3){
				Card_Track1Length = returnData.getCardTrackLength()[0];
				Card_Track2Length =	returnData.getCardTrackLength()[1];
				Card_Track3Length =	returnData.getCardTrackLength()[2];
			}
		}

		String Card_randomnumber="";
		if(returnData.getRandomData() != null){
			Card_randomnumber=	Util.BinToHex(returnData.getRandomData(), 0, returnData.getRandomData().length);
		}
		String Card_MaskedPAN="";
		if(returnData.getCardNoData() != null){
			Card_MaskedPAN=	new String(returnData.getCardNoData());
		}
		String Card_PAN="";
		if(returnData.getPan() != null){
			Card_PAN=	Util.BinToHex(returnData.getPan(), 0, returnData.getPan().length);
		}
		String Card_ExpirationDate="";
		if(returnData.getCardValidDate() != null){
			Card_ExpirationDate=	new String(returnData.getCardValidDate());
		}
		String Card_MAC="";
		if(returnData.getMac() != null){
			Card_MAC=	Util.BinToHex(returnData.getMac(), 0, returnData.getMac().length);
		}
		int Card_magType = returnData.getCardType();
		byte[] Card_StoreKey=returnData.getCardSeriNo();
		byte[] Card_CardSn55 = returnData. getIc55Data();
		logger.debug("磁道原始数据:"+Card_DataBox);
		String randomnumber = Card_DataBox.substring(Card_DataBox.length()-8);
		logger.debug("随机数:" + randomnumber);
		Card_DataBox = Card_DataBox.substring(0,Card_DataBox.length()-8);
		logger.debug("磁道实际数据:" + Card_DataBox);
		onDecodeCompleted(null, Card_key, Card_DataBox, Card_Track1Length,Card_Track2Length, Card_Track3Length, randomnumber, Card_MaskedPAN,Card_PAN, Card_ExpirationDate, null,Card_MAC,Card_magType, Card_StoreKey, Card_CardSn55);
		return returnData;
	}

	/**
	 * The ack byte must equal (byte) 0x80, which is -128. The listener is then told to wait for a
	 * swipe, and one card frame is read for up to timeOut seconds and passed to
	 * parseStatEmvSwiperSecond. Any other ack goes to onError. An IOException from the read is
	 * printed, and the ReturnData from the first frame is returned.
	 */
	private ReturnData parseStatEmvSwiperFirst(byte[] receiveData, int timeOut){
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
		byte ackResult = receiveData[ACK_RESULT_INDEX];
		int result = receiveData[ACK_RESULT_INDEX];
		int sResult = 0x80;
		returnData.setAckResult(ackResult);
		logger.debug("result: " + result);
		logger.debug("sResult: " + sResult);
		logger.debug("parseStatEmvSwiperFirst receiveData: "
				+ Util.BinToHex(receiveData, 0, receiveData.length));
		logger.debug("parseStatEmvSwiperFirst ackResult: " + ackResult);
		logger.debug("(byte)(0x80): " + ((byte) (0x80)));
		if(ackResult == (byte)(0x80)){		//命令收到，请刷卡或插入IC卡
			logger.debug("命令收到，请刷卡或插入IC卡");
			onWaitingForCardSwipe();
			byte[] secondData;
			try {
				secondData = command.read(timeOut * 1000);
				returnData = parseStatEmvSwiperSecond(secondData, timeOut);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}else{
			logger.debug("命令码错误");
			onError(ackResult,"命令吗错误");
		}

		return returnData;
	}



	/**
	 * Returns the reader's version string from the KSN reply, or an empty string when the query
	 * fails or no terminal number came back. publickeyRepair reads its last two characters.
	 */
	public String getKsnForPublicKey() {
		logger.debug("获取KSN");
		CardBean cardbean=SearchDevice();
		String ksn="";
		if(cardbean != null && cardbean.Card_terserilNo != null){
			logger.debug(Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length)+"版本:"+Util.BytesToString(cardbean.GetterVersion()));
			ksn = Util.BytesToString(cardbean.GetterVersion());
		}
		return ksn;
	}

	/**
	 * Same query as getKsnForPublicKey, but returns the terminal number as hex.
	 */
	public String getKSN() {
		logger.debug("获取KSN");
		CardBean cardbean=SearchDevice();
		String ksn="";
		if(cardbean != null && cardbean.Card_terserilNo != null){
			logger.debug(Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length)+"版本:"+Util.BytesToString(cardbean.GetterVersion()));
			ksn = Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length);
		}
		return ksn;
	}

	/**
	 * Same query, returning one line of text: the hex terminal number, a label, the version string
	 * and a newline.
	 */
	public String getKsnForCom() {
		logger.debug("获取KSN");
		CardBean cardbean=SearchDevice();
		String ksn="";
		if(cardbean != null && cardbean.Card_terserilNo != null){
			logger.debug(Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length)+"版本:"+Util.BytesToString(cardbean.GetterVersion()));
			ksn = Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length)+"版本:"+Util.BytesToString(cardbean.GetterVersion())+"\n";
		}
		return ksn;
	}


	/**
	 * Runs the adaptation search and then stopCSwiper. Returns the hex terminal number on success,
	 * an empty string on failure and null when the link is busy. Fallback parameters are built
	 * only when phoneParameter is null.
	 */
	protected String getAdap() {
		logger.debug("适配性检查");
		CardBean cardbean;
		String adap="";
		if(command.GetUsedState()){
			onusedError();
			return null;
		}
		userstop = false;
		logger.error("PHONE PARAMETER IS " + phoneParameter);
		if(phoneParameter == null){
			phoneParameter = new PhoneParameter();
			phoneParameter.setInSampleF("44100");
			phoneParameter.setOutSampleF("44100");
			phoneParameter.setHeadlength("150");
			phoneParameter.setIsSoundeffect("0");
			phoneParameter.setPausestype("0");
			phoneParameter.setLastreading("0");
			phoneParameter.setDecodeprm("1");
			phoneParameter.setStreamVolumeflags("0");
		}
		cardbean=getAdaptation(phoneParameter);

		stopCSwiper();
		if(cardbean !=null && cardbean.Card_terserilNo != null)
		{
			adap=Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length) ;
		}


		return adap;
	}

	/**
	 * Finds a send speed the reader answers at. The start speed follows the input sample rate:
	 * 44100 or 32000 gives 4, 24000 gives 3, 16000 gives 2, and 8000 or any other value gives 1.
	 * Each step applies the speed and asks for the KSN with a 4000 ms wait; no reply, a read
	 * timeout or an I/O error lowers the speed by one, and a user stop ends the search. When a
	 * speed works, the tuned parameters replace the stored row for this model. When called from
	 * getAdap, the argument is the phoneParameter field, so both names refer to the same object.
	 */
	private CardBean getAdaptation(PhoneParameter phoneparameter) {
		CardBean cardbean = new CardBean();
		logger.debug("进行手机适配性检查");
		int frequencysuccess=0;
		int time=0;
		int frequencycurrent=1;
		if(phoneparameter.getInSampleF().equals("44100")||phoneparameter.getInSampleF().equals("32000")){
			frequencycurrent=4;
		}
		if(phoneparameter.getInSampleF().equals("24000")){
			frequencycurrent=3;
		}
		if(phoneparameter.getInSampleF().equals("16000")){
			frequencycurrent=2;
		}
		if(phoneparameter.getInSampleF().equals("8000")){
			frequencycurrent=1;
		}

		// The start speed is applied before connecting so the first exchange uses it.
		phoneparameter.setSendspeed(frequencycurrent+"");
		try {
			command.setf2fFrequency(phoneparameter);
			command.connect(8000,true,phoneparameter);
			pausesCSwiper(true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// If the connect failed, the speed is 0, the loop below is skipped and the empty CardBean
		// is returned.
		if(!command.isConnect()){
			frequencycurrent = 0;
		}
		// Step down through the send speeds until the device answers the KSN request
		while(frequencycurrent>=1 && frequencysuccess==0){
			logger.debug("CURRENT FREQ IS " + frequencycurrent);
			try {
				phoneparameter.setSendspeed(frequencycurrent+"");
				command.setf2fFrequency(phoneparameter);
				byte[] res = command.submit(CommandConstant.RRQUEST_GETKSN,4000);
				if(res != null) {
					cardbean = parseKsn(res);
					frequencysuccess = frequencycurrent;
				}else {
					frequencycurrent--;
				}
			}catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				frequencycurrent=0;
			}catch (FskInputStream.FskReadTimeOutException e) {
				// time returns to 0 as soon as it reaches 1, so every timeout lowers the speed.
				time++;
				if(time==1)
				{
					if (frequencysuccess==0) {
						frequencycurrent--;
					}
					time=0;
				}

			}catch (IOException e) {
				if (frequencysuccess==0) {
					frequencycurrent--;
				}
			}
		}
		// Any non-null reply counts as success, whether or not parseKsn accepted its layout.
		if(frequencysuccess!=0){
			dboperator = DBManager.GetInstance(context);
			Map<String, String> wheremapphonedelete=new HashMap<String, String> ();
			wheremapphonedelete.put("modelnumber=", CommandControl.getDeviceName());
			dboperator.del("TB_PHONE_PARAMETER", wheremapphonedelete);

			logger.debug("这款手机的适配频率为: "+frequencysuccess+"K 手机品牌:" + CommandControl.getDeviceName() + " 手机系统 :"+ CommandControl.getDeviceOS() +" 采用频率:"+command.inf2fCodeParams.getSampleF()+" 前导码长度:"+command.out.getHeadLength()/frequencysuccess);


			// The measured preamble length is divided by the working speed: an output head length
			// of 600 at speed 3 stores "200".
			phoneParameter.setHeadlength(command.out.getHeadLength()/frequencysuccess+"");
			phoneParameter.setModelnumber(CommandControl.getDeviceName());
			phoneParameter.setOSname(CommandControl.getDeviceOS());
			phoneParameter.setIsSoundeffect("0");
			phoneParameter.setInSampleF(command.inf2fCodeParams.getSampleF()+"");
			phoneParameter.setOutSampleF(command.outf2fCodeParams.getSampleF()+"");
			phoneParameter.setSendspeed(frequencysuccess+"");
			phoneParameter.setPausestype("0");
			phoneParameter.setLastreading("0");
			phoneParameter.setDecodeprm("0");
			DBParameter dbparameter=new DBParameter();
			dbparameter.setHeadlength(phoneParameter.getHeadlength());
			dbparameter.setInSampleF(phoneParameter.getInSampleF());
			dbparameter.setIsSoundeffect("0");
			dbparameter.setLastreading("0");
			dbparameter.setModelnumber(phoneParameter.getModelnumber());
			dbparameter.setOldInSampleF(phoneParameter.getInSampleF());
			dbparameter.setOldOutSampleF(phoneParameter.getOutSampleF());
			dbparameter.setOldSendspeed("1");
			dbparameter.setOSname(phoneParameter.getOSname());
			dbparameter.setOutSampleF(phoneParameter.getOutSampleF());
			dbparameter.setPausestype("0");
			dbparameter.setStreamVolume("85");
			dbparameter.setDecodeprm("1");
			dbparameter.setPlaytime("0");
			dbparameter.setStreamVolumeflags("0");
			dbparameter.setSendspeed(phoneParameter.getSendspeed());
			// Inserted after the old row for this model was deleted, so getphoneParameter finds
			// this row on the next start. The row stores a volume of 85 percent and an old send
			// speed of 1.
			dboperator.insert("TB_PHONE_PARAMETER", dbparameter);
			// For the version string tested here, the speed falls back to the stored old speed "1"
			// and the frequency is applied at once.
			if(Util.BytesToString(cardbean.GetterVersion()).equals("vHH1.04")){
				phoneParameter.setSendspeed(dbparameter.getOldSendspeed());
				command.setf2fFrequency(phoneParameter);
			}
		}else {
			logger.debug("自动搜索适配频率失败");
		}
		return cardbean;
	}


	//取消刷卡
	public void Cancellastcmd(){
		// Writes the exit command without waiting for a reply; nothing is sent when the link is
		// closed.
		if(command.isConnect()){
			command.write(CommandConstant.RRQUEST_EXIT);
		}
	}


	/**
	 * deleteCSwiper()
	 * 	退出程序时,使用它来执行CSwiper清理函数
	 */
	public void deleteCSwiper() {
		// Teardown order: close the link and reset, drop the receiver, restore the saved ringer
		// mode and volume, then clear the singleton. Broadcasts sent after this reach no receiver
		// until registerServiceReceiver runs again.
		logger.debug("deleteCSwiper");
		SstopCSwiper();

		resetCSwiper();
		unregisterServiceReceiver();
		getAudioVolume();
		m_Instance = null;
	}

	/**
	 * pausesCSwiper()
	 * 暂停接收输入的录音数据
	 */
	private void pausesCSwiper(boolean status)
	{
		// true pauses the captured audio input and false resumes it; nothing happens while command
		// or its input stream is null. Commands pause before submitting when Lastreading is "0"
		// and resume on the way out.
		logger.debug("设置录音数据暂停:" + status);
		if(command != null && command.in != null)
		{
			command.in.pausesAudio(status);
		}
	}
	/**
	 * stopCSwiper()
	 * 取消刷卡时,使用它来中断CSwiper刷卡控制
	 */
	public void stopCSwiper() {
		// Runs the stop sequence once under instop. When a session is active and needexit is set,
		// input is paused if Lastreading is "0" and initFskCSwiper ends the read loops and sends
		// the exit command. Then input resumes and the state goes to idle. A caller that finds
		// instop already set waits in the loop below until the running stop clears it, then resets
		// again.
		logger.error("stopCSwiper(), needexit=" + needexit + "  current state is " + state);
		if(!instop)
		{
			instop = true;
			if(state != CSwiperControllerState.STATE_IDLE && needexit) {

				if(phoneParameter.getLastreading().equals("0")){
					pausesCSwiper(true);
				}
				initFskCSwiper();
			}
			logger.error("停止线程中....");
			pausesCSwiper(false);
			resetCSwiper();
			instop = false;
		}

		//忙时等待
		while(instop)
		{
		}
		resetCSwiper();
		logger.error("停止完成.....");
	}

	/**
	 * resetCSwiper()
	 * 	在需要进行CSwiper恢复到初始状态前,使用它来执行CSwiper复位函数
	 */
	public void resetCSwiper() {
		// Changes only state; the link, the pause status, needexit and userstop are left as they
		// are.
		logger.debug("resetCSwiper()");
		state = CSwiperControllerState.STATE_IDLE;
	}


	/**
	 * startDetector()
	 * 	等待刷卡或插入IC卡时调用,用于启动CSwiper用于读取卡数据
	 */
	private boolean startDetector(int ctrlmode, byte[] random, byte[] appenddata, int timer) {
		// Blocks in onWaitingCard until a card frame, a timeout, an error or a stop. Returns false
		// when the link is busy, the state is not idle or no card was decoded; those outcomes have
		// already been broadcast. On success the card fields go on a fresh Intent as state 10,
		// which ServiceReceiver passes to onDecodeCompleted with card type -1 and no PAN.
		logger.debug("启动刷卡");
		if(command.GetUsedState()){
			onusedError();
			return false;
		}
		if(state != CSwiperControllerState.STATE_IDLE)
		{
			return false;
		}
		state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE; // set working flag
		// State 2 reaches the listener as onWaitingForDevice.
		sendBroadcast(2);
		userstop = false;
		CardBean cardbean = onWaitingCard(ctrlmode, random, appenddata, timer);
		if(cardbean!=null)
		{
			intent = new Intent("com.elvotro.cswiper4.STOP_RECORDING");
			intent.putExtra("formatID", cardbean.formatID);
			intent.putExtra("ksn", cardbean.ksn);
			intent.putExtra("encTracks", cardbean.encTracks);
			intent.putExtra("track1Length", cardbean.track1Length);
			intent.putExtra("track2Length", cardbean.track2Length);
			intent.putExtra("track3Length", cardbean.track3Length);
			intent.putExtra("randomNumber", cardbean.randomNumber);
			intent.putExtra("maskedPAN", cardbean.maskedPAN);
			intent.putExtra("expiryDate", cardbean.expiryDate);
			intent.putExtra("cardType", -1);
			intent.putExtra("cardHolderName", cardbean.cardHolderName);
			if(cardbean.Card_MAC!=null)
			{
				logger.debug("MAC:"+Util.BinToHex(cardbean.Card_MAC,0,cardbean.Card_MAC.length));
				intent.putExtra("mac", Util.BinToHex(cardbean.Card_MAC,0,cardbean.Card_MAC.length));
			}else {
				intent.putExtra("mac", "");
			}
			sendBroadcast(10);
			return true;
		}
		return false;
	}

	/**
	 * Submits one command with a 3000 ms wait, pausing input first when Lastreading is "0", and
	 * turns the reply into a check code through isSueecePan. A user stop or an I/O failure gives
	 * check_exit; a read timeout gives check_timeout. It does not resume input; callers do that on
	 * their exit paths.
	 */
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
	/**
	 * Same flow as getCardNo, for the frame from RRQUEST_CARDDATA and for status frames with 0x02
	 * and 0x03 in bytes 3 and 4. After a send timeout, an exit or an unacknowledged send it
	 * returns null. A card frame is parsed by parseEncCardNo.
	 */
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
			needexit = true;
			//发送刷卡service指令，并验证结果
			int isSueece =  sendcmdwithack(cmd);	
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
						if (cardbyte != null && cardbyte.length > 5) {
							// cardbyte[5] is promoted to int, so the byte 0x81 equals 0xFFFFFF81
							// (-127); the int literal is written that way to match it.
							if (cardbyte[3] == 0x02 && cardbyte[4] == 0x03
									&& cardbyte[5] == 0xFFFFFF81) {
								// DecodeError does not leave the loop; the reader is read again
								// until a card frame, a timeout or a stop arrives.
								DecodeError(DECODE_SWIPE_FAIL);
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
							DecodeError(DECODE_CRC_ERROR);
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
	/**
	 * commandBody strips the two length bytes, so com[1] to com[3] are the same bytes
	 * onWaitingCard tested at 3 to 5. Code 0x83 (0xFFFFFF83 after promotion) means the card data
	 * follows in a second frame, read with a 20000 ms wait. 0x01 is a reader timeout, and 0 means
	 * this frame already holds the data. Any other code, or a frame that commandBody rejects,
	 * reports a communication error.
	 */
	private CardBean parseEncCardNo(int ctrlmode,byte[] data) {
		if (data == null) {
			return null;
		} else {
			CardBean pan = new CardBean();
			byte[]com=commandBody(data);
			if(com == null){
				DecodeError(DECODE_COMM_ERROR);
				return null;
			}
			
			if(com[1] == 0x02 && com[2] == 0x03 && com[3] == 0xFFFFFF83){
				try {
					byte[] cardbyte = command.read(20000);
					if(cardbyte != null){
						needexit = false;
						pan = parseCardData(ctrlmode,cardbyte);
						
					}else{
						DecodeError(DECODE_CRC_ERROR);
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
				DecodeError(DECODE_COMM_ERROR);
				}
			return pan;
		}

	}
	/**
	 * Returns the body after the length prefix. A decoded length below 4 is rejected so callers
	 * can read com[1] to com[3], and a length longer than the rest of the frame is rejected too. A
	 * prefix that decodes to 5 on a 9-byte frame returns bytes 2 to 6.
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
	/**
	 * True when the body's bytes 1 to 3 are 0x03, 0x01 and 0x80; 0xFFFFFF80 is the byte 0x80 after
	 * promotion to int.
	 */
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
	/**
	 * Success when the reply's body repeats bytes 1 and 2 of the sent command and byte 3 is 0x80.
	 * Bytes 0x09, 0x07, 0x00 mean the user gave up. A rejected body or any other reply gives
	 * check_false, which several callers answer by sending once more.
	 */
	private int isSueecePan(byte[] temp,byte[]cmd) {
		
		int success=check_false;
		byte[]com=commandBody(temp);
		if(com == null) {
			success=check_false;
		} else {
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
	 * Returns the whole reply, length prefix included, as hex text, or an empty string on a busy
	 * link, connect failure, timeout or stop. The wait is headlength + 10000 ms.
	 */
	public String getICTest() {
		String returnData = "";
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			try {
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
						CommandConstant.GET_ICTEXT, onwait);
				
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
	/**
	 * Parses a card-number body. Bytes 1 to 3 are the status, 4 and 5 the data length, 6 to 8 the
	 * three track lengths, 9 the random length, 10 the terminal number length and 11 the card
	 * number length. With bit 0x08 of ctrlmode set, bytes 12 to 14 replace the reported track
	 * lengths and the data starts at 15 instead of 12. The data holds the tracks, the random, the
	 * terminal number, the ASCII card number, a 4-byte ASCII expiry and, with bit 0x02, an 8-byte
	 * MAC right after the expiry.
	 */
	private CardBean parseCardData(int ctrlmode,byte[] cardbyte) {
		CardBean cardBean=new CardBean();
		byte[]com=commandBody(cardbyte);
		if(com == null){
			DecodeError(DECODE_COMM_ERROR);
			return null;
		}
		int commandlen=com.length;
		
		if(com[1] == 0x02 && com[2] == 0x03 && com[3] == 0x00){//成功
			// A body under 6 bytes gives datalen 0 and is reported as an unknown decode error.
			int datalen = commandlen >= 6 ? TypeConversion.bytesToShortEx(com,4) : 0;
			int startdataaddr = ((byte)(ctrlmode&(0x08)) != 0) ? 15 : 12;
			if(datalen > 6 && commandlen >= startdataaddr){
				
				cardBean.setTrack1Length(com[6]);
				cardBean.setTrack2Length(com[7]);
				cardBean.setTrack3Length(com[8]);
				int cardTracklen = (com[6] & 0xFF) + (com[7] & 0xFF) + (com[8] & 0xFF);
				
				int randomlength = com[9] & 0xFF;
				int terlength = com[10] & 0xFF;
				int cardlen = com[11] & 0xFF;
				
				if((byte)(ctrlmode&(0x08)) != 0){
					cardBean.setTrack1Length(com[12]);
					cardBean.setTrack2Length(com[13]);
					cardBean.setTrack3Length(com[14]);
				}
				
				// Needed data length. Track lengths 16, 24 and 0 with a 4-byte random, a 10-byte
				// terminal number, a 19-digit card number and bit 0x02 set give 40 + 6 + 4 + 10 +
				// 19 + 12 = 91. The sum uses the lengths at 6 to 8 even when 12 to 14 were
				// reported instead.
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
						// With data starting at 12 and the example lengths, the random is at 52 to
						// 55, the terminal number at 56 to 65, the card number at 66 to 84, the
						// expiry at 85 to 88 and the MAC at 89 to 96.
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
			{	DecodeError(DECODE_UNKNOWN_ERROR);
				return null;
			}	
		}else if(com[1] == 0x02 && com[2] == 0x03 && com[3] == 0x01){//刷卡器应答刷超时
			
			Timeout();
			return null;
		}
		else {
			
			DecodeError(DECODE_COMM_ERROR);
			return null;
		}
	}
	
	/**
	 * Version string last stored by SearchDevice, compared with each new reply to detect a
	 * different reader.
	 */
	private String getShUtVer() {
		String spver = shutils.getConfigString("Config", "AISHUAVER");
		logger.debug("手机记录刷卡器版本:" + spver);
		return spver;
	}
	
	/**
	 * Asks for the KSN with a wait of headlength + 3000 ms, or 2000 ms if headlength is not a
	 * number, and parses the reply with parseKsn. When the reported version differs from the
	 * stored one, the new version is saved and the link closed so the next startConnect
	 * reconnects. The sample rates and speed are then taken from dbParameter: the current values
	 * when AishuaVer.mathes accepts the version or its characters 3 to 6 read as a number of at
	 * least 3, otherwise the old values. Without a stored row, only the version is saved.
	 */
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
				res = command.submit(CommandConstant.RRQUEST_GETKSN, onwait);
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
					    // Characters 3 to 6 reading "3.01" give 3.01 and choose the current
					    // parameters; text that is not a number leaves 0.
					    bigver = Double.valueOf(ver.substring(3, 7));}
					catch(Exception e)
					{
					}
					
					logger.debug("Version:"+ver);
					
					String ShUver=getShUtVer();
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

	/**
	 * Frame: UPDATE_TMK prefix, a two-byte big-endian length equal to the key length + 3, KEK id
	 * 1, KEK index 0, the key length byte, then the key. A 16-byte key gives length bytes 0x00
	 * 0x13 and 21 bytes after the prefix. Returns true only when the reply's ack byte is 0.
	 */
	public boolean loadMasterKey(byte[] tmk) {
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
				byte[] data = new byte[CommandConstant.UPDATE_TMK.length + tmk.length + 5];//组command
				System.arraycopy(CommandConstant.UPDATE_TMK, 0, data, 0, CommandConstant.UPDATE_TMK.length);
				int tmpIndex = CommandConstant.UPDATE_TMK.length;
				data[tmpIndex] = (byte)((tmk.length  + 3 )/256);
				data[tmpIndex + 1] = (byte)((tmk.length + 3)%256);
				data[tmpIndex+2] = 0x01;//KEK ID
				data[tmpIndex+3] = 0x00;//KEK 索引
				data[tmpIndex+4] = (byte)(tmk.length);
				tmpIndex += 5;
				System.arraycopy(tmk, 0, data, tmpIndex, tmk.length);//tmk
				// 指令中含主密钥，只记录长度
				logger.debug("data： " + data.length);
				
				res = command.submit(data, onwait);//发送指令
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
			
			CommandReturn cmdRes = res != null ? parseTmk(res) : null;//解析结果
			if(cmdRes != null && cmdRes.Return_Result == 0){
				flag = true;
				logger.debug("更新主密钥成功");
			}else {
				logger.debug("更新主密钥失败");
			}
		}
		
		
		return flag;
		
	}
	
	/**
	 * Sends the SAVE_PARAMETER prefix followed by the caller's bytes unchanged, so data must
	 * already carry any length fields it needs. Returns true only when the reply's ack byte is 0.
	 */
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
				res = command.submit(cmd, onwait);//发送指令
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
			
			CommandReturn cmdRes = res != null ? parseTmk(res) : null;//解析结果
			if(cmdRes != null && cmdRes.Return_Result == 0){
				flag = true;
				logger.debug("保存参数成功");
			}else {
				logger.debug("保存参数失败");
			}
		}
		
		
		return flag;
	}
	
	/**
	 * Convenience overload that passes mac_ecb 0.
	 */
	public CommandReturn Get_MAC(int MAC_mode, int keyindex, byte[] Random, byte[] other,
			byte[] data) {
		return Get_MAC(0, MAC_mode, keyindex, Random, other, data);
	}
	
	/**
	 * Waits headlength + 10000 ms. The reply goes through Parse_Preliminary and, when
	 * Return_Result is 0 and data came back, through Parse_GetMAC; a result of -6 is logged and
	 * returned as it is. Null means a busy link, a failed connect, a timeout, a stop or no reply.
	 */
	public CommandReturn Get_MAC(int mac_ecb,int MAC_mode,int keyindex,byte[] Random,byte[] other,byte[] data){
		CommandReturn receiveData = null;// 接收数据
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 10000;
				bool = startConnect(true);
				if (!bool) {
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength()) + 10000;
				} catch (Exception e) {
				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				buffer = command.submit(new ICommandConstant().GET_MAC_ForAndpay(mac_ecb, MAC_mode, keyindex, Random, other, data),
						deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			if (buffer != null) {
				CommandAnalyze commandAnalyze = new CommandAnalyze(null);
				receiveData = commandAnalyze.Parse_Preliminary(buffer);
				logger.debug("返回结果：" + receiveData.Return_Result);
				if (receiveData.Return_RecvData != null && receiveData.Return_Result == 0) {
					receiveData = commandAnalyze.Parse_GetMAC(receiveData);
					logger.debug("计算mac成功");
				}else if(receiveData.Return_RecvData != null && receiveData.Return_Result==-6){
					logger.debug("计算mac失败,FA加密失败");
				}
			} else {
				logger.debug("计算mac失败");
			}
		}
		return receiveData;
	}
	/**
	 * Same flow as Get_MAC, with the frame from RQUEST_GETMAC and a wait of headlength + 3000 ms.
	 */
	public CommandReturn calculateMac(int MAC_mode,int keyindex,byte[] Random,byte[] data){
		CommandReturn receiveData = null;// 接收数据
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if (!bool) {
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;
				} catch (Exception e) {
				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				
				buffer = command.submit(
						ICommandConstant.RQUEST_GETMAC(MAC_mode,keyindex, Random, data),
						deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			if (buffer != null) {
				CommandAnalyze commandAnalyze = new CommandAnalyze(null);
				receiveData = commandAnalyze.Parse_Preliminary(buffer);
				logger.debug("返回结果：" + receiveData.Return_Result);
				if (receiveData.Return_RecvData != null
						&& receiveData.Return_Result == 0) {
					receiveData = commandAnalyze.Parse_GetMAC(receiveData);
					logger.debug("计算mac成功");
				}
			} else {
				logger.debug("计算mac失败");
			}
		}
		return receiveData;
	}
	/**
	 * 获取刷卡器当前终端时间
	 */
	public CommandReturn getTerminalTime(){
		// Reads the terminal time with a wait of headlength + 3000 ms; parseTerminalTime takes the
		// ack byte and 7 time bytes. Returns null on a busy link, failed connect, timeout, stop or
		// no reply.
		CommandReturn receiveData = null;// 接收数据
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if (!bool) {
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;
				} catch (Exception e) {
				}
				// 休眠模式
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				buffer = command.submit(ICommandConstant.GET_TERMINAL_TIME, deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			if (buffer != null)
				receiveData = parseTerminalTime(buffer);
		}
		return receiveData;
	}
	/**
	 * 保存参数
	 * @param data
	 */
	public CommandReturn saveListData(byte[] data){
		// Sends the INIT_STORE prefix followed by the caller's bytes and reads back only the ack
		// byte.
		CommandReturn receiveData = null;//接收数据
		if(command.GetUsedState()){
			onusedError();
		}else{
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if(!bool){
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength())+3000;
				} catch (Exception e) {
				}
				//休眠模式
				if(phoneParameter.getLastreading().equals("0")){
					pausesCSwiper(true);
				}
				byte[] sendData = new byte[ICommandConstant.INIT_STORE.length+data.length];
				System.arraycopy(ICommandConstant.INIT_STORE,0 , sendData, 0, ICommandConstant.INIT_STORE.length);
				System.arraycopy(data,0 , sendData, ICommandConstant.INIT_STORE.length, data.length);
				buffer = command.submit(sendData,deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			if(buffer!=null)
			receiveData = parseTmk(buffer);
		}
		return receiveData;
	}
	/**
	 * Sends the same INIT_STORE prefix as saveListData, but parseListData reads a key and a value
	 * from the reply.
	 */
	public CommandReturn getListData(byte[] data){
		CommandReturn receiveData = null;//接收数据
		if(command.GetUsedState()){
			onusedError();
		}else{
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if(!bool){
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength())+3000;
				} catch (Exception e) {
				}
				//休眠模式
				if(phoneParameter.getLastreading().equals("0")){
					pausesCSwiper(true);
				}
				byte[] sendData = new byte[ICommandConstant.INIT_STORE.length+data.length];
				System.arraycopy(ICommandConstant.INIT_STORE,0 , sendData, 0, ICommandConstant.INIT_STORE.length);
				System.arraycopy(data,0 , sendData, ICommandConstant.INIT_STORE.length, data.length);
				buffer = command.submit(sendData,deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			if(buffer!=null)
				receiveData = parseListData(buffer);
		}
		return receiveData;
	}
	/**
	 * 清空列表参数，恢复成出厂设置
	 *****************/
	public CommandReturn initStore(){
		// After the prefix come five bytes, 00 03 00 00 00: a two-byte length of 3 and then three
		// zero data bytes.
		CommandReturn receiveData = null;//接收数据
		if(command.GetUsedState()){
			onusedError();
		}else{
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if(!bool){
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength())+3000;
				} catch (Exception e) {
				}
				//休眠模式
				if(phoneParameter.getLastreading().equals("0")){
					pausesCSwiper(true);
				}
				byte[] sendData = new byte[ICommandConstant.INIT_STORE.length+2+1+2];
				int index = 0;
				System.arraycopy(ICommandConstant.INIT_STORE,0 , sendData, index, ICommandConstant.INIT_STORE.length);
				index+= ICommandConstant.INIT_STORE.length;
				//分区长度
				sendData[index] = 0;
				sendData[++index] = 3;
				//恢复出厂设置
				++index;
				sendData[index] = 0;
				sendData[++index] = 0;
				sendData[++index] = 0;
				buffer = command.submit(sendData,deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			if(buffer!=null)
			receiveData = parseTmk(buffer);
		}
		return receiveData;
	}
	/*
	 * 解析易宝透传数据
	 */
	private CommandReturn parseListData(final byte[] receiveData) {
		// Layout: ack at 5, two-byte big-endian length at 6 and 7, then an 8-byte key, with the
		// rest as the value. A length of 20 gives 8 key bytes and 12 value bytes. A length under
		// 8, or longer than the frame, returns only the ack.
		int index = 5;
		//result
		CommandReturn cr = new CommandReturn();
		cr.Return_Result = receiveData[index];
		if(cr.Return_Result == 0 && receiveData.length >= index + 3){
		
			int datalength = (receiveData[++index]&0xFF)*0X100+(receiveData[++index]&0xFF);
			++index;
			if (datalength < 8 || datalength > receiveData.length - index) {
				return cr;
			}
			cr.yeepayKey = new byte[8];
			System.arraycopy(receiveData, index, cr.yeepayKey, 0, 8);
			index+=8;
			cr.yeepayValue = new byte[datalength-8];
			System.arraycopy(receiveData, index, cr.yeepayValue, 0, cr.yeepayValue.length);
		}
		return cr;
	}
	/**
	 * 解析终端时间
	 * @param receiveData
	 * @return
	 */
	private CommandReturn parseTerminalTime(final byte[] receiveData){
		// The ack byte is read before the length check, so the frame needs at least 6 bytes; the 7
		// time bytes are copied only from a frame of 15 bytes or more.
		int index = 5;
		//result
		CommandReturn cr = new CommandReturn();
		cr.Return_Result = receiveData[index];
		
		// 时间数据从第8个字节开始
		index = 8;
		if (receiveData.length < index + 7) {
			return cr;
		}
		cr.terminalTime = new byte[7];
		System.arraycopy(receiveData, index, cr.terminalTime, 0, 7);
		return cr;
	}
	/************************
	 * 查询刷卡器参数列表
	 * *************************
	 */
	public CommandReturn getTerminalParameters(byte[] data) {
		// Sends the GET_TERMINAL_PARAMETERS prefix plus the caller's bytes, with a wait of
		// headlength + 3000 ms.
		CommandReturn receiveData = null;// 接收数据
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if (!bool) {
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;
				} catch (Exception e) {
				}
				// 休眠模式
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				byte[] sendData = new byte[ICommandConstant.GET_TERMINAL_PARAMETERS.length + data.length];
				System.arraycopy(	ICommandConstant.GET_TERMINAL_PARAMETERS, 0, sendData, 0,
						ICommandConstant.GET_TERMINAL_PARAMETERS.length);
				System.arraycopy(data, 0, sendData,
						ICommandConstant.GET_TERMINAL_PARAMETERS.length, data.length);

				buffer = command.submit(sendData, deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			// As with the other commands, a null response leaves the result null.
			if (buffer != null)
				receiveData = parseTerminalParametersForYeepay(buffer);
		}
		return receiveData;
	}
	
	/*
	 * PINFORMAT 
	 */
	public void pinFormat(byte[] accout,byte[] pinBlock){
		// Buffer layout: two length bytes, the account length and bytes, then the PIN block length
		// and bytes. The length is split with / 0xFF and % 0xFF, so 300 gives the bytes 1 and 45.
		byte[] data = new byte[accout.length+3+1+pinBlock.length];
		//报文长度
		int datalength = (accout.length+1+1+pinBlock.length);
		data[0] = (byte) (datalength / 0XFF);// hibyte
		data[1] = (byte) (datalength % 0XFF);// lobyte
		//分区长度
		int index = 2;
		data[index] = (byte) accout.length;
		//分区数据
		System.arraycopy(accout, 0,data, ++index, accout.length);
		//密码分组长度
		index +=accout.length;
		data[index] = (byte) pinBlock.length;
		//密码分组数据
		System.arraycopy(pinBlock, 0,data, ++index, pinBlock.length);
		index+=accout.length;
	}
	
	/**
	 * 发送 TRANS_PIN 指令
	 * @param data 数据
	 * @param key
	 * @return
	 */
	public CommandReturn transPin(byte[] data,byte[] key) {
		// Body layout: a two-byte length of everything after those two bytes, the data length
		// byte, the data, the key length byte and the key; the TRANS_PIN prefix goes in front.
		// With 8 data bytes and a 16-byte key the body is 28 bytes, with length bytes 0x00 0x1A
		// (26). Null data sends a zero length and no data bytes; key must not be null.
		int datalen = 0;
		if (data != null) {
			datalen = data.length;
		}
		CommandReturn receiveData = null;// 接收数据
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if (!bool) {
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;
				} catch (Exception e) {
				}
				// 休眠模式
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				byte[] sendData = new byte[datalen + 3 + 1
								+ key.length];
				sendData[0] = (byte) ((sendData.length - 2) / 0X100);// hibyte
				sendData[1] = (byte) ((sendData.length - 2) % 0X100);// lobyte
				// 数据长度
				sendData[2] = (byte) (datalen);
				// 数据
				if (datalen > 0)
					System.arraycopy(data, 0, sendData, 3, datalen);
				// key 长度
				sendData[datalen + 3] = (byte) (key.length);
				// key 数据
				System.arraycopy(key, 0, sendData, datalen + 4, key.length);

				byte[] sendData2 = new byte[ICommandConstant.TRANS_PIN.length + sendData.length];
				System.arraycopy(	ICommandConstant.TRANS_PIN, 0, sendData2, 0,
						ICommandConstant.TRANS_PIN.length);
				System.arraycopy(sendData, 0, sendData2,
						ICommandConstant.TRANS_PIN.length, sendData.length);

				buffer = command.submit(sendData2, deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			// As with the other commands, a null response leaves the result null.
			if (buffer != null)
				receiveData = parseTransPin(buffer);
		}
		return receiveData;
	}
	
	/*
	 * 解析 TRANS_PIN 返回数据
	 */
	private CommandReturn parseTransPin(final byte[] receiveData) {
		// Layout: ack at 5, two-byte big-endian length at 6 and 7, and the result from byte 8.
		// With ack 0 and a length that fits, the bytes are copied into transPin; otherwise only
		// the ack is returned.
		int index = 5;
		//result
		CommandReturn cr = new CommandReturn();
		cr.Return_Result = receiveData[index];
		if(cr.Return_Result == 0 && receiveData.length >= index + 3){
		
			int datalength = (receiveData[++index]&0xFF)*0X100+(receiveData[++index]&0xFF);
			++index;
			if (datalength > receiveData.length - index) {
				return cr;
			}
			cr.transPin = new byte[datalength];
			System.arraycopy(receiveData, index, cr.transPin, 0, datalength);
		}
		return cr;
	}
	/**
	 * 同步终端时间
	 * @param date
	 * @return
	 */
	public CommandReturn syncTime(Date date){
		// The date is formatted as 14 digits, year to second, and converted by Util.StringToBcd to
		// fill the 7 bytes reserved after the SYNC_TIME prefix. The reply is judged by its ack
		// byte alone.
		CommandReturn receiveData = null;//接收数据
		if(command.GetUsedState()){
			onusedError();
		}else{
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if(!bool){
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength())+3000;
				} catch (Exception e) {
				}
				//休眠模式
				if(phoneParameter.getLastreading().equals("0")){
					pausesCSwiper(true);
				}
				byte[] sendData = new byte[ICommandConstant.SYNC_TIME.length+7];
				SimpleDateFormat dateFormate = new SimpleDateFormat("yyyyMMddHHmmss");
				String data_time = dateFormate.format(date);
				byte[] data = Util.StringToBcd(data_time);
				System.arraycopy(ICommandConstant.SYNC_TIME,0 , sendData, 0, ICommandConstant.SYNC_TIME.length);
				System.arraycopy(data,0 , sendData, ICommandConstant.SYNC_TIME.length, data.length);
				buffer = command.submit(sendData,deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			// As with the other commands, a null response leaves the result null.
			if (buffer != null)
				receiveData = parseTmk(buffer);
		}
		return receiveData;
	}
    /**
     * Random value for each instance. sendBroadcast attaches it, and ServiceReceiver acts on a
     * STOP_RECORDING broadcast only when the token matches, so intents from another sender or an
     * earlier instance are ignored.
     */
    private final String broadcastToken = UUID.randomUUID().toString();

    // Layout: result byte at index 5, two-byte big-endian length, then the parameter bytes
    private CommandReturn parseTerminalParametersForYeepay(byte[] returnData) {
        // The ack byte is read before the bounds checks, so the frame needs at least 6 bytes.
        // Length bytes 0x00 0x0A take 10 parameter bytes from index 8; a length past the end of
        // the frame returns only the result.
        CommandReturn myCommandReturn = new CommandReturn();
        int iposition = 5;
        myCommandReturn.Return_Result = returnData[iposition];
        iposition = iposition + 1;
        if (!hasBytes(returnData, iposition, 2)) {
            return myCommandReturn;
        }
        int paranum = (returnData[iposition] & 0xFF) * 256 + (returnData[iposition + 1] & 0xFF);
        iposition = iposition + 2;
        if (!hasBytes(returnData, iposition, paranum)) {
            return myCommandReturn;
        }
        byte[] Temppara = new byte[paranum];
        System.arraycopy(returnData, iposition, Temppara, 0, paranum);
        myCommandReturn.terminalParameters = Temppara;
        return myCommandReturn;
    }

    /**
     * Sends the frame from RQUEST_RENEWKEY with 0 and the three keys, waiting headlength + 3000
     * ms. Returns true only when the reply's ack byte is 0.
     */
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
        CommandReturn com = returnData != null ? parseTmk(returnData) : null;
        if (com != null && com.Return_Result == 0) {
            logger.debug("更新工作密钥成功");
            flag = true;
        } else {
            logger.debug("更新工作密钥失败");
        }
        return flag;
    }

    /**
     * Applies to versions other than the one tested first. If the stored old and current sample
     * rates match, only the send speed changes, and it is applied at once. Otherwise the link is
     * closed and the current rates and speed are copied, so the next connect uses them. For the
     * two versions tested after that, a stored speed of "4" is lowered to "3". dbParameter must
     * not be null here.
     */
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

    /**
     * Accepts a body whose bytes 1 to 3 are 0x02, 0x00, 0x00, whose length at 4 and 5 is at least
     * 7, and which holds that length minus 7 bytes from index 6. Those bytes are the terminal
     * number, and the last 7 bytes of the body are the version; a length of 17 takes bytes 6 to
     * 15. A rejected body broadcasts error code 3, and a null reply a CRC decode error. A CardBean
     * is returned either way, so callers check Card_terserilNo.
     */
    private CardBean parseKsn(byte[] res) {
        CardBean cardBean = new CardBean();
        if (res != null) {
            byte[] com1 = commandBody(res);
            if (com1 != null && com1.length >= 7 && (com1[1] & 0xFF) == 0x02 && (com1[2] & 0xFF) == 0
                    && (com1[3] & 0xFF) == 0
                    && TypeConversion.bytesToShortEx(com1, 4) >= 7
                    && hasBytes(com1, 6, TypeConversion.bytesToShortEx(com1, 4) - 7)) {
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

    /**
     * Replaces the parameters and applies the frequency settings; reports an error when there are
     * no parameters to replace.
     */
    private void updateParamt(PhoneParameter ppmt) {
        if (phoneParameter != null) {
            phoneParameter = ppmt;
            command.setf2fFrequency(phoneParameter);
        } else {
            onError(1, "目前没有可设置参数");
        }
    }

    /**
     * Changes only the input sample rate; the link picks it up on the next setf2fFrequency call or
     * connect.
     */
    private void updateParamtSample(String sample) {
        if (phoneParameter != null) {
            phoneParameter.setInSampleF(sample);
        } else {
            onError(1, "目前没有可设置参数");
        }
    }

    /**
     * Changes the send speed and applies the frequency settings again at once.
     */
    private void updateParamtSP(String sp) {
        if (phoneParameter != null) {
            phoneParameter.setSendspeed(sp);
            command.setf2fFrequency(phoneParameter);
        } else {
            onError(1, "目前没有可设置参数");
        }
    }

    /**
     * Changes the preamble length and applies the frequency settings again at once.
     */
    private void updateParamtHeadLength(String sp) {
        if (phoneParameter != null) {
            phoneParameter.setHeadlength(sp);
            command.setf2fFrequency(phoneParameter);
        } else {
            onError(1, "目前没有可设置参数");
        }
    }

    /**
     * Registers for the internal STOP_RECORDING action and for headset plug events. Called from
     * the constructor and before swipes.
     */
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
            // already registered: a second registerReceiver would deliver every callback twice
            logger.debug("register ServiceReceiver");
        }
    }

    /**
     * Unregistering and clearing the field together let registerServiceReceiver register again
     * later.
     */
    public void unregisterServiceReceiver() {
        if (serviceReceiver != null) {
            context.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
            logger.debug("unregister ServiceReceiver");
        } else {
            logger.debug("serviceReceiver 为空");
        }
    }

    /**
     * Reports a busy link as error code 1 through a state 8 broadcast, whose handling also resets
     * the state.
     */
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

    /**
     * The no-device, interrupt, timeout and completion callbacks reset the state to idle before
     * the listener runs, so a listener can start the next command from its callback.
     */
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

    /**
     * Sets the decoding state before notifying, matching the state the swipe loops set.
     */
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

    /**
     * Overwrites the state and token extras each time and limits delivery to this app's package.
     * Delivery is asynchronous, and a receiver registered without a handler runs on the main
     * thread, so while a command blocks the main thread these callbacks wait until it returns.
     */
    private void sendBroadcast(int state) {
        intent.putExtra("state", state);
        intent.putExtra("token", broadcastToken);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Clears needexit and sends state 9 with the code; the receiver decides from the code whether
     * the session ends.
     */
    private void DecodeError(int val) {
        needexit = false;
        intent.putExtra("errresult", val);
        sendBroadcast(9);
    }

    /**
     * Clears needexit, resumes input and sends state 7; the state returns to idle when the
     * receiver calls onTimeout.
     */
    private void Timeout() {
        needexit = false;
        logger.debug("interrupt by TIMEOUT");
        pausesCSwiper(false);
        sendBroadcast(7);
    }

    /**
     * Resumes input, resets the state and clears userstop at once, then sends state 6 for the
     * listener's onInterrupted.
     */
    private void myInterrupt() {
        logger.debug("interrupt by user");
        pausesCSwiper(false);
        resetCSwiper();
        userstop = false;
        sendBroadcast(6);
    }

    /**
     * Seeds the table through init when it has no rows, then queries by model and returns the
     * first match, or null when nothing matches.
     */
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

    /**
     * Returns the send speed stored for the model in TB_AISHUAVERSION, or 0 when there is no row
     * or the value is not a number.
     */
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

    /**
     * Reads sendspeed directly; a value that is not a number makes Integer.valueOf throw.
     */
    public int getsample() {
        if (phoneParameter != null) {
            return Integer.valueOf(phoneParameter.sendspeed);
        } else {
            return 0;
        }
    }

    /**
     * Turns headset events and this instance's STOP_RECORDING broadcasts into listener calls.
     * State codes: 2 waiting for device, 3 waiting for swipe, 4 swipe detected, 5 decoding, 6
     * interrupted, 7 timeout, 8 error, 9 decode error, 10 swipe result, 11 IC result.
     */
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
                // State 0 means unplugged, and state 1 with a microphone means plugged. A headset
                // without a microphone sets devicestate but reports nothing to the listener.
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
                    // States 6, 7 and 8 resume input before notifying. States 6 and 7 reset the
                    // state inside their callbacks; state 8 resets it here.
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
                        // Only a swipe failure leaves the session running; the other codes also
                        // resume input and reset the state.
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
                    // Swipe results from startDetector. The card type is fixed at -1, and the
                    // serial number and 55 data are null. pan is read but that intent does not
                    // carry it, so it arrives as null.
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
                    // IC results from parseStatEmvSwiperSecondEx, carrying the parsed card type,
                    // serial number and 55 field.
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
