/*
 * Drives a card terminal that is plugged into the phone's audio jack, with one request-and-reply
 * exchange per public method. Each command follows the same path: comm_connect opens the link
 * using per-model audio parameters, and comm_sendcmd writes the frame, adding a MAC when a key is
 * set. com_recv then waits for the reply, Parse_Preliminary splits the frame header, and a
 * command-specific parser copies fields into a CommandReturn. Some commands go through waitACK and
 * isAcceptSuccess first, waiting for an acknowledgement frame before the real reply arrives. A
 * headset-plug receiver writes DeviceDetectState, which isDevicePresent polls, and setAudioVolume
 * and getAudioVolume save, override and restore the user's ringer mode and music volume around the
 * session.
 */
package com.elvotro.protol.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.elvotro.android.db.DBManager;
import com.elvotro.android.db.DBParameter;
import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.lib.Logger;
import com.elvotro.android.lib.SharedPreferencesUtils;
import com.elvotro.android.lib.TypeConversion;
import com.elvotro.cswiper4.CommandControl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 面对面协议控制器,用于实现面对面通信
 */
public class F2FCommandController {
    private Logger logger = Logger.getInstance(F2FCommandController.class);
    /**
     * Position of the result byte in every reply frame. Bytes 0-1 hold a big-endian length, byte 2
     * the version, bytes 3-4 the echoed command, byte 5 this result, bytes 6-7 the payload length
     * and byte 8 onward the payload.
     */
    private static final int ACK_RESULT_INDEX = 5;
    /**
     * The single controller handed out by GetInstance and cleared by ReleaseDevice. No lock guards
     * it, so the first caller's Context and listener are the ones kept.
     */
    private static F2FCommandController m_Instance;
    /**
     * Static print state shared by every instance. EncodeData fills these fields, and the public
     * Set_PtrData reads them straight afterwards, so they only ever describe the most recent print
     * job.
     */
    private static int prtamount;
    private static byte[] printdata1;
    private static byte[] printdata2;
    private static int prtdatasum;

    /**
     * Values for DeviceDetectState. The initial 0 means no plug broadcast has arrived yet, and
     * isDevicePresent keeps polling while it stays 0.
     */
    private static int DEVICE_NODEVICE = 1;
    private static int DEVICE_ERROR = 2;
    private static int DEVICE_NORMAL = 3;

    private static int WAITCONDETECT = 4;
    /**
     * Milliseconds used for connecting and for replies that need no user action. Commands that
     * wait for a card, PIN or key press use (timer + 3) * 1000 instead.
     */
    private static int NORMAL_TIMEOUT = 5000;
    /**
     * Volatile because ServiceReceiver.onReceive writes it on the broadcast thread while
     * isDevicePresent reads it in a sleep loop that may run on another thread. ReleaseDevice sets
     * it back to 0.
     */
    private volatile int DeviceDetectState = 0;

    /**
     * Outcome of one acknowledgement read. Ack_Recv is the raw frame, or null when none came back,
     * and AckOK is one of the check_ codes. It starts as check_false, so a fresh AckData reads as
     * a rejected acknowledgement.
     */
    public class AckData {
        byte[] Ack_Recv = null;
        int AckOK = check_false;
    }

    // 命令超时返回码
    private static byte RESULT_TIMEOUT = 1;
    // 返回CRC错误一般指命令在传输过程中出错，或者终端传输异常
    private static byte RESULT_CRCERR = -1;
    /**
     * Result codes the controller sets on its own, as opposed to the result byte reported by the
     * terminal. Throughout this class 0 means success, and Parse_Preliminary can also set 0xFE.
     */
    private static byte RESULT_EXIT = 10;
    /**
     * Returned by the public Set_PtrData when the encoded print text does not fit into at most two
     * packages.
     */
    private static byte RESULT_DATALENERR = -9;
    /**
     * AckOK codes: 1 means the acknowledgement carried 0x80, and 2 means it was missing or
     * rejected. The codes 3 (user stop) and 4 (read threw) are declared further down.
     */
    private static int check_false = 2;
    private static int check_success = 1;

    /**
     * Shared link object. Besides connect, write and read, its `in` stream is called directly to
     * pause and resume audio capture and to stop a pending read, so `in` must exist before those
     * calls.
     */
    CommandControl command = CommandControl.getInstance();
    /**
     * When non-null, outgoing frames are wrapped by DESede.calmac and replies must pass
     * Parse_VerifyResult. Init sets it and keeps the reference it is given. Null turns off both
     * the MAC and the verification.
     */
    public byte[] check_key = null;
    /**
     * Holds the last frame returned by com_recv and is overwritten on every read.
     */
    private byte[] recv = null;
    private Context context;
    private AudioManager audioManager;
    // true from the first setAudioVolume until getAudioVolume puts the user's settings back
    private boolean audioSaved;
    private boolean WaitDecodeFlag = false;
    private String CurVersion = "sdk ver 3.11";
    private ServiceReceiver serviceReceiver;
    /**
     * Public holder of the latest result. Most command methods replace it as they start, so the
     * caller sees the current call's outcome. updateHomeScreen, updateTerminalParameters,
     * secondIssuanceRe and statEmvSwiper work on a local instead and leave this field as it was.
     */
    public CommandReturn comret;
    private ICommandConstant CMD = new ICommandConstant();
    private CommandStateChangedListener listener;
    /**
     * Parser used only by the IC-card methods. Unlike the private Parse_Preliminary, its
     * Parse_Preliminary returns a new CommandReturn.
     */
    CommandAnalyze commandAnalyze;
    DBManager dboperator;
    /**
     * dbParameter is the database row for this phone model, or null when there is none.
     * phoneParameter is the copy that drives the link, with defaults filled in. setAudioVolume
     * still reads the volume fields straight from dbParameter.
     */
    private DBParameter dbParameter;
    private PhoneParameter phoneParameter;

    /**
     * 构造函数
     *
     * @param cx 上下文
     * @param s  回调接口
     */
    private F2FCommandController(Context cx, CommandStateChangedListener s) {
        // The order matters here. The plug receiver is registered first so DeviceDetectState
        // starts tracking at once, the parameters are resolved next, and setAudioVolume runs only
        // after phoneParameter exists because it tests that field.
        this.context = cx;
        this.listener = s;
        logger.debug("SDK ver: " + CurVersion);
        registerServiceReceiver();
        dboperator = DBManager.GetInstance(context);
        // The device name reported by CommandControl is the model key, and the first matching row
        // is copied field by field into phoneParameter.
        dbParameter = getphoneParameter(CommandControl.getDeviceName());
        if (dbParameter != null) {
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
        }
        // Fallback when no row matched: 8000 for both sample fields, header length 500, and
        // Lastreading "0", which makes every send and read pause and resume capture.
        if (phoneParameter == null) {
            phoneParameter = new PhoneParameter();
            logger.debug("null");
            phoneParameter.setHeadlength("500");
            phoneParameter.setInSampleF("8000");
            phoneParameter.setIsSoundeffect("0");
            phoneParameter.setLastreading("0");
            phoneParameter.setModelnumber("unknow");
            phoneParameter.setOSname("unknow");
            phoneParameter.setOutSampleF("8000");
            phoneParameter.setPausestype("1");
            phoneParameter.setSendspeed("1");
            phoneParameter.setDecodeprm("1");
            phoneParameter.setPlaytime("0");
            phoneParameter.setStreamVolumeflags("4");
        }
        // Saves the user's audio settings once and raises the music volume before any command uses
        // the link.
        setAudioVolume();
        commandAnalyze = new CommandAnalyze(null);
    }

    /**
     * 获取F2FCommander实例
     *
     * @param cx 上下文
     * @param s  回调接口
     * @return
     */
    public static F2FCommandController GetInstance(Context cx, CommandStateChangedListener s) {
        // Lazy creation without synchronization. Later calls return the existing controller and
        // ignore cx and s, so a new listener takes effect only after ReleaseDevice has cleared the
        // instance.
        if (m_Instance == null) {
            m_Instance = new F2FCommandController(cx, s);
            Log.i("Temp", "次初始化了。。。。。。。。。。。。。");
        } else {
            Log.i("Temp", "未再次初始化");
        }
        return m_Instance;
    }

    /**
     * 根据当前手机型号从数据库获取音频参数
     *
     * @param name 手机型号
     * @return
     */
    private DBParameter getphoneParameter(String name) {
        DBParameter parameter = null;
        Map<String, String> params = new HashMap<String, String>();
        // The "=" is part of the key handed to queryDBParameterList, which turns the map into its
        // filter. A null map returns every row.
        params.put("modelnumber=", name);
        logger.debug("手机型号:" + name);
        dboperator = DBManager.GetInstance(context);
        // The unfiltered query counts the rows, and an empty table triggers init before the
        // filtered lookup below runs.
        List<DBParameter> lis = dboperator.queryDBParameterList(null);
        logger.debug("数据库总记录数" + lis.size());
        if (lis.size() == 0) {
            dboperator.init();
        }
        List<DBParameter> lists = dboperator.queryDBParameterList(params);

        // Returns the first matching row, or null when lists is null or empty, which sends the
        // constructor to its defaults.
        if (lists != null && lists.size() > 0) {
            parameter = lists.get(0);
        }
        return parameter;
    }

    /**
     * 获取命令回调接口
     *
     * @return
     */
    public CommandStateChangedListener getlistener() {
        return listener;
    }

    /**
     * 初始化密钥
     *
     * @param check_key 密钥
     */
    public void Init(byte[] check_key) {
        // Passing null here turns off MAC wrapping and reply verification again for the calls that
        // follow.
        this.check_key = check_key;
    }

    /**
     * 释放终端连接
     */
    public void ReleaseDevice() {
        // A failed close is only printed, and the rest of the teardown still runs. The receiver is
        // unregistered, the detect state reset, the audio settings restored if they were saved,
        // and the instance dropped.
        try {
            // 关闭终端连接
            logger.error("RELEASE DEVICE");
            command.closeConnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        unregisterServiceReceiver();
        DeviceDetectState = 0;
        // Restoring only after a save keeps getAudioVolume from parsing preference strings that
        // may never have been written.
        if (audioSaved) {
            getAudioVolume();
        }
        // Once this is cleared, the next GetInstance builds a fresh controller, which registers
        // the receiver again and saves the then-current audio settings.
        if (m_Instance != null) {
            m_Instance = null;
        }
    }

    /**
     * 发送命令前先打开连接
     */
    private void comm_connect() {
        // 命令发送，先打开连接，在发送
        try {
            logger.debug("phoneParameter is" + phoneParameter);
            // The frequency is applied before connecting so the link opens with this model's
            // sample rates and speed.
            command.setf2fFrequency(phoneParameter);
            command.connect(NORMAL_TIMEOUT, true, phoneParameter);
            //如果通讯模式不是实时通讯模式，需要关闭发送使能
            if (phoneParameter.getLastreading().equals("0")) {
                command.in.pausesAudio(true);
            }
        } catch (IOException e1) {
            // 通讯出现异常
            listener.OnConnectErr();
            e1.printStackTrace();
        }
    }

    /**
     * 发送命令
     *
     * @param cmd 请求命令
     */
    private void comm_sendcmd(byte[] cmd) {
        //如果通讯模式不是实时通讯模式，需要关闭发送使能
        if (phoneParameter.getLastreading().equals("0")) {
            logger.debug("command: " + command);
            logger.debug("command.in: " + command.in);
            // command.in can be null before a successful connect, so pausing is skipped then
            // rather than failing.
            if (command.in != null) {
                command.in.pausesAudio(true);
            }
        }
        if (check_key != null) {
            // 设置了密钥时，发送带MAC的命令
            try {
                // calmac returns the frame with its MAC. If it throws, OnKeyError fires and
                // nothing is written for this command.
                command.write(DESede.calmac(cmd, check_key));
            } catch (Exception e) {
                listener.OnKeyError();
                logger.error("input key error");
            }
        } else {
            command.write(cmd);
        }
    }

    /**
     * 接收返回数据
     *
     * @param time 接收超时时间
     * @return
     * @throws IOException
     */
    private byte[] com_recv(int time) throws IOException {
        // In the Lastreading "0" mode, capture is paused, the read runs, and capture is resumed.
        // Any exception skips the resume, which is why callers call pausesAudio(false) in their
        // catch blocks.
        try {

            //如果通讯模式不是实时通讯模式，接收结束之前需要关闭捕获使能
            if (phoneParameter.getLastreading().equals("0") && command.in != null) {
                command.in.pausesAudio(true);
            }
            // Blocks for up to time milliseconds. Callers treat a null frame as a checksum error,
            // a user stop as an exit, and any other IOException as a timeout.
            recv = command.read(time);
            //如果通讯模式不是实时通讯模式，接收完毕需要再打开捕获使能
            if (phoneParameter.getLastreading().equals("0") && command.in != null) {
                command.in.pausesAudio(false);
            }

        } catch (FskInputStream.FskInputStreamUserStop e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
        return recv;
    }

    /**
     * 检测应答信息是否正确
     *
     * @return
     */
    private AckData isAcceptSuccess() {
        // Reads the acknowledgement that waitACK expects after a send, always with NORMAL_TIMEOUT,
        // and maps the outcome onto the check_ codes.
        AckData ackdata = new AckData();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            ackdata.Ack_Recv = recvdata;
            if (recvdata == null) {
                // Calc verify Error
                logger.error("recv ack null");
                ackdata.AckOK = check_false;
            } else {
                // 0x80 in byte 5 is the only accepted acknowledgement. Any other result keeps the
                // frame in Ack_Recv, so callers can report the terminal's own result byte.
                if (Parse_ReturnResult(recvdata) == (byte) 0x80) {
                    logger.error("recv ack ok");
                    ackdata.AckOK = check_success;

                } else {

                    logger.error("recv ack false");
                    // Recv ACK error
                    ackdata.AckOK = check_false;

                }
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            // exit by user
            ackdata.AckOK = check_exit;
        } catch (IOException e) {

            // Any other IOException maps to check_timeout, which waitACK does not resend.
            ackdata.AckOK = check_timeout;

        }
        return ackdata;
    }

    /**
     * 命令处理返回结果为校验和错误
     *
     * @param comret
     */
    private void CRC_error(CommandReturn comret) {
        // Sets -1 and fires OnCheckCRCErr. A null comret is ignored without a callback.
        if (comret != null) {
            comret.Return_Result = RESULT_CRCERR;
            listener.OnCheckCRCErr();
            logger.debug("返回结果" + Util.toHex(comret.Return_Result));
            logger.error("校验和错误");
        }
    }

    /**
     * 命令处理返回结果为命令回显超时
     *
     * @param comret
     */
    private void Timeout_error(CommandReturn comret) {
        // Sets 1 and fires OnTimeout. A null comret is ignored without a callback.
        if (comret != null) {
            comret.Return_Result = RESULT_TIMEOUT;
            listener.OnTimeout();
            logger.debug("返回结果" + Util.toHex(comret.Return_Result));
            logger.error("命令处理超时");
        }
    }

    /**
     * 命令处理返回结果为用户退出
     *
     * @param comret
     */
    private void Exit_error(CommandReturn comret) {
        // Sets 10 but fires no listener callback, unlike CRC_error and Timeout_error.
        if (comret != null) {
            comret.Return_Result = RESULT_EXIT;
            logger.debug("返回结果" + Util.toHex(comret.Return_Result));
            logger.error("用户退出");
        }
    }

    /**
     * 获取终端流水号
     *
     * @return
     */
    public CommandReturn Get_PsamNo() {
        // Applies the audio volume again before connecting. The serial number is parsed whenever
        // payload data is present, without checking that the result byte is 0.
        logger.debug("Get_PsamNo");
        setAudioVolume();
        comm_connect();
        comm_sendcmd(CMD.RQUEST_GETKSN);
        comret = new CommandReturn();
        int timeout_ms = NORMAL_TIMEOUT;
        try {
            byte[] recvdata = com_recv(timeout_ms);
            // Resumes capture once more after com_recv, which has already resumed it on success,
            // so capture is on before parsing.
            if (phoneParameter.getLastreading().equals("0")) {
                command.in.pausesAudio(false);
            }
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
                if (comret.Return_RecvData != null) {
                    Parse_PSAMNo(comret);
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            // com_recv did not resume capture on this path, so it is resumed here before the
            // result is recorded.
            command.in.pausesAudio(false);
            Exit_error(comret);
        } catch (IOException e) {
            command.in.pausesAudio(false);
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 获取终端随机数
     *
     * @param length 随机数长度
     * @return
     */
    public CommandReturn Get_PsamRandom(int length) {
        // Same flow as Get_PsamNo, but it does not set the volume first, and the random bytes are
        // kept only when the result is 0.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_GETRANDOM(length));
        comret = new CommandReturn();
        int timeout_s = NORMAL_TIMEOUT;
        try {
            byte[] recvdata = com_recv(timeout_s);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
                if (comret.Return_RecvData != null) {
                    if (comret.Return_Result == 0) {
                        Parse_Random(comret.Return_RecvData, comret);
                    }
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 更新主屏显示信息
     *
     * @param text
     * @param model
     * @return
     */
    public CommandReturn updateHomeScreen(String text, String model) {
        // Unlike most commands, a null frame here is recorded as a timeout rather than a checksum
        // error.
        comm_connect();
        CommandReturn comret;
        comm_sendcmd(CMD.updateHomeScreenCommand(text, model));
        comret = new CommandReturn();
        int timeout_s = NORMAL_TIMEOUT;
        try {
            byte[] recvdata = com_recv(timeout_s);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
            } else {
                Timeout_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            e.printStackTrace();
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 获取PIN码命令
     * 单次10位;  双倍10位;   3DES密码;   MAC密码;
     *
     * @param PIN_mode      密码计算的模式，具体参见模式说明
     * @param keyindex      密钥索引
     * @param cash          金额区，长度为12，交易金额，具体设计见交易过程
     * @param Random        随机数，6字节
     * @param PAN           卡号,21字节（ASCII码，00+11位主账号左对齐，右补零。如4238212312340000）
     * @param timer         空闲时间
     * @return
     */
    public CommandReturn Get_PIN(int PIN_mode, int keyindex, byte[] cash, byte[] Random, byte[] PAN, int timer) {
        comm_connect();
        comm_sendcmd(CMD.RQUEST_GETPIN(PIN_mode, keyindex, cash, Random, PAN, timer));
        // Fires before the read so the caller can prompt for PIN entry while the terminal waits.
        listener.OnWaitingPin();
        comret = new CommandReturn();
        // The terminal's idle time plus a 3 s margin; a timer of 60 gives (60 + 3) * 1000 = 63000
        // ms.
        int timeout_s = (timer + 3) * 1000;
        try {
            byte[] recvdata = com_recv(timeout_s);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
                if (comret.Return_RecvData != null) {
                    if (comret.Return_Result == 0) {
                        Parse_PIN(comret.Return_RecvData, comret);
                    }
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 获取MAC计算命令
     *
     * @param MAC_mode 密码计算的模式
     * @param keyindex 密钥索引
     * @param Random   随机数,6字节，参与运算的随机数
     * @param data     基本数据，4-237（0x04~0xED）字节，短数据使用零右对齐
     * @return
     */
    public CommandReturn Get_MAC(int MAC_mode, int keyindex, byte[] Random, byte[] data) {
        // Same structure as Get_PsamNo. The MAC is stored only when the result is 0, and catch
        // paths resume capture.
        logger.debug("getMAC()");
        setAudioVolume();
        comm_connect();
        comm_sendcmd(CMD.RQUEST_GETMAC(MAC_mode, keyindex, Random, data));
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (phoneParameter.getLastreading().equals("0")) {
                logger.debug("非5800");
                command.in.pausesAudio(false);
            }
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
                if (comret.Return_RecvData != null) {
                    if (comret.Return_Result == 0) {
                        Parse_GetMAC(comret);
                    }
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            command.in.pausesAudio(false);
            Exit_error(comret);
        } catch (IOException e) {
            command.in.pausesAudio(false);
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 获取MAC校验命令
     *
     * @param MAC_mode 密码计算的模式
     * @param keyindex 密钥索引
     * @param Random   6字节，参与运算的随机数
     * @param data     6字节，对上次获取的MAC验证结果，1：成功；2：失败
     * @return
     */
    public CommandReturn Get_CheckMAC(int MAC_mode, int keyindex, byte[] Random, byte[] data) {
        logger.debug("CheckMAC()");
        setAudioVolume();
        comm_connect();
        // Only the result byte matters for this check: no payload parser runs, so Return_RecvData
        // holds any data unparsed.
        comm_sendcmd(CMD.RQUEST_CHECKMAC(MAC_mode, keyindex, Random, data));
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (phoneParameter.getLastreading().equals("0")) {
                logger.debug("非5800");
                command.in.pausesAudio(false);
            }
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回的结果：" + comret.Return_Result);
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            command.in.pausesAudio(false);
            Exit_error(comret);
        } catch (IOException e) {
            command.in.pausesAudio(false);
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 获取加密数据命令
     *
     * @param Enc_mode 密码计算的模式
     * @param keyindex 密钥索引
     * @param Random   6字节，参与运算的随机数
     * @param data     16字节，待加密数据
     * @return
     */
    public CommandReturn Get_DataEnc(int Enc_mode, int keyindex, byte[] Random, byte[] data) {
        // Waits NORMAL_TIMEOUT with no user step. The encrypted block is taken from the payload
        // only on result 0.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_GETDATAENC(Enc_mode, keyindex, Random, data));
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
                if (comret.Return_RecvData != null) {
                    if (comret.Return_Result == 0) {
                        Parse_GetDataEnc(comret);
                    }
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            Timeout_error(comret);
        }
        return comret;
    }

    private void Parse_GetDataEnc(CommandReturn comret) {
        // Stores the payload array itself rather than a copy, so Return_DataEnc and
        // Return_RecvData are the same array.
        if (comret.Return_RecvData != null) {
            comret.Return_DataEnc = comret.Return_RecvData;
            logger.debug("返回的DataEnc:" + Util.BinToHex(comret.Return_DataEnc, 0, comret.Return_DataEnc.length));
        }
    }

    /**
     * 获取刷卡加密数据命令(获取加密磁道等)
     *
     * @param DES_mode 模式说明
     * @param keyindex 密钥索引
     * @param Random   随机数
     * @param timer    空闲时间
     */
    public CommandReturn Get_EncTrack(int DES_mode, int keyindex, byte[] Random, int timer) {
        // The timeout follows the card idle time, so a timer of 30 waits 33000 ms. OnWaitingcard
        // fires just after the send.
        setAudioVolume();
        comm_connect();
        comm_sendcmd(CMD.RQUEST_GETDES(DES_mode, keyindex, Random, timer));
        listener.OnWaitingcard();
        comret = new CommandReturn();
        int timeout_s = (timer + 3) * 1000;
        try {
            byte[] recvdata = com_recv(timeout_s);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                if (comret.Return_RecvData != null) {
                    if (comret.Return_Result == 0) {
                        Parse_DES(comret.Return_RecvData, comret);
                    }
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 输入密码卡号操作命令
     *
     * @param mode             操作码
     * @param Parameter_Random 参数及随机区
     * @param cash             金额区
     * @param append_data      附加数据
     * @param timer            空闲时间
     * @return
     */
    public CommandReturn Get_ConOperator(int mode, byte[] Parameter_Random, byte[] cash, byte[] append_data, int timer) {
        // Card-and-PIN operation whose payload layout depends on mode, as parsed by Parse_ConOper
        // when the result is 0.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_ConOper(mode, Parameter_Random, cash, append_data, timer));
        listener.OnWaitingOper();
        comret = new CommandReturn();
        int timeout_s = (timer + 3) * 1000;
        try {
            byte[] recvdata = com_recv(timeout_s);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                if (comret.Return_RecvData != null) {
                    if (comret.Return_Result == 0) {
                        Parse_ConOper(mode, comret.Return_RecvData, comret);
                    }
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 解析返回的数据
     *
     * @param mode       命令模式
     * @param data       返回的数据
     * @param destcomret 用于存放解析的数据
     */
    private void Parse_ConOper(int mode, byte[] data, CommandReturn destcomret) {
        // Payload layout: for modes 2 and 3, a length-prefixed card number; then a length-prefixed
        // track cipher; then, for any nonzero mode, a PIN filling the gap; then 8 bytes PSAM
        // number, 10 bytes terminal serial and 8 bytes MAC. Fields already set stay set when it
        // returns early.
        if (data != null) {
            int startpoint = 0;
            int totallength = data.length;
            int length;
            if (mode == 2 || mode == 3) {
                // cardno
                length = Util.UnB(data[startpoint]);
                startpoint++;
                // This test only checks that the prefix plus length fits into the whole buffer,
                // which is enough here because the card number starts at offset 1.
                if (length + 1 > totallength) {
                    return;
                }
                if (length != 0) {
                    destcomret.Return_CardNo = new byte[length];
                    System.arraycopy(data, startpoint, destcomret.Return_CardNo, 0, length);
                    startpoint += length;
                    logger.debug("输入卡号长度：" + length);
                }
            }
            // track
            length = Util.UnB(data[startpoint]);
            startpoint++;
            // A track that does not fit stops parsing, leaving only what was already stored.
            if (startpoint + length > totallength) {
                return;
            }
            if (length != 0) {
                destcomret.Return_PSAMTrack = new byte[length];
                System.arraycopy(data, startpoint, destcomret.Return_PSAMTrack, 0, length);
                startpoint += length;
                logger.debug("磁道密文：" + Util.BinToHex(destcomret.Return_PSAMTrack, 0, length));
            }
            if (mode != 0) {
                // The PIN takes whatever lies between the track and the 26 trailing fixed bytes (8
                // + 8 + 10). For example, 60 bytes with the track ending at 20 give a 14-byte PIN,
                // followed by the PSAM number at 34-41, the serial at 42-51 and the MAC at 52-59.
                length = totallength - startpoint - 8 - 8 - 10;
                if (startpoint + length > totallength) {
                    return;
                }
                if (length > 0) {
                    // Pin
                    destcomret.Return_PSAMPIN = new byte[length];
                    System.arraycopy(data, startpoint, destcomret.Return_PSAMPIN, 0, length);
                    startpoint += length;
                    logger.debug("密码长度：" + length);
                }
            }
            // Each fixed field is copied only if it fits whole, and the first missing one ends
            // parsing.
            length = 8;
            if (startpoint + length <= totallength) {
                // No
                destcomret.Return_PSAMNo = new byte[length];
                System.arraycopy(data, startpoint, destcomret.Return_PSAMNo, 0, length);
                startpoint += length;
                logger.debug("PSAM卡号：" + Util.BinToHex(destcomret.Return_PSAMNo, 0, length));
            } else {
                return;
            }
            length = 10;
            if (startpoint + length <= totallength) {
                // Tser
                destcomret.Return_TerSerialNo = new byte[length];
                System.arraycopy(data, startpoint, destcomret.Return_TerSerialNo, 0, length);
                startpoint += length;
                logger.debug("终端序列号：" + Util.BinToHex(destcomret.Return_TerSerialNo, 0, length));
            } else {
                return;
            }
            length = 8;
            if (startpoint + length <= totallength) {
                // MAC
                destcomret.Return_PSAMMAC = new byte[length];
                System.arraycopy(data, startpoint, destcomret.Return_PSAMMAC, 0, length);
                startpoint += length;
                logger.debug("MAC：" + Util.BinToHex(destcomret.Return_PSAMMAC, 0, length));
            } else {
                return;
            }
        }
    }

    /**
     * 获取扩展卡号和终端号命令
     *
     * @return
     */
    public CommandReturn Get_ExtPsamNo() {
        // Parses the PSAM number, terminal serial and optional version whenever payload is
        // present, regardless of the result byte.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_GEEXTTKSN);
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
                if (comret.Return_RecvData != null) {
                    Parse_PSAMExtNo(comret);
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 获取终端类型命令
     *
     * @return
     */
    public int getTerminalType() {
        // Reduces the terminal-type reply to one int: the first data byte on result 0, otherwise
        // -1.
        int terminalType;
        ReturnData returnData;
        logger.debug("获取终端类型");

        comm_connect();

        returnData = getTerminalTypeRe();

        byte ackResult = returnData.getAckResult();
        logger.debug("ackResult: " + ackResult);
        if (ackResult == (byte) 0 && returnData.getData() != null) {
            byte[] data = returnData.getData();
            logger.debug("成功：" + ackResult);
            // The byte is sign-extended, so a type of 0x80 or above comes back negative and can
            // look like the -1 failure value.
            terminalType = data[0];
        } else {
            terminalType = -1;
            logger.debug("应答结果:" + ackResult);
        }
        return terminalType;
    }

    /**
     * 获取终端类型回显结果
     *
     * @return
     */
    private ReturnData getTerminalTypeRe() {
        logger.debug("getTerminalTypeRe");
        byte[] receiveData = null;
        ReturnData returnData = new ReturnData();

        // Connects again even though getTerminalType has just connected, then sends the fixed type
        // request.
        comm_connect();
        comm_sendcmd(CMD.GET_TERMINAL_TYPE);
        try {
            // Only IOException is caught, so a failed read leaves receiveData null and an empty
            // ReturnData is returned.
            receiveData = com_recv(NORMAL_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (receiveData != null) {
            logger.debug("receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
            returnData = parseTerminalType(receiveData);
        } else {
            // 获取数据异常
            logger.debug("获取数据异常");
        }
        return returnData;
    }

    /**
     * 解析获取终端类型的返回数据
     *
     * @param receiveData
     * @return
     */
    private ReturnData parseTerminalType(byte[] receiveData) {
        ReturnData returnData = new ReturnData();
        // The type occupies 4 bytes at offsets 8-11, so a frame needs at least 12 bytes before
        // data is filled. On any non-zero result the data stays unset.
        int dataStartIndex = 8;
        returnData.setReceiveData(receiveData);
        byte[] data = new byte[4];

        returnData.setAckResult(receiveData[ACK_RESULT_INDEX]);

        if (receiveData[ACK_RESULT_INDEX] == 0 && receiveData.length >= 12) {
            System.arraycopy(receiveData, dataStartIndex, data, 0, 4);
            returnData.setData(data);
        }
        return returnData;
    }

    /**
     * 更新IC卡参数
     *
     * @param flag
     * @param packageNo
     * @param data
     * @return
     */
    public CommandReturn updateTerminalParameters(int flag, int packageNo, byte[] data) {
        // A failed read is printed and leaves recvdata null, which is reported as a timeout. A
        // user stop is not told apart here.
        logger.debug("IC卡参数下载命令");
        comm_connect();
        CommandReturn comret = new CommandReturn();
        comm_sendcmd(CMD.getUpdateTerminalParametersCommand(flag, packageNo, data));
        byte[] recvdata = null;
        try {
            recvdata = com_recv(NORMAL_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (recvdata != null) {
            // The analyzer returns a new CommandReturn, so the one created above is used only on
            // the timeout path.
            comret = commandAnalyze.Parse_Preliminary(recvdata);
        } else {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * IC卡第二次发卡
     *
     * @param tradeRecord
     * @param data
     * @return
     */
    public CommandReturn secondIssuanceRe(String tradeRecord, byte[] data) {
        // Writes the IC-card script result back to the terminal. On result 0 the analyzer parses
        // the script reply into a further CommandReturn.
        logger.debug("IC卡回写命令");
        comm_connect();
        CommandReturn comret = new CommandReturn();
        comm_sendcmd(CMD.getSecondIssuanceCommand(tradeRecord, data));
        byte[] recvdata = null;
        try {
            recvdata = com_recv(NORMAL_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (recvdata != null) {
            comret = commandAnalyze.Parse_Preliminary(recvdata);
            if (comret.Return_Result == 0) {
                logger.debug("解析返回数据");
                comret = commandAnalyze.Parse_resuiltScriptIC(recvdata, comret);
            }
        } else {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * Swiper卡交易
     *
     * @param model       交易模式
     * @param PINkeyindex PIN密钥索引
     * @param DESkeyindex 加密密钥索引
     * @param MACkeyindex MAC密钥索引
     * @param flag
     * @param random      随机数
     * @param money       交易金额
     * @param appendData  附加信息
     * @param timeOut     超时时间
     * @param info        交易信息
     * @return
     */
    public CommandReturn statEmvSwiper(int model, int PINkeyindex, int DESkeyindex, int MACkeyindex, byte[] flag, byte[] random, String money, byte[] appendData, int timeOut, TransactionInfo info) {
        // Full IC-card transaction. The command must be acknowledged first, then a first reply is
        // read; a 0x84 result announces a second reply, and 0x86 ends the call.
        logger.debug("IC卡交易命令");
        comm_connect();
        CommandReturn comret = new CommandReturn();

        byte[] cmd = CMD.getStatEmvSwiperCommand((byte) model, PINkeyindex, DESkeyindex, MACkeyindex, flag, random, money, appendData, info, timeOut);

        // waitACK resends once on a rejected acknowledgement; timeout and user stop return at once
        // below.
        AckData recvackdata = waitACK(cmd);
        if (recvackdata.AckOK == check_timeout) {
            comret.Return_Result = RESULT_TIMEOUT;
            logger.error("没有收到应答信息");
            return comret;
        } else if (recvackdata.AckOK == check_exit) {
            comret.Return_Result = RESULT_EXIT;
            logger.error("用户退出");
            return comret;
        } else {
            if (recvackdata.AckOK == check_false) {
                // A null acknowledgement frame means com_recv gave nothing back, which is reported
                // as a checksum error through onError(-1, ...).
                if (recvackdata.Ack_Recv == null) {
                    comret.Return_Result = RESULT_CRCERR;
                    listener.onError(-1, "应答信息校验和错误");
                    logger.error("应答信息校验和错误");
                    return comret;
                } else {
                    comret = commandAnalyze.Parse_Preliminary(recvackdata.Ack_Recv);
                    logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
                    return comret;
                }
            } else {// SUCCESED
                listener.onWaitingOper();
                byte[] recvdata = null;
                // Both reads use the caller's timeOut plus 3 s; for example, a timeOut of 60 waits
                // 63000 ms each time.
                int temp = (timeOut + 3) * 1000;
                try {
                    recvdata = com_recv(temp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (recvdata != null) {
                    comret = commandAnalyze.Parse_Preliminary(recvdata);
                    // 0x84 means the card needs further IC processing. The listener is told, and
                    // the final frame is read next.
                    if (comret.Return_Result == (byte) 0x84) {
                        listener.onICWaitingOper();
                        temp = (timeOut + 3) * 1000;
                        try {
                            recvdata = com_recv(temp);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (comret.Return_Result == (byte) 0x86) {
                        logger.debug("IC卡操作失败");
                        return comret;
                    }
                    // Parses whichever frame recvdata now holds. If the second read threw,
                    // recvdata still holds the first frame, so its 0x84 result is what comes back.
                    comret = commandAnalyze.Parse_Preliminary(recvdata);
                    if (comret.Return_RecvData != null) {
                        if (comret.Return_Result == 0) {
                            comret = commandAnalyze.parse_EmvSwiper(model, comret.Return_RecvData, comret);
                        }
                    }
                } else {
                    Timeout_error(comret);
                }
            }
            return comret;
        }
    }

    /**
     * 发送命令并等待应答信息，应答失败时重发一次
     *
     * @param cmd 待发送的命令
     * @return 应答信息
     */
    private AckData waitACK(byte[] cmd) {
        // Sends and reads one acknowledgement. Only check_false triggers one resend, while timeout
        // and user stop are returned as they are.
        AckData recvackdata = new AckData();
        comm_sendcmd(cmd);
        recvackdata = isAcceptSuccess();
        if (recvackdata.AckOK == check_false) {
            logger.error("send again");
            comm_sendcmd(cmd);
            recvackdata = isAcceptSuccess();
        }
        return recvackdata;
    }

    /**
     * Remaining AckOK codes, one for a user stop during the acknowledgement read and one for any
     * other read failure.
     */
    private static int check_exit = 3;
    private static int check_timeout = 4;

    /**
     * 获取扩展输入密码和卡号的命令
     *
     * @param mode
     * @param Parameter_Random
     * @param cash
     * @param append_data
     * @param timer
     * @return
     */
    public CommandReturn Get_ExtConOperator(int mode, byte[] Parameter_Random, byte[] cash, byte[] append_data, int timer) {
        // Acknowledged variant of Get_ConOperator. Every outcome path calls pausesAudio(false),
        // and a missing acknowledgement also fires OnNoAck.
        comm_connect();
        byte[] cmd = CMD.RQUEST_ExtConOper(mode, Parameter_Random, cash, append_data, timer);
        comret = new CommandReturn();
        AckData recvackdata = waitACK(cmd);
        if (recvackdata.AckOK == check_timeout) {
            listener.OnNoAck();
            comret.Return_Result = RESULT_TIMEOUT;
            logger.error("没有收到应答信息");
            command.in.pausesAudio(false);
        } else if (recvackdata.AckOK == check_exit) {
            comret.Return_Result = RESULT_EXIT;
            logger.error("用户退出");
            command.in.pausesAudio(false);
        } else {
            if (recvackdata.AckOK == check_false) {
                if (recvackdata.Ack_Recv == null) {
                    comret.Return_Result = RESULT_CRCERR;
                    listener.OnCheckCRCErr();
                    logger.error("应答信息校验和错误");
                    command.in.pausesAudio(false);
                } else {
                    Parse_Preliminary(recvackdata.Ack_Recv, comret);
                    logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
                    command.in.pausesAudio(false);
                }
            } else {// SUCCESED
                logger.error("收到了应答");
                listener.OnWaitingOper();
                // After the acknowledgement, the reply wait grows with the user's idle time; a
                // timer of 30 gives 33000 ms.
                int temp = (timer + 3) * 1000;
                try {
                    byte[] recvdata = com_recv(temp);
                    if (recvdata != null) {
                        Parse_Preliminary(recvdata, comret);
                        if (comret.Return_RecvData != null) {
                            if (comret.Return_Result == 0) {
                                // The reply has the same layout as the unacknowledged
                                // Get_ConOperator, so the same parser is used.
                                Parse_ConOper(mode, comret.Return_RecvData, comret);
                            }
                        }
                    } else {
                        CRC_error(comret);
                        command.in.pausesAudio(false);
                    }
                } catch (FskInputStream.FskInputStreamUserStop e1) {
                    Exit_error(comret);
                    command.in.pausesAudio(false);
                } catch (IOException e) {
                    Timeout_error(comret);
                    command.in.pausesAudio(false);
                }
            }
        }
        return comret;
    }

    /**
     * 获取透传指令的数据
     *
     * @param mode
     * @param Ordersindex
     * @param orders      透传指令的内容
     * @param timer       超时时间
     * @return
     */
    public CommandReturn Get_ThroughOrders(int mode, int Ordersindex, byte[] orders, int timer) {
        // Passes a raw instruction through the terminal and returns its order byte and data.
        logger.debug("透传指令");
        comm_connect();
        byte[] cmd = CMD.RQUEST_ThroughOrders(mode, Ordersindex, orders, timer);
        comm_sendcmd(cmd);
        comret = new CommandReturn();
        // No 3 s margin here, so the timer is used as it is; 10 gives 10000 ms, and 0 gives a zero
        // timeout.
        int timeout_s = timer * 1000;
        try {
            byte[] recvdata = com_recv(timeout_s);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
                // -2 is the signed form of 0xFE, the result Parse_Preliminary sets when the MAC
                // check fails, so the data is still split in that case.
                if ((comret.Return_Result == 0 || comret.Return_Result == -2) && comret.Return_RecvData != null) {
                    Parse_ThroughOrders(comret.Return_RecvData, comret);
                } else
                    logger.debug("返回错误");
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            e.printStackTrace();
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 解析透传指令返回的数据
     *
     * @param data 返回的数据
     * @param ret  用于存放结果
     */
    private void Parse_ThroughOrders(byte[] data, CommandReturn ret) {
        logger.debug("data" + Util.BinToHex(data, 0, data.length));
        // Byte 0 is the order and the rest is the data. Return_RecvData is never empty here
        // because Parse_ReturnData returns null for a zero length.
        ret.Return_Order = data[0];
        ret.Return_ThroughDate = new byte[data.length - 1];
        System.arraycopy(data, 1, ret.Return_ThroughDate, 0, data.length - 1);
    }

    /**
     * 获取扩展CTRL字节设置的命令
     *
     * @param mode             命令模式
     * @param PINkeyindex      PIN密钥索引
     * @param DESkeyindex      磁道加密密钥索引
     * @param MACkeyindex      MAC密钥索引
     * @param Ctrl_mode        CTRL字节
     * @param Parameter_Random 参数及随机数
     * @param cash             金额
     * @param append_data      附加信息
     * @param timer            空闲时间
     */
    public CommandReturn Get_ExtCtrlConOperator(int mode,// 模式说明
                                                int PINkeyindex,// PIN密钥索引
                                                int DESkeyindex,// 磁道密钥索引
                                                int MACkeyindex,// MAC密钥索引
                                                byte Ctrl_mode,// 控制字节
                                                byte[] Parameter_Random,// 参数和随机区
                                                byte[] cash,// 金额区
                                                byte[] append_data,// 内容综合信息
                                                int timer// 空闲时间
    ) {
        // Acknowledged operation whose reply layout is steered by a leading control byte, parsed
        // by parse_ExtCtrlOper on result 0.
        comm_connect();
        byte[] cmd = CMD.RQUEST_ExtCtrlConOper(mode, PINkeyindex, DESkeyindex, MACkeyindex, Ctrl_mode, Parameter_Random, cash, append_data, timer);
        comret = new CommandReturn();
        AckData recvackdata = waitACK(cmd);
        if (recvackdata.AckOK == check_timeout) {
            listener.OnNoAck();
            comret.Return_Result = RESULT_TIMEOUT;
            logger.error("没有收到应答信息");
            command.in.pausesAudio(false);
        } else if (recvackdata.AckOK == check_exit) {
            comret.Return_Result = RESULT_EXIT;
            logger.error("用户退出");
            command.in.pausesAudio(false);
        } else {
            if (recvackdata.AckOK == check_false) {
                if (recvackdata.Ack_Recv == null) {
                    comret.Return_Result = RESULT_CRCERR;
                    listener.OnCheckCRCErr();
                    logger.error("应答信息校验和错误");
                    command.in.pausesAudio(false);
                } else {
                    Parse_Preliminary(recvackdata.Ack_Recv, comret);
                    logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
                    command.in.pausesAudio(false);
                }
            } else {// SUCCESED
                listener.OnWaitingOper();
                int temp = (timer + 3) * 1000;
                try {
                    byte[] recvdata = com_recv(temp);
                    if (recvdata != null) {
                        Parse_Preliminary(recvdata, comret);
                        if (comret.Return_RecvData != null) {
                            if (comret.Return_Result == 0) {
                                parse_ExtCtrlOper(mode, comret.Return_RecvData, comret);
                            }
                        }
                    } else {
                        CRC_error(comret);
                    }
                    // Capture is resumed after both a parsed and a null frame, and the catch
                    // blocks cover the exception paths.
                    command.in.pausesAudio(false);
                } catch (FskInputStream.FskInputStreamUserStop e1) {
                    Exit_error(comret);
                    command.in.pausesAudio(false);
                } catch (IOException e) {
                    Timeout_error(comret);
                    command.in.pausesAudio(false);
                }
            }
        }
        return comret;
    }

    /**
     * 获取更新三个密钥的命令
     *
     * @param PINkey
     * @param MACkey
     * @param DESkey
     * @return
     */
    public CommandReturn Get_RenewKey(byte[] PINkey, byte[] MACkey, byte[] DESkey) {
        // Uses master key index 0.
        return Get_RenewKey(0, PINkey, MACkey, DESkey);
    }

    /**
     * 获取更新三个密钥的命令（指定主密钥索引）
     *
     * @param tmkindex
     * @param PINkey
     * @param MACkey
     * @param DESkey
     * @return
     */
    public CommandReturn Get_RenewKey(int tmkindex, byte[] PINkey, byte[] MACkey, byte[] DESkey) {
        // Only the result byte is reported; no payload is parsed.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_RENEWKEY(tmkindex, PINkey, MACkey, DESkey));
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 获取更新待机控制信息的命令
     *
     * @param ctrl_mode 控制字节
     * @param data
     * @param timeout
     * @return
     */
    public CommandReturn Get_UpdataStandby(int ctrl_mode, byte[] data, int timeout) {
        // The timeout argument goes into the command frame, but the reply itself is awaited for
        // NORMAL_TIMEOUT.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_Standby(ctrl_mode, data, timeout));
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 更新厂商号和终端号命令
     *
     * @param venndorID 厂商号
     * @param TerID     终端号
     * @return
     */
    public CommandReturn Get_RenewVendorTerID(byte[] venndorID, byte[] TerID) {
        // Writes the vendor and terminal IDs and reports only the result byte.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_RENEWVT(venndorID, TerID));
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 获取厂商号和终端号命令
     *
     * @return
     */
    public CommandReturn Get_VendorTerID() {
        // The reply holds two length-prefixed fields, parsed by Parse_VT on result 0.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_VT);
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
                if (comret.Return_RecvData != null) {
                    if (comret.Return_Result == 0) {
                        Parse_VT(comret.Return_RecvData, comret);
                    }
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 获取卡号命令
     *
     * @param timer
     */
    public CommandReturn Get_CardNo(int timer) {
        // Reads the card number after a swipe. The wait is the idle time plus 3 s, and capture is
        // resumed on every exit.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_GETCARDNO(timer));
        listener.OnWaitingcard();
        comret = new CommandReturn();
        int timeout_s = (timer + 3) * 1000;
        try {
            byte[] recvdata = com_recv(timeout_s);
            if (phoneParameter.getLastreading().equals("0")) {
                logger.debug("非5800");
                command.in.pausesAudio(false);
            }
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                if (comret.Return_RecvData != null) {
                    if (comret.Return_Result == 0) {
                        Parse_Cardno(comret);
                    }
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            command.in.pausesAudio(false);
            Exit_error(comret);
        } catch (IOException e) {
            command.in.pausesAudio(false);
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 解析返回数据
     *
     * @param comret
     */
    private void Parse_Cardno(CommandReturn comret) {
        // Keeps the payload array itself as the card number, without copying it.
        if (comret.Return_RecvData != null) {
            comret.Return_CardNo = comret.Return_RecvData;
            logger.debug("card no=" + Util.BinToHex(comret.Return_CardNo, 0, comret.Return_CardNo.length));
        }
    }

    /**
     * 发送获取刷卡磁道的命令
     *
     * @param timer
     * @return
     */
    public CommandReturn Get_CardTrack(int timer) {
        // Reads track data after a swipe. Parse_Track expects the last 8 payload bytes to be the
        // PAN.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_CARD(timer));
        listener.OnWaitingcard();
        comret = new CommandReturn();
        int timeout_s = (timer + 3) * 1000;
        try {
            byte[] recvdata = com_recv(timeout_s);
            if (phoneParameter.getLastreading().equals("0")) {
                logger.debug("非5800");
                command.in.pausesAudio(false);
            }
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                if (comret.Return_RecvData != null) {
                    if (comret.Return_Result == 0) {
                        Parse_Track(comret.Return_RecvData, comret);
                    }
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            command.in.pausesAudio(false);
            Exit_error(comret);
        } catch (IOException e) {
            command.in.pausesAudio(false);
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 发送刷卡恢复的命令
     *
     * @return
     */
    public CommandReturn Get_CommExit() {
        // Any pending read is stopped before the new connect, so an earlier command still waiting
        // on the link does not swallow this reply.
        comm_reset();
        comm_connect();
        comm_sendcmd(CMD.RQUEST_EXIT);
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
            } else {
                CRC_error(comret);
            }
            // Capture is resumed whatever Lastreading is, because this command also serves as the
            // liveness probe in isDevicePresent.
            command.in.pausesAudio(false);
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
            command.in.pausesAudio(false);
        } catch (IOException e) {
            Timeout_error(comret);
            logger.error("time out ");
            command.in.pausesAudio(false);
        }
        return comret;
    }

    /**
     * 发送获取电池电量的命令
     *
     * @return
     */
    public CommandReturn Get_CommBattery() {
        // Battery data is left raw in Return_RecvData, and the check value is present only when a
        // key is set.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_BATLEVEL);
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (phoneParameter.getLastreading().equals("0")) {
                logger.debug("非5800");
                command.in.pausesAudio(false);
            }
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                if (comret.Return_Result == 0 && comret.Return_RecvData != null) {
                    // 未设置密钥时没有校验值
                    logger.debug("get data="
                            + Util.BinToHex(comret.Return_RecvData, 0, comret.Return_RecvData.length)
                            + "   get checkvalue="
                            + (comret.Return_CheckValue != null
                            ? Util.BinToHex(comret.Return_CheckValue, 0, comret.Return_CheckValue.length)
                            : "null"));
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            command.in.pausesAudio(false);
            Exit_error(comret);
        } catch (IOException e) {
            command.in.pausesAudio(false);
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 获取命令重传的命令
     *
     * @param mode 命令模式
     */
    public CommandReturn Get_CommReTrans(int mode) {
        // Asks the terminal to resend its last reply; Parse_ReTrans then picks a parser from the
        // echoed command bytes.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_RETRANS);
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (phoneParameter.getLastreading().equals("0")) {
                logger.debug("非5800");
                command.in.pausesAudio(false);
            }
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                if (comret.Return_RecvData != null) {
                    Parse_ReTrans(mode, comret);
                }
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            command.in.pausesAudio(false);
            Exit_error(comret);
        } catch (IOException e) {
            command.in.pausesAudio(false);
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 解析返回的数据
     *
     * @param mode
     * @param comret
     */
    private void Parse_ReTrans(int mode, CommandReturn comret) {
        // Dispatches on the echoed command, so a resent reply is parsed exactly like the original
        // one. mode matters only for the two operator layouts, and an unmatched command leaves
        // just the header fields.
        byte[] cmd = comret.Return_Cmd;
        if (comret.Return_RecvData != null) {
            if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_PSAMNO)) {
                Parse_PSAMNo(comret);
            } else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_PSAMRANDOM)) {
                Parse_Random(comret.Return_RecvData, comret);
            } else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_PIN)) {
                Parse_PIN(comret.Return_RecvData, comret);
            } else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_MAC)) {
                Parse_GetMAC(comret);
            } else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_DES)) {
                Parse_DES(comret.Return_RecvData, comret);
            } else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_CONOPER)) {
                Parse_ConOper(mode, comret.Return_RecvData, comret);
            } else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_EXTPSAMNO)) {
                Parse_PSAMExtNo(comret);
            } else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_EXTCONOPER)) {
                Parse_ConOper(mode, comret.Return_RecvData, comret);
            } else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_GETVT)) {
                Parse_VT(comret.Return_RecvData, comret);
            } else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_EXTCTRLCONOPER)) {
                parse_ExtCtrlOper(mode, comret.Return_RecvData, comret);
            } else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_CARDNO)) {
                Parse_Cardno(comret);
            } else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_CARD)) {
                Parse_Track(comret.Return_RecvData, comret);
            }
        }
    }

    /**
     * 更新待机控制信息（当前未实现，直接返回上次的命令结果）
     *
     * @param Disp_mode 显示模式
     * @param info      待机信息
     * @return
     */
    public CommandReturn Set_InfoRenew(int Disp_mode, byte[] info) {
        // Returns the shared field as it is, which is null if no command has run on this instance
        // yet.
        return comret;
    }

    /**
     * 更新自动关机时间命令（当前未实现，直接返回上次的命令结果）
     *
     * @param closetime
     * @return
     */
    public CommandReturn Set_CloseTimeReset(int closetime) {
        // Same as Set_InfoRenew: nothing is sent, and the previous result or null comes back.
        return comret;
    }

    /**
     * 更新FSK参数命令（当前未实现，直接返回上次的命令结果）
     *
     * @param turn
     * @param level
     * @return
     */
    public CommandReturn Set_FSKParameter(boolean turn, boolean level) {
        // Same as Set_InfoRenew: nothing is sent, and the previous result or null comes back.
        return comret;
    }

    /**
     * 获取打印机状态命令
     *
     * @return
     */
    public CommandReturn Get_PtrState() {
        // Only the result byte carries the printer state; no payload is parsed.
        comm_connect();
        comm_sendcmd(CMD.RQUEST_PRTSTATE);
        comret = new CommandReturn();
        try {
            byte[] recvdata = com_recv(NORMAL_TIMEOUT);
            if (phoneParameter.getLastreading().equals("0")) {
                logger.debug("非5800");
                command.in.pausesAudio(false);
            }
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            command.in.pausesAudio(false);
            Exit_error(comret);
        } catch (IOException e) {
            command.in.pausesAudio(false);
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 对字符串数据进行转换
     *
     * @param str 待转换的字符串
     * @return
     */
    public static byte[] SetFlagData(String str) {
        byte[] data1 = null;
        try {
            // GB2312 keeps ASCII as single bytes, so the first two characters are plain bytes when
            // they are digits. If the charset is missing, data1 stays null and the next line
            // throws.
            data1 = str.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] data = new byte[data1.length];
        // Packs the low nibbles of the first two bytes into one byte and stores the remaining
        // length in the second byte. "12ABC" encodes as 0x31 0x32 'A' 'B' 'C' and becomes 0x12, 3,
        // 'A', 'B', 'C' at the same total length, so every string needs at least two bytes.
        data[0] = (byte) (data1[0] << 4 | data1[1] & 0x0f);
        data[1] = (byte) (data1.length - 2);
        System.arraycopy(data1, 2, data, 2, data1.length - 2);
        return data;
    }

    /**
     * Splits the encoded lines into at most two packages of under 400 bytes each, judged by
     * running totals. It fills the static print fields and returns false when a third package
     * would be needed.
     */
    private static boolean EncodeData(int num, String[] str) {
        boolean flag = false;
        final int datalength = 400;
        prtamount = num;
        int i, lengthsum = 0;
        int prti1 = 0, prti2 = 0, prtj1 = 0, prtj2 = 0;
        byte[][] ptrdata = new byte[str.length][];
        int m = 1;
        int n = 1;
        for (i = 0; i < str.length; i++) {
            ptrdata[i] = new byte[str[i].length()];
            ptrdata[i] = SetFlagData(str[i]);
        }
        // 判断打印数据大小
        for (i = 0; i < str.length; i++) {
            lengthsum += ptrdata[i].length;
            prtdatasum = lengthsum / datalength;
            switch (prtdatasum) {
                case 0:
                    prti1 = i;
                    prtj1 = lengthsum;
                    break;
                case 1:
                    prti2 = i - prti1;
                    prtj2 = lengthsum - prtj1;
                    break;
                default:
                    return flag;
            }
        }
        // 按发送包数量进行发送数据封装
        for (int j = 0; j <= prtdatasum; j++) {
            if (j == 0) {
                printdata1 = new byte[prtj1 + 1];
                printdata1[0] = (byte) (prti1 + 1);
                for (i = 0; i <= prti1; i++) {
                    System.arraycopy(ptrdata[i], 0, printdata1, m,
                            ptrdata[i].length);
                    m += ptrdata[i].length;
                }
            } else {
                printdata2 = new byte[prtj2 + 1];
                printdata2[0] = (byte) prti2;
                for (i = prti1 + 1; i <= prti2 + prti1; i++) {
                    System.arraycopy(ptrdata[i], 0, printdata2, n,
                            ptrdata[i].length);
                    n += ptrdata[i].length;
                }
            }
        }
        // The second package plus its count byte must stay within 400 bytes for the job to be
        // accepted.
        if (prtj2 + 1 > datalength) {
            return flag;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 发送打印数据的命令
     *
     * @param num       打印份数
     * @param str       打印信息
     * @param printtime 空闲时间
     * @return
     */
    public CommandReturn Set_PtrData(int num, String[] str, int printtime) {
        // Sends one or two packages built by EncodeData. The second is sent only when the first
        // returns 0, so a failed first package ends the job with that result.
        CommandReturn cmdret = new CommandReturn();
        // 判断数据长度是否超过最大限

        if (EncodeData(num, str)) {
            if (prtdatasum == 0) {
                cmdret = Set_PtrData(1, 1, prtamount, printdata1, printtime);
            } else if (prtdatasum == 1) {
                cmdret = Set_PtrData(1, 2, prtamount, printdata1, printtime);
                if (cmdret.Return_Result == 0) {
                    cmdret = Set_PtrData(2, 2, prtamount, printdata2, printtime);
                }

            }
        } else {
            cmdret.Return_Result = RESULT_DATALENERR;
        }
        return cmdret;
    }

    /**
     * Sends one print package with its position and total, and waits for the print idle time plus
     * 3 s.
     */
    private CommandReturn Set_PtrData(int current_package, int total_package, int prt_count, byte[] prt_data, int timer) {
        comm_connect();
        comm_sendcmd(CMD.RQUEST_PRTDATA(current_package, total_package, prt_count, prt_data));
        comret = new CommandReturn();
        int timeout_s = (timer + 3) * 1000;
        try {
            byte[] recvdata = com_recv(timeout_s);
            if (phoneParameter.getLastreading().equals("0")) {
                logger.debug("非5800");
                command.in.pausesAudio(false);
            }
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            command.in.pausesAudio(false);
            Exit_error(comret);
        } catch (IOException e) {
            command.in.pausesAudio(false);
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 获取用户输入命令
     *
     * @param ctrlmode 控制字节
     * @param minvalue 最小值
     * @param maxvalue 最大值
     * @param keyindex 密钥索引
     * @param random   随机数
     * @param title    提示信息
     * @param timer    空闲时间
     * @return
     */
    public CommandReturn Get_UserInput(int ctrlmode, int minvalue, int maxvalue, int keyindex, byte[] random, byte[] title, int timer) {
        // Acknowledged user-input request. A result of 0 stores the payload as the user input, and
        // capture is not resumed on these paths.
        comm_connect();
        comret = new CommandReturn();
        byte[] cmd = CMD.RQUEST_USERINPUT(ctrlmode, minvalue, maxvalue, keyindex, random, title, timer);
        AckData recvackdata = waitACK(cmd);
        if (recvackdata.AckOK == check_timeout) {
            listener.OnNoAck();
            comret.Return_Result = RESULT_TIMEOUT;
            logger.error("没有收到应答信息");
        } else if (recvackdata.AckOK == check_exit) {
            comret.Return_Result = RESULT_EXIT;
            logger.error("用户退出");
        } else {
            if (recvackdata.AckOK == check_false) {
                if (recvackdata.Ack_Recv == null) {
                    comret.Return_Result = RESULT_CRCERR;
                    listener.OnCheckCRCErr();
                    logger.error("应答信息校验和错误");
                } else {
                    Parse_Preliminary(recvackdata.Ack_Recv, comret);
                    logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
                }
            } else {// SUCCESED
                logger.error("收到了应答");
                listener.OnWaitingOper();
                int timeout_s = (timer + 3) * 1000;
                try {
                    byte[] recvdata = com_recv(timeout_s);
                    if (recvdata != null) {
                        Parse_Preliminary(recvdata, comret);
                        if (comret.Return_RecvData != null) {
                            if (comret.Return_Result == 0) {
                                Parse_UserInput(comret);
                            }
                        }
                    } else {
                        CRC_error(comret);
                    }
                } catch (FskInputStream.FskInputStreamUserStop e1) {
                    Exit_error(comret);
                } catch (IOException e) {
                    Timeout_error(comret);
                }
            }
        }
        return comret;
    }

    /**
     * Keeps the payload array itself as the user input, without copying it.
     */
    private void Parse_UserInput(CommandReturn comret) {
        if (comret.Return_RecvData != null) {
            comret.Return_Userinput = comret.Return_RecvData;
            logger.debug("用户输入" + Util.BinToHex(comret.Return_Userinput, 0, comret.Return_Userinput.length));
        }
    }

    /**
     * 发送回显信息命令
     *
     * @param dispdata
     * @param timer
     * @return
     */
    public CommandReturn Cmd_Display(byte[] dispdata, int timer) {
        // Acknowledged display request. Unlike the other acknowledged commands, it fires no
        // OnWaitingOper before the reply wait.
        comm_connect();
        comret = new CommandReturn();
        byte[] cmd = CMD.RQUEST_DISPLAY(dispdata, timer);
        AckData recvackdata = waitACK(cmd);
        if (recvackdata.AckOK == check_timeout) {
            listener.OnNoAck();
            comret.Return_Result = RESULT_TIMEOUT;
            logger.error("没有收到应答信息");
        } else if (recvackdata.AckOK == check_exit) {
            comret.Return_Result = RESULT_EXIT;
            logger.error("USER EXIT");
        } else {
            if (recvackdata.AckOK == check_false) {
                if (recvackdata.Ack_Recv == null) {
                    comret.Return_Result = RESULT_CRCERR;
                    listener.OnCheckCRCErr();
                    logger.error("应答信息校验和错误");
                } else {
                    Parse_Preliminary(recvackdata.Ack_Recv, comret);
                    logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
                }
            } else {// SUCCESED
                logger.debug("收到了应答");
                int timeout_s = (timer + 3) * 1000;
                try {
                    byte[] recvdata = com_recv(timeout_s);
                    if (recvdata != null) {
                        Parse_Preliminary(recvdata, comret);
                        logger.debug("回显结果" + Util.toHex(comret.Return_Result));
                    } else {
                        CRC_error(comret);
                    }
                } catch (FskInputStream.FskInputStreamUserStop e1) {
                    Exit_error(comret);
                } catch (IOException e) {
                    Timeout_error(comret);
                }
            }
        }
        return comret;
    }

    /**
     * 获取金额命令
     *
     * @param timer
     * @return
     */
    public CommandReturn Get_Cash(int timer) {
        // Acknowledged amount request. After OnWaitingOper the amount is read within the idle time
        // plus 3 s and stored on result 0.
        comm_connect();
        comret = new CommandReturn();
        byte[] cmd = CMD.RQUEST_GETCASH(timer);
        AckData recvackdata = waitACK(cmd);
        if (recvackdata.AckOK == check_timeout) {
            listener.OnNoAck();
            comret.Return_Result = RESULT_TIMEOUT;
            logger.error("没有收到应答信息");
        } else if (recvackdata.AckOK == check_exit) {
            comret.Return_Result = RESULT_EXIT;
            logger.error("USER EXIT");
        } else {
            if (recvackdata.AckOK == check_false) {
                if (recvackdata.Ack_Recv == null) {
                    comret.Return_Result = RESULT_CRCERR;
                    listener.OnCheckCRCErr();
                    logger.error("应答信息校验和错误");
                } else {
                    Parse_Preliminary(recvackdata.Ack_Recv, comret);
                    logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
                }
            } else {// SUCCESED
                logger.error("收到了应答");
                listener.OnWaitingOper();
                int timeout_s = (timer + 3) * 1000;
                try {
                    byte[] recvdata = com_recv(timeout_s);
                    if (recvdata != null) {
                        Parse_Preliminary(recvdata, comret);
                        if (comret.Return_RecvData != null) {
                            if (comret.Return_Result == 0) {
                                Parse_Cash(comret);
                            }
                        }
                    } else {
                        CRC_error(comret);
                    }
                } catch (FskInputStream.FskInputStreamUserStop e1) {
                    Exit_error(comret);
                } catch (IOException e) {
                    Timeout_error(comret);
                }
            }
        }
        return comret;
    }

    /**
     * Keeps the payload array itself as the amount, without copying it.
     */
    private void Parse_Cash(CommandReturn comret) {
        if (comret.Return_RecvData != null) {
            comret.Return_Cash = comret.Return_RecvData;
            logger.debug("用户输入金额" + Util.BinToHex(comret.Return_Cash, 0, comret.Return_Cash.length));
        }
    }

    /**
     * 透传指令（带应答）
     *
     * @param command
     * @param timer
     * @return
     */
    public CommandReturn Cmd_Transfer_WithACK(byte[] command, int timer) {
        // The byte[] parameter hides the CommandControl field named command in this method body.
        // The helpers still use the field, so the raw frame reaches the link through comm_sendcmd.
        comm_connect();
        comret = new CommandReturn();
        AckData recvackdata = waitACK(command);
        if (recvackdata.AckOK == check_timeout) {
            listener.OnNoAck();
            comret.Return_Result = RESULT_TIMEOUT;
            logger.error("没有收到应答信息");
        } else if (recvackdata.AckOK == check_exit) {
            comret.Return_Result = RESULT_EXIT;
            logger.error("用户退出");
        } else {
            if (recvackdata.AckOK == check_false) {
                if (recvackdata.Ack_Recv == null) {
                    comret.Return_Result = RESULT_CRCERR;
                    listener.OnCheckCRCErr();
                    logger.error("应答信息校验和错误");
                } else {
                    Parse_Preliminary(recvackdata.Ack_Recv, comret);
                    logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
                }
            } else {// SUCCESED
                listener.OnWaitingOper();
                int timeout_s = (timer + 3) * 1000;
                try {
                    byte[] recvdata = com_recv(timeout_s);
                    if (recvdata != null) {
                        Parse_Preliminary(recvdata, comret);
                    } else {
                        CRC_error(comret);
                    }
                } catch (FskInputStream.FskInputStreamUserStop e1) {
                    Exit_error(comret);
                } catch (IOException e) {
                    Timeout_error(comret);
                }
            }
        }
        return comret;
    }

    /**
     * Sends a raw frame without an acknowledgement step and reports the reply header; the
     * parameter again hides the command field.
     */
    public CommandReturn Cmd_Transfer_WithoutACK(byte[] command, int timer) {
        comm_connect();
        comm_sendcmd(command);
        comret = new CommandReturn();
        int timeout_s = (timer + 3) * 1000;
        try {
            byte[] recvdata = com_recv(timeout_s);
            if (recvdata != null) {
                Parse_Preliminary(recvdata, comret);
                logger.debug("返回结果：" + comret.Return_Result);
            } else {
                CRC_error(comret);
            }
        } catch (FskInputStream.FskInputStreamUserStop e1) {
            Exit_error(comret);
        } catch (IOException e) {
            Timeout_error(comret);
        }
        return comret;
    }

    /**
     * 解析返回的数据
     *
     * @param data 待解析的数据
     */
    private void Parse_Preliminary(byte[] data, CommandReturn comret) {
        // The header slots are read at fixed offsets, so the frame must have at least 6 bytes.
        // Data and check value come back null when their lengths do not fit.
        comret.Return_Version = Parse_ReturnVersion(data);
        comret.Return_Cmd = Parse_ReturnCmd(data);
        comret.Return_Result = Parse_ReturnResult(data);
        comret.Return_RecvData = Parse_ReturnData(data);
        comret.Return_CheckValue = Parse_ReturnCheck(data);
        // 校验失败且不是0200命令时，返回结果置为FE
        String psam = TypeConversion.byte2hex(comret.Return_Cmd);
        // With no key the check passes. With a key, a failed MAC turns any reply except command
        // 0200 into result 0xFE, while the parsed data stays in place.
        if (Parse_VerifyResult(data, check_key) == false) {
            if (!psam.equals("0200")) {
                logger.debug("校验不对返回 FE");
                comret.Return_Result = (byte) 0xFE;
            }
        }
    }

    /**
     * 判断返回帧是否为用户退出的回显
     */
    private boolean check_exit(byte[] data) {
        // Tests for a frame that echoes 0x09 0x07 with result 0x0a. The frame needs at least 6
        // bytes.
        return data[3] == 0x09 && data[4] == 0x07 && data[5] == 0x0a;
    }

    /**
     * 解析应答帧中的版本号
     *
     * @param data
     * @return
     */
    private byte Parse_ReturnVersion(byte[] data) {
        // The version is the byte right after the two length bytes.
        return data[2];
    }

    /**
     * 解析回显帧中的回显的命令
     *
     * @param data
     * @return
     */
    private byte[] Parse_ReturnCmd(byte[] data) {
        // Copies bytes 3-4, the command code the terminal echoes back, which Parse_ReTrans and
        // Parse_Preliminary compare against.
        byte[] retcmd = new byte[2];
        System.arraycopy(data, 3, retcmd, 0, 2);
        return retcmd;
    }

    /**
     * 解析应答帧中的应答结果
     *
     * @param data
     * @return
     */
    private byte Parse_ReturnResult(byte[] data) {
        // The single result byte that all commands branch on.
        return data[ACK_RESULT_INDEX];
    }

    /**
     * 获取应答帧和回显帧中的校验码
     *
     * @param data
     * @return
     */
    private byte[] Parse_ReturnCheck(byte[] data) {
        byte[] bs = null;
        if (check_key != null && data.length >= 2) {
            // The length field counts from byte 2 onward, so the MAC starts at length - 2. For a
            // 20-byte frame whose header says 18, the MAC is bytes 16-19, the last four.
            int startposition = Util.UnB(data[0]) * 256 + Util.UnB(data[1]) - 2;
            if (startposition >= 0 && startposition + 4 <= data.length) {
                bs = new byte[4];
                System.arraycopy(data, startposition, bs, 0, 4);
            }
        }
        return bs;
    }

    /**
     * 获取应答帧和回显帧中的返回数据
     *
     * @param data
     * @return
     */
    private byte[] Parse_ReturnData(byte[] data) {
        byte[] bs = null;
        if (data.length < 8) {
            return bs;
        }
        // The payload length is big-endian at bytes 6-7; 0x00 0x12 means 18 bytes, taken from
        // offset 8 only when 8 + 18 fits. A zero length yields null, not an empty array.
        int int_length = Util.UnB(data[6]) * 256 + Util.UnB(data[7]);
        if (int_length != 0 && 8 + int_length <= data.length) {
            bs = new byte[int_length];
            System.arraycopy(data, 8, bs, 0, int_length);
        }
        return bs;
    }

    /**
     * 解析PSAM卡卡号的返回数据
     *
     * @param comret 存放解析的数据
     */
    private void Parse_PSAMNo(CommandReturn comret) {
        // The first 8 payload bytes are the PSAM number and the next 10 the terminal serial. Each
        // is set to null when the payload is too short for it.
        if (comret.Return_RecvData != null) {
            if (comret.Return_RecvData.length < 8) {
                comret.Return_PSAMNo = null;
                comret.Return_TerSerialNo = null;
            } else {
                byte[] PsamNo = new byte[8];
                System.arraycopy(comret.Return_RecvData, 0, PsamNo, 0, 8);
                comret.Return_PSAMNo = PsamNo;
                logger.debug("返回卡号：" + Util.BinToHex(comret.Return_PSAMNo, 0, comret.Return_PSAMNo.length));
                if (comret.Return_RecvData.length < 18) {
                    comret.Return_TerSerialNo = null;
                } else {
                    byte[] TerSerialNo = new byte[10];
                    System.arraycopy(comret.Return_RecvData, 8, TerSerialNo, 0, 10);
                    comret.Return_TerSerialNo = TerSerialNo;
                    logger.debug("返回终端号：" + Util.BinToHex(comret.Return_TerSerialNo, 0, comret.Return_TerSerialNo.length));
                }
            }
        } else {
            comret.Return_PSAMNo = null;
            comret.Return_TerSerialNo = null;
        }
    }

    /**
     * 解析扩展卡卡号和终端号的返回数据
     *
     * @param comret 存放解析的数据
     */
    private void Parse_PSAMExtNo(CommandReturn comret) {
        // Same 8 + 10 layout as Parse_PSAMNo, followed at offset 18 by a length-prefixed version
        // string that is kept only when it fits.
        if (comret.Return_RecvData != null) {
            if (comret.Return_RecvData.length < 8) {
                comret.Return_PSAMNo = null;
                comret.Return_TerSerialNo = null;
                comret.Return_TerVersion = null;
            } else {
                comret.Return_PSAMNo = new byte[8];
                System.arraycopy(comret.Return_RecvData, 0, comret.Return_PSAMNo, 0, 8);
                logger.debug("PSAM卡号=" + Util.BinToHex(comret.Return_PSAMNo, 0, 8));
                if (comret.Return_RecvData.length < 18) {
                    comret.Return_TerSerialNo = null;
                    comret.Return_TerVersion = null;
                } else {
                    comret.Return_TerSerialNo = new byte[10];
                    System.arraycopy(comret.Return_RecvData, 8, comret.Return_TerSerialNo, 0, 10);
                    logger.debug("   终端ID=" + Util.BinToHex(comret.Return_TerSerialNo, 0, 10));
                    // An 18-byte payload means no version. With more bytes, a zero or overlong
                    // prefix leaves Return_TerVersion untouched rather than null.
                    if (comret.Return_RecvData.length > 18) {
                        int startposition = 18;
                        int length = Util.UnB(comret.Return_RecvData[startposition]);
                        startposition++;
                        if (length != 0 && startposition + length <= comret.Return_RecvData.length) {
                            comret.Return_TerVersion = new byte[length];
                            System.arraycopy(comret.Return_RecvData, startposition, comret.Return_TerVersion, 0, length);
                            logger.debug("    版本信息="
                                    + Util.BytesToString(comret.Return_TerVersion, 0, comret.Return_TerVersion.length));
                        }
                    } else {
                        comret.Return_TerVersion = null;
                    }
                }
            }
        }
    }

    /**
     * 解析获取厂商号和终端号返回的数据
     *
     * @param data       返回的数据
     * @param destcomret 用于存放数据
     */
    private void Parse_VT(byte[] data, CommandReturn destcomret) {
        // Two length-prefixed fields in a row: 03 'A' 'B' 'C' 02 'X' 'Y' gives vendor "ABC" and
        // terminal ID "XY". Parsing stops silently when a length runs past the end.
        if (data != null) {
            int startpoint = 0;
            int length;

            if (data.length == 0) {
                return;
            }
            length = Util.UnB(data[startpoint]);
            startpoint++;
            if (startpoint + length > data.length) {
                return;
            }
            if (length != 0) {
                destcomret.Return_Vendor = new byte[length];
                System.arraycopy(data, startpoint, destcomret.Return_Vendor, 0, length);
                logger.debug("return vendor=" + Util.BinToHex(destcomret.Return_Vendor, 0, destcomret.Return_Vendor.length));
                // Because startpoint is 1 at this point, length + 1 equals startpoint + length.
                // With a zero vendor length it stays 1, and the next byte is read as the terminal
                // ID length.
                startpoint = length + 1;
            }
            if (startpoint >= data.length) {
                return;
            }
            length = Util.UnB(data[startpoint]);
            startpoint++;
            if (startpoint + length > data.length) {
                return;
            }
            if (length != 0) {
                destcomret.Return_TerID = new byte[length];
                System.arraycopy(data, startpoint, destcomret.Return_TerID, 0, length);
                logger.debug("ter id=" + Util.BinToHex(destcomret.Return_TerID, 0, destcomret.Return_TerID.length));
            }
        } else {
            destcomret.Return_Vendor = null;
            destcomret.Return_TerID = null;
        }
    }

    /**
     * 解析获取磁道返回的数据
     *
     * @param data       返回的数据
     * @param destcomret 用于存放数据
     */
    private void Parse_Track(byte[] data, CommandReturn destcomret) {
        // The last 8 bytes are the PAN and the rest is track text split by runs of 0xFF. The
        // payload must hold at least 8 bytes, or the PAN copy throws.
        if (data != null) {
            // 末尾8字节为PAN
            {
                destcomret.Return_PAN = new byte[8];
                System.arraycopy(data, data.length - 8, destcomret.Return_PAN, 0, 8);
                logger.debug("PAN长度：" + destcomret.Return_PAN.length);
                byte[] TrackA = null, TrackB = null;
                int i, length, startpoint = 0;
                int tracklength = data.length - 8;
                // Scans up to the first 0xFF. The run of separators after it is skipped, and the
                // next non-0xFF run becomes the second track.
                for (i = startpoint; i < tracklength && data[i] != (byte) 0xff; i++) {
                }
                length = i - startpoint;
                TrackA = new byte[length];

                System.arraycopy(data, startpoint, TrackA, 0, length);
                // deal split byte
                for (; i < tracklength && data[i] == (byte) 0xff; i++) {
                }
                startpoint = i;
                // track2-------------------------
                for (; i < tracklength && data[i] != (byte) 0xff; i++) {
                }
                length = i - startpoint;
                if (length != 0) {
                    TrackB = new byte[length];
                    System.arraycopy(data, startpoint, TrackB, 0, length);
                }
                // TrackA is always created, so even an empty first run is stored as Track2. A run
                // of 21 bytes or more goes to Track3, and a second run then replaces Track3.
                if (TrackA != null) {
                    if (TrackA.length < 21) {
                        destcomret.Return_Track2 = TrackA;
                        logger.debug("二磁道数据长度：" + destcomret.Return_Track2.length);
                    } else
                    // track3
                    {
                        destcomret.Return_Track3 = TrackA;
                        logger.debug("三磁道数据长度：" + destcomret.Return_Track3.length);
                    }
                }
                if (TrackB != null) {
                    destcomret.Return_Track3 = TrackB;
                    logger.debug("三磁道数据长度：" + destcomret.Return_Track3.length);
                }

            }
        }
    }

    /**
     * 解析不包含PAN的指令返回的数据
     *
     * @param data       返回的数据
     * @param destcomret 用于存放数据
     */
    private void Parse_TrackNoPan(byte[] data, CommandReturn destcomret) {
        // Same split as Parse_Track but over the whole buffer, for replies whose track block
        // carries no trailing PAN.
        if (data != null) {
            byte[] TrackA = null, TrackB = null;
            int i, length, startpoint = 0;

            for (i = startpoint; i < data.length && data[i] != (byte) 0xff; i++) {
            }
            length = i - startpoint;
            TrackA = new byte[length];

            System.arraycopy(data, startpoint, TrackA, 0, length);
            // deal split byte
            for (; i < data.length && data[i] == (byte) 0xff; i++) {
            }
            startpoint = i;
            // track2-------------------------
            for (; i < data.length && data[i] != (byte) 0xff; i++) {
            }
            length = i - startpoint;
            if (length != 0) {
                TrackB = new byte[length];
                System.arraycopy(data, startpoint, TrackB, 0, length);
            }
            if (TrackA != null) {
                if (TrackA.length < 21) {
                    destcomret.Return_Track2 = TrackA;
                    logger.debug("二磁道数据长度：" + destcomret.Return_Track2.length);
                } else
                // track3
                {
                    destcomret.Return_Track3 = TrackA;
                    logger.debug("三磁道数据长度：" + destcomret.Return_Track3.length);
                }
            }
            if (TrackB != null) {
                destcomret.Return_Track3 = TrackB;
                logger.debug("三磁道数据长度：" + destcomret.Return_Track3.length);
            }
        }
    }

    /**
     * 解析扩展Ctrl命令的返回数据
     *
     * @param mode       命令模式
     * @param data       返回的数据
     * @param destcomret 用于存放数据
     */
    private void parse_ExtCtrlOper(int mode, byte[] data, CommandReturn destcomret) {
        // Byte 0 is a control byte. Bit 0x08 adds an encrypted card number, and bit 0x20 swaps the
        // encrypted track for plain tracks without a PAN. Modes 2 and 3 add an entered card number
        // and any nonzero mode adds a PIN; optional PSAM number, terminal serial and MAC follow,
        // each length-prefixed.
        if (data != null) {
            int startpoint = 0;
            int totallength = data.length;
            int length;

            byte ctrlbit = data[startpoint++];
            if (mode == 2 || mode == 3) {
                // 含有输入卡号
                length = Util.UnB(data[startpoint]);
                startpoint++;
                // The prefix plus the control byte is 2 bytes, so this checks that the card number
                // fits inside the buffer from offset 2.
                if (length + 2 > totallength) {
                    return;
                }
                if (length != 0) {
                    destcomret.Return_CardNo = new byte[length];
                    System.arraycopy(data, startpoint, destcomret.Return_CardNo, 0, length);
                    startpoint += length;
                    logger.debug("输入卡号长度：" + length);
                }
            }
            // Bit 0x08 of the control byte: the card number arrives encrypted, in its own
            // length-prefixed field.
            if ((ctrlbit & 0x08) == 0x08)// 卡号密文
            {
                // cardno
                length = Util.UnB(data[startpoint]);
                startpoint++;
                if (startpoint + length > totallength) {
                    return;
                }
                if (length != 0) {
                    destcomret.Return_ENCCardNo = new byte[length];
                    System.arraycopy(data, startpoint, destcomret.Return_ENCCardNo, 0, length);
                    startpoint += length;
                    logger.debug("卡号密文：" + Util.BinToHex(destcomret.Return_ENCCardNo, 0, length));
                }
            }
            // Bit 0x20 of the control byte: the tracks come in plain form with no PAN, so the
            // block is handed to Parse_TrackNoPan.
            if ((ctrlbit & 0x20) == 0x20)// 不包含PAN的情况
            {
                length = Util.UnB(data[startpoint]);
                startpoint++;
                if (startpoint + length > totallength) {
                    return;
                }
                if (length != 0) {
                    byte tempcard[] = new byte[length];
                    System.arraycopy(data, startpoint, tempcard, 0, length);
                    startpoint += length;
                    // The block is copied out first so Parse_TrackNoPan scans only these bytes and
                    // not the fields that follow.
                    Parse_TrackNoPan(tempcard, destcomret);
                }
            } else
            // 含PAN过程
            {
                // track
                length = Util.UnB(data[startpoint]);
                startpoint++;
                if (startpoint + length > totallength) {
                    return;
                }
                if (length != 0) {
                    destcomret.Return_PSAMTrack = new byte[length];
                    System.arraycopy(data, startpoint, destcomret.Return_PSAMTrack, 0, length);
                    startpoint += length;
                    logger.debug("磁道密文：" + Util.BinToHex(destcomret.Return_PSAMTrack, 0, length));
                }
            }
            // Unlike Parse_ConOper, the PIN here has its own length prefix instead of filling the
            // gap before fixed trailer fields.
            if (mode != 0) {
                // pin
                length = Util.UnB(data[startpoint]);
                startpoint++;
                if (startpoint + length > totallength) {
                    return;
                }
                {
                    if (length != 0) {
                        // Pin
                        destcomret.Return_PSAMPIN = new byte[length];
                        System.arraycopy(data, startpoint, destcomret.Return_PSAMPIN, 0, length);
                        startpoint += length;
                        logger.debug("密码长度：" + length);
                    }
                }
            }
            // The trailing fields are optional: each is read only while bytes remain, so a reply
            // can end after the PIN.
            if (data.length > startpoint) {
                // 卡号
                length = Util.UnB(data[startpoint]);
                startpoint++;
                if (startpoint + length > totallength) {
                    return;
                }
                if (length != 0) {
                    destcomret.Return_PSAMNo = new byte[length];
                    System.arraycopy(data, startpoint, destcomret.Return_PSAMNo, 0, length);
                    startpoint += length;
                    logger.debug("PSAM卡号：" + Util.BinToHex(destcomret.Return_PSAMNo, 0, length));
                }
            }
            if (data.length > startpoint) {
                // 终端号
                length = Util.UnB(data[startpoint]);
                startpoint++;
                if (startpoint + length > totallength) {
                    return;
                }
                if (length != 0) {
                    destcomret.Return_TerSerialNo = new byte[length];
                    System.arraycopy(data, startpoint, destcomret.Return_TerSerialNo, 0, length);
                    startpoint += length;
                    logger.debug("终端序列号：" + Util.BinToHex(destcomret.Return_TerSerialNo, 0, length));
                }
            }
            if (data.length > startpoint) {
                // Mac
                length = Util.UnB(data[startpoint]);
                startpoint++;
                // The MAC must end exactly at the last byte. If it does not, the MAC is not
                // stored, while the fields parsed before it are kept.
                if ((startpoint + length) != totallength) {
                    return;
                }
                {
                    if (length != 0) {
                        destcomret.Return_PSAMMAC = new byte[length];
                        System.arraycopy(data, startpoint, destcomret.Return_PSAMMAC, 0, length);
                        startpoint += length;
                        logger.debug("MAC：" + Util.BinToHex(destcomret.Return_PSAMMAC, 0, length));
                    }
                }
            }
        }
    }

    /**
     * 检验命令完整性
     *
     * @param data 待校验数据
     * @param key  密钥
     * @return
     */
    private boolean Parse_VerifyResult(byte[] data, byte[] key) {
        // 未设置密钥时不做校验
        boolean flag = false;
        // MAC check over bytes 2 through length - 5 against the last 4 bytes. For a 20-byte frame,
        // bytes 2-15 are MACed and compared with bytes 16-19. With a key set, frames under 6 bytes
        // fail.
        if (key == null) {
            flag = true;
        } else if (data.length >= 6) {
            byte[] verify = new byte[4];
            System.arraycopy(data, data.length - 4, verify, 0, 4);
            byte[] check_data = new byte[data.length - 6];
            System.arraycopy(data, 2, check_data, 0, data.length - 6);
            try {
                // A key error fires OnKeyError and leaves flag false, so the caller marks the
                // reply 0xFE.
                flag = Arrays.equals(verify, DESede.Checkmac(check_data, key));
            } catch (Exception e) {
                listener.OnKeyError();
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 解析MAC返回的数据
     *
     * @param comret 存放解析的数据
     */
    private void Parse_GetMAC(CommandReturn comret) {
        // Keeps the payload array itself as the MAC, without copying it.
        if (comret.Return_RecvData != null) {
            comret.Return_PSAMMAC = comret.Return_RecvData;
            logger.debug("返回的MAC:" + Util.BinToHex(comret.Return_PSAMMAC, 0, comret.Return_PSAMMAC.length));
        }
    }

    /**
     * 解析PIN返回的数据
     *
     * @param data       返回的数据
     * @param destcomret 用于存放数据
     */
    private void Parse_PIN(byte[] data, CommandReturn destcomret) {
        // Keeps the payload array itself as the PIN block; only its length is logged.
        if (data != null) {
            destcomret.Return_PSAMPIN = data;
            logger.debug("返回的PIN长度:" + destcomret.Return_PSAMPIN.length);
        }
    }

    /**
     * 解析随机数返回的数据
     *
     * @param data       返回的数据
     * @param destcomret 用于存放数据
     */
    private void Parse_Random(byte[] data, CommandReturn destcomret) {
        // Keeps the payload array itself as the random value. The log line reads the shared comret
        // field, which the caller has just set to the same object.
        if (data != null) {
            destcomret.Return_PSAMRandom = data;
            logger.debug("返回随机数：" + Util.BinToHex(comret.Return_PSAMRandom, 0, comret.Return_PSAMRandom.length));
        }
    }

    /**
     * 解析获取磁道密文和PAN返回的数据
     *
     * @param data       返回的数据
     * @param destcomret 存放解析数据
     */
    private void Parse_DES(byte[] data, CommandReturn destcomret) {
        // Everything but the last 8 bytes is the encrypted track, and the last 8 bytes are the
        // PAN; a payload under 8 bytes makes the first array allocation throw.
        if (data != null) {
            destcomret.Return_PSAMTrack = new byte[data.length - 8];
            System.arraycopy(data, 0, destcomret.Return_PSAMTrack, 0, data.length - 8);
            logger.debug("磁道密文=" + Util.BinToHex(destcomret.Return_PSAMTrack, 0, destcomret.Return_PSAMTrack.length));
            destcomret.Return_PAN = new byte[8];
            System.arraycopy(data, data.length - 8, destcomret.Return_PAN, 0, 8);
            logger.debug("PAN长度=" + destcomret.Return_PAN.length);
        }
    }

    /**
     * 停止读取命令
     */
    public void comm_reset() {
        // Every exception is swallowed, including one from a null input stream before the first
        // connect, so a reset never blocks the command that follows.
        try {
            logger.error("撤销上次命令");
            command.in.stopRead();
        } catch (Exception e) {
        }
    }

    /**
     * 终端检测函数
     */
    public boolean isDevicePresent() {
        // Waits briefly for a plug broadcast, then confirms a plugged device by sending the exit
        // command. The listener hears OnDevicePresent or OnDeviceUnPresent in every case.
        logger.error("into device detect , device state=" + DeviceDetectState);
        boolean tempflag = false;
        int detecttime = 0;
        // Polls every 50 ms while no broadcast has arrived, for at most 41 rounds (detecttime 0 to
        // 40), which is about 2050 ms. A state still at 0 afterwards is reported as not present.
        while ((DeviceDetectState == 0) && (detecttime <= 40)) {
            detecttime++;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (DeviceDetectState == DEVICE_NODEVICE) {
            logger.error("未检测到终端插入");
            tempflag = false;
        } else if (DeviceDetectState == WAITCONDETECT) {
            logger.debug("begin to test command");
            CommandReturn cmdret = Get_CommExit();
            // A single timeout gets one retry. A user stop, a checksum error or any non-zero
            // result counts as unavailable.
            if (cmdret.Return_Result == RESULT_TIMEOUT) {
                cmdret = Get_CommExit();
            }
            if (cmdret.Return_Result == 0) {
                logger.error("终端正常");
                tempflag = true;
            } else {
                logger.error("终端不可用");
                tempflag = false;
            }
        }
        if (tempflag) {
            listener.OnDevicePresent();
        } else {
            listener.OnDeviceUnPresent();
        }
        return tempflag;
    }

    /**
     * 获取当前版本号
     *
     * @return 当前版本号
     */
    public String Current_Ver() {
        return CurVersion;
    }



    /**
     * 保存当前铃声模式和音量（恢复之前只保存一次），并按参数设置铃声模式和播放音量
     */
    private void setAudioVolume() {
        // Saves the ringer mode and music volume only once per session, then forces normal ringer
        // mode and sets the music volume to a percentage of its maximum.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        logger.error("getRingerMode" + audioManager.getRingerMode());
        SharedPreferencesUtils shputils = new SharedPreferencesUtils(context);
        // Skipping the save while audioSaved is true keeps the user's original values from being
        // replaced by the levels this method has already raised.
        if (!audioSaved) {
            shputils.setConfigString("Config", "AudioMode", "" + audioManager.getRingerMode());
            shputils.setConfigString("Config", "AudioVolume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "");
            audioSaved = true;
        }
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        logger.error("getStreamVolume" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Default percentage. If dbParameter is null or its value does not parse, the exception is
        // swallowed and 85 stays; with a maximum of 15 that gives 15 * 85 / 100 = 12.
        int streamVolume = 85;
        if (phoneParameter != null) {
            try {
                streamVolume = Integer.valueOf(dbParameter.getStreamVolume());
            } catch (Exception e) {
            }
        }
        int flags = 0;
        if (dbParameter != null) {
            try {
                // The database flags are passed to setStreamVolume. With no row, or a value that
                // does not parse, they stay 0.
                flags = Integer.valueOf(dbParameter.getStreamVolumeflags());
                logger.debug("getStreamVolumeflags:" + flags);
            } catch (Exception e) {
            }
        }
        // Integer division, so a 100 percent setting gives exactly the maximum and small
        // percentages round down.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * streamVolume / 100, flags);
    }

    /**
     * 恢复音频音量\铃声模式等
     */
    private void getAudioVolume() {
        // Reads back the two strings saved by setAudioVolume; a missing or non-numeric value makes
        // Integer.valueOf throw.
        SharedPreferencesUtils shputils = new SharedPreferencesUtils(context);
        int ringerMode = Integer.valueOf(shputils.getConfigString("Config", "AudioMode"));
        audioManager.setRingerMode(ringerMode);
        int streamVolume = Integer.valueOf(shputils.getConfigString("Config", "AudioVolume"));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
        // Clearing the flag lets the next setAudioVolume save the restored values again.
        audioSaved = false;
    }

    /**
     * 注册终端的监听
     */
    public void registerServiceReceiver() {
        // Registers at most once, so the constructor and later callers do not add a second
        // receiver.
        if (serviceReceiver == null) {
            serviceReceiver = new ServiceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            context.registerReceiver(serviceReceiver, intentFilter);
            logger.debug("register ServiceReceiver");
        }
    }

    /**
     * 解绑终端的监听
     */
    public void unregisterServiceReceiver() {
        // Unregisters only a receiver this controller still holds, so repeated calls do nothing
        // after the first.
        if (serviceReceiver != null) {
            context.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
            logger.debug("unregister ServiceReceiver");
        }
    }

    /**
     * 定义了BroadcastReceiver接收器用来监听终端的插入
     */
    private class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_HEADSET_PLUG carries "state" (0 unplugged, 1 plugged) and "microphone" (1
            // when the plug has a microphone line). Only a plug with a microphone is treated as a
            // possible terminal.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getExtras().getInt("state");
                int microphonePlugged = intent.getExtras().getInt("microphone");
                logger.error("----state:" + state + "microphone" + microphonePlugged);
                if (state == 0) {
                    DeviceDetectState = DEVICE_NODEVICE;
                    logger.error("耳机拔出" + DeviceDetectState);
                    listener.OnDeviceUnPlug();
                } else if (state == 1) {
                    // A plug with a microphone moves the state to WAITCONDETECT, which makes
                    // isDevicePresent send a probe command. A plug without one counts as no
                    // device.
                    if (microphonePlugged == 1) {
                        DeviceDetectState = WAITCONDETECT;
                        logger.error("DeviceDetectState :" + DeviceDetectState);
                        listener.OnDevicePlug();
                    } else {
                        DeviceDetectState = DEVICE_NODEVICE;
                        listener.OnDeviceUnPlug();
                        logger.error("无麦克风的耳机插入" + DeviceDetectState);
                    }
                }
            }
        }
    }
}
