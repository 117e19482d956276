/*
 * Drives an external card-reader and PIN-pad terminal over either Bluetooth or an audio-jack link,
 * chosen by commMode. Each public command builds a request frame with ICommandConstant, sends it
 * through comm_sendcmd or exchangeData, blocks in comm_read for the reply, then hands the bytes to
 * CommandAnalyze and returns the resulting CommandReturn. The Bluetooth path goes through the
 * BluetoothService singleton created in the constructor. The audio path goes through a CSwiper
 * object that only openDevice creates, so audio mode needs setCommMode(AUDIO) followed by
 * openDevice before any command. A single shared instance is handed out by sharedInstance and
 * cleared by release.
 */
package com.elvotro.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvotro.android.bluetooth.BluetoothService;
import com.elvotro.android.bluetooth.DeviceInfo;
import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.cswiper4.CSwiper;
import com.elvotro.cswiper4.CSwiperStateChangedListener;
import com.bbpos.cswiper.CSwiperController.DecodeResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Null replies from the device are turned into a checksum-error result by CRC_error rather than
 * thrown, so callers inspect CommandReturn.Return_Result instead of catching exceptions.
 */
public class ITCommunicationManager {

	/** 蓝牙通讯模式 **/
	public static final int BLUETOOTH = 0;
	/** 音频通讯模式 **/
	public static final int AUDIO = 1;

	private static final int IT_FAIL = -1;
	private static final int IT_SUCCESS = 0;
	/** 库版本号 yyyyMMdd **/
	public static final String VER = "IT_SDK_2.5.0.00_20140326";

	/**
	 * Holds the one live manager; release sets it back to null so the next sharedInstance call
	 * builds a fresh one and registers its receivers again.
	 */
	private static ITCommunicationManager m_Instance = null;

	/** 返回命令超时 **/
	private static int NORMAL_TIMEOUT = 5 * 1000;
	/** 应答信息有误 **/
	private static int check_false = 2;
	/** 应答信息正确 **/
	private static int check_success = 1;
	/** 用户退出操作 **/
	private static int check_exit = 3;
	/** 应答超时 **/
	private static int check_timeout = 4;
	/** 应答超时 **/
	private static byte RESULT_TIMEOUT = 1;
	/** 校验和错误 **/
	private static byte RESULT_CRCERR = -1;
	/** 用户退出 **/
	private static byte RESULT_EXIT = 10;
	/** 数据长度错误 **/
	private static byte RESULT_DATALENERR = -9;
	/** 打印数据 **/
	private static byte[] printdata1;
	/**
	 * Static print buffers filled by EncodeData and read straight after by the public Set_PtrData;
	 * printdata1 and printdata2 each start with a count byte followed by the encoded lines.
	 */
	private static byte[] printdata2;
	/**
	 * prtamount is the copy count from the latest EncodeData call, and prtdatasum is total encoded
	 * bytes divided by 400, which is 0 for one package and 1 for two.
	 */
	private static int prtamount;
	private static int prtdatasum;

	Logger logger = Logger.getInstance(ITCommunicationManager.class);
	/**
	 * The audio listener object is built in the constructor, but the CSwiper controller that
	 * receives it stays null until openDevice runs in audio mode.
	 */
	private CSwiperListener cSwiperListener = null;
	private CSwiper cSwiperController = null;
	private BluetoothService bluetoothService = null;

	private Context context = null;
	private BluetoothAdapter mBtAdapter = null;
	/**
	 * MAC addresses already reported during the current scan; the broadcast receiver checks it to
	 * report each device only once, and searchDevices replaces it with an empty list.
	 */
	private List<String> bltDevicesList = new ArrayList<String>();
	/**
	 * Scan callback target, set by searchDevices and read by mReceiver; while it is null, found
	 * devices are still recorded but nobody is notified.
	 */
	private DeviceSearchListener dsl;
	/** 通讯方式 **/
	private int commMode = BLUETOOTH;
	/** 交互回调类 **/
	private CommunicationListener listener = null;
	/** 命令封装类 **/
	private ICommandConstant CMD = new ICommandConstant();
	/** 命令解析类 **/
	CommandAnalyze commandAnalyze;

	/**
	 * Enables Bluetooth and registers the discovery receiver whatever commMode is, because the
	 * mode can only be changed after construction.
	 */
	private ITCommunicationManager(Context context,
			CommunicationListener listener) {
		this.context = context;
		this.listener = listener;
		// Field initializers run before this constructor body, so mReceiver already exists when it
		// is registered below.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
		}
		cSwiperListener = new CSwiperListener();
		// BluetoothService is obtained through GetInstance with this manager's BluetoothListener,
		// which only logs incoming data and timeouts.
		bluetoothService = BluetoothService.GetInstance(context,new BluetoothListener());

		IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter1.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter1.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter1.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		// Register for broadcasts when a device is discovered
		context.registerReceiver(mReceiver, filter1);

		// The same receiver is registered a second time with a separate filter for
		// discovery-finished events; both registrations are removed by the single
		// unregisterReceiver call in release.
		IntentFilter filter2 = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(mReceiver, filter2);
		commandAnalyze = new CommandAnalyze(null);
	}

	/**
	 * 初始化
	 *
	 * @param context
	 * @param listener
	 * @return
	 */
	public static ITCommunicationManager sharedInstance(Context context,
			CommunicationListener listener) {
		// Once an instance exists, later calls ignore their context and listener arguments and
		// return the first instance unchanged.
		if (m_Instance == null) {
			m_Instance = new ITCommunicationManager(context, listener);
		}
		return m_Instance;
	}

	/** 设置通讯方式 **/
	public void setCommMode(int commMode) {
		// Not checked against BLUETOOTH or AUDIO; any other value makes every transport method
		// below take neither branch, so they do nothing and return null, false or IT_FAIL.
		this.commMode = commMode;
	}

	/** 关闭设备，断开设备连接 **/
	public void closeDevice() {
		// Only drops the link; the receivers and the singleton remain, so openDevice can reconnect
		// without calling sharedInstance again.
		if (commMode == AUDIO) {
			logger.debug("Audio CloseDevice");
			cSwiperController.stopCSwiper();
		} else if (commMode == BLUETOOTH) {
			logger.debug("Bluetooth CloseDevice");
			bluetoothService.StopConnectBth();
		}
	}

	/** 关闭设备，资源回收 **/
	public void release() {
		if (commMode == AUDIO) {
			logger.debug("Audio closeResource");
			// Receivers were registered in both modes, so they are unregistered in both modes.
			cSwiperController.deleteCSwiper();
			cSwiperController.unregisterServiceReceiver();
			if (mReceiver != null) {
				context.unregisterReceiver(mReceiver);
			}
		} else if (commMode == BLUETOOTH) {
			logger.debug("Bluetooth closeResource");
			if (mReceiver != null) {
				context.unregisterReceiver(mReceiver);
			}
			bluetoothService.closeResource();
		}
		// Cleared last, after the transports are torn down, so a later sharedInstance call reruns
		// the constructor.
		m_Instance = null;
	}

	/** 发送指令 **/
	private synchronized void comm_sendcmd(byte[] senddta) {
		// Writes only and does not wait; the matching reply is collected by a separate comm_read
		// call.
		if (commMode == AUDIO) {
			cSwiperController.write(senddta);
		} else if (commMode == BLUETOOTH) {
			logger.debug("Bluetooth comm_sendcmd");
			bluetoothService.write(senddta);
		}
	}

	/** 获取结果数据 **/
	private synchronized byte[] comm_read(long timeout) {
		// Returns null when nothing arrives, and every caller maps that null to a checksum error
		// through CRC_error.
		byte[] res = null;
		if (commMode == AUDIO) {
			res = cSwiperController.read(timeout);
		} else if (commMode == BLUETOOTH) {
			logger.debug("Bluetooth comm_sendcmd");
			byte[] temp = bluetoothService.read((int) timeout);
			// The Bluetooth reply is prefixed with its length as two big-endian bytes so
			// CommandAnalyze gets the same framing from every path; for example a 300-byte reply
			// gives 1 and 44 followed by the 300 bytes, 302 in all.
			if (temp != null) {
				res = new byte[temp.length + 2];
				res[0] = (byte) (temp.length / 256);
				res[1] = (byte) (temp.length % 256);
				System.arraycopy(temp, 0, res, 2, temp.length);
			}
		}
		return res;
	}

	/** 发送指令并获取返回数据 **/
	private synchronized byte[] exchangeData(byte[] sneddata, long timeout) {
		// Sends and receives in one transport call, so unlike the comm_sendcmd and comm_read pairs
		// the whole exchange happens inside this one synchronized method.
		byte[] res = null;
		try {
			// Waits 100 ms before every send; an interrupt is printed and the send still goes
			// ahead.
			Thread.sleep(100);// 发送指令前等待100ms
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		logger.debug("------elvotro send:"
				+ Util.BinToHex(sneddata, 0, sneddata.length));
		if (commMode == AUDIO) {
			logger.debug("Audio exchangeData");
			byte[] temp = cSwiperController.sendData(sneddata, timeout);
			if (temp != null) {
				res = new byte[temp.length + 2];
				res[0] = (byte) (temp.length / 256);
				res[1] = (byte) (temp.length % 256);
				System.arraycopy(temp, 0, res, 2, temp.length);
			}
		} else if (commMode == BLUETOOTH) {
			logger.debug("Bluetooth exchangeData");
			// Both branches add the same two-byte length prefix as comm_read, so Parse_Preliminary
			// sees one format whichever transport is in use.
			byte[] temp = bluetoothService.send(sneddata, (int) timeout);
			if (temp != null) {
				res = new byte[temp.length + 2];
				res[0] = (byte) (temp.length / 256);
				res[1] = (byte) (temp.length % 256);
				System.arraycopy(temp, 0, res, 2, temp.length);
			}
		}
		return res;
	}

	/**
	 * 获取外置密码键盘卡号
	 *
	 * @return CommandReturn 返回结果集
	 */
	public CommandReturn Get_ExtPsamNo() {
		CommandReturn comret = new CommandReturn();
		// The only command here that uses exchangeData with the 5000 ms NORMAL_TIMEOUT instead of
		// the separate send and read calls.
		byte[] recvdata = exchangeData(ICommandConstant.RQUEST_GEEXTTKSN, NORMAL_TIMEOUT);// 发送包含校验和的命令，并获取命令返回值
		if (recvdata != null) {
			logger.debug("read data "
					+ Util.BinToHex(recvdata, 0, recvdata.length));
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + (int) comret.Return_Result);
			// Unlike the other commands, this parses the serial number whenever reply data is
			// present, without first requiring Return_Result to be 0.
			if (comret.Return_RecvData != null) {
				comret = commandAnalyze.Parse_PSAMExtNo(comret);
			}
		} else {
			CRC_error(comret);
		}
		return comret;
	}

	/**
	 * 获取刷磁卡数据
	 *
	 * @param timer
	 *            超时时间
	 * @return
	 */
	public CommandReturn Get_CardTrack(int timer) {
		// Sends the swipe request, then calls onWaitingcard so the UI can prompt while this thread
		// blocks in comm_read.
		comm_sendcmd(CMD.RQUEST_CARD(timer));
		listener.onWaitingcard();
		CommandReturn comret = new CommandReturn();
		// Three seconds of margin beyond the device's own card wait; timer 30 gives a read timeout
		// of 33000 ms.
		byte[] recvdata = comm_read((timer + 3) * 1000);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			// Track data is decoded only for a successful reply that carries data; any other
			// result is returned as Parse_Preliminary built it.
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_Track(comret.Return_RecvData,
						comret);
			}
		} else {
			CRC_error(comret);
		}
		return comret;
	}

	/**
	 * 获取磁条卡、IC卡密文数据
	 *
	 * @param DES_mode
	 *            DES加密模式：0 单DES；2 3DES
	 * @param keyindex
	 *            DES加密传输密钥索引
	 * @param Random
	 *            DES加密传输密钥
	 * @param timer
	 *            超时时间
	 * @return CommandReturn 返回结果集
	 */
	public CommandReturn Get_EncTrack(int DES_mode, int keyindex,
			byte[] Random, int timer) {
		// Same send, notify and read pattern as Get_CardTrack, but the reply is decoded as
		// encrypted card data by Parse_DES.
		comm_sendcmd(CMD.RQUEST_GETDES(DES_mode, keyindex, Random, timer));
		listener.onWaitingcard();
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read((timer + 3) * 1000);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_DES(comret.Return_RecvData,
						comret);
			}
		} else {
			CRC_error(comret);
		}
		return comret;
	}

	/**
	 * 获取密文数据
	 *
	 * @param Enc_mode
	 *            加密模式：2 3DES
	 * @param keyindex
	 *            加密传输密钥索引
	 * @param Random
	 *            加密传输密钥
	 * @param data
	 *            需要加密的数据：只能是16字节
	 * @return CommandReturn 返回结果集
	 */
	public CommandReturn Get_DataEnc(int Enc_mode, int keyindex, byte[] Random,
			byte[] data) {
		// No user interaction is involved, so the plain 5000 ms timeout is used instead of a
		// timer-based one.
		comm_sendcmd(CMD.RQUEST_GETDATAENC(Enc_mode, keyindex, Random, data));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + (int) comret.Return_Result);
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_GetDataEnc(comret);
			}
		} else {
			CRC_error(comret);
		}
		return comret;
	}

	/**
	 * Outcome of the acknowledgement step: Ack_Recv holds the raw reply, or null when nothing
	 * arrived, and AckOK holds one of the check_ codes.
	 */
	public class AckData {
		byte[] Ack_Recv;
		/**
		 * Defaults to check_false, so an AckData that is never filled in counts as a rejected
		 * acknowledgement.
		 */
		int AckOK = check_false;
	}

	/**
	 * Sends the command and reads only its immediate acknowledgement; the final answer to the
	 * command is read later by the caller.
	 */
	private AckData waitACK(byte[] sendcmd) {
		AckData recack = new AckData();
		comm_sendcmd(sendcmd);
		recack = isAcceptSuccess();
		int temp = recack.AckOK;
		return recack;
	}

	/**
	 * Maps the acknowledgement to a status: a null read gives check_timeout, a result code of -128
	 * from Parse_ReturnResult gives check_success, and any other reply gives check_false with its
	 * bytes kept for parsing.
	 */
	private AckData isAcceptSuccess() {
		byte[] recvdata;
		AckData ackdata = new AckData();
		recvdata = comm_read(NORMAL_TIMEOUT);
		ackdata.Ack_Recv = recvdata;
		if (recvdata == null) {
			logger.error("recv ack null");
			ackdata.AckOK = check_timeout;
		} else if (commandAnalyze.Parse_ReturnResult(recvdata) == -128) {
			logger.error("recv ack ok");
			ackdata.AckOK = check_success;
		} else {
			logger.error("recv ack false");
			ackdata.AckOK = check_false;
		}
		return ackdata;
	}

	/**
	 * 外部性的操作员控制;PIN,MAC,解密变长,更新主密钥操作
	 *
	 * @param mode
	 *            功能掩码
	 * @param PINkeyindex
	 *            PIN密钥码索引
	 * @param DESkeyindex
	 *            DES密钥码索引
	 * @param MACkeyindex
	 *            MAC密钥码索引
	 * @param Ctrl_mode
	 *            解密变长字段密文，混合DES数字模式和密码输入操作 0x10 屏蔽PAN卡号前6后4DES加密
	 *            0x11屏蔽PAN卡号前6后4并输出明文 0x12输出PAN卡号后4位明文添加*
	 *            混合DES数字模式和密码输入操作, 以逗号分隔,5组数据, 分别为DES模式, DES索引,
	 *            DES加密传输的密钥, PAN, PIN的输入模式（=0 全键盘=1 旋转键盘=2 2个数字键盘加1个功能键盘）
	 *            输入数字按0至9的顺序排列 输入功能为 =0：无输入 =1：清除 before (字节数不足补空格) =2：清除 all
	 *            =3：确定（加密） 其他：无效 画面显示输入数字个数, 以"*"号反馈 ASCII码45,45,45,45 例如：4个"-"字符
	 *            ASCII码42,42,42,42 例如：4个"*"字符
	 * @param Parameter_Random
	 *            软件生成的随机数，金额参参与运算及交易流水号非必选项
	 * @param cash
	 *            支付信息交易日期时间：年月日时分秒，
	 * @param append_data
	 *            根据应用环境场景按固定格式输入的数据：1-应用XML信息（必选）；2-随机数16字节（必选）；
	 * @param timer
	 *            按键超时时间
	 * @return
	 */
	public CommandReturn Get_ExtCtrlConOperator(int mode, int PINkeyindex,
			int DESkeyindex, int MACkeyindex, byte Ctrl_mode,
			byte[] Parameter_Random, byte[] cash, byte[] append_data,
			int timer) {
		byte[] cmd = null;
		cmd = CMD.RQUEST_ExtCtrlConOper(mode, PINkeyindex, DESkeyindex,
				MACkeyindex, Ctrl_mode, Parameter_Random, cash, append_data,
				timer);
		CommandReturn comret = new CommandReturn();

		// This command runs in two stages: the device first acknowledges the request, and only
		// after a successful acknowledgement does the code wait for the operator's input.
		AckData recvackdata = waitACK(cmd);
		if (recvackdata.AckOK == check_timeout) {
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			if (commMode == AUDIO) {
				cSwiperController.pausesAudio(false);
			}
			return comret;
		} else if (recvackdata.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			if (commMode == AUDIO) {
				cSwiperController.pausesAudio(false);
			}
			return comret;
		} else if (recvackdata.AckOK == check_false) {

			// Each return path in this method calls pausesAudio(false) in audio mode before
			// returning, so a new exit path needs the same call.
			if (recvackdata.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.onError(IT_FAIL, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
				if (commMode == AUDIO) {
					cSwiperController.pausesAudio(false);
				}
				return comret;
			} else {
				// A rejected acknowledgement is parsed so the caller receives the device's own
				// result code rather than a generic error.
				comret = commandAnalyze
						.Parse_Preliminary(recvackdata.Ack_Recv);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
				if (commMode == AUDIO) {
					cSwiperController.pausesAudio(false);
				}
				return comret;
			}
		} else {// check_success

			// onWaitingOper is called only once the device has accepted the request, just before
			// the long wait for operator input.
			listener.onWaitingOper();
			byte[] recvdata = comm_read((timer + 3) * 1000);
			if (recvdata != null) {
				comret = commandAnalyze.Parse_Preliminary(recvdata);
				if (comret.Return_RecvData != null
						&& comret.Return_Result == 0) {
					// The mode mask is passed to the parser because the layout of the reply
					// depends on which operations were requested.
					comret = commandAnalyze.parse_ExtCtrlOper(mode,
							comret.Return_RecvData, comret);
				}

			} else {
				CRC_error(comret);
			}
			if (commMode == AUDIO) {
				cSwiperController.pausesAudio(false);
			}
			return comret;
		}
	}

	/** 退出公共交互 **/
	public CommandReturn Get_CommExit() {
		// Asks the device to abandon the current interactive operation, then reads its reply with
		// the standard 5000 ms timeout.
		comm_sendcmd(ICommandConstant.RQUEST_EXIT);
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
		} else {
			CRC_error(comret);
		}
		if (commMode == AUDIO) {
			cSwiperController.pausesAudio(false);
		}
		return comret;
	}

	/** 取消上次交互指令 **/
	public void comm_reset() {
		// Sends nothing to the device; it only writes a log line.
		try {
			logger.error("撤销上次命令");
		} catch (Exception e) {

		}
	}

	/**
	 * 获取加密PIN
	 *
	 * @param PIN_mode
	 *            加密方式：0 单倍长；1双倍长；2 3倍长
	 * @param keyindex
	 *            PIN加密传输密钥索引0～255
	 * @param cash
	 *            金额Long.parseLong(data);
	 * @param Random
	 *            PIN加密传输密钥
	 * @param PAN
	 *            卡号
	 * @param timer
	 *            超时时间
	 * @return CommandReturn 返回结果集
	 */
	public CommandReturn Get_PIN(int PIN_mode, int keyindex, byte[] cash,
			byte[] Random, byte[] PAN, int timer) {
		// Sends the PIN request, then calls onWaitingPin before blocking for up to timer plus 3
		// seconds while the user types.
		comm_sendcmd(CMD.RQUEST_GETPIN(PIN_mode, keyindex, cash, Random, PAN,
				timer));
		listener.onWaitingPin();
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read((timer + 3) * 1000);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + (int) comret.Return_Result);
			if ((comret.Return_RecvData) != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_PIN(comret.Return_RecvData,
						comret);
			}
		} else {
			CRC_error(comret);
		}
		return comret;

	}

	/**
	 * 获取MAC验证数据
	 *
	 * @param MAC_mode
	 *            MAC算法类型：0银联MAC算法；1国际MAC算法
	 * @param keyindex
	 *            MAC密钥索引0～255
	 * @param Random
	 *            MAC校验密钥
	 * @param data
	 *            需要计算的数据
	 * @return CommandReturn 返回结果集
	 */
	public CommandReturn Get_MAC(int MAC_mode, int keyindex, byte[] Random,
			byte[] data) {
		logger.debug("getMAC()");
		// This call goes through a static ICommandConstant method, while Get_CheckMAC and the
		// other commands use the CMD instance.
		comm_sendcmd(ICommandConstant.RQUEST_GETMAC(MAC_mode, keyindex, Random, data));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + (int) comret.Return_Result);
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_GetMAC(comret);
			}
		} else {
			CRC_error(comret);
		}
		return comret;
	}

	/**
	 * 获取CheckMAC验证数据
	 *
	 * @param MAC_mode
	 *            MAC算法类型：0银联MAC算法；1国际MAC算法
	 * @param keyindex
	 *            MAC密钥索引0～255
	 * @param Random
	 *            MAC校验密钥
	 * @param data
	 *            需要计算的数据
	 * @return CommandReturn 返回结果集
	 */
	public CommandReturn Get_CheckMAC(int MAC_mode, int keyindex,
			byte[] Random, byte[] data) {
		logger.debug("CheckMAC()");
		// Only the result code is checked here; the reply payload is not parsed, since the
		// device's verdict is all this command returns.
		comm_sendcmd(CMD.RQUEST_CHECKMAC(MAC_mode, keyindex, Random, data));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回的结果：" + (int) comret.Return_Result);
		} else {
			CRC_error(comret);
		}
		return comret;

	}

	/**
	 * 发送打印数据
	 *
	 * @param current_package
	 *            当前包序号（从1开始）
	 * @param total_package
	 *            包总数量
	 * @param prt_count
	 *            打印份数
	 * @param prt_data
	 *            打印数据
	 * @param timer
	 *            超时时间
	 * @return
	 */
	private CommandReturn Set_PtrData(int current_package, int total_package,
			int prt_count, byte[] prt_data, int timer) {
		// Sends one print package and waits up to timer plus 3 seconds for the printer's reply.
		comm_sendcmd(CMD.RQUEST_PRTDATA(current_package, total_package,
				prt_count, prt_data));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read((timer + 3) * 1000);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
		} else {
			CRC_error(comret);
		}
		return comret;
	}

	// 字符串按GB2312编码，前两字节合并为标志位，第二字节为后续数据长度
	public static byte[] SetFlagData(String str) {
		// GB2312 is among the charsets every Java platform must support, so the catch branch is
		// not expected to run.
		byte[] data1 = null;
		try {
			data1 = str.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The output has the same length as the GB2312 bytes because two input bytes become one
		// flag byte plus one length byte; input shorter than two bytes cannot be encoded this way.
		byte[] data = new byte[data1.length];
		// Packs the low nibble of each of the first two bytes into the flag byte; for "12AB", 0x31
		// and 0x32 become 0x12.
		data[0] = (byte) (((data1[0]) << 4) | ((data1[1]) & 0xF));

		// For the "12AB" example the length byte is 2, and the bytes 0x41 0x42 are copied to
		// positions 2 and 3.
		data[1] = (byte) (data1.length - 2);
		System.arraycopy(data1, 2, data, 2, data1.length - 2);
		return data;
	}

	// 打印数据拼包
	private static boolean EncodeData(int num, String[] str) {
		// The results go into the static print fields rather than return values, so the public
		// Set_PtrData must read them straight after this call.
		prtamount = num;
		int i = 0, j = 0, k = 1, l = 1;
		int prti1 = 0, prti2 = 0, prtj1 = 0, prtj2 = 0;
		byte[][] ptrdata = new byte[str.length][];
		// 生成ptrdata数组
		for (i = 0; i < str.length; i++) {
			ptrdata[i] = new byte[str[i].length()];
			ptrdata[i] = SetFlagData(str[i]);
		}
		// 根据分包条件和数量对ptrdata数组进行分包
		for (i = 0; i < str.length; i++) {
			// j is the running total of encoded bytes across all lines so far, not the size of the
			// current line.
			j += ptrdata[i].length;
			// Packages are limited to 400 bytes: a running total below 400 stays in package 1, a
			// total from 400 to 799 moves the line to package 2, and 800 or more fails the whole
			// job.
			prtdatasum = j / 400;// 大于400字节分包
			switch (prtdatasum) {
			case 0:
				// prti1 ends as the index of the last line in package 1 and prtj1 as that
				// package's byte count.
				prti1 = i;
				prtj1 = j;
				break;
			case 1:
				// prti2 is the number of lines in package 2 and prtj2 its byte count; for lines of
				// 150, 200 and 100 bytes this gives prti1 = 1, prtj1 = 350, prti2 = 1 and prtj2 =
				// 100.
				prti2 = i - prti1;
				prtj2 = j - prtj1;
				break;
			// A running total of 800 bytes or more returns false here before any buffer is built.
			default:
				return false;
			}
		}
		// 分包
		for (int i1 = 0; i1 <= prtdatasum; i1++) {
			// Each package has one count byte in front of its lines, so its length is its data
			// bytes plus one.
			if (i1 == 0) {
				printdata1 = new byte[prtj1 + 1];
				// prti1 is an index, so the number of lines in package 1 is prti1 + 1; the
				// 150/200/100 example stores 2 here in a 351-byte buffer.
				printdata1[0] = (byte) (prti1 + 1);
				for (i = 0; i <= prti1; i++) {
					System.arraycopy(ptrdata[i], 0, printdata1, k,
							ptrdata[i].length);
					k += ptrdata[i].length;
				}

			} else {
				printdata2 = new byte[prtj2 + 1];
				printdata2[0] = (byte) prti2;
				// Package 2 starts at the line after prti1 and covers prti2 lines; the example
				// stores 1 here in a 101-byte buffer.
				for (i = prti1 + 1; i <= (prti2 + prti1); i++) {
					System.arraycopy(ptrdata[i], 0, printdata2, l,
							ptrdata[i].length);
					l += ptrdata[i].length;
				}
			}
		}
		// 校验分包后的数据包大小，是否大于400字节
		if ((prtj2 + 1) > 400) {
			// Package 1 always stays under 400 bytes by construction; only package 2 can exceed
			// the limit with its count byte, and that case is rejected.
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 发送打印数据
	 *
	 * @param num
	 *            打印份数
	 * @param str
	 *            要打印的数据数组
	 * @param t
	 *            超时时间
	 * @return CommandReturn 返回结果集
	 */
	public CommandReturn Set_PtrData(int num, String[] str, int t) {
		CommandReturn cmdret = new CommandReturn();
		// Data that cannot be split into at most two packages of 400 bytes or fewer is never sent
		// and comes back as RESULT_DATALENERR.
		if (EncodeData(num, str)) {
			// Package numbers are 1-based; the one-package case is sent as package 1 of 1.
			if (prtdatasum == 0) {
				cmdret = Set_PtrData(1, 1, prtamount, printdata1, t);
			} else if (prtdatasum == 1) {
				// With two packages, package 2 is sent only if package 1 succeeds; otherwise the
				// caller sees the result of package 1.
				cmdret = Set_PtrData(1, 2, prtamount, printdata1, t);
				if (cmdret.Return_Result == 0) {
					cmdret = Set_PtrData(2, 2, prtamount, printdata2, t);
				}
			}

		} else {
			cmdret.Return_Result = RESULT_DATALENERR;
		}
		return cmdret;
	}

	/**
	 * 更新远程主密钥(默认索引为0)
	 *
	 * @param PINkey
	 *            三倍长主密钥密文（PIN密钥）
	 * @param MACkey
	 *            三倍长主密钥密文（MAC密钥）
	 * @param DESkey
	 *            三倍长主密钥密文（DES密钥）
	 * @return CommandReturn 返回结果集
	 */
	public CommandReturn Get_RenewKey(byte[] PINkey, byte[] MACkey,
			byte[] DESkey) {
		// Uses master key index 0.
		return Get_RenewKey(0, PINkey, MACkey, DESkey);
	}

	/**
	 * 更新远程主密钥
	 *
	 * @param tmkindex
	 *            主密钥索引
	 * @param PINkey
	 *            三倍长主密钥密文（PIN密钥）
	 * @param MACkey
	 *            三倍长主密钥密文（MAC密钥）
	 * @param DESkey
	 *            三倍长主密钥密文（DES密钥）
	 * @return CommandReturn 返回结果集
	 */
	public CommandReturn Get_RenewKey(int tmkindex, byte[] PINkey,
			byte[] MACkey, byte[] DESkey) {
		// The three key ciphertexts are sent in one frame, and only the device's result code is
		// returned to the caller.
		comm_sendcmd(ICommandConstant.RQUEST_RENEWKEY(tmkindex, PINkey, MACkey, DESkey));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + (int) comret.Return_Result);
		} else {
			CRC_error(comret);
		}
		return comret;
	}

	/** 校验和错误 **/
	private void CRC_error(CommandReturn comret) {
		// Sets CommandAnalyze.RESULT_CRCERR, not this class's own RESULT_CRCERR byte, and reports
		// the error to the listener with code 2.
		if (comret != null) {
			comret.Return_Result = CommandAnalyze.RESULT_CRCERR;
			listener.onError(2, "数据校验和错误");
			logger.debug("返回结果" + Util.toHex(comret.Return_Result));
			logger.error("校验和错误");
		}

	}

	/** 命令超时错误 **/
	private void Timeout_error(CommandReturn comret) {
		// Sets the timeout result code and calls listener.onTimeout.
		if (comret != null) {
			comret.Return_Result = CommandAnalyze.RESULT_TIMEOUT;
			listener.onTimeout();
			logger.debug("返回结果" + Util.toHex(comret.Return_Result));
			logger.error("命令处理超时");
		}

	}

	/** 退出 **/
	private void Exit_error(CommandReturn comret) {
		if (comret != null) {
			comret.Return_Result = CommandAnalyze.RESULT_EXIT;
			// Exit_error also calls listener.onTimeout; no separate exit callback is used.
			listener.onTimeout();
			logger.debug("返回结果" + Util.toHex(comret.Return_Result));
			logger.error("用户退出");
		}
	}

	/** 获取当前通讯方式 **/
	public int getCommMode() {
		return commMode;
	}

	/** 获取库版本 **/
	public String getLibVersion() {
		return VER;
	}

	/** 判断设备是否已连接 **/
	public boolean isConnected() {
		boolean isConnencted = false;
		// The audio answer comes from CSwiper's plug detection and the Bluetooth answer from the
		// service's connection state.
		if (commMode == AUDIO) {
			isConnencted = cSwiperController.isDevicePresent();
		} else if (commMode == BLUETOOTH) {
			isConnencted = bluetoothService.isConnected();
		}
		return isConnencted;
	}

	/** 获取当前设备监听接口类 **/
	public CommunicationListener getlistener() {
		return this.listener;
	}

	/**
	 * 连接设备--阻塞式
	 *
	 * @param addressMac
	 *            蓝牙的mac地址
	 * @return 0 连接成功 其他 失败
	 */
	public int openDevice(String addressMac) {
		// Stays IT_FAIL (-1) unless the chosen transport reports success; in audio mode the value
		// from CSwiper.open() is returned as is.
		int ret = IT_FAIL;
		if (commMode == AUDIO) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// This is the only place cSwiperController is assigned, which is why audio-mode
			// commands, closeDevice and release rely on openDevice having run first.
			cSwiperController = CSwiper.GetInstance(context, cSwiperListener);
			logger.debug("Audio openDevice");
			cSwiperController.registerServiceReceiver();
			ret = cSwiperController.open();
		} else if (commMode == BLUETOOTH) {
			logger.debug("Bluetooth openDevice" + addressMac);
			// After turning the adapter on, waits 200 ms so it has time to start before the
			// connection attempt.
			if (!mBtAdapter.isEnabled()) {
				mBtAdapter.enable();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Discovery is cancelled before connecting, since an ongoing scan competes with the
			// connection for the adapter.
			if (mBtAdapter != null) {
				if (mBtAdapter.isDiscovering()) {
					mBtAdapter.cancelDiscovery();
				}
			}
			// BluetoothService.init returns a boolean, which is converted to this method's 0 for
			// success and -1 for failure.
			boolean commd = bluetoothService.init(addressMac);
			if (commd == true) {
				ret = IT_SUCCESS;
			}
		}
		return ret;
	}

	/**
	 * 搜索蓝牙设备
	 *
	 * @param dsl
	 */
	public void searchDevices(DeviceSearchListener dsl) {
		// Does nothing in audio mode.
		if (commMode == BLUETOOTH) {
			this.dsl = dsl;
			// A new list for each scan, so devices found in an earlier scan are reported again.
			bltDevicesList = new ArrayList<String>();
			if (mBtAdapter != null) {
				mBtAdapter.startDiscovery();
			}
		}

	}

	/** 结束搜索 **/
	public void stopSearchDevices() {
		// Cancelling a scan leads to ACTION_DISCOVERY_FINISHED, which calls discoverComplete on
		// the listener.
		if (commMode == BLUETOOTH) {
			if (mBtAdapter != null) {
				mBtAdapter.cancelDiscovery();
			}
		}
	}

	// Create a BroadcastReceiver for ACTION_FOUND
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Receives found-device and discovery-finished broadcasts; the bond, scan-mode and
		// adapter-state actions it is also registered for fall through with no effect.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Duplicates are checked by MAC address, so one device announced several times in
				// a scan is reported once.
				if (bltDevicesList.indexOf(device.getAddress()) == -1) {
					logger.debug("找到一个蓝牙设备  " + device.getName() + "--"
							+ device.getAddress());
					// Only devices with a non-empty address and a name longer than three
					// characters are recorded; a device that fails this test is checked again on
					// its next announcement.
					if (device.getName() != null
							&& device.getAddress() != null
							&& device.getAddress().length() > 0
							&& device.getName().length() > 3) {
						bltDevicesList.add(device.getAddress());
						// The DeviceInfo object is filled in and passed on only when a listener is
						// set.
						DeviceInfo devInfo = new DeviceInfo();
						if (dsl != null) {
							devInfo.DeviceInfo(device.getName(),
									device.getAddress());
							dsl.discoverOneDevice(devInfo);
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) { // 搜索结束
				logger.debug("ACTION_DISCOVERY_FINISHED");
				// Tells the listener that the scan has ended, including when it was stopped early
				// through cancelDiscovery.
				if (dsl != null) {
					dsl.discoverComplete();
				}
			}
		}
	};

	/**
	 * All callbacks are empty, so swipe and decode events from CSwiper are dropped; audio results
	 * reach this class only through the blocking read and sendData calls.
	 */
	class CSwiperListener implements CSwiperStateChangedListener {
		@Override
		public void onDevicePlugged() {
		}

		@Override
		public void onDeviceUnplugged() {
		}

		@Override
		public void onWaitingForDevice() {
		}

		@Override
		public void onNoDeviceDetected() {
		}

		@Override
		public void onWaitingForCardSwipe() {
		}

		@Override
		public void onCardSwipeDetected() {
		}

		@Override
		public void onDecodingStart() {
		}

		@Override
		public void onError(int i, String s) {
		}

		@Override
		public void onInterrupted() {
		}

		@Override
		public void onTimeout() {
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN, String pan,
				String expiryDate, String cardHolderName, String mac, int cardType,
				byte[] cardSeriNo, byte[] ic55Data) {
		}

		@Override
		public void onDecodeError(DecodeResult decoderesult) {
		}

		@Override
		public void onICResponse(int result, byte[] resuiltScript,
								 byte[] resultStrip) {

		}

		@Override
		public void EmvOperationWaitiing() {

		}
	}

	/**
	 * Only logs received data and timeouts and ignores errors; replies are taken from the
	 * service's read and send return values instead.
	 */
	class BluetoothListener implements BluetoothReceiveListener {

		@Override
		public void onReceiveData(byte[] result) {
			logger.debug("------elvotro Bluetooth onReceive :" + Util.BinToHex(result, 0, result.length));
		}

		@Override
		public void onTimeOut() {
			logger.debug("Bluetooth send timeout");
		}

		@Override
		public void onError(int errorCode, String errorMessage) {

		}
	}
}
