/*
 * Drives a card-reader terminal over Bluetooth through a single shared instance. Each public
 * command builds a request frame, writes it through BluetoothService, blocks on a read and turns
 * the reply into a CommandReturn or ReturnData. comm_read and exchangeData put a two-byte
 * big-endian length in front of every reply, so all parsers here find the result byte at index 5,
 * the payload length at 6–7 and the payload from index 8. Card and EMV flows first wait for an
 * acknowledgement frame, then loop over interim status frames until a final one arrives. A
 * BroadcastReceiver registered in the constructor reports found devices and disconnects until
 * release unregisters it.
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
import com.elvotro.android.lib.TypeConversion;
import com.elvotro.android.lib.YeepayUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BLECommandController {

	Logger logger = Logger.getInstance(BLECommandController.class);
	private BluetoothService bluetoothService;
	private BluetoothAdapter mBtAdapter;
	/**
	 * Receives discovery results from mReceiver. Only searchDevices sets it, so until a search
	 * starts, found devices are recorded but never reported and disconnects are only logged.
	 */
	private DeviceSearchListener dsl;
	private Context context;
	/**
	 * MAC addresses already handled during the current search, used to report each device once.
	 * searchDevices swaps in an empty list, so every new search reports devices again.
	 */
	private List<String> bltDevicesList = new ArrayList<String>();
	private CommunicationListener listener;
	private ICommandConstant CMD = new ICommandConstant();
	/**
	 * Parses most replies. It is built with a null argument in the constructor. The private
	 * two-argument Parse_Preliminary further down is used only by Cmd_Display; every other command
	 * goes through this object.
	 */
	CommandAnalyze commandAnalyze;
	/**
	 * When true, parseStatEmvSwiperSecondEx and statEmvSwiper rebuild the track data so that only
	 * the significant hex digits of track 2 and track 3 remain. The lengths stored with the tracks
	 * are replaced to match.
	 */
	public boolean huifu = false;
	/**
	 * Key for checking the four trailing check bytes of a reply in Parse_VerifyResult and
	 * Parse_ReturnCheck. While it is null, every reply passes verification and no check value is
	 * extracted.
	 */
	public byte[] check_key = null;
	private static final String publicKeyStr = "319f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26";
	public static final String publicKeyStr3 = "319F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060";
	/**
	 * Static, so it is shared by every instance. Only statEmvSwiper updates it: 0 while waiting
	 * for a card and 1 while waiting for a PIN.
	 */
	public static int SWAP_CARD_STATUS = -1; // 0:未刷卡; 1:输密中
	/**
	 * Count of random bytes that the terminal appends to the card data. The I21 swiper methods set
	 * it to 8 or 4 before sending. parseStatEmvSwiperSecondEx then cuts twice that many hex digits
	 * off the end of the track string.
	 */
	private int randomlength = 0;
	/**
	 * Milliseconds to wait for a short reply or an acknowledgement frame. Card and PIN operations
	 * instead wait (timer + 3) seconds.
	 */
	private static int NORMAL_TIMEOUT = 5000;
	/**
	 * Outcome codes kept in AckData.AckOK. isAcceptSuccess produces only check_success,
	 * check_false and check_timeout.
	 */
	private static int check_false = 2;
	private static int check_success = 1;
	private static int check_exit = 3;
	private static int check_timeout = 4;
	/**
	 * Values written into CommandReturn.Return_Result for local failures. RESULT_DATALENERR is
	 * used wherever a length field would reach past the end of the received frame.
	 */
	private static byte RESULT_TIMEOUT = 1;
	private static byte RESULT_CRCERR = -1;
	private static byte RESULT_EXIT = 10;
	private static byte RESULT_DATALENERR = -9;
	/**
	 * Static print buffers and counters. EncodeData fills them and the public Set_PtrData reads
	 * them right after, so all callers share one set.
	 */
	private static byte[] printdata1 = null;
	private static byte[] printdata2 = null;
	private static int prtamount = 0;
	private static int prtdatasum = 0;
	private boolean icRandom = false;
	/**
	 * Handed to BluetoothService.setConectStyle on every openDevice, before the connection is
	 * initialised.
	 */
	private boolean conectStyle = false;
	/**
	 * Set by Get_CommExit. When an I21 read loop then gets no data, it clears the flag and ends
	 * without reporting a timeout.
	 */
	private boolean userstop;
	/**
	 * Address of the last device opened with openDevice. Only a disconnect broadcast for this
	 * address is forwarded to the listener as error -200.
	 */
	private String currentMac;

	/**
	 * Converted from hex once, when the class loads. publickeyRepair sends publicKey as package 0
	 * and publicKey3 as package 1.
	 */
	private static byte[] publicKey = Util
			.hexStringToByteArray(publicKeyStr);
	private static final byte[] publicKey3 = Util
			.hexStringToByteArray(publicKeyStr3);

	public static final int BLUETOOTH = 0;
	public static final int AUDIO = 1;

	/**
	 * Returned unchanged by getLibVersion.
	 */
	public static final String VER = "IT_SDK_2.5.0.00_20140326"; // 版本
	// Return code
	private static final int IT_SUCCESS = 0;
	private static final int IT_FAIL = -1;
	/**
	 * Position of the result byte in a buffer returned by comm_read or exchangeData. Those buffers
	 * start with two prefix bytes, then the frame's own bytes 2–4, so the result byte lands at
	 * index 5.
	 */
	private static final int ACK_RESULT_INDEX = 5;

	/**
	 * Created lazily by GetInstance. release sets it back to null, so the next GetInstance builds
	 * a new controller and registers a new receiver.
	 */
	private static BLECommandController m_Instance;

	/**
	 * Handles three of the actions registered in the constructor: a found device, the end of
	 * discovery, and an ACL disconnect. The other registered actions fall through with no effect.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				logger.debug("ACTION_FOUND");
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);// 获取到的device
				// indexOf on the address list skips devices already handled in this search.
				// Discovery can broadcast the same device more than once.
				if (bltDevicesList.indexOf(device.getAddress()) == -1) {
					logger.debug("找到一个蓝牙设备  " + device.getName() + "--"
							+ device.getAddress());
					DeviceInfo devInfo;
					// Devices without a name or address are neither recorded nor reported, so a
					// later broadcast with a name can still report them.
					if (device.getName() == null
							|| device.getAddress() == null
							|| device.getAddress().length() <= 0) {

					} else {
						// Names of three characters or fewer are dropped without recording the
						// address, so such a device is checked again each time it is found.
						if (device.getName().length() > 3) {
							bltDevicesList.add(device.getAddress());
							devInfo = new DeviceInfo();
							if (dsl != null) {
								devInfo.DeviceInfo(device.getName(),
										device.getAddress());
								dsl.discoverOneDevice(devInfo);
							}
						}
					}

				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				logger.debug("ACTION_DISCOVERY_FINISHED");
				if (dsl != null) {
					dsl.discoverComplete();
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				logger.debug("ACTION_ACL_DISCONNECTED");
				if (dsl != null) {
					dsl.disConnected();
				}
				if (listener != null) {
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					logger.debug("Dreamer 蓝牙设备  " + device.getName() + "--"
							+ device.getAddress());
					logger.debug("Dreamer currentMac: " + currentMac);
					// currentMac stays null until openDevice succeeds, so disconnects of other
					// devices before that never reach the listener.
					if (currentMac != null && device.getAddress().equals(currentMac)) {
						listener.onError(-200, "蓝牙连接断开");
					}
				}
			}

		}

	};

	/**
	 * Private constructor for the singleton. It makes sure the adapter is on, creates the
	 * BluetoothService with an internal listener, registers the broadcast receiver and creates the
	 * reply parser. The context passed here is also the one release later unregisters from.
	 */
	private BLECommandController(Context ctx,
			CommunicationListener listener) {
		context = ctx;
		this.listener = listener;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// BluetoothAdapter.enable only starts turning the radio on. The 300 ms sleep gives it time
		// before BluetoothService is created, as the log line states.
		if(!mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
			try {
				logger.debug("强制打开蓝牙,休眠300ms等待蓝牙启动");
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		BluetoothListener bluetoothListener = new BluetoothListener();
		bluetoothService = BluetoothService.GetInstance(context,
				bluetoothListener);

		// The filter also includes bond-state, scan-mode and adapter-state actions. onReceive
		// ignores these, but they still wake the receiver.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		ctx.registerReceiver(mReceiver, filter);
		// The private checks in this class use check_key instead of this parser's own settings.
		commandAnalyze = new CommandAnalyze(null);

	}

	/**
	 * Replaces the listener that receives progress, error and timeout callbacks. The next command
	 * already uses the new one.
	 */
	public void setlistener(CommunicationListener listener) {
		this.listener = null;
		this.listener = listener;

	}

	public CommunicationListener getlistener() {
		return this.listener;

	}

	/**
	 * 取得本类的实例。
	 * 
	 * @param ctx
	 *            应用程序上下文。
	 * @param listener
	 *            交互接口。
	 * @return 本类。
	 */
	public synchronized static BLECommandController GetInstance(Context ctx,
			CommunicationListener listener) {
		// Synchronised, so two threads can't build two instances. Once the instance exists, the
		// ctx and listener of later calls are ignored; use setlistener to change the listener.
		if (m_Instance == null) {
			m_Instance = new BLECommandController(ctx, listener);
		}
		return m_Instance;
	}

	/**
	 * 关闭设备
	 */
	public void closeDevice() {
		// Stops only the Bluetooth connection. The receiver stays registered and the singleton
		// stays alive until release.
		logger.debug("Bluetooth CloseDevice");
		bluetoothService.StopConnectBth();
	}

	/**
	 * 释放本类成员
	 */
	public void release() {
		// Unregisters the receiver, frees the service's resources and drops the singleton. After
		// this call, only a new GetInstance gives a working controller.
		logger.debug("Bluetooth closeResource");
		// mReceiver is set to null after unregistering, so a second release skips
		// unregisterReceiver.
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			logger.debug("unregisterReceiver");
			mReceiver = null;
		}
		bluetoothService.closeResource();
		// Only the static reference is cleared. Callers still holding this object keep a
		// controller whose receiver is gone.
		m_Instance = null;
	}
	/**
	 * Passes straight through to BluetoothService.BLEunregisterReceiver; this controller's own
	 * receiver stays registered.
	 */
	public void BLEunregisterReceiver(){
		bluetoothService.BLEunregisterReceiver();
		
	}
	/**
	 * 发送命令。
	 * 
	 * @param senddta
	 *            命令。
	 */
	private synchronized void comm_sendcmd(byte[] senddta) {
		// Synchronised on the instance, like comm_read, so writes and reads from different threads
		// don't interleave within one call.
		logger.debug("Bluetooth comm_sendcmd");
		bluetoothService.write(senddta);
	}

	/**
	 * 读数据。
	 * 
	 * @param timeout
	 *            超时时间。
	 * @return 读出来的数据。
	 */
	private synchronized byte[] comm_read(long timeout) {
		logger.debug("Bluetooth comm_sendcmd");
		// The reply comes back with a two-byte big-endian length in front. A 300-byte reply gives
		// a 302-byte buffer starting 1, 44 (1 × 256 + 44 = 300). Parsers rely on this shift. A
		// null from the service passes through as null, and callers treat that as a timeout.
		byte[] temp = bluetoothService.read((int) timeout);
		byte[] buff = null;
		if (temp != null) {
			buff = new byte[temp.length + 2];
			buff[0] = (byte) (temp.length / 256);
			buff[1] = (byte) (temp.length % 256);
			System.arraycopy(temp, 0, buff, 2, temp.length);
		}
		return buff;
	}

	/**
	 * Alternative to comm_sendcmd plus comm_read. It makes a single send call that writes and
	 * waits for the reply, after a 100 ms pause. The reply gets the same two-byte length prefix as
	 * comm_read.
	 */
	private synchronized byte[] exchangeData(byte[] sendData, long timeout) {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		logger.debug("------elvotro send:" + Util.BinToHex(sendData, 0, sendData.length));
		logger.debug("Bluetooth exchangeData");
		// The timeout is cast to int and passed to send. Get_ThroughOrders passes timer × 1000, so
		// for example a timer of 30 waits 30000 ms.
		byte[] temp = bluetoothService.send(sendData, (int) timeout);
		byte[] buff = null;
		if (temp != null) {
			buff = new byte[temp.length + 2];
			buff[0] = (byte) (temp.length / 256);
			buff[1] = (byte) (temp.length % 256);
			System.arraycopy(temp, 0, buff, 2, temp.length);
		}
		return buff;
	}

	/* 西安为外部提供的命令，透传指令 */
	public CommandReturn Get_ThroughOrders(int mode, int Ordersindex,
			byte[] orders, int timer) {

		// Pass-through command whose payload is built by CMD.RQUEST_ThroughOrders. The reply is
		// parsed further only when it carries data and its result is 0 or -2; -2 is the value
		// Parse_Preliminary uses when reply verification fails.
		logger.debug("透传指令");
		byte[] cmd = CMD.RQUEST_ThroughOrders(mode, Ordersindex, orders, timer);
		CommandReturn comret = new CommandReturn();
		// The timer is taken as seconds here. Unlike the card commands, no three-second margin is
		// added.
		byte[] recvdata = exchangeData(cmd, (1000 * timer));
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + comret.Return_Result);
			if (comret.Return_RecvData != null && (comret.Return_Result == 0 || comret.Return_Result == -2)) {
				comret = commandAnalyze.Parse_ThroughOrders(
						comret.Return_RecvData, comret);

			} else {
				logger.debug("返回错误");
			}
		} else {
			Timeout_error(comret);
		}
		return comret;

	}
	
	/**
	 * 获取终端ksn
	 */
	public CommandReturn getKsnI21() {
		byte[] recvdata;
		CommandReturn comret =new CommandReturn();
		// The I21 terminal-type query is tried first; when it succeeds, parseTerminalTypeI21 has
		// already filled ksn. Only a non-zero result, including the exit result, falls back to the
		// dedicated KSN request.
		comret = getTerminalTypeReI21();
		if(comret.Return_Result  !=0){
			recvdata = exchangeData( ICommandConstant.I21_RRQUEST_GETKSN,
					NORMAL_TIMEOUT);
			if (recvdata != null) {
				logger.debug("recvdata data "
						+ Util.BinToHex(recvdata, 0, recvdata.length));
				comret = commandAnalyze.Parse_Preliminary(recvdata);

				if (comret.Return_Result == 0) {
					parseKsn(recvdata, comret);
				}
			} else {
				Timeout_error(comret);
			}
		}
		return comret;
	}

	/**
	 * The payload holds the KSN followed by a seven-byte terminal version. With a payload length
	 * of 17, the KSN is 10 bytes at indexes 8–17 and the version 7 bytes at 18–24.
	 */
	private void parseKsn(byte[] data, CommandReturn comret) {
		comret.Return_Result = data[ACK_RESULT_INDEX];
		// Read as unsigned bytes, so a high byte of 0x80 or more gives a large positive length,
		// which inRange then rejects.
		int length = (data[6] & 0xff) * 256 + (data[7] & 0xff);
		// Any length under 7 can't hold the version field. A length that runs past the buffer is
		// also rejected, here before any array is allocated.
		if (length < 7 || !inRange(data, 8, length)) {
			comret.Return_Result = RESULT_DATALENERR;
			return;
		}
		comret.ksn = new byte[length - 7];
		System.arraycopy(data, 8, comret.ksn, 0, length - 7);
		comret.Return_TerVersion = new byte[7];
		// 8 + length − 7 is the first byte after the KSN, so the version always takes the last
		// seven payload bytes.
		System.arraycopy(data, 8 + length - 7, comret.Return_TerVersion, 0, 7);
	}

	/* 西安为外部提供的命令，获取终端psam卡号 */
	public CommandReturn Get_ExtPsamNo() {

		
		byte[] recvdata;
		CommandReturn comret =new CommandReturn();
		// The newer terminal-type query is tried first, and a reply with result 0 is returned as
		// is. The older request runs only when there was no reply (null) or the result was
		// non-zero.
		comret = getTerminalTypeReNew();
		if (comret == null || comret.Return_Result != 0) {

			// If this request also gets no reply, comret is still null when it reaches
			// Timeout_error, which ignores null, so the method returns null.
			recvdata = exchangeData(ICommandConstant.RQUEST_GEEXTTKSN, 3000l);
			if (recvdata != null) {
				logger.debug("recvdata data "
						+ Util.BinToHex(recvdata, 0, recvdata.length));
				comret = commandAnalyze.Parse_Preliminary(recvdata);
				logger.debug("返回结果：" + comret.Return_Result);

				// The payload is parsed whenever it is present, even with a non-zero result,
				// unlike most other commands here.
				if (comret.Return_RecvData != null) {
					comret = commandAnalyze.Parse_PSAMExtNo(comret);

				}
			} else {
				Timeout_error(comret);

			}
		}
		return comret;
	}

	/**
	 * 公钥修复
	 * 
	 * @return -1 设备未连接或其他未知错误，1 为终端版本高，不需要公钥修复，0 公钥修复成功
	 */
	public int publickeyRepair() {
		// Returns 1 when the terminal version is 5.07 or higher. Returns 0 when at least one of
		// the two key downloads reports result 0. Returns -1 when both fail, there was no version
		// reply, or the version text can't be parsed.
		logger.debug("公钥修复");
		CommandReturn comret = null;
		CommandReturn version = new CommandReturn();
		boolean initFlag = false; // 任意一个key添加成功即为修复成功

		// 需根据终端版本进行公钥修复，获取终端版本；
		version = Get_ExtPsamNo();
		// A null version or a null Return_TerVersion leads to an exception that the catch below
		// swallows, so the method falls through to -1.
		if (version != null) {
			try {
				String verstr = Util.BytesToString(
						version.Return_TerVersion, 0,
						version.Return_TerVersion.length);
				logger.debug("verstr" + verstr);
				// Takes the four characters after the first lowercase 'v'; for example "…v5.06…"
				// gives "5.06". Without a 'v', indexOf gives −1 and the first four characters are
				// used.
				verstr = verstr.substring(verstr.indexOf("v") + 1,
						verstr.indexOf("v") + 5);
				logger.debug("verstr" + verstr);

				// A non-numeric substring makes Double.valueOf throw, which also ends in -1.
				double ver = Double.valueOf(verstr);
				logger.debug("ver:" + ver);
				if (ver < 5.07)
				{
					// Both packages are always sent, even when the first succeeds: i = 0 sends
					// publicKey and i = 1 sends publicKey3. The loop index doubles as the package
					// number.
					for (int i = 0; i < 2; i++) {
						byte[] key = publicKey;
						switch (i) {
						case 1:
							key = publicKey3;
							break;
						default:
							break;
						}

						comret = updateTerminalParameters(0, i, key);
						if (comret.Return_Result == 0) {
							initFlag = true;
						}
					}
				} else {
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// One successful package is enough for success; the result of the other is not checked.
		if (initFlag) {
			return 0;
		} else {
			return -1;
		}

	}

	/* 刷卡器获取卡号，接口必须 */
	public CommandReturn Get_CardNo(int timer) {
		// The request is written once; the loop then keeps reading replies for the same request.
		CommandReturn comret = new CommandReturn();
		comm_sendcmd(CMD.RQUEST_GETCARDNO(timer));
		// The listener is told the terminal is waiting for the user before the first read.
		listener.onWaitingOper();

		byte[] recvdata;
		// 一直读取，直到收到有效的卡号数据或超时
		while (true) {
			// Each read waits (timer + 3) seconds; a timer of 30 waits 33000 ms. A failed read,
			// meaning a timeout, ends the loop through Timeout_error.
			recvdata = comm_read((timer + 3) * 1000);
			if (recvdata != null) {
				comret = commandAnalyze.Parse_Preliminary(recvdata);
				// A result byte of -128 repeats the waiting callback. Any other frame without
				// result 0 and data also keeps the loop reading.
				if (commandAnalyze.Parse_ReturnResult(recvdata) == -128) {
					listener.onWaitingOper();
				}
				// Only a frame with result 0 and a payload ends the loop normally, after
				// Parse_Cardno has filled comret.
				if (comret.Return_RecvData != null && comret.Return_Result == 0) {

					commandAnalyze.Parse_Cardno(
							comret);
					break;
				}
			} else {
				Timeout_error(comret);
				break;
			}
		}

		return comret;
	}

	/* 刷卡器获取随机数，接口必须 */
	public CommandReturn Get_PsamRandom(int length) {
		// The random length is passed as given into the request; the reply is parsed only when its
		// result is 0 and it carries data.
		comm_sendcmd(CMD.RQUEST_GETRANDOM(length));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + comret.Return_Result);
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_Random(comret, comret.Return_RecvData);
			}
		} else {
			Timeout_error(comret);

		}
		return comret;
	}

	/* 刷卡器获取磁道 */
	public CommandReturn Get_CardTrack(int timer) {
		// The listener is told to wait for a card before reading. The reply window is the timer in
		// seconds plus three seconds.
		comm_sendcmd(CMD.RQUEST_CARD(timer));
		listener.onWaitingcard();
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(1000 * (timer + 3));
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_Track(comret.Return_RecvData, comret);
			}
		} else {
			Timeout_error(comret);
		}
		return comret;
	}

	/* 刷卡器获取3DES加密密文，磁道 */
	/* Random ；长度为0或者8 */
	public CommandReturn Get_EncTrack(int DES_mode, int keyindex,
			byte[] Random, int timer) {
		// Per the existing note, Random should be 0 or 8 bytes; CMD.RQUEST_GETDES receives it
		// unchanged.
		comm_sendcmd(CMD.RQUEST_GETDES(DES_mode, keyindex, Random, timer));
		listener.onWaitingcard();
		CommandReturn comret = new CommandReturn();

		byte[] recvdata = comm_read(1000 * (timer + 3));
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_DES(comret.Return_RecvData, comret);
			}
		} else {
			Timeout_error(comret);

		}
		return comret;
	}

	/* 刷卡器数据加密 */
	/* Random ；固定为8 */
	public CommandReturn Get_DataEnc(int Enc_mode, int keyindex,
			byte[] Random, byte[] data) {
		// One request and one reply within NORMAL_TIMEOUT; the encrypted result is filled in by
		// Parse_GetDataEnc only on result 0.
		comm_sendcmd(CMD.RQUEST_GETDATAENC(Enc_mode, keyindex, Random, data));
		CommandReturn comret = new CommandReturn();

		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + comret.Return_Result);
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_GetDataEnc(comret);
			}
		} else {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 查询获取终端类型.
	 * 
	 * @return 0 刷卡器 1 密码键盘 2 键盘模块 3 密码键盘+键盘模块，失败返回-1
	 */
	public int getTerminalType() {
		// Returns the first byte of the four-byte payload of the terminal-type reply. It returns
		// -1 when there was no reply, the result byte was non-zero, or the frame was shorter than
		// 12 bytes.
		logger.debug("获取终端类型");
		int response = -1;
		ReturnData returnData = getTerminalTypeRe();
		byte ackResult = returnData.getAckResult();
		logger.debug("ackResult: " + ackResult);
		if (ackResult == 0 && returnData.getData() != null) {
			byte[] data = returnData.getData();
			logger.debug("成功：" + ackResult);
			// The byte widens to int with its sign, so a stored value of 0x80 or more would come
			// out negative.
			response = data[0];
		} else {
			logger.debug("应答结果:" + ackResult);
		}
		return response;
	}
	/**
	 * 查询获取终端类型.
	 * 
	 * @return 0 成功，-1 失败
	 */
	public int getTerminalTypeI21() {
		// Collapses getTerminalTypeReI21 to 0 or -1. The exit and length-error results also give
		// -1.
		logger.debug("获取终端类型");
		int response = -1;
		CommandReturn returnData = getTerminalTypeReI21();
		byte ackResult = returnData.Return_Result;
		logger.debug("ackResult: " + ackResult);
		if (ackResult == 0) {
			response = 0;
			logger.debug("成功：" + ackResult);
		} else {
			logger.debug("应答结果:" + ackResult);
		}
		return response;
	}
	
	/**
	 * 获取终端类型.
	 * 
	 * @return ReturnData 应答结果，0x00 成功;0xff 失败。终端类型，0x00 刷卡器
	 *         0x01密码键盘;0x02键盘模块; 0x03 密码键盘+键盘模块。
	 */
	private ReturnData getTerminalTypeRe() {
		// Returns an empty ReturnData when there is no reply, so getTerminalType still gets an
		// object to inspect.
		logger.debug("getTerminalTypeRe");
		ReturnData cmd = new ReturnData();
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TYPE);
		byte[] res = comm_read(NORMAL_TIMEOUT);
		if (res != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(res, 0, res.length));
			cmd = parseTerminalType(res);
		} else {
			logger.debug("获取数据异常");
		}
		return cmd;
	}

	/**
	 * 获取终端类型及终端信息.
	 * 
	 * @return CommandReturn 应答结果及终端信息，读取失败时为null。
	 */
	public CommandReturn getTerminalTypeReNew() {
		// Unlike getTerminalTypeRe, it returns null when the read fails; callers such as
		// Get_ExtPsamNo check for that.
		logger.debug("getTerminalTypeRe");
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TYPE);
		byte[] res = comm_read(NORMAL_TIMEOUT);
		CommandReturn cmd = null;
		if (res != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(res, 0, res.length));
			// Copies every field parsed by parseTerminalTypeNew into the CommandReturn. Fields
			// whose flag bit was clear, or that came after a length error, keep whatever
			// ReturnData holds for them.
			ReturnData returnData = parseTerminalTypeNew(res);
			cmd = new CommandReturn();
			cmd.Return_Result = returnData.getAckResult();
			cmd.deviceType = returnData.getTerminalType();
			cmd.btMac = returnData.getMacAddress();
			cmd.versionDate = returnData.getVersionDate();
			cmd.btVersion = returnData.getBtVersion();
			cmd.btName = returnData.getBtName();
			cmd.terminalNum = returnData.getTerminalNum();
			cmd.versionNum = returnData.getVersionNum();
			// The version number fills both versionNum and Return_TerVersion; publickeyRepair
			// reads the latter when this query succeeds.
			cmd.Return_TerVersion = returnData.getVersionNum();
			cmd.Return_PSAMNo = returnData.getPsamNum();
			cmd.TMK = returnData.isTMK();
			cmd.PINkey = returnData.isPINkey();
			cmd.MACkey = returnData.isMACkey();
			cmd.DESkey = returnData.isDESkey();
		} else {
			logger.debug("获取数据异常");
		}
		return cmd;
	}

	/**
	 * 对时
	 * 
	 * @param date
	 *            时间
	 * @return CommandReturn 应答结果0x00 成功:;0x01 失败。
	 */
	public CommandReturn syncTime(Date date) {
		// Sends the terminal-time command with seven BCD bytes appended. Only the result byte of
		// the reply is read. It returns null when there is no reply.
		logger.debug("syncTime");
		// Seven extra bytes: "yyyyMMddHHmmss" has 14 digits, and BCD packs two digits per byte.
		byte[] cmd = new byte[ICommandConstant.SYNC_TIME.length + 7];
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateStr = format.format(date);
		byte[] data = Util.StringToBcd(dateStr);
		System.arraycopy(ICommandConstant.SYNC_TIME, 0, cmd, 0,
				ICommandConstant.SYNC_TIME.length);
		System.arraycopy(data, 0, cmd, ICommandConstant.SYNC_TIME.length,
				data.length);
		comm_sendcmd(cmd);
		byte[] res = comm_read(NORMAL_TIMEOUT);
		CommandReturn returnData = null;
		if (res != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(res, 0, res.length));
			returnData = parseSyncTime(res);
		} else {
			logger.debug("获取数据异常");
		}
		return returnData;
	}

	/**
	 * 查询终端时间
	 * 
	 * @return CommandReturn 应答结果0x00 成功:;0x01 失败。终端时间
	 */
	public CommandReturn getTerminalTime() {
		// Reads a seven-byte time field from offset 8 of the reply. It returns null when there is
		// no reply and RESULT_DATALENERR when the reply is shorter than 15 bytes.
		logger.debug("getTerminalTime");
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TIME);
		byte[] res = comm_read(NORMAL_TIMEOUT);
		CommandReturn cmd = null;
		if (res != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(res, 0, res.length));
			cmd = parseTerminalTime(res);
		} else {
			logger.debug("获取数据异常");
		}
		// The current thread's id and name are logged only, to show which thread ran the blocking
		// read.
		Thread thread = Thread.currentThread();
		logger.debug("getTerminalTime thread.getId(): " + thread.getId());
		logger.debug("getTerminalTime thread.getName(): " + thread.getName());
		return cmd;
	}

	/**
	 * 保存签到数据
	 * 
	 * @param data
	 *            签到数据
	 * @return CommandReturn 应答结果0x00 成功:;0x01 失败。
	 */
	public CommandReturn saveListData(byte[] data) {
		// The data is appended to INIT_STORE unchanged and must already carry whatever length
		// field the terminal expects. Only the reply's result byte is returned, via parseSyncTime.
		logger.debug("saveListData");
		byte[] cmd = new byte[ICommandConstant.INIT_STORE.length
				+ data.length];
		System.arraycopy(ICommandConstant.INIT_STORE, 0, cmd, 0,
				ICommandConstant.INIT_STORE.length);
		System.arraycopy(data, 0, cmd, ICommandConstant.INIT_STORE.length,
				data.length);
		comm_sendcmd(cmd);
		byte[] res = comm_read(NORMAL_TIMEOUT);
		CommandReturn returnData = null;
		if (res != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(res, 0, res.length));
			returnData = parseSyncTime(res);
		} else {
			logger.debug("获取数据异常");
		}
		return returnData;
	}

	/**
	 * 交易验证密码
	 * 
	 * @param random
	 *            随机数
	 * @param pin
	 *            输入的PIN.
	 * @return CommandReturn 应答结果及PIN数据，读取失败时为null
	 */
	public CommandReturn transPin(byte[] random, byte[] pin) {
		// Layout: a two-byte length, the random length, the random bytes, the PIN length and the
		// PIN bytes. With an 8-byte random and an 8-byte PIN the length is 18 (0x00, 0x12) and the
		// buffer is 20 bytes.
		byte[] data = new byte[random.length + 3 + 1 + pin.length];
		// The length counts both one-byte length fields and both values, but not the two length
		// bytes themselves.
		data[0] = (byte) ((random.length + 1 + 1 + pin.length) / 256);
		data[1] = (byte) ((random.length + 1 + 1 + pin.length) % 256);
		data[2] = (byte) (random.length);
		int i = 3;
		System.arraycopy(random, 0, data, i, random.length);
		i = i + random.length;
		data[i] = (byte) pin.length;
		i++;
		System.arraycopy(pin, 0, data, i, pin.length);
		i = i + random.length;
		logger.debug("transPin");
		byte[] cmd = new byte[ICommandConstant.TRANS_PIN.length + data.length];
		System.arraycopy(ICommandConstant.TRANS_PIN, 0, cmd, 0,
				ICommandConstant.TRANS_PIN.length);
		System.arraycopy(data, 0, cmd, ICommandConstant.TRANS_PIN.length,
				data.length);
		comm_sendcmd(cmd);
		byte[] res = comm_read(NORMAL_TIMEOUT);
		CommandReturn returnData = null;
		if (res != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(res, 0, res.length));
			returnData = parseTransPin(res);
		} else {
			logger.debug("获取数据异常");
		}
		return returnData;
	}
	
	/**
	 * 获取签到信息
	 * 
	 * @param data
	 *            密钥值
	 * @return yeepayKey 签到密钥 yeepayValue 密钥校验值，读取失败时为null
	 */
	public CommandReturn getListData(byte[] data) {
		// Uses the same INIT_STORE prefix as saveListData. The difference is in parsing:
		// parseListData splits the payload into an eight-byte key and the rest.
		logger.debug("getListData");
		byte[] cmd = new byte[ICommandConstant.INIT_STORE.length
				+ data.length];
		System.arraycopy(ICommandConstant.INIT_STORE, 0, cmd, 0,
				ICommandConstant.INIT_STORE.length);
		System.arraycopy(data, 0, cmd, ICommandConstant.INIT_STORE.length,
				data.length);
		comm_sendcmd(cmd);
		byte[] res = comm_read(NORMAL_TIMEOUT);
		CommandReturn returnData = null;
		if (res != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(res, 0, res.length));
			returnData = parseListData(res);
		} else {
			logger.debug("获取数据异常");
		}
		return returnData;
	}

	/**
	 * 初始化存储空间
	 * 
	 * @return CommandReturn 应答结果0x00 成功:;0x01 失败。
	 */
	public CommandReturn initStore() {
		// Sends INIT_STORE followed by the fixed five bytes 00 03 00 00 00: a two-byte length of
		// 3, then three zero bytes.
		logger.debug("initStore");
		byte[] cmd = new byte[ICommandConstant.INIT_STORE.length + 2 + 1 + 2];
		System.arraycopy(ICommandConstant.INIT_STORE, 0, cmd, 0,
				ICommandConstant.INIT_STORE.length);
		int j = ICommandConstant.INIT_STORE.length;
		cmd[j] = 0;
		cmd[j + 1] = 3;
		j = j + 2;
		cmd[j] = 0;
		cmd[j + 1] = 0;
		cmd[j + 2] = 0;
		comm_sendcmd(cmd);
		byte[] res = comm_read(NORMAL_TIMEOUT);
		CommandReturn returnData = null;
		if (res != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(res, 0, res.length));
			returnData = parseSyncTime(res);
		} else {
			logger.debug("获取数据异常");
		}
		return returnData;
	}

	/**
	 * 设置多商户参数（seg）
	 * 
	 * @param data
	 *            参数数据
	 * @return CommandReturn 返回其他：命令错误代码
	 */
	public CommandReturn saveParameters(byte[] data) {
		// The parameter bytes follow SAVE_PARAMETER unchanged. Only the result byte of the reply
		// is returned, via parseSyncTime.
		logger.debug("saveParameters");
		byte[] cmd = new byte[ICommandConstant.SAVE_PARAMETER.length
				+ data.length];
		System.arraycopy(ICommandConstant.SAVE_PARAMETER, 0, cmd, 0,
				ICommandConstant.SAVE_PARAMETER.length);
		System.arraycopy(data, 0, cmd, ICommandConstant.SAVE_PARAMETER.length,
				data.length);
		comm_sendcmd(cmd);
		byte[] res = comm_read(NORMAL_TIMEOUT);
        CommandReturn returnData = null;
		if (res != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(res, 0, res.length));
			returnData = parseSyncTime(res);
		} else {
			logger.debug("获取数据异常");
		}
		return returnData;
	}
	/* 显示传命令 */
	public CommandReturn Cmd_Display(byte[] dispdata, int timer) {
		// Sends a display command and waits only for the acknowledgement; no second frame is read.
		// On success the returned comret has its default fields.
		CommandReturn comret = new CommandReturn();
		byte[] cmd = CMD.RQUEST_DISPLAY(dispdata, timer);
		AckData recvackdata = new AckData();
		recvackdata = waitACK(cmd);
		// The listener hears about a missing acknowledgement through onError(-1), and the result
		// is set to RESULT_TIMEOUT.
		if (recvackdata.AckOK == check_timeout) {
			listener.onError(-1, "没有收到应答信息");
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return comret;
		} else if (recvackdata.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("USER EXIT");
			return comret;
		} else if (recvackdata.AckOK == check_false) {
			if (recvackdata.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.onError(-1, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
				return comret;
			} else {
				logger.debug("recvackdata.Ack_Recv: "
						+ recvackdata.Ack_Recv);
				// A non-acknowledgement frame is split by the local parser, so comret carries the
				// terminal's own result byte. It gets -2 instead if verification with check_key
				// fails.
				Parse_Preliminary(recvackdata.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
				return comret;
			}
		} else {
			logger.debug("收到了应答");
		}
		return comret;
	}
	/**
	 * Splits a prefixed reply into version, command, result, payload and check value. Frames under
	 * 8 bytes stop at RESULT_DATALENERR, because the header alone reaches index 7.
	 */
	private void Parse_Preliminary(byte[] data, CommandReturn comret) {
		if (data.length < 8) {
			comret.Return_Result = RESULT_DATALENERR;
			return;
		}
		comret.Return_Version = Parse_ReturnVersion(data);
		comret.Return_Cmd = Parse_ReturnCmd(data);
		comret.Return_Result = Parse_ReturnResult(data);
		comret.Return_RecvData = Parse_ReturnData(data);
		comret.Return_CheckValue = Parse_ReturnCheck(data);
		String psam = TypeConversion.byte2hex(comret.Return_Cmd);
		// A frame with command bytes 02 00 is accepted even when the check fails. Any other frame
		// that fails the check gets result -2, whatever the terminal reported.
		if (Parse_VerifyResult(data, check_key) || psam.equals("0200")) {

		} else {
			logger.debug("校验不对返回 FE");
			comret.Return_Result = -2;
		}
	}
	/**
	 * Recomputes the trailing four-byte check value over the frame and compares it. With a null
	 * key, every frame is accepted.
	 */
	private boolean Parse_VerifyResult(byte[] data, byte[] key) {
		if (key == null) {
			return true;
		} else {
			if (data.length < 6) {
				return false;
			}
			byte[] verify = new byte[4];
			// For a 30-byte buffer, the received check is bytes 26–29 and the checked data is
			// bytes 2–25. The two-byte prefix and the check itself are excluded.
			System.arraycopy(data, data.length - 4, verify, 0, 4);
			byte[] check_data = new byte[data.length - 6];
			System.arraycopy(data, 2, check_data, 0, data.length - 6);

			try {
				// A failing Checkmac call is reported to the listener as onError(-1) and counts as
				// a mismatch.
				return Arrays.equals(verify, DESede.Checkmac(check_data, key));
			} catch (Exception e) {
				listener.onError(-1, "未知错误");
				e.printStackTrace();
			}
			return false;
		}
	}
	/**
	 * True when bytes 3–5 are 09 07 0A. Other methods test only bytes 3–4 for 09 07 to detect an
	 * exit reply.
	 */
	private boolean check_exit(byte[] data) {
		if (data[3] == 0x09 && data[4] == 0x07 && data[5] == 0x0A)
			return true;
		else
			return false;
	}
	/**
	 * Byte 2 of the prefixed buffer is the first byte of the frame itself.
	 */
	private byte Parse_ReturnVersion(byte[] data) {
		return data[2];
	}
	/**
	 * The command code is the two bytes at indexes 3 and 4.
	 */
	private byte[] Parse_ReturnCmd(byte[] data) {
		byte[] retcmd = new byte[2];
		System.arraycopy(data, 3, retcmd, 0, 2);
		return retcmd;
	}
	private byte Parse_ReturnResult(byte[] data) {
		return data[ACK_RESULT_INDEX];
	}
	/**
	 * Only extracted while check_key is set. The two-byte prefix holds the frame length L, so L −
	 * 2 equals buffer length − 4: for a 30-byte buffer, L = 28 and the check starts at index 26.
	 */
	private byte[] Parse_ReturnCheck(byte[] data) {
		if (check_key != null) {
			byte[] retcheck = new byte[4];
			int lenth = (Util.UnB(data[0]) * 256 + Util.UnB(data[1])) - 2;
			if (!inRange(data, lenth, 4)) {
				return null;
			}
			System.arraycopy(data, lenth, retcheck, 0, 4);
			return retcheck;
		} else {
			return null;
		}
	}
	/**
	 * The payload length is the unsigned value of bytes 6–7. It gives null for a zero length or a
	 * length that would reach past the buffer, and callers test for that null.
	 */
	private byte[] Parse_ReturnData(byte[] data) {
		int lenths = Util.UnB(data[6]) * 256 + Util.UnB(data[7]);
		if (lenths != 0 && inRange(data, 8, lenths)) {
			byte[] retdata = new byte[lenths];
			System.arraycopy(data, 8, retdata, 0, lenths);
			return retdata;
		} else {
			return null;
		}

	}
	/**
	 * 更改终端参数设置.
	 * 
	 * @param data
	 *            参数数据
	 * @return CommandReturn 终端参数，读取失败时为null
	 */
	public CommandReturn setShowMsg(byte[] data) {
		// Sends SET_SHOW_MSG with the caller's bytes. The reply payload comes back as
		// terminalParameters, the same as for getTerminalParameters.
		logger.debug("setShowMsg");
		byte[] cmd = new byte[ICommandConstant.SET_SHOW_MSG.length
				+ data.length];
		System.arraycopy(ICommandConstant.SET_SHOW_MSG, 0, cmd, 0,
				ICommandConstant.SET_SHOW_MSG.length);
		System.arraycopy(data, 0, cmd,
				ICommandConstant.SET_SHOW_MSG.length, data.length);
		comm_sendcmd(cmd);
		byte[] res = comm_read(NORMAL_TIMEOUT);
		CommandReturn returnData = null;
		if (res != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(res, 0, res.length));
			returnData = parseTerminalParameters(res);
		} else {
			logger.debug("获取数据异常");
		}
		return returnData;
	}

	/**
	 * 查询终端参数设置.
	 * 
	 * @param data
	 *            查询数据
	 * @return CommandReturn 终端参数，读取失败时为null
	 */
	public CommandReturn getTerminalParameters(byte[] data) {
		// Queries terminal parameters. It returns null when there is no reply, RESULT_EXIT when
		// the command bytes are 09 07, and otherwise the payload in terminalParameters.
		logger.debug("getTerminalParameters");
		byte[] cmd = new byte[ICommandConstant.GET_TERMINAL_PARAMETERS.length
				+ data.length];
		System.arraycopy(ICommandConstant.GET_TERMINAL_PARAMETERS, 0, cmd, 0,
				ICommandConstant.GET_TERMINAL_PARAMETERS.length);
		System.arraycopy(data, 0, cmd,
				ICommandConstant.GET_TERMINAL_PARAMETERS.length, data.length);
		comm_sendcmd(cmd);
		byte[] res = comm_read(NORMAL_TIMEOUT);
		CommandReturn returnData = null;
		if (res != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(res, 0, res.length));
			// Command bytes 09 07 mark an exit reply; it is returned before the generic parser
			// runs.
			if (res[3] == 0x09 && res[4] == 0x07) {
				returnData = new CommandReturn();
				returnData.Return_Result = RESULT_EXIT;
				return returnData;
			}
			returnData = parseTerminalParameters(res);
		} else {
			logger.debug("获取数据异常");
		}
		return returnData;
	}

	/**
	 * 获取终端类型.
	 * 
	 * @return CommandReturn 应答结果，0x00 成功;0xff 失败。 flagI21 标志域 0：是否上送0x21
	 *         1：是否上送终端序列号 2：保留 3：是否上送蓝牙mac地址 4：是否上送蓝牙版本 5：是否上送蓝牙名称。
	 *         6：是否上送终端版本号。 7：是否上送ksn
	 */
	public CommandReturn getTerminalTypeReI21() {
		// Always returns an object. Its result is RESULT_EXIT for an exit reply, filled by
		// parseTerminalTypeI21 when the result byte is 0, and otherwise left as CommandReturn
		// starts.
		logger.debug("getTerminalTypeRe");
		CommandReturn cmd = new CommandReturn();
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TYPE);
		byte[] res = comm_read(NORMAL_TIMEOUT);
		if (res != null) {
			// The exit check comes first, because an exit reply's other bytes are not parsed.
			if (res[3] == 0x09 && res[4] == 0x07) {
				cmd.Return_Result = RESULT_EXIT;
			} else {
				if (res[ACK_RESULT_INDEX] == 0) {
					logger.debug("receiveData: "
							+ Util.BinToHex(res, 0, res.length));
					parseTerminalTypeI21(cmd, res);
				} else {
					logger.debug("获取数据异常");
				}
			}
		} else {
			logger.debug("获取数据异常");
		}
		return cmd;
	}
	/**
	 * The result byte is always copied. The four data bytes at offset 8 are copied only on result
	 * 0 and with at least 12 bytes, otherwise getData stays unset.
	 */
	private ReturnData parseTerminalType(byte[] receiveData) {
		ReturnData cmd = new ReturnData();

		cmd.setReceiveData(receiveData);
		byte[] data = new byte[4];
		int i = 8;
		cmd.setAckResult(receiveData[ACK_RESULT_INDEX]);
		if (receiveData[ACK_RESULT_INDEX] == 0 && receiveData.length >= 12) {
			System.arraycopy(receiveData, i, data, 0, 4);
			cmd.setData(data);
		}

		return cmd;

	}
	/**
	 * The result byte is kept even on success. A reply too short for seven bytes at offset 8
	 * replaces it with RESULT_DATALENERR.
	 */
	private CommandReturn parseTerminalTime(byte[] receiveData) {
		CommandReturn cmd = new CommandReturn();
		int i = 8;
		cmd.Return_Result = receiveData[ACK_RESULT_INDEX];
		cmd.terminalTime = new byte[7];
		if (!inRange(receiveData, i, cmd.terminalTime.length)) {
			cmd.Return_Result = RESULT_DATALENERR;
			return cmd;
		}
		System.arraycopy(receiveData, i, cmd.terminalTime, 0, 7);
		return cmd;
	}
	/**
	 * Copies the whole payload named by the unsigned length at bytes 6–7; a zero length gives an
	 * empty array.
	 */
	private CommandReturn parseTerminalParameters(byte[] receiveData) {
		CommandReturn cmd = new CommandReturn();
		int i = 5;
		cmd.Return_Result = receiveData[i];
		i++;
		// i is 6 here, so both bytes of the length come from indexes 6 and 7.
		int dataLength =  (receiveData[i] & 0xff) *256 + (receiveData[7] & 0xff);
		i += 2;
		if (!inRange(receiveData, i, dataLength)) {
			cmd.Return_Result = RESULT_DATALENERR;
			return cmd;
		}
		cmd.terminalParameters = new byte[dataLength];
		System.arraycopy(receiveData, i, cmd.terminalParameters, 0, dataLength);
		return cmd;
	}
	/**
	 * Only the result byte at index 5 is read. saveListData, initStore and saveParameters use it
	 * too, so their payloads are ignored.
	 */
	private CommandReturn parseSyncTime(byte[] receiveData) {
		CommandReturn cmd = new CommandReturn();
		int i = 5;
		cmd.Return_Result = receiveData[i];
		return cmd;
	}

	/**
	 * Checks that offset and length stay inside the array. It compares offset with data.length −
	 * length instead of adding, so huge values can't overflow. For a 20-byte array, offset 8 with
	 * length 12 passes and length 13 fails.
	 */
	private static boolean inRange(byte[] data, int offset, int length) {
		return data != null && offset >= 0 && length >= 0
				&& offset <= data.length - length;
	}

	/**
	 * Checks a one-byte length prefix: the byte at offset must exist and that many bytes must
	 * follow it. A prefix of 0x80 or more is negative as a Java byte and fails.
	 */
	private static boolean hasField(byte[] data, int offset) {
		return inRange(data, offset, 1)
				&& inRange(data, offset + 1, data[offset]);
	}

	/**
	 * Checks the hex track string against byte and digit counts. Track 2 takes track2Bytes × 2 hex
	 * digits, and its significant length must fit inside that. Track 3 is checked only when
	 * track3Bytes > 0, against the digits left after track 2.
	 */
	private static boolean tracksFit(String tracks, int track2Bytes,
			int track2Length, int track3Bytes, int track3Length) {
		// Example: 80 hex digits, track2Bytes 24 (48 digits) and track2Length 37 pass. With
		// track3Bytes 16, track3Length 30 also passes, since 32 digits remain.
		int track2Chars = track2Bytes * 2;
		if (track2Chars < 0 || track2Chars > tracks.length()
				|| track2Length < 0 || track2Length > track2Chars) {
			return false;
		}
		return track3Bytes <= 0 || (track3Length >= 0
				&& track3Length <= tracks.length() - track2Chars);
	}
	/**
	 * The PIN payload is read only on result 0; other results are returned with transPin left
	 * null.
	 */
	private CommandReturn parseTransPin(byte[] receiveData) {
		CommandReturn cmd = new CommandReturn();
		int i = 5;
		cmd.Return_Result = receiveData[i];
		if (cmd.Return_Result == 0) {
			i++;
			// i is 6 here, so this is the unsigned big-endian length at bytes 6–7.
			int dataLength =  (receiveData[i] & 0xff) *256 + (receiveData[7] & 0xff);
			i += 2;
			if (!inRange(receiveData, i, dataLength)) {
				cmd.Return_Result = RESULT_DATALENERR;
				return cmd;
			}
			cmd.transPin = new byte[dataLength];
			System.arraycopy(receiveData, i, cmd.transPin, 0, dataLength);
		}
		return cmd;
	}
	
	/**
	 * On result 0, the payload is split into an eight-byte key and a value made of everything
	 * after it.
	 */
	private CommandReturn parseListData(byte[] receiveData) {
		CommandReturn cmd = new CommandReturn();
		int i = 5;
		cmd.Return_Result = receiveData[i];
		if (cmd.Return_Result == 0) {
			i++;
			int dataLength =  (receiveData[i] & 0xff) *256 + (receiveData[7] & 0xff);
			i += 2;
			// A payload under 8 bytes can't hold the key, so it is rejected along with lengths
			// that run past the frame.
			if (dataLength < 8 || !inRange(receiveData, i, dataLength)) {
				cmd.Return_Result = RESULT_DATALENERR;
				return cmd;
			}
			cmd.yeepayKey = new byte[8];
			System.arraycopy(receiveData, i, cmd.yeepayKey, 0, 8);
			i += 8;
			cmd.yeepayValue = new byte[dataLength - 8];
			System.arraycopy(receiveData, i, cmd.yeepayValue, 0, cmd.yeepayValue.length);
		}
		return cmd;
	}

	/**
	 * The frame has the terminal type at index 8 and a flag byte at 10. Then come optional fields
	 * in flag-bit order: terminal number, version, Bluetooth name, Bluetooth version, MAC, version
	 * date, PSAM number and key-presence bits. Each present field is a length byte followed by its
	 * data.
	 */
	private ReturnData parseTerminalTypeNew(byte[] receiveData) {
		ReturnData cmd = new ReturnData();
		cmd.setReceiveData(receiveData);
		int i = 8;
		cmd.setAckResult(receiveData[ACK_RESULT_INDEX]);
		// The flag byte sits at index 10, so anything of 10 bytes or fewer can't be parsed.
		if (receiveData.length <= 10) {
			cmd.setAckResult(RESULT_DATALENERR);
			return cmd;
		}
		cmd.setTerminalType(receiveData[i]);
		i += 2;
		byte flag = receiveData[i];
		// Bit 0 puts the terminal-number length byte at index 12. Example: with flag 0x03 and an
		// 8-byte number, the number fills 13–20 and the version length byte sits at 21.
		if (((flag & 0x01) ) == 1) {
			i= i+2;
			if (!hasField(receiveData, i)) {
				cmd.setAckResult(RESULT_DATALENERR);
				return cmd;
			}
			byte[] terminalNum = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, terminalNum, 0, terminalNum.length);
			cmd.setTerminalNum(terminalNum);
			logger.debug("终端号: "+Util.BinToHex(terminalNum, 0, terminalNum.length));
			// 13 + length is the index right after the number, because the number starts at 13.
			i = terminalNum.length+13;
		}
		if (((flag & 0x02) >> 1) == 1) {
			if (!hasField(receiveData, i)) {
				cmd.setAckResult(RESULT_DATALENERR);
				return cmd;
			}
			byte[] versionNum = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, versionNum, 0, versionNum.length);
			cmd.setVersionNum(versionNum);
			logger.debug("版本号: "+new String(versionNum, 0, versionNum.length));
			i += versionNum.length;
		}
		if (((flag & 0x04) >> 2) == 1) {
			if (!hasField(receiveData, i)) {
				cmd.setAckResult(RESULT_DATALENERR);
				return cmd;
			}
			byte[] btName = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, btName, 0, btName.length);
			cmd.setBtName(btName);
			logger.debug("蓝牙名称: "+new String(btName, 0, btName.length));
			i += btName.length;
		}
		if (((flag & 0x08) >> 3) == 1) {
			if (!hasField(receiveData, i)) {
				cmd.setAckResult(RESULT_DATALENERR);
				return cmd;
			}
			byte[] btVersion = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, btVersion, 0, btVersion.length);
			cmd.setBtVersion(btVersion);
			logger.debug("蓝牙版本: "+new String(btVersion, 0, btVersion.length));
			i += btVersion.length;
		}
		if (((flag & 0x10) >> 4) == 1) {
			if (!hasField(receiveData, i)) {
				cmd.setAckResult(RESULT_DATALENERR);
				return cmd;
			}
			byte[] macAddress = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, macAddress, 0, macAddress.length);
			cmd.setMacAddress(macAddress);
			logger.debug("mac地址: "+new String(macAddress, 0, macAddress.length));
			i += macAddress.length;
		}
		if (((flag & 0x20) >> 5) == 1) {
			if (!hasField(receiveData, i)) {
				cmd.setAckResult(RESULT_DATALENERR);
				return cmd;
			}
			byte[] versionDate = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, versionDate, 0, versionDate.length);
			cmd.setVersionDate(versionDate);
			logger.debug("版本日期: "+new String(versionDate, 0, versionDate.length));
			i += versionDate.length;
		}
		// The PSAM length byte counts two extra bytes besides the card number. A length of 10
		// gives an 8-byte number, copied from three bytes past the length byte.
		if (((flag & 0x40) >> 6) == 1) {
			if (!hasField(receiveData, i) || receiveData[i] < 2) {
				cmd.setAckResult(RESULT_DATALENERR);
				return cmd;
			}
			byte[] psamNum = new byte[receiveData[i] - 2];
 			if (receiveData[i+1] == 0x90
					&& receiveData[i+2] == 0x90) {
 				logger.debug("psam卡卡号:ok");
			}
			// Skips the length byte and the two extra bytes, whatever their values.
			i += 3;
			System.arraycopy(receiveData, i, psamNum, 0, psamNum.length);
			cmd.setPsamNum(psamNum);
			logger.debug("psam卡卡号: "+new String(psamNum, 0, psamNum.length));
			i += psamNum.length;
		}
		// Key presence is one byte of bit flags: 0x01 TMK, 0x02 PIN key, 0x04 MAC key and 0x08 DES
		// key. Clear bits leave the flags as ReturnData starts.
		if (((flag & 0x80) >> 7) == 1) {
			logger.debug("有密钥");
			if (i >= receiveData.length) {
				cmd.setAckResult(RESULT_DATALENERR);
				return cmd;
			}
			if((receiveData[i] & 0x01) == 0x01) {
				cmd.setTMK(true);
			}
			if((receiveData[i] & 0x02) == 0x02) {
				cmd.setPINkey(true);
			}
			if((receiveData[i] & 0x04) == 0x04) {
				cmd.setMACkey(true);
			}
			if((receiveData[i] & 0x08) == 0x08) {
				cmd.setDESkey(true);
			}
		}

		return cmd;

	}
	
	/**
	 * Reads a four-byte flag field at offset 8; its first byte is the device type. Optional
	 * length-prefixed fields follow, chosen by characters 7 down to 2 of the binary form of the
	 * third flag byte: KSN, serial number, Bluetooth name, Bluetooth version, MAC and version
	 * date.
	 */
	private void parseTerminalTypeI21(CommandReturn cmd, byte[] receiveData) {
		int i = 5;
		cmd.Return_Result = receiveData[i];
		int length = receiveData[6] * 256 + receiveData[7];
		i = i + 3;
		cmd.flagI21 = new byte[4];// 当长度为4的标识域不足4时用0补齐 期中前4位中每位代表一个数据单元标示，7：是否上送ksn
		// A reply too short for the four flag bytes stops with RESULT_DATALENERR before any flag
		// is read.
		if (!inRange(receiveData, i, 4)) {
			cmd.Return_Result = RESULT_DATALENERR;
			return;
		}
		System.arraycopy(receiveData, i, cmd.flagI21, 0, 4);
		cmd.deviceType = cmd.flagI21[0];// 设备类型（0：刷卡器 1：密码键盘 2：键盘模块 3：密码键盘+键盘模块)

		i = i + 4;

		// Each field below is present only when its character is '1'. The first field's length
		// byte sits at index 12, right after the four flag bytes.
		char flag[] = Util.byteTo8char(cmd.flagI21[2]);
		if (flag[7] == '1') {
			if (!hasField(receiveData, i)) {
				cmd.Return_Result = RESULT_DATALENERR;
				return;
			}
			cmd.ksn = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, cmd.ksn, 0, cmd.ksn.length);
			// The KSN data starts at index 13, so 13 + length is the next field's length byte.
			i = cmd.ksn.length+13;
			logger.debug("上送终端ksn: "
					+ Util.BinToHex(cmd.ksn, 0, cmd.ksn.length));
		} else {
			logger.debug("不上终端ksn");
		}
		if (flag[6] == '1') {
			if (!hasField(receiveData, i)) {
				cmd.Return_Result = RESULT_DATALENERR;
				return;
			}
			cmd.Return_TerSerialNo = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, cmd.Return_TerSerialNo, 0,
					cmd.Return_TerSerialNo.length);
			i=i+cmd.Return_TerSerialNo.length;
			logger.debug("上送终端版本号: " + new String(cmd.Return_TerSerialNo));
		} else {
			logger.debug("不上送终端版本号");
		}
		if (flag[5] == '1') {
			if (!hasField(receiveData, i)) {
				cmd.Return_Result = RESULT_DATALENERR;
				return;
			}
			cmd.btName = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, cmd.btName, 0, cmd.btName.length);
			i=i+cmd.btName.length;
			logger.debug("上送蓝牙名称: " + new String(cmd.btName));
		} else {
			logger.debug("不上送蓝牙名称");
		}
		if (flag[4] == '1') {
			if (!hasField(receiveData, i)) {
				cmd.Return_Result = RESULT_DATALENERR;
				return;
			}
			cmd.btVersion = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, cmd.btVersion, 0, cmd.btVersion.length);
			i=i+cmd.btVersion.length;
			logger.debug("上送蓝牙版本号: " + new String(cmd.btVersion));
		} else {
			logger.debug("不上送蓝牙版本号");
		}
		if (flag[3] == '1') {
			if (!hasField(receiveData, i)) {
				cmd.Return_Result = RESULT_DATALENERR;
				return;
			}
			cmd.btMac = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, cmd.btMac, 0, cmd.btMac.length);
			i=i+cmd.btMac.length;
			logger.debug("上送蓝牙MAC地址: " + new String(cmd.btMac));
		} else {
			logger.debug("不上送蓝牙MAC地址");
		}
		if (flag[2] == '1') {
			if (!hasField(receiveData, i)) {
				cmd.Return_Result = RESULT_DATALENERR;
				return;
			}
			cmd.versionDate = new byte[receiveData[i]];
			i++;
			System.arraycopy(receiveData, i, cmd.versionDate, 0, cmd.versionDate.length);
			i=i+cmd.versionDate.length;
			logger.debug("上送版本日期: " + new String(cmd.versionDate));
		} else {
			logger.debug("不上送版本日期");
		}
	}
	/**
	 * 刷卡器IC卡参数下载.
	 * 
	 * @param flag
	 *            标志域.
	 * @param packageNo
	 *            报文序号.
	 * @param data1
	 *            下载内容.
	 * @return CommandReturn 数据.
	 */
	public CommandReturn updateTerminalParameters(int flag, int packageNo,
			byte[] data1) {
		// Downloads one package of IC-card parameters. publickeyRepair uses it with flag 0 and
		// package numbers 0 and 1. Only the preliminary parse of the reply is done.
		logger.debug("IC卡参数下载命令");
		byte[] cmd = CMD.getUpdateTerminalParametersCommand(flag,
				packageNo, data1);
		CommandReturn comret = new CommandReturn();
		comm_sendcmd(cmd);
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
		} else {
			Timeout_error(comret);
		}
		return comret;
	}
	/**
	 * IC卡回写.
	 * 
	 * @param orderNo
	 *            订单批次号.
	 * @param cardByte
	 *            上一条透传指令的返回数据的域6
	 * @return CommandReturn 数据.
	 */
	public CommandReturn secondIssuanceRe( String orderNo, byte[] cardByte) {
		// Sends the write-back command and waits 15 seconds: NORMAL_TIMEOUT plus 10000 ms.
		logger.debug("IC卡回写命令");
		byte[] cmd = CMD.getSecondIssuanceCommand(
				orderNo, cardByte);
		CommandReturn comret = new CommandReturn();
		comm_sendcmd(cmd);
		byte[] recvdata = comm_read(NORMAL_TIMEOUT + 10000);
		if (recvdata != null) {
			// An exit reply (command bytes 09 07) is returned with result 1 and no further
			// parsing.
			if (recvdata[3] == 0x09 && recvdata[4] == 0x07) {
				comret.Return_Result = 1;
				return comret;
			}
			logger.debug("recvdata 解析返回数据: "
					+ Util.BinToHex(recvdata, 0, recvdata.length));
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
	 * I21传命令IC卡交易.
	 * 
	 * @param model
	 *            模式值
	 * @param flag
	 *            flag 控制标志 bit0：是否回传磁道随机数，0 回传， 1 不回传 ；bit1：是否回传MAC值，
	 *            0 回传，1 不回传 ；bit2：是否回传控制域；bit3：是否进行应用锁定，0 锁定，1 不锁定
	 *            （金融类应用必须设置为0，即必须锁定应用，非金融类应用根据具体需求设置，建议设置为0）
	 *            ；bit4：PIN键盘是否不使用随机数（注意，此位与PubFunSwiper.java中onWaitingPin
	 *            方法中返回boolean值有关） ；bit5：PIN键盘是否乱序，0 乱序，1 不乱序
	 *            ；bit6：PIN键盘是否使用固定排版， 0 不使用固定排版，计算sha1时，随机数填0x00; 1
	 *            使用固定排版，计算sha1时 ，随机数填0xff ；bit7：PIN键盘是否进行DES加密，0 进行DES加密，1
	 *            不进行DES加密
	 *            （注意：此bit为1的时候，PubFunSwiper.java中onWaitingPin方法中的随机数flag
	 *            为true, 此bit为0 的时候，PubFunSwiper.java中onWaitingPin方法中的随机数flag
	 *            为false）
	 * @param random
	 *            （此笔交易生成的随机数或已有的随机数）。
	 * @param money
	 *            交易金额 长度12，左补零，e.g.”000000000100”。
	 * @param appendData
	 *            （具体填充的内容）域8前面的应用数据，可为空格或无 e.g. 021F0D1D0412： 021F 岁 ；0D 长度；1D 长度；04
	 *            ID
	 *            ；12后面操作员ID最标准为0000，为空时为实体店，为0000时是【电信翼支付】，为0001时是【投资理财】。
	 * @param timeOut
	 *            超时时间
	 * @param info
	 *            定义与用户操作相关的语音信息，
	 *            定义成streng格式传过来pintip：您好，请输入密码，cardError：IC卡操作失败，
	 *            继续插卡，cardtip：您好，请插卡，以上文字长度小于30个汉字，如果不需要把参数写成“null”.
	 * @return CommandReturn 数据
	 */
	public CommandReturn statEmvSwiperI21(byte model, byte[] flag,
			byte[] random, String money, byte[] appendData, int timeOut,
			TransactionInfo info) {
		// Sends the I21 transaction request and waits for an acknowledgement. It then reads status
		// frames until a final one: interim results notify the listener and keep reading, and
		// result 0 is parsed into card, track, KSN, MAC and field-55 data.
		logger.debug("IC卡交易命令");
		byte[] cmd = null;
		CommandReturn comret = new CommandReturn();
		
		// Cleared before the request so that a Get_CommExit issued during this call can mark the
		// following empty read as a cancellation.
		userstop = false;                       //设置允许读过程中取消读取 设备
		// bitsFlag[k] takes the character at position 7 − k of the binary string of flag[0]. Only
		// bitsFlag[0] is used afterwards.
		char[] flag0 = Util.byteToBinaryStr(flag[0]).toCharArray();
		boolean[] bitsFlag = new boolean[8];
		for (int i = 7; i >= 0; i--)
			if (flag0[i] == '1') {
				bitsFlag[7 - i] = true;
			} else {
				bitsFlag[7 - i] = false;
			}
		// When bitsFlag[0] is false, the caller's random is dropped and 8 trailing random bytes
		// are expected in the track data. Otherwise the random is sent and 4 bytes are expected.
		if (bitsFlag[0] == false) {
			random = null;
			randomlength = 8;
		} else
			randomlength = 4;
		cmd = CMD.getStatEmvSwiperCommandI21(timeOut, model, flag, random,
				money, appendData, info);
		AckData recvackdata = new AckData();
		// waitACK writes the command and reads a single frame within NORMAL_TIMEOUT. A frame other
		// than the -128 acknowledgement is parsed and returned as the error result.
		recvackdata = waitACK(cmd);
		if (recvackdata.AckOK == check_timeout) {
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (recvackdata.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
		} else if (recvackdata.AckOK == check_false) {
			if (recvackdata.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.onError(-1, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
			} else {
				comret = commandAnalyze.Parse_Preliminary(recvackdata.Ack_Recv);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
			}
		} else {
			listener.onWaitingOper();
			byte[] recvdata;
			while (true) {
				// Each read waits (timeOut + 3) seconds; a timeOut of 60 waits 63000 ms.
				recvdata = comm_read(1000 * (timeOut + 3));
				if (recvdata != null) {
					comret = commandAnalyze.Parse_Preliminary(recvdata);
					// The results -124, -122, -127 and -120 each trigger a listener callback and
					// another read. The results -121 and 1 end the loop.
					if (comret.Return_Result == -124) {
						listener.onICWaitingOper();
						continue;
					} else if (comret.Return_Result == -122) {
						logger.debug("IC卡操作失败, 继续插卡");
						listener.onError(-2001, "IC卡操作失败, 继续插卡");
						continue;
					} else if (comret.Return_Result == -127) {
						logger.debug("磁条卡操作失败, 继续插卡");
						listener.onError(-2001, "磁条卡操作失败, 继续刷卡");
						continue;
					} else if (comret.Return_Result == -120) {
						logger.debug("提示用户输入密码");
						listener.onWaitingPin();
						continue;
					} else if (comret.Return_Result == -121) {
						logger.debug("IC卡操作失败");
						break;
					} else if (comret.Return_Result == 1) {
						logger.debug("用户刷卡超时");
						listener.onTimeout();
						break;
					} else if (recvdata[3] == 0x09 && recvdata[4] == 0x07) {
						comret.Return_Result = 1;
						break;
					} else if (comret.Return_Result == 0) {
						logger.debug("cardbyte data: "
								+ Util.BinToHex(recvdata, 0,
										recvdata.length));
						// The parsed ack result replaces Return_Result, so a length error inside
						// the swipe data comes back as RESULT_DATALENERR.
						ReturnData ret = parseStatEmvSwiperSecondEx(
								recvdata, timeOut);
						comret.Return_Result = ret.getAckResult();
						comret.orignalTrack = ret.getData();
						comret.Return_PSAMNo = ret.getKsn();
						comret.encTrack = ret.getCardData();
						comret.Return_PSAMTrack = ret.getCardData();
						comret.trackLengths = ret.getCardTrackEncypedLength();
						comret.Return_PSAMRandom = ret.getRandomData();
						comret.Return_CardNo = ret.getCardNoData();
						comret.Return_ENCCardNo = ret.getCardNoData();
						comret.Return_PAN = ret.getPan();
						comret.cardexpiryDate = ret.getCardValidDate();
						comret.Return_PSAMMAC = ret.getMac();
						comret.CardType = ret.getCardType();
						comret.Return_PSAMRandom = ret.getRandomData();
						comret.CardSerial = ret.getCardSeriNo();
						comret.emvDataInfo = ret.getIc55Data();

					}
					break;
				} else {
					// An empty read after Get_CommExit counts as a cancellation: the flag is
					// cleared, no timeout callback is made, and comret keeps its last value.
					if (userstop) {
						userstop = false;
					} else {
						Timeout_error(comret);
					}
					break;
				}
			}
		}
		return comret;
	}
	
	/**
	 * I21传命令IC卡交易-----------支持汉信
	 * 
	 * @param model
	 *            模式值
	 * @param flag
	 *            flag 控制标志 bit0：是否回传磁道随机数，0 回传， 1 不回传 ；bit1：是否回传MAC值，
	 *            0 回传，1 不回传 ；bit2：是否回传控制域；bit3：是否进行应用锁定，0 锁定，1 不锁定
	 *            （金融类应用必须设置为0，即必须锁定应用，非金融类应用根据具体需求设置，建议设置为0）
	 *            ；bit4：PIN键盘是否不使用随机数（注意，此位与PubFunSwiper.java中onWaitingPin
	 *            方法中返回boolean值有关） ；bit5：PIN键盘是否乱序，0 乱序，1 不乱序
	 *            ；bit6：PIN键盘是否使用固定排版， 0 不使用固定排版，计算sha1时，随机数填0x00; 1
	 *            使用固定排版，计算sha1时 ，随机数填0xff ；bit7：PIN键盘是否进行DES加密，0 进行DES加密，1
	 *            不进行DES加密
	 *            （注意：此bit为1的时候，PubFunSwiper.java中onWaitingPin方法中的随机数flag
	 *            为true, 此bit为0 的时候，PubFunSwiper.java中onWaitingPin方法中的随机数flag
	 *            为false）
	 * @param random
	 *            （此笔交易生成的随机数或已有的随机数）。
	 * @param money
	 *            交易金额 长度12，左补零，e.g.”000000000100”。
	 * @param appendData
	 *            （具体填充的内容）域8前面的应用数据，可为空格或无 e.g. 021F0D1D0412： 021F 岁 ；0D 长度；1D 长度；04
	 *            ID
	 *            ；12后面操作员ID最标准为0000，为空时为实体店，为0000时是【电信翼支付】，为0001时是【投资理财】。
	 * @param timeOut
	 *            超时时间
	 * @param info
	 *            定义与用户操作相关的语音信息，
	 *            定义成streng格式传过来pintip：您好，请输入密码，cardError：IC卡操作失败，
	 *            继续插卡，cardtip：您好，请插卡，以上文字长度小于30个汉字，如果不需要把参数写成“null”.
	 * @return CommandReturn 数据
	 */
	public CommandReturn statEmvSwiperI21ForHanxin(byte model, byte[] flag,
			byte[] random, String money, byte[] appendData, int timeOut,
			TransactionInfo info) {
		// Same flow as statEmvSwiperI21, with the alternate command builder. It has no exit-frame
		// check in the loop and copies two extra values, original track lengths and a separate
		// random, into the result.
		logger.debug("IC卡交易命令");
		byte[] cmd = null;
		CommandReturn comret = new CommandReturn();
		
		// Get_CommExit sets userstop during the read loop; clearing it here keeps a flag from an
		// earlier call from hiding a real timeout.
		userstop = false;                       //设置允许读过程中取消读取 设备
		char[] flag0 = Util.byteToBinaryStr(flag[0]).toCharArray();
		boolean[] bitsFlag = new boolean[8];
		for (int i = 7; i >= 0; i--)
			if (flag0[i] == '1') {
				bitsFlag[7 - i] = true;
			} else {
				bitsFlag[7 - i] = false;
			}
		if (bitsFlag[0] == false) {
			random = null;
			randomlength = 8;
		} else
			randomlength = 4;
		// The flag bits and random handling above match statEmvSwiperI21; only the request builder
		// differs.
		cmd = CMD.getStatEmvSwiperCommandI21ForHanxin(timeOut, model, flag, random,
				money, appendData, info);
		AckData recvackdata = new AckData();
		recvackdata = waitACK(cmd);
		if (recvackdata.AckOK == check_timeout) {
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (recvackdata.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
		} else if (recvackdata.AckOK == check_false) {
			if (recvackdata.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.onError(-1, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
			} else {
				comret = commandAnalyze.Parse_Preliminary(recvackdata.Ack_Recv);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
			}
		} else {
			listener.onWaitingOper();
			byte[] recvdata;
			while (true) {
				recvdata = comm_read(1000 * (timeOut + 3));
				if (recvdata != null) {
					comret = commandAnalyze.Parse_Preliminary(recvdata);
					if (comret.Return_Result == -124) {
						listener.onICWaitingOper();
						continue;
					} else if (comret.Return_Result == -122) {
						logger.debug("IC卡操作失败, 继续插卡");
						listener.onError(-2001, "IC卡操作失败, 继续插卡");
						continue;
					} else if (comret.Return_Result == -127) {
						logger.debug("磁条卡操作失败, 继续插卡");
						listener.onError(-2001, "磁条卡操作失败, 继续刷卡");
						continue;
					} else if (comret.Return_Result == -120) {
						logger.debug("提示用户输入密码");
						listener.onWaitingPin();
						continue;
					} else if (comret.Return_Result == -121) {
						logger.debug("IC卡操作失败");
						break;
					} else if (comret.Return_Result == 1) {
						logger.debug("用户刷卡超时");
						listener.onTimeout();
						break;
					} else if (comret.Return_Result == 0) {
						logger.debug("cardbyte data: "
								+ Util.BinToHex(recvdata, 0,
										recvdata.length));
						ReturnData ret = parseStatEmvSwiperSecondEx(
								recvdata, timeOut);
						comret.Return_Result = ret.getAckResult();
						comret.orignalTrack = ret.getData();
						comret.Return_PSAMNo = ret.getKsn();
						comret.encTrack = ret.getCardData();
						comret.Return_PSAMTrack = ret.getCardData();
						comret.trackLengths = ret.getCardTrackEncypedLength();
						comret.trackLengths = ret.getCardTrackEncypedLength();
						comret.orignalTrackLengths = ret.getCardTrackLength();
						comret.Return_PSAMRandom = ret.getRandomData();
						comret.Return_CardNo = ret.getCardNoData();
						comret.Return_ENCCardNo = ret.getCardNoData();
						comret.Return_PAN = ret.getPan();
						comret.cardexpiryDate = ret.getCardValidDate();
						comret.Return_PSAMMAC = ret.getMac();
						comret.CardType = ret.getCardType();
						comret.Return_PSAMRandom = ret.getRandomData();
						// A random parsed from its own field in the reply, present when bit 1 of
						// the fourth control byte is set, replaces the one cut from the track
						// data.
						if(ret.getRandom()!=null){
							comret.Return_PSAMRandom = ret.getRandom();
						}
						comret.CardSerial = ret.getCardSeriNo();
						comret.emvDataInfo = ret.getIc55Data();

					}
					break;
				} else {
					if (userstop) {
						userstop = false;
					} else {
						Timeout_error(comret);
					}
					break;
				}
			}
		}
		return comret;
	}


	/**
	 * Parses the payload of a final swipe frame: four control bytes at 8–11, card type at 12,
	 * card-data length at 13 and card data from 14. Optional and fixed fields follow. Card type
	 * 0x01 also carries a card serial number, three CVM bytes and length-prefixed field-55 data
	 * before the KSN.
	 */
	private ReturnData parseStatEmvSwiperThirdEx(byte[] receiveData) {
		ReturnData cmd = new ReturnData();
		cmd.setReceiveData(receiveData);
		int lengths, i;
		boolean[] bitsFlag = new boolean[8];
		boolean[] bitsFlag3 = new boolean[8];
		byte ackResult = receiveData[ACK_RESULT_INDEX];
		cmd.setAckResult(ackResult);
		// Index 13 holds the card-data length, so a buffer needs at least 14 bytes before any
		// field is read.
		if (receiveData.length < 14) {
			cmd.setAckResult(RESULT_DATALENERR);
			return cmd;
		}
		// The card type at index 12 picks between the two layouts.
		int cardtype = receiveData[12];
		if (ackResult == 0) {
			if (cardtype == 0x01) {
				i = 6;
				lengths = receiveData[i] * 256 + receiveData[i + 1];
				i = i + 2;
				byte[] controlFlag = new byte[4];
				controlFlag[0] = receiveData[i++];
				controlFlag[1] = receiveData[i++];
				controlFlag[2] = receiveData[i++];
				controlFlag[3] = receiveData[i++];
				cmd.setControlFlag(controlFlag);
				byte cardType = receiveData[i++];
				cmd.setCardType(cardType);
				byte cardDataLength = receiveData[i++];
				cmd.setCardDataLength(cardDataLength);
				// The card-data length is a signed byte, so a length of 0x80 or more is negative
				// and inRange rejects it before allocation.
				if (!inRange(receiveData, i, cardDataLength)) {
					cmd.setAckResult(RESULT_DATALENERR);
					return cmd;
				}
				byte[] cardData = new byte[cardDataLength];
				System.arraycopy(receiveData, i, cardData, 0,
						cardData.length);
				cmd.setCardData(cardData);
				// bitsFlag[k] and bitsFlag3[k] take character 7 − k of the binary strings of
				// control bytes 0 and 3. The bits used are 1 (MAC), 3 (original track lengths), 5
				// (no PAN) and 7 (encrypted track lengths), plus bitsFlag3[1] for the random.
				char[] flag = Util.byteToBinaryStr(controlFlag[0])
						.toCharArray();
				char[] flag3 = Util.byteToBinaryStr(controlFlag[3])
						.toCharArray();
				for (int bit = 7; bit >= 0; bit--) {
					if (flag[bit] == '1')
						bitsFlag[7 - bit] = true;
					else
						bitsFlag[7 - bit] = false;
					if (flag3[bit] == '1')
						bitsFlag3[7 - bit] = true;
					else
						bitsFlag3[7 - bit] = false;
				}
				// The field after the card data starts at 14 + card-data length; with 40 bytes of
				// card data, that is index 54.
				if (bitsFlag3[1]) {
					i = cardDataLength + 14;
					if (!hasField(receiveData, i)) {
						cmd.setAckResult(RESULT_DATALENERR);
						return cmd;
					}
					int randomLen = receiveData[i];
					cmd.setRandomLen(randomLen);
					i = i + 1;
					byte[] random = new byte[randomLen];
					System.arraycopy(receiveData, i, random, 0, randomLen);
					cmd.setRandom(random);
					i = i + randomLen;
				} else {
					i = cardDataLength + 14;
				}
				if (bitsFlag[7]) {// 终端上送磁道密文长度
					if (!inRange(receiveData, i, 3)) {
						cmd.setAckResult(RESULT_DATALENERR);
						return cmd;
					}
					byte[] cardTrackEncypedLength = new byte[3];
					System.arraycopy(receiveData, i, cardTrackEncypedLength, 0,
							cardTrackEncypedLength.length);
					cmd.setCardTrackEncypedLength(cardTrackEncypedLength);
					i = i + 3;
				}
				if (bitsFlag[3]) {// 终端上送磁道的原始长度
					logger.debug("终端上送磁道的原始长度");
					if (!inRange(receiveData, i, 3)) {
						cmd.setAckResult(RESULT_DATALENERR);
						return cmd;
					}
					byte[] cardTrackLength = new byte[3];
					System.arraycopy(receiveData, i, cardTrackLength, 0,
							cardTrackLength.length);
					cmd.setCardTrackLength(cardTrackLength);
					i = i + 3;
				} else {
					logger.debug("终端不上送磁道的原始长度");
				}
				// The expiry date is four bytes, followed by a length-prefixed card number; both
				// are checked together before either is copied.
				if (!inRange(receiveData, i, 4) || !hasField(receiveData, i + 4)) {
					cmd.setAckResult(RESULT_DATALENERR);
					return cmd;
				}
				byte[] cardValidDate = new byte[4];
				System.arraycopy(receiveData, i, cardValidDate, 0,
						cardValidDate.length);
				cmd.setCardValidDate(cardValidDate);
				i = i + 4;
				byte cardNoLength = receiveData[i];
				cmd.setCardNoLength(cardNoLength);
				i = i + 1;
				byte[] cardNoData = new byte[cardNoLength];
				System.arraycopy(receiveData, i, cardNoData, 0,
						cardNoData.length);
				cmd.setCardNoData(cardNoData);
				i = i + cardNoLength;
				// An eight-byte PAN follows the card number only when bitsFlag[5] is false.
				if (bitsFlag[5] == false) {
					if (!inRange(receiveData, i, 8)) {
						cmd.setAckResult(RESULT_DATALENERR);
						return cmd;
					}
					byte[] pan = new byte[8];
					System.arraycopy(receiveData, i, pan, 0, pan.length);
					cmd.setPan(pan);
					i = i + pan.length;
				}
				if (!hasField(receiveData, i)) {
					cmd.setAckResult(RESULT_DATALENERR);
					return cmd;
				}
				byte cardSeriNoLength = receiveData[i];
				cmd.setCardSeriNoLength(cardSeriNoLength);
				i = i + 1;
				byte[] cardSeriNo = new byte[cardSeriNoLength];
				System.arraycopy(receiveData, i, cardSeriNo, 0,
						cardSeriNo.length);
				cmd.setCardSeriNo(cardSeriNo);
				i = i + cardSeriNoLength;
				// Five bytes are needed here: three CVM bytes and the two-byte field-55 length
				// that follows.
				if (!inRange(receiveData, i, 5)) {
					cmd.setAckResult(RESULT_DATALENERR);
					return cmd;
				}
				byte[] cvm = new byte[3];
				System.arraycopy(receiveData, i, cvm, 0, cvm.length);
				cmd.setCvm(cvm);
				i = i + 3;
				// The high length byte is used with its sign. Only the low byte is corrected to
				// 0–255.
				int ic55Length1 = receiveData[i] * 256;
				i = i + 1;
				int ic55Length2 = receiveData[i];
				if (ic55Length2 < 0) {
					ic55Length2 += 256;
				}
				int ic55Length = ic55Length1 + ic55Length2;
				cmd.setIc55DataLength(ic55Length);
				i = i + 1;
				if (!inRange(receiveData, i, ic55Length)) {
					cmd.setAckResult(RESULT_DATALENERR);
					return cmd;
				}
				byte[] ic55Data = new byte[ic55Length];
				System.arraycopy(receiveData, i, ic55Data, 0, ic55Data.length);

				cmd.setIc55Data(ic55Data);
				i = i + ic55Length;
				if (!hasField(receiveData, i)) {
					cmd.setAckResult(RESULT_DATALENERR);
					return cmd;
				}
				// The KSN is length-prefixed. An eight-byte MAC follows it only when bitsFlag[1]
				// is set.
				byte ksnLength = receiveData[i];
				cmd.setKsnLength(ksnLength);
				i = i + 1;
				byte[] ksn = new byte[ksnLength];
				System.arraycopy(receiveData, i, ksn, 0, ksn.length);
				cmd.setKsn(ksn);

				if (bitsFlag[1] == true) {
					i = i + ksnLength;
					if (!inRange(receiveData, i, 8)) {
						cmd.setAckResult(RESULT_DATALENERR);
						return cmd;
					}
					byte[] mac = new byte[8];
					System.arraycopy(receiveData, i, mac, 0, mac.length);
					cmd.setMac(mac);
				}
			} else {
				// Same walk as above for card types other than 0x01, without the serial number,
				// CVM and field-55 data between the PAN and the KSN.
				i = 6;
				lengths = receiveData[i] * 256 + receiveData[i + 1];
				i = i + 2;
				byte[] controlFlag = new byte[4];
				controlFlag[0] = receiveData[i++];
				controlFlag[1] = receiveData[i++];
				controlFlag[2] = receiveData[i++];
				controlFlag[3] = receiveData[i++];
				cmd.setControlFlag(controlFlag);
				byte cardType = receiveData[i++];
				cmd.setCardType(cardType);
				byte cardDataLength = receiveData[i++];
				cmd.setCardDataLength(cardDataLength);
				if (!inRange(receiveData, i, cardDataLength)) {
					cmd.setAckResult(RESULT_DATALENERR);
					return cmd;
				}
				byte[] cardData = new byte[cardDataLength];
				System.arraycopy(receiveData, i, cardData, 0, cardData.length);
				cmd.setCardData(cardData);
				char[] flag = Util.byteToBinaryStr(controlFlag[0])
						.toCharArray();
				char[] flag3 = Util.byteToBinaryStr(controlFlag[3])
						.toCharArray();
				for (int bit = 7; bit >= 0; bit--) {
					if (flag[bit] == '1')
						bitsFlag[7 - bit] = true;
					else
						bitsFlag[7 - bit] = false;
					if (flag3[bit] == '1')
						bitsFlag3[7 - bit] = true;
					else
						bitsFlag3[7 - bit] = false;
				}
				if (bitsFlag3[1]) {
					i = cardDataLength + 14;
					if (!hasField(receiveData, i)) {
						cmd.setAckResult(RESULT_DATALENERR);
						return cmd;
					}
					int randomLen = receiveData[i];
					cmd.setRandomLen(randomLen);
					i = i + 1;
					byte[] random = new byte[randomLen];
					System.arraycopy(receiveData, i, random, 0, randomLen);
					cmd.setRandom(random);
					i = i + randomLen;
				} else {
					i = cardDataLength + 14;
				}
				if (bitsFlag[7]) {// 终端上送磁道密文长度
					if (!inRange(receiveData, i, 3)) {
						cmd.setAckResult(RESULT_DATALENERR);
						return cmd;
					}
					byte[] cardTrackEncypedLength = new byte[3];
					System.arraycopy(receiveData, i, cardTrackEncypedLength, 0,
							cardTrackEncypedLength.length);
					cmd.setCardTrackEncypedLength(cardTrackEncypedLength);
					i = i + 3;
				}
				if (bitsFlag[3]) {// 终端上送磁道的原始长度
					if (!inRange(receiveData, i, 3)) {
						cmd.setAckResult(RESULT_DATALENERR);
						return cmd;
					}
					byte[] cardTrackLength = new byte[3];
					System.arraycopy(receiveData, i, cardTrackLength, 0,
							cardTrackLength.length);
					cmd.setCardTrackLength(cardTrackLength);
					i = i + 3;
				}
				if (!inRange(receiveData, i, 4) || !hasField(receiveData, i + 4)) {
					cmd.setAckResult(RESULT_DATALENERR);
					return cmd;
				}
				byte[] cardValidDate = new byte[4];
				System.arraycopy(receiveData, i, cardValidDate, 0,
						cardValidDate.length);
				cmd.setCardValidDate(cardValidDate);
				i = i + 4;
				byte cardNoLength = receiveData[i];
				cmd.setCardNoLength(cardNoLength);
				i = i + 1;
				byte[] cardNoData = new byte[cardNoLength];
				System.arraycopy(receiveData, i, cardNoData, 0,
						cardNoData.length);
				cmd.setCardNoData(cardNoData);
				i = i + cardNoLength;
				if (bitsFlag[5] == false) {
					if (!inRange(receiveData, i, 8)) {
						cmd.setAckResult(RESULT_DATALENERR);
						return cmd;
					}
					byte[] pan = new byte[8];
					System.arraycopy(receiveData, i, pan, 0, pan.length);
					cmd.setPan(pan);
					i = i + pan.length;
				}
				if (!hasField(receiveData, i)) {
					cmd.setAckResult(RESULT_DATALENERR);
					return cmd;
				}
				byte ksnLength = receiveData[i];
				cmd.setKsnLength(ksnLength);
				i = i + 1;
				byte[] ksn = new byte[ksnLength];
				System.arraycopy(receiveData, i, ksn, 0, ksn.length);
				cmd.setKsn(ksn);
				if (bitsFlag[1] == true) {
					i = i + ksnLength;
					if (!inRange(receiveData, i, 8)) {
						cmd.setAckResult(RESULT_DATALENERR);
						return cmd;
					}
					byte[] mac = new byte[8];
					System.arraycopy(receiveData, i, mac, 0, mac.length);
					cmd.setMac(mac);
				}
			}
			logger.debug("ic卡返回数据解析完成");
		} else if (ackResult == -122) {
			logger.debug("ic卡操作失败,ackResult:" + ackResult);
		} else {
			logger.debug("ic卡操作失败,ackResult:" + ackResult);
		}
		return cmd;

	}

	/**
	 * Turns a final swipe frame into a ReturnData. It delegates the field walk to
	 * parseStatEmvSwiperThirdEx and returns at once on any parse error. It then splits the
	 * trailing random off the card data, logs the fields, and, when huifu is set, repacks tracks 2
	 * and 3 by their significant digit counts.
	 */
	private ReturnData parseStatEmvSwiperSecondEx(byte[] receiveData,
			int timeOut) {
		byte[] cardTrackEncypedLength;
		byte[] controlFlag;
		byte cardType;
		byte cardDataLength;
		byte cardNoLength;
		ReturnData cmd = new ReturnData();
		cmd.setReceiveData(receiveData);
		byte ackResult = receiveData[ACK_RESULT_INDEX];
		cmd.setAckResult(ackResult);
		java.lang.Integer lengths;
		int j = 0;
		boolean[] bitsFlag = new boolean[8];
		String encTracks = "";
		String randomNumber = "";
		String maskedPAN = "";
		String pan = "";
		String expiryDate = "";
		String mac = "";
		String ksn = "";
		byte ksnByte[] = null;
		int track1Length = 0;// 1磁道长度
		int track2Length = 0;// 2磁道长度
		int track3Length = 0;// 3磁道长度

		byte[] cardData;
		byte[] cardNoData;
		byte[] panByte;
		byte[] expiryDateByte;
		byte[] macByte;

		// Only result 0 is parsed; the callers call this method only after a preliminary result of
		// 0.
		if (ackResult == 0) {
			cmd = parseStatEmvSwiperThirdEx(receiveData);
			logger.debug("刷卡数据解析完成，正返回显示到界面");
			if (cmd.getAckResult() != 0) {
				return cmd;
			}
		} else if (ackResult == 0) {
			logger.debug("已刷卡，返回刷卡数据");
			j = 6;
			lengths = new java.lang.Integer(receiveData[j] * 256
					+ receiveData[j + 1]);
			j = j + 2;
			controlFlag = new byte[4];
			controlFlag[0] = receiveData[j++];
			controlFlag[1] = receiveData[j++];
			controlFlag[2] = receiveData[j++];
			controlFlag[3] = receiveData[j++];
			cmd.setControlFlag(controlFlag);
			cardType = receiveData[j++];
			cmd.setCardType(cardType);
			cardDataLength = receiveData[j++];
			cmd.setCardDataLength(cardDataLength);
			cardData = new byte[cardDataLength];
			System.arraycopy(receiveData, j, cardData, 0, cardData.length);
			cmd.setCardData(cardData);
			char[] flag = Util.byteToBinaryStr(controlFlag[0]).toCharArray();
			for (int i = 7; i >= 0; i--) {
				if (flag[i] == '1') {
					bitsFlag[7 - i] = true;
				} else {
					bitsFlag[7 - i] = false;
				}
			}
			j = 14 + cardDataLength;
			if (bitsFlag[7]) {// 终端上送磁道密文长度
				logger.debug("终端上送磁道密文长度");
				cardTrackEncypedLength = new byte[3];
				System.arraycopy(receiveData, j, cardTrackEncypedLength, 0,
						cardTrackEncypedLength.length);
				cmd.setCardTrackEncypedLength(cardTrackEncypedLength);
				j = j + 3;
			} else {
				logger.debug("终端不上送磁道密文长度");
			}
			if (bitsFlag[3]) {// 终端上送磁道的原始长度
				logger.debug("终端上送磁道的原始长度");
				byte[] cardTrackLength = new byte[3];
				System.arraycopy(receiveData, j, cardTrackLength, 0,
						cardTrackLength.length);
				cmd.setCardTrackLength(cardTrackLength);
				j = j + 3;
			} else {
				logger.debug("终端不上送磁道的原始长度");
			}
			byte[] cardValidDate = new byte[4];
			System.arraycopy(receiveData, j, cardValidDate, 0,
					cardValidDate.length);
			cmd.setCardValidDate(cardValidDate);
			j = j + 4;
			cardNoLength = receiveData[j];
			cmd.setCardNoLength(cardNoLength);
			j = j + 1;
			cardNoData = new byte[cardNoLength];
			System.arraycopy(receiveData, j, cardNoData, 0, cardNoData.length);
			cmd.setCardNoData(cardNoData);
			j = j + cardNoLength;
			if (bitsFlag[5] == false) {
				panByte = new byte[8];
				System.arraycopy(receiveData, j, panByte, 0, panByte.length);
				cmd.setPan(panByte);
				j = j + panByte.length;
			}
			byte ksnLength = receiveData[j];
			cmd.setKsnLength(ksnLength);
			j = j + 1;
			byte[] ksnData = new byte[ksnLength];
			System.arraycopy(receiveData, j, ksnData, 0, ksnData.length);
			cmd.setKsn(ksnData);
			if (bitsFlag[1] == true) {
				j = j + ksnLength;
				macByte = new byte[8];
				System.arraycopy(receiveData, j, macByte, 0, macByte.length);
				cmd.setMac(macByte);
			}
		}

		// From here on, the byte fields are turned into hex or text strings for splitting and
		// logging.
		ksnByte = cmd.getKsn();
		if (ksnByte != null) {
			ksn = Util.BinToHex(ksnByte, 0, ksnByte.length);
		}

		byte[] cardDataByte = cmd.getCardData();
		if (cardDataByte != null) {
			encTracks = Util.BinToHex(cardDataByte, 0, cardDataByte.length);
		}
		// 先取密文长度，若终端上送了原始长度则以原始长度为准
		if (cmd.getCardTrackEncypedLength() != null
				&& cmd.getCardTrackEncypedLength().length >= 3) {
			track1Length = cmd.getCardTrackEncypedLength()[0];
			track2Length = cmd.getCardTrackEncypedLength()[1];
			track3Length = cmd.getCardTrackEncypedLength()[2];
		}
		// Example: encrypted lengths 24, 16 with original lengths 37, 30 give track2Length 37 and
		// track3Length 30 for the merge below.
		if (cmd.getCardTrackLength() != null
				&& cmd.getCardTrackLength().length >= 3) {
			track1Length = cmd.getCardTrackLength()[0];
			track2Length = cmd.getCardTrackLength()[1];
			track3Length = cmd.getCardTrackLength()[2];
		}
		byte[] randomNumberByte = cmd.getRandomData();
		if (randomNumberByte != null) {
			randomNumber = Util.BinToHex(randomNumberByte, 0,
					randomNumberByte.length);
		}
		cardNoData = cmd.getCardNoData();
		if (cardNoData != null) {
			maskedPAN = new String(cardNoData);
		}
		panByte = cmd.getPan();
		if (panByte != null) {
			pan = Util.BinToHex(panByte, 0, panByte.length);
		}
		expiryDateByte = cmd.getCardValidDate();
		if (expiryDateByte != null) {
			expiryDate = new String(expiryDateByte);
		}
		macByte = cmd.getMac();
		if (macByte != null) {
			mac = Util.BinToHex(macByte, 0, macByte.length);
		}
		cardType = cmd.getCardType();
		byte[] cardSeriNo = cmd.getCardSeriNo();
		byte[] ic55Data = cmd.getIc55Data();
		// When bit 0x10 of the first control byte is clear, the last randomlength × 2 hex digits
		// of the card data are the random. With randomlength 4 and 20 bytes (40 digits), digits
		// 32–39 become the random and the first 16 bytes stay as card data.
		if ((cmd.getControlFlag()[0] & 0x10) != 0x10) {
			logger.debug("磁道原始数据长度:" + encTracks.length());
			// Card data too short to hold the random gives RESULT_DATALENERR instead of an index
			// error from substring.
			if (encTracks.length() < randomlength * 2) {
				cmd.setAckResult(RESULT_DATALENERR);
				return cmd;
			}
			randomNumber = encTracks.substring(encTracks.length() - randomlength
					* 2);
			cmd.setRandomData(Util.HexToBin(randomNumber));
			encTracks = encTracks.substring(0, encTracks.length()
					- randomlength * 2);
			cmd.setCardData(Util.HexToBin(encTracks));
		} else {
			logger.debug("磁道明文");
		}
		logger.debug("ksn:" + ksn);
		logger.debug("磁道长度:" + encTracks.length());
		logger.debug("1磁道长度:" + track1Length);
		logger.debug("2磁道长度:" + track2Length);
		logger.debug("3磁道长度:" + track3Length);
		logger.debug("随机数:" + randomNumber);
		logger.debug("卡号:" + maskedPAN);
		if (pan != null) {
			logger.debug("PAN长度:" + panByte.length);
		}
		logger.debug("卡有效期:" + expiryDate);
		if (mac != null) {
			logger.debug("MAC:" + mac);
		}
		logger.debug("卡类型:" + cardType);
		if (cardSeriNo != null) {
			logger.debug("卡序列号:"
					+ Util.BinToHex(cardSeriNo, 0, cardSeriNo.length));
		}
		if (ic55Data != null) {
			logger.debug("IC卡55域数据:"
					+ Util.BinToHex(ic55Data, 0, ic55Data.length));
		}

		/* 合并2磁道和3磁道 */
		if (huifu) {
			// The merge uses encrypted byte counts to find where track 3 starts and significant
			// digit counts to trim each track. tracksFit confirms both fit inside encTracks before
			// any substring call.
			byte[] encLengths = cmd.getCardTrackEncypedLength();
			if (encLengths == null || encLengths.length < 3
					|| !tracksFit(encTracks, encLengths[1], track2Length,
							encLengths[2], track3Length)) {
				cmd.setAckResult(RESULT_DATALENERR);
				return cmd;
			}
			// Track 2 takes the first encLengths[1] × 2 hex digits; with 24 bytes, that is digits
			// 0–47.
			int cardBytelenght = cmd.getCardTrackEncypedLength()[1];
			String encTracks2 = encTracks.substring(0, cmd
					.getCardTrackEncypedLength()[1] * 2);
			logger.debug("2磁道密文长度:" + cardBytelenght + "2磁道明文长度:"
					+ track2Length);
			logger.debug("2磁道密文长度:" + encTracks2.length());
			logger.debug("2磁道明文长度:" + track2Length);
			int cardBytelenght2 = cmd.getCardTrackEncypedLength()[2];
			// With a track 3, the result is the first track2Length digits of track 2 followed by
			// the first track3Length digits of track 3. For example, 38 + 30 digits give 68
			// digits, or 34 bytes.
			if (cardBytelenght2 > 0) {
				String encTracks3 = encTracks.substring(cardBytelenght * 2);
				logger.debug("3磁道密文长度:" + cardBytelenght2 + "3磁道明文长度:"
						+ track3Length);
				logger.debug("3磁道密文长度:" + encTracks3.length());
				logger.debug("3磁道明文长度:" + track3Length);
				cmd.setCardData(Util.HexToBin(encTracks2.substring(0,
						track2Length)
						+ encTracks3.substring(0, track3Length)));
			} else {
				// A lone track 2 with an odd digit count gets one '0' digit appended; 37 becomes
				// 38 digits, or 19 bytes.
				if (track2Length % 2 == 1) {
					logger.debug("2磁道为奇数补0");
					track2Length++;
					encTracks2 = encTracks2 + 0;
				}
				cmd.setCardData(Util
						.HexToBin(encTracks2.substring(0, track2Length)));
			}
			// The stored lengths become digit counts instead of byte counts, with index 0 left as
			// 0.
			byte[] temp2 = new byte[3];
			temp2[1] = (byte) track2Length;
			temp2[2] = (byte) track3Length;
			cmd.setCardTrackEncypedLength(temp2);
		}

		return cmd;
	}


	/**
	 * 获取EMV刷卡数据
	 * 
	 * @param model
	 *            模式值
	 * @param PINkeyindex
	 *            PIN密钥索引。
	 * @param DESkeyindex
	 *            磁道密钥索引。
	 * @param MACkeyindex
	 *            MAC密钥索引。
	 * @param flag
	 *            flag 控制标志 bit0：是否回传磁道随机数，0 回传， 1 不回传 ； bit1：是否回传MAC值， 0
	 *            回传，1 不回传 ； bit2：是否回传控制域；bit3：是否进行应用锁定，0 锁定，1 不锁定（金融类应用必须设置为0，即
	 *            必须锁定应用，非金融类应用根据具体需求设置，建议设置为0）； bit4：PIN键盘是否不使用随机数（注意，此位与PubFunSwiper.java中
	 *            onWaitingPin方法中返回boolean值有关） ； bit5：PIN键盘是否乱序，0 乱序，1 不乱序 ；
	 *            bit6：PIN键盘是否使用固定排版， 0 不使用固定排版，计算sha1时，随机数填0x00; 1 使用固定排版，计算sha1时
	 *            ，随机数填0xff ； bit7：PIN键盘是否进行DES加密，0 进行DES加密，1 不进行DES加密（注意：此bit为1的时候，
	 *            PubFunSwiper.java中onWaitingPin方法中的随机数flag为true, 此bit为0
	 *            的时候，PubFunSwiper.java中onWaitingPin方法中的随机数flag为false）
	 * 
	 * @param random
	 *            （此笔交易生成的随机数或已有的随机数）。
	 * @param money
	 *            交易金额 长度12，左补零，e.g.”000000000100”。
	 * @param appendData
	 *            （具体填充的内容）域8前面的应用数据，可为空格或无 e.g. 021F0D1D0412：
	 *            021F 岁 ；0D 长度；1D 长度；04 ID ；12后面操作员ID最标准为0000，为空时为实体店，为0000时是【电信翼支付】，
	 *            为0001时是【投资理财】。默认即可075000
	 * @param timeOut
	 *            操作超时 单位 秒。
	 * @param info
	 *            定义与用户操作相关的语音信息，
	 *            定义成streng格式传过来pintip：您好，请输入密码，cardError：IC卡操作失败，
	 *            继续插卡，cardtip：您好，请插卡，以上文字长度小于30个汉字，如果不需要把参数写成“null”.
	 * @return CommandReturn 数据
	 */
	public CommandReturn statEmvSwiper(int model, int PINkeyindex,
			int DESkeyindex, int MACkeyindex, byte[] flag, byte[] random,
			String money, byte[] appendData, int timeOut, TransactionInfo info) {
		// Sends the EMV transaction request and waits for its acknowledgement. It then reads
		// status frames, updates SWAP_CARD_STATUS, and on result 0 parses the payload through
		// commandAnalyze.parse_EmvSwiper. When huifu is set, it repacks tracks 2 and 3.
		logger.debug("IC卡交易命令");
		byte[] cmd = null;
		CommandReturn comret = new CommandReturn();
		// The two prompt texts are read from the context every call, but only the variant builder
		// chosen below uses them.
		String readCardMsg = YeepayUtil.getReadCardMsg(context);
		String inputCardMsg = YeepayUtil.getInputPinMsg(context);
		logger.debug("readCardMsg: " + readCardMsg);
		logger.debug("inputCardMsg: " + inputCardMsg);
		logger.debug("flag[2]: " + (flag[2] & 0xff));
		// Values of flag[2] from 0x80 upward pick the variant builder with prompt texts; lower
		// values pick getStatEmvSwiperCommand.
		if (((flag[2] & 0xff) >> 7) == 1) {	
			logger.debug("易宝IC卡交易");
			cmd = CMD.getStatEmvSwiperCommandForYeepay((byte) model, PINkeyindex, DESkeyindex, MACkeyindex,
						flag, random, money, appendData, info, timeOut, readCardMsg, inputCardMsg);
		} else {
			cmd = CMD
					.getStatEmvSwiperCommand((byte) model, PINkeyindex, DESkeyindex, MACkeyindex,
						flag, random, money, appendData, info, timeOut);
		}
		AckData recvackdata = new AckData();
		recvackdata = waitACK(cmd);
		if (recvackdata.AckOK == check_timeout) {
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (recvackdata.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
		} else if (recvackdata.AckOK == check_false) {
			if (recvackdata.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.onError(-1, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
			} else {
				comret = commandAnalyze.Parse_Preliminary(recvackdata.Ack_Recv);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
			}
		} else {
			listener.onWaitingOper();
			// Reset once the acknowledgement arrives and again on each card-wait result; set to 1
			// only on the PIN-wait result.
			SWAP_CARD_STATUS = 0;// 未刷卡
			byte[] recvdata;
			// Unlike the I21 loops, a -127 result isn't handled here: it ends the loop like any
			// other unlisted result. A failed read always reports a timeout, whatever userstop
			// holds.
			while (true) {
				recvdata = comm_read((timeOut + 3) * 1000);
				if (recvdata != null) {
					comret = commandAnalyze.Parse_Preliminary(recvdata);
					if (comret.Return_Result == -124) {
						listener.onICWaitingOper();

						SWAP_CARD_STATUS = 0;// 未刷卡
						continue;
					} else if (comret.Return_Result == -122) {
						logger.debug("IC卡操作失败, 继续插卡");

						SWAP_CARD_STATUS = 0;
						continue;
					} else if (comret.Return_Result == -120) {
						logger.debug("提示用户输入密码");

						SWAP_CARD_STATUS = 1;// 输密中

						listener.onWaitingPin();
						continue;
					} else if (comret.Return_Result == -121) {
						logger.debug("IC卡操作失败");
						break;
					} else if (comret.Return_Result == 1) {
						logger.debug("用户刷卡超时");
						break;
					} else if (comret.Return_Result == 0) {
						// Track merging reads trackLengths (byte counts) and orignalTrackLenghts
						// (digit counts) filled by parse_EmvSwiper. Missing arrays, arrays under
						// three entries, or tracks that don't fit give RESULT_DATALENERR.
						comret = commandAnalyze.parse_EmvSwiper(model, comret.Return_RecvData, comret);
						
						/* 合并2磁道和3磁道 */
						if (huifu && (comret.Return_PSAMTrack == null
								|| comret.trackLengths == null
								|| comret.trackLengths.length < 3
								|| comret.orignalTrackLenghts == null
								|| comret.orignalTrackLenghts.length < 3
								|| !tracksFit(Util.BinToHex(comret.Return_PSAMTrack, 0,
										comret.Return_PSAMTrack.length),
										comret.trackLengths[1],
										comret.orignalTrackLenghts[1],
										comret.trackLengths[2],
										comret.orignalTrackLenghts[2]))) {
							comret.Return_Result = RESULT_DATALENERR;
						} else if (huifu ) {
							// Same repacking as in parseStatEmvSwiperSecondEx, but the result goes
							// back into Return_PSAMTrack and trackLengths is left unchanged.
							int cardBytelenght = comret.trackLengths[1];
							int track2Length = comret.orignalTrackLenghts[1];
							String encTracks = Util.BinToHex(comret.Return_PSAMTrack, 0,
									comret.Return_PSAMTrack.length);
							String encTracks2 = encTracks.substring(0,
									cardBytelenght * 2);
							logger.debug("2磁道密文长度:" + cardBytelenght
									+ "2磁道明文长度:" + track2Length);
							logger.debug("2磁道密文长度:" + encTracks2.length());
							logger.debug("2磁道明文长度:" + track2Length);
							int cardBytelenght2 = comret.trackLengths[2];
							int track3Length = comret.orignalTrackLenghts[2];
							if (cardBytelenght2 > 0) {
								String encTracks3 = encTracks
										.substring(cardBytelenght * 2);
								logger.debug("3磁道密文长度:" + cardBytelenght2
										+ "3磁道明文长度:" + track3Length);
								logger.debug("3磁道密文长度:" + encTracks3.length());
								logger.debug("3磁道明文长度:" + track3Length);
								comret.Return_PSAMTrack = Util
										.HexToBin(encTracks2
												.substring(0, track2Length)
												+ encTracks3.substring(0,
														track3Length));
							} else {
								if (track2Length % 2 == 1) {
									logger.debug("2磁道为奇数补0");
									track2Length++;
									encTracks2 = encTracks2 + 0;
								}
								comret.Return_PSAMTrack = Util
										.HexToBin(encTracks2.substring(0,
												track2Length));
							}
						}
					}
					break;
				} else {
					Timeout_error(comret);
					break;
				}
			}
		}
		return comret;
	}

	/**
	 * Writes the command and classifies the next frame. Both branches return the same object, so
	 * callers branch on AckOK themselves.
	 */
	private AckData waitACK(byte[] sendcmd) {
		AckData recack = new AckData();
		comm_sendcmd(sendcmd);
		recack = isAcceptSuccess();
		if (recack.AckOK == check_success) {
			return recack;
		} else
			return recack;
	}

	/**
	 * Reads one frame within NORMAL_TIMEOUT. It gives check_timeout for no frame, check_success
	 * when the result byte is -128 (0x80), and check_false otherwise. The frame is kept in
	 * Ack_Recv so callers can parse its result.
	 */
	private AckData isAcceptSuccess() {
		AckData ackdata = new AckData();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		ackdata.Ack_Recv = recvdata;
		if (recvdata == null) {
			logger.error("recv ack null");
			ackdata.AckOK = check_timeout;
			return ackdata;
		}
		if (commandAnalyze.Parse_ReturnResult(recvdata) == -128) {
			logger.error("recv ack ok");
			ackdata.AckOK = check_success;
			return ackdata;
		} else {
			logger.error("recv ack false");
			ackdata.AckOK = check_false;
			return ackdata;
		}
	}

	/**
	 * Inner class holding the acknowledgement outcome and the raw frame. It starts as check_false
	 * with no frame.
	 */
	private class AckData {

		public AckData() {
			Ack_Recv = null;
			AckOK = check_false;
		}

		byte[] Ack_Recv;
		int AckOK;
	}

	/* 扩充控制类操作，获取EMV数据信息，如果控制类命令成功，会附带EMV信息，参数同statEmvSwiper */
	public CommandReturn Get_ExtCtrlConOperator(int mode, int PINkeyindex,
			int DESkeyindex, int MACkeyindex, byte Ctrl_mode,
			byte[] Parameter_Random, byte[] cash, byte[] append_data, int timer) {
		// Acknowledgement handling matches statEmvSwiper, but after the acknowledgement only one
		// result frame is read; no interim status frames are handled.
		byte[] cmd = CMD.RQUEST_ExtCtrlConOper(mode, PINkeyindex, DESkeyindex,
				MACkeyindex, Ctrl_mode, Parameter_Random, cash, append_data,
				timer);
		CommandReturn comret = new CommandReturn();
		AckData recvackdata = new AckData();
		recvackdata = waitACK(cmd);
		if (recvackdata.AckOK == check_timeout) {
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (recvackdata.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
		} else if (recvackdata.AckOK == check_false) {
			if (recvackdata.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.onError(-1, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
			} else {
				comret = commandAnalyze.Parse_Preliminary(recvackdata.Ack_Recv);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
			}
		} else {
			listener.onWaitingOper();
			byte[] recvdata = comm_read(1000 * (timer + 3));
			if (recvdata != null) {
				comret = commandAnalyze.Parse_Preliminary(recvdata);
				if (comret.Return_RecvData != null
						&& comret.Return_Result == 0) {
					comret = commandAnalyze.parse_ExtCtrlOper(mode,
							comret.Return_RecvData, comret);
				}
			} else {
				Timeout_error(comret);
			}
		}
		return comret;
	}

	public CommandReturn Get_CommExit() {
		// Set before anything is sent, so an I21 read loop running on another thread sees the
		// cancellation as soon as its read returns empty.
		userstop = true;
		// comm_reset, unlike comm_sendcmd and comm_read, isn't synchronised, so it can reach the
		// service while another thread is blocked inside a synchronised read.
		comm_reset();                     //取消上次命令
		comm_sendcmd(ICommandConstant.RQUEST_EXIT);
		CommandReturn comret = new CommandReturn();
		// A missing reply leaves the default CommandReturn and skips Timeout_error, so a cancel
		// never produces a timeout callback.
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
		}
		return comret;
	}
	/**
	 * Calls setTimeOutTime(-2000) on the service; any exception it throws is swallowed.
	 */
	public void comm_reset() {
		try {
			logger.error("撤销上次命令");
			bluetoothService.setTimeOutTime(-2000);
		} catch (Exception e) {
			/* 异常不处理 */
		}
	}

	/* 输入密码，必须的，手机显示模式的密码键盘 */
	public CommandReturn Get_PIN(int PIN_mode, int keyindex, byte[] cash,
			byte[] Random, byte[] PAN, int timer) {
		// The listener is told the terminal is waiting for a PIN right after the write, before the
		// blocking read of timer + 3 seconds.
		comm_sendcmd(CMD.RQUEST_GETPIN(PIN_mode, keyindex, cash, Random, PAN,
				timer));
		listener.onWaitingPin();
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(1000 * (timer + 3));
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + comret.Return_Result);
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_PIN(comret.Return_RecvData, comret);

			}
		} else {
			Timeout_error(comret);
		}
		return comret;
	}

	/* 获取MAC，必须的 */
	public CommandReturn calculateMac(int MAC_ECB, int MAC_mode, int keyindex,
			byte[] Random, byte[] otherData, byte[] data) {
		logger.debug("getMAC()");
		// The MAC request is built by GET_MAC_ForAndpay with the ECB flag and the extra data, and
		// the reply is parsed the same way as in Get_MAC.
		comm_sendcmd(CMD.GET_MAC_ForAndpay(MAC_ECB, MAC_mode, keyindex, Random,
				otherData, data));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + comret.Return_Result);
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_GetMAC(comret);
			}
		} else {
			Timeout_error(comret);
		}
		return comret;

	}

	/* 获取MAC，必须的 */
	public CommandReturn Get_MAC(int MAC_mode, int keyindex, byte[] Random,
			byte[] data) {
		logger.debug("getMAC()");
		// Unlike most commands, this one uses the static ICommandConstant builder instead of the
		// CMD instance.
		comm_sendcmd(ICommandConstant.RQUEST_GETMAC(MAC_mode, keyindex,
				Random, data));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + comret.Return_Result);
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				comret = commandAnalyze.Parse_GetMAC(comret);
			}
		} else {
			Timeout_error(comret);
		}
		return comret;

	}

	/* 验证MAC，必须的 */
	public CommandReturn Get_CheckMAC(int MAC_mode, int keyindex,
			byte[] Random, byte[] data) {
		logger.debug("CheckMAC()");
		// Only the preliminary parse is done; a verification outcome shows up only in
		// Return_Result.
		comm_sendcmd(CMD.RQUEST_CHECKMAC(MAC_mode, keyindex, Random, data));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回的结果：" + comret.Return_Result);
		} else {
			Timeout_error(comret);
		}
		return comret;

	}
	/* 设置打印数据给终端 ，非必须 */
	private CommandReturn Set_PtrData(int current_package, int total_package,
			int prt_count, byte[] prt_data, int timer) {
		// Sends one print packet and waits timer + 3 seconds for its reply. The public Set_PtrData
		// chains one or two of these calls.
		comm_sendcmd(CMD.RQUEST_PRTDATA(current_package, total_package,
				prt_count, prt_data));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read((timer + 3) * 1000);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
		} else {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * Converts text to GB2312 bytes and keeps the byte count unchanged. Byte 0 packs the low
	 * nibble of the second byte behind the first byte shifted left by four. Byte 1 becomes the
	 * count of the remaining bytes, which follow unchanged. "12ABC" becomes 0x12, 3, 'A', 'B',
	 * 'C'.
	 */
	public static byte[] SetFlagData(String text) {
		byte[] data = null;
		byte[] data1 = null;
		try {
			data1 = text.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		data = new byte[data1.length];
		// The shift keeps only the low four bits of the first byte in the result; for the digit
		// '1' (0x31), that is 0x10.
		data[0] = (byte) ((data1[0] << 4) | (data1[1] & 0x0f));
		data[1] = (byte) (data1.length - 2);
		System.arraycopy(data1, 2, data, 2, data1.length - 2);
		return data;
	}

	/**
	 * Splits the encoded texts into at most two packets of under 900 bytes each. It records counts
	 * and byte totals in the static print fields and builds printdata1 and printdata2, each led by
	 * an entry count. It returns false when the running total reaches 1800 bytes or the second
	 * packet exceeds 900 bytes.
	 */
	private static boolean EncodeData(int num, String[] texts) {
		byte[][] ptrdata = new byte[texts.length][];
		int prti1 = 0, prti2 = 0, prtj1 = 0, prtj2 = 0, i, j = 0, k = 1, l = 1;
		prtamount = num;
		// Each text is encoded with SetFlagData; the first allocation is replaced at once.
		for (i = 0; i < texts.length; i++) {
			ptrdata[i] = new byte[texts[i].length()];
			ptrdata[i] = SetFlagData(texts[i]);
		}
		// 按900字节分包，最多两包
		for (i = 0; i < texts.length; i++) {
			j = j + ptrdata[i].length;

			// The running total decides the packet. Example: texts of 400, 400 and 300 bytes give
			// totals 400, 800 and 1100. Packet 1 holds entries 0–1 (800 bytes) and packet 2 holds
			// entry 2 (300 bytes).
			prtdatasum = j / 900;
			switch (prtdatasum) {
			case 0:
				prti1 = i;
				prtj1 = j;
				break;
			case 1:
				prti2 = i - prti1;
				prtj2 = j - prtj1;
				break;
			default:
				return false;
			}
		}
		// prtdatasum holds the value for the final total, so a second packet is built only when
		// that total reached 900.
		for (i = 0; i <= prtdatasum; i++) {
			if (i == 0) {
				printdata1 = new byte[prtj1 + 1];
				// Packet 1 is one count byte plus its entries; in the example, 801 bytes with
				// count 2.
				printdata1[0] = (byte) (prti1 + 1);
				for (j = 0; j <= prti1; j++) {
					System.arraycopy(ptrdata[j], 0, printdata1, k,
							ptrdata[j].length);
					k = k + ptrdata[j].length;
				}
			} else {
				printdata2 = new byte[prtj2 + 1];
				// Packet 2 counts entries prti1 + 1 to prti1 + prti2; in the example, one entry
				// and 301 bytes.
				printdata2[0] = (byte) (prti2);
				for (j = prti1 + 1; j <= prti2 + prti1; j++) {
					System.arraycopy(ptrdata[j], 0, printdata2, l,
							ptrdata[j].length);
					l = l + ptrdata[j].length;
				}
			}

		}
		// The count byte is included in the 900-byte limit for the second packet.
		if (prtj2 + 1 > 900)
			return false;
		else
			return true;
	}
	/**
	 * Encodes the texts and sends one or two packets, each with num as the print count. Encoding
	 * failure gives RESULT_DATALENERR without sending anything.
	 */
	public CommandReturn Set_PtrData(int num, String[] str, int printtime) {
		CommandReturn cmdret = new CommandReturn();
		if (EncodeData(num, str)) {
			if (prtdatasum == 0) {
				cmdret = Set_PtrData(1, 1, prtamount, printdata1, printtime);
			} else if (prtdatasum == 1) {
				cmdret = Set_PtrData(1, 2, prtamount, printdata1, printtime);
				// The second packet is sent only if the first returned result 0.
				if (cmdret.Return_Result == 0) {
					cmdret = Set_PtrData(2, 2, prtamount, printdata2, printtime);
				}
			}
		} else
			cmdret.Return_Result = RESULT_DATALENERR;

		return cmdret;
	}

	/* 重置MAC、PIN、DES密钥，非必须 */
	public CommandReturn Get_RenewKey(byte[] PINkey, byte[] MACkey,
			byte[] DESkey) {
		// Uses TMK index 0 for the key update.
		return Get_RenewKey(0, PINkey, MACkey, DESkey);
	}

	public CommandReturn Get_RenewKey(int tmkIndex, byte[] PINkey, byte[] MACkey,
			byte[] DESkey) {
		comm_sendcmd(ICommandConstant.RQUEST_RENEWKEY(tmkIndex, PINkey, MACkey, DESkey));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + comret.Return_Result);
		} else {
			Timeout_error(comret);
		}
		return comret;
	}

	/* 设置TMK，非必须 */
	public CommandReturn Get_TMK(byte[] tmk) {
		// Wraps the single key as index 0 and sends it through the list form.
		ArrayList<TMK> tmks = new ArrayList<TMK>();
		TMK tMK = new TMK();
		tMK.setIndex(0);
		tMK.setTmk(tmk);
		tmks.add(tMK);
		return Get_TMK(tmks);
	}

	/* 设置TMK，非必须 易宝tmk设置*/
	public CommandReturn Get_TMK(ArrayList<TMK> tmks) {
		// An empty or null list sends nothing and returns the default CommandReturn.
		CommandReturn comret = new CommandReturn();
		if (tmks != null && tmks.size() > 0) {
			String tmkString = "";
			for (int i = 0; i < tmks.size(); i++) {
				TMK tmk = tmks.get(i);
				int keyLength = tmk.getTmk().length;
				// Each key contributes "0" and its index, its length in the hex form from
				// Util.toHexString, then the key in hex. The "0" prefix makes a two-digit index
				// only for indexes 0–9.
				tmkString = tmkString + "0" + tmk.getIndex()
						+ Util.toHexString(keyLength)
						+ Util.BinToHex(tmk.getTmk(), 0, tmk.getTmk().length);
			}
			logger.debug("TMKS count :" + tmks.size());
			
			byte[] data = Util.HexToBin(tmkString);
			// The request carries the key count and the hex string converted back to bytes.
			comm_sendcmd(CMD.RQUEST_UPDATETMK(tmks.size(), data));
			byte[] recvdata = comm_read(NORMAL_TIMEOUT);
			if (recvdata != null) {
				comret = commandAnalyze.Parse_Preliminary(recvdata);
				logger.debug("返回结果：" + comret.Return_Result);
			} else {
				Timeout_error(comret);
			}
		}
		return comret;
	}
	
	/**
	 * Non-static inner class, so new instances need a controller instance.
	 */
	public class TMK {
		int index;
		byte[] tmk;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public byte[] getTmk() {
			return tmk;
		}

		public void setTmk(byte[] tmk) {
			this.tmk = tmk;
		}
	}

	/**
	 * Sends a standby command with its data and timeout; the reply is read within NORMAL_TIMEOUT,
	 * not the timeout passed in.
	 */
	public CommandReturn Get_UpdataStandby(int ctrl_mode, byte[] data,
			int timeout) {
		comm_sendcmd(CMD.RQUEST_Standby(ctrl_mode, data, timeout));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + comret.Return_Result);
		} else {
			Timeout_error(comret);
		}
		return comret;
	}
	
	/**
	 * Home-screen update built by the static ICommandConstant helper; only the preliminary result
	 * is returned.
	 */
	public CommandReturn updateHomeScreen(String machineNumber, String binaryNumber) {
		comm_sendcmd(ICommandConstant.updateHomeScreenCommand(machineNumber, binaryNumber));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + comret.Return_Result);
		} else {
			Timeout_error(comret);
		}
		return comret;
	}

	/* 重置VendorID和TerminalID */
	public CommandReturn Get_RenewVendorTerID(byte[] venndorID, byte[] TerID) {
		// Sends new vendor and terminal IDs; the reply result is returned without payload parsing.
		comm_sendcmd(CMD.RQUEST_RENEWVT(venndorID, TerID));
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + comret.Return_Result);
		} else {
			Timeout_error(comret);
		}
		return comret;
	}

	/* 获取VendorID和TerminalID */
	public CommandReturn Get_VendorTerID() {
		// On result 0 with a payload, Parse_VT fills the vendor and terminal IDs into comret.
		comm_sendcmd(ICommandConstant.RQUEST_VT);
		CommandReturn comret = new CommandReturn();
		byte[] recvdata = comm_read(NORMAL_TIMEOUT);
		if (recvdata != null) {
			comret = commandAnalyze.Parse_Preliminary(recvdata);
			logger.debug("返回结果：" + comret.Return_Result);
			if (comret.Return_RecvData != null && comret.Return_Result == 0) {
				commandAnalyze.Parse_VT(comret.Return_RecvData, comret);
			}
		} else {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * Marks a checksum failure and reports it through onError(2). A null comret is ignored
	 * entirely.
	 */
	private void CRC_error(CommandReturn comret) {
		if (comret != null) {
			comret.Return_Result = CommandAnalyze.RESULT_CRCERR;
			listener.onError(2, "数据校验和错误");
			logger.debug("返回结果" + Util.toHex(comret.Return_Result));
			logger.error("校验和错误");
		}

	}

	/**
	 * Most commands call this on a failed read. It sets RESULT_TIMEOUT and calls onTimeout, but
	 * does nothing at all for a null comret.
	 */
	private void Timeout_error(CommandReturn comret) {
		if (comret != null) {
			comret.Return_Result = CommandAnalyze.RESULT_TIMEOUT;
			listener.onTimeout();
			logger.debug("返回结果" + Util.toHex(comret.Return_Result));
			logger.error("命令处理超时");
		}
	}

	/**
	 * Marks a user exit, but reports it through onTimeout like a timeout.
	 */
	private void Exit_error(CommandReturn comret) {
		if (comret != null) {
			comret.Return_Result = CommandAnalyze.RESULT_EXIT;
			listener.onTimeout();
			logger.debug("返回结果" + Util.toHex(comret.Return_Result));
			logger.error("用户退出");
		}
	}

	/**
	 * 取得函数库版本号。
	 * 
	 * @return 函数库版本号。
	 */
	public String getLibVersion() {
		// Returns the constant VER.
		return VER;
	}

	/**
	 * 检查设备是否链接。
	 * 
	 * @return true已经链接，false无链接。
	 */
	public boolean isConnected() {
		// Asks the service directly; no state is kept in this class.
		return bluetoothService.isConnected();
	}

	/**
	 * 连接设备。
	 * 
	 * @return IT_SUCCESS - 通讯成功，IT_FAIL - 通讯失败。
	 */
	public int openDevice(String macAddress) {
		logger.debug("Bluetooth openDevice" + macAddress);
		boolean commd;
		int res;
		// Turns the radio on if needed and waits 200 ms before connecting.
		if (!mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Discovery is cancelled before connecting, since an ongoing scan competes with the
		// connection for the radio.
		if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		// The connection style must reach the service before init, which uses it for this
		// connection.
		bluetoothService.setConectStyle(conectStyle);
		commd = bluetoothService.init(macAddress);
		if (commd) {
			// Recorded only on success, so a failed attempt keeps the previous address for
			// disconnect reporting.
			this.currentMac = macAddress;
			res = IT_SUCCESS;
		} else {
			res = IT_FAIL;
		}
		return res;

	}

	public boolean isConectStyle() {
		return conectStyle;
	}

	public void setConectStyle(boolean conectStyle) {
		this.conectStyle = conectStyle;
	}

	/**
	 * 查找蓝牙设备
	 */
	public void searchDevices(DeviceSearchListener arg1) {
		// Starts an asynchronous scan. Results arrive through mReceiver on the listener passed
		// here, which replaces any earlier one.
		logger.debug("searchDevices");
		dsl = arg1;
		// A fresh list means devices found in earlier searches are reported again.
		bltDevicesList = new ArrayList<String>();
		if (mBtAdapter != null) {
			mBtAdapter.startDiscovery();
		}
	}

	/**
	 * Cancel search bluetooth devices
	 */

	public void stopSearchDevices() {
		// Cancelling triggers the discovery-finished broadcast, so the search listener still gets
		// discoverComplete.
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
	}

	/**
	 * Receives callbacks from BluetoothService. Data and timeouts are only logged here, because
	 * replies are collected by the blocking reads. Errors go to the communication listener.
	 */
	private final class BluetoothListener implements
			BluetoothReceiveListener {

		@Override
		public void onReceiveData(byte[] data) {
			logger.debug("------elvotro Bluetooth onReceive :" + Util.BinToHex(data, 0, data.length));
		}

		@Override
		public void onTimeOut() {
			logger.debug("Bluetooth send timeout");

		}

		@Override
		public void onError(int code, String msg) {
			// Every service error is shown as a message. Only code -2 is also raised through
			// onError.
			listener.onShowMessage(msg);
			logger.debug(msg);
			if (code == -2) {
				listener.onError(-2, msg);
			}
		}

	}

	// test
	private final class TestThread implements Runnable {

		/**
		 * Assigned only in the constructor. run sleeps in 100 ms steps while it is null and
		 * returns at once for a non-null array.
		 */
		private byte[] res;
		public TestThread(byte[] res) {
			this.res = res;
		}

		@Override
		public void run() {
			while (res == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
