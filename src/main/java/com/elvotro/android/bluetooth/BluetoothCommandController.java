/*
 * Runs a request/reply command protocol with an external device over Bluetooth: each public
 * command builds a request, sends it through the BluetoothService, reads one reply and decodes it
 * into a new CommandReturn, which most commands also keep in comret. Outgoing frames pass through
 * DESede.calmac and replies are verified with the static check_key, so all instances share one
 * key. Interactive commands first go through waitACK, which resends once on a bad acknowledgement,
 * then wait the caller's timer plus three seconds. A registered receiver gathers discovery results
 * until releaseDevice unregisters it. Shared fields such as comret and the print buffers mean
 * calls should run one at a time.
 */
package com.elvotro.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.lib.Logger;
import com.elvotro.android.lib.TypeConversion;
import com.elvotro.protol.android.BluetoothReceiveListener;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommandStateChangedListener;
import com.elvotro.protol.android.DESede;
import com.elvotro.protol.android.ICommandConstant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BluetoothCommandController {

	/**
	 * Addresses of unbonded devices seen during the current discovery, with no duplicates;
	 * searchBluetoothDevice replaces it with an empty list at the start of each search.
	 */
	List<String> bltDevicesList = new ArrayList<String>();
	/**
	 * Static, so one key serves every instance; when non-null it is applied to every outgoing
	 * command and used to verify every reply, and when null both steps are skipped and
	 * Parse_ReturnCheck extracts no check value.
	 */
	public static byte[] check_key = new byte[] { 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00 };

	private Logger logger = Logger.getInstance(BluetoothCommandController.class);
	private Context context;
	private CommandStateChangedListener listener;
	private BluetoothAdapter mBtAdapter;
	private BluetoothService bluetoothService;
	private ICommandConstant CMD = new ICommandConstant();

	/**
	 * Page buffers and counters filled by EncodeData and read immediately afterwards by
	 * Set_PtrData; being static, two print jobs running at once on any instances would overwrite
	 * each other.
	 */
	private static byte[] printdata1, printdata2, printdata3, printdata4;
	private static int prtamount, prtdatasum;

	public CommandStateChangedListener getlistener() {
		return listener;
	}

	// 设备状态
	private static int DEVICE_NODEVICE = 1;
	private static int DEVICE_ERROR = 2;
	private static int DEVICE_NORMAL = 3;
	private static int WAITCONDETECT = 4;
	/**
	 * Most commands replace this with a new CommandReturn and return that same object, so it
	 * reflects the latest such command; Set_InfoRenew, Set_CloseTimeReset and Set_FSKParameter
	 * hand back whatever it currently holds.
	 */
	public CommandReturn comret;

	// 命令超时时间
	private static int NORMAL_TIMEOUT = 5000;
	// 返回错误时定义
	private static byte RESULT_TIMEOUT = 0x01;
	/**
	 * Result codes written into Return_Result by this class share the byte with the device's own
	 * result from byte 5 of a reply, where the code treats 0 as success; -1 marks a reply under 6
	 * bytes or a null acknowledgement, and Parse_Preliminary writes -2 on a failed MAC check.
	 */
	private static byte RESULT_CRCERR = -1;
	private static byte RESULT_EXIT = 0x0a;
	/**
	 * Returned by the public Set_PtrData when the text does not fit into two 400-byte pages.
	 */
	private static byte RESULT_DATALENERR = -9;

	private byte[] recv = null;

	// states of a received ack
	private static int check_false = 2;
	/**
	 * Codes stored in AckData.AckOK: success only for an acknowledgement whose result byte is
	 * 0x80, exit on a user stop, timeout on any other IOException, false for everything else.
	 */
	private static int check_success = 1;
	private static int check_exit = 3;
	private static int check_timeout = 4;

	/**
	 * Turns the adapter on if it is off; enable() only starts the switch, so the adapter may still
	 * be off when the constructor returns. Both discovery actions go to the same receiver, which
	 * releaseDevice must later unregister from the context.
	 */
	public BluetoothCommandController(Context cx, CommandStateChangedListener s) {
		context = cx;
		listener = s;

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!mBtAdapter.isEnabled())
			mBtAdapter.enable();

		BluetoothListener bluetoothListener = new BluetoothListener();
		// The listener passed here only logs events; replies are read synchronously through
		// bluetoothService.read in com_recv, not delivered through this callback.
		bluetoothService = BluetoothService.GetInstance(context,
				bluetoothListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(mReceiver, filter);

	}

	/**
	 * Replaces the static key for every instance; passing null turns off MAC generation on send
	 * and MAC checking on receive.
	 */
	public void Init(byte[] check_key ) {
		BluetoothCommandController.check_key = check_key;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_FOUND may add the device address to bltDevicesList; ACTION_DISCOVERY_FINISHED
			// is received but changes nothing.
			String action = intent.getAction();
			// if found a new device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// get BluetoothDevice Obj from Intent.
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				logger.debug("找到一个蓝牙设备  "+ device.getName() + "--"+ device.getAddress());
				// already paired or already listed devices are skipped
				if (device.getBondState() != BluetoothDevice.BOND_BONDED
						&& bltDevicesList.indexOf(device.getAddress()) == -1) {
					logger.debug("找到一个蓝牙设备  "+ device.getName() + "--"+ device.getAddress());
					// Only addresses are kept, and the indexOf check above means each device
					// appears at most once however many ACTION_FOUND broadcasts arrive during one
					// search.
					bltDevicesList.add(device.getAddress());
					if (device.getName() != null && device.getName().length() > 5)
						device.getName().substring(0, 4);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
			}
		}
	};

	/**
	 * Passes the identifier straight to BluetoothService.init and returns its success flag; every
	 * command below sends and reads through this same service.
	 */
	public boolean open(String bltId) {
		boolean ret = bluetoothService.init(bltId);
		return ret;
	}

	/**
	 * Any running discovery is cancelled and the list emptied before a new search starts, so
	 * addresses from an earlier search are dropped.
	 */
	public void searchBluetoothDevice() {
		// must stop
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		bltDevicesList = new ArrayList<String>();
		// start search
		mBtAdapter.startDiscovery();
	}

	public void stopsearch() {
		mBtAdapter.cancelDiscovery();
	}

	/**
	 * Disconnects the service and unregisters the discovery receiver; Android throws
	 * IllegalArgumentException when a receiver is unregistered twice, so this should run once per
	 * controller.
	 */
	public void releaseDevice() {
		if (bluetoothService != null)
			bluetoothService.disConnected();
		context.unregisterReceiver(mReceiver);
	}

	/**
	 * With a key, the output of DESede.calmac(cmd, check_key) is what gets sent; if that call
	 * throws, OnKeyError fires and nothing is sent at all. Without a key the command goes out as
	 * built. The timeout is passed to send unchanged in both cases.
	 */
	private void comm_sendcmd(byte[] cmd, int timeout) {
		if (check_key != null) {
			try {
				logger.error("send data length:" + cmd.length);
				byte[] sendata = DESede.calmac(cmd, check_key);
				bluetoothService.send(sendata, timeout);
			} catch (Exception e) {
				listener.OnKeyError();
				logger.error("input key error");
			}

		} else {
			bluetoothService.send(cmd, timeout);
		}
	}

	/**
	 * Sets the service's read timeout, does a single read into a 1024-byte buffer and returns a
	 * copy trimmed to the count read, so one call yields what one read returns and never more than
	 * 1024 bytes. Errors from read propagate to the caller, which distinguishes a user stop from a
	 * timeout by exception type.
	 */
	private byte[] com_recv(int time) throws IOException {
			byte[] data = new byte[1024];
			byte[] ret ;
			bluetoothService.setTimeOutTime(time);
			int len = bluetoothService.read(data);
			logger.debug(" recdata length ="+ len);
			ret = new byte[len];
			System.arraycopy(data, 0, ret, 0, len);
			return ret;
	}

	/**
	 * Outcome of one acknowledgement read: the raw bytes, which stay null when nothing was read,
	 * and a check_* code that starts as check_false.
	 */
	public class AckData {
		byte[] Ack_Recv;
		int AckOK = check_false;
	}

	/**
	 * Reads one acknowledgement with the 5000 ms timeout. It counts as success only when at least
	 * 6 bytes arrive and byte 5, the result byte, equals -128 (0x80); a reply whose byte 5 is
	 * 0x00, for example, gives check_false. The acknowledgement's MAC is not verified here.
	 */
	private AckData isAcceptSuccess() {
		byte[] recvdata;
		AckData ackdata = new AckData();
		try {
			recvdata = com_recv(NORMAL_TIMEOUT);
			ackdata.Ack_Recv = recvdata;
			if (recvdata == null) {
				logger.error("recv ack null");
				ackdata.AckOK = check_false;
			} else if (recvdata.length >= 6 && Parse_ReturnResult(recvdata) == -128) {
				logger.error("recv ack ok");
				ackdata.AckOK = check_success;
			} else {
				logger.error("recv ack false");
				ackdata.AckOK = check_false;
			}
		} catch (FskInputStream.FskInputStreamUserStop uStop) {
			ackdata.AckOK = check_exit;

		} catch (IOException e) {
			ackdata.AckOK = check_timeout;

		}
		return ackdata;

	}

	private void CRC_error(CommandReturn comret) {
		if (comret != null) {
			comret.Return_Result = RESULT_TIMEOUT;
			listener.OnTimeout();
			logger.debug("返回结果" + Util.toHex(comret.Return_Result));
			logger.error("命令处理超时");
		}
	}

	/**
	 * Used when a reply read throws IOException: sets result 0x01 and fires OnTimeout. Does
	 * nothing when comret is null.
	 */
	private void Timeout_error(CommandReturn comret) {
		if (comret != null) {
			comret.Return_Result = RESULT_TIMEOUT;
			listener.OnTimeout();
			logger.debug("返回结果" + Util.toHex(comret.Return_Result));
			logger.error("命令处理超时");
		}
	}

	/**
	 * Sets result 0x0a after a user stop; unlike the timeout path it does not notify the listener.
	 */
	private void Exit_error(CommandReturn comret) {
		if (comret != null) {
			comret.Return_Result = RESULT_EXIT;
			logger.debug("返回结果" + Util.toHex(comret.Return_Result));
			logger.debug("用户退出");
		}
	}

	/**
	 * Builds the frame [0x4d, length high, length low, payload, XOR checksum], where the length
	 * counts payload bytes only. A 5-byte payload gives a 9-byte frame with bytes 1 and 2 equal to
	 * 0x00 and 0x05, and byte 8 holding the XOR of bytes 0 to 7. Only the first length bytes of
	 * source are copied.
	 */
	private byte[] DataPackage(byte[] source, int length) {
		int len = 3 + length + 1;
		byte[] cmd = new byte[len];
		System.arraycopy(source, 0, cmd, 3, length);
		cmd[0] = 0x4d;
		cmd[1] = (byte) ((len - 4) / 256);
		cmd[2] = (byte) ((len - 4) % 256);
		cmd[cmd.length - 1] = (byte) CalCrc(cmd, 0, cmd.length - 1);
		return cmd;
	}

	/**
	 * XORs len bytes starting at startpos. The bytes are sign-extended to int, but the caller
	 * casts the result back to byte, and the low eight bits of that XOR equal the XOR of the
	 * unsigned byte values.
	 */
	private int CalCrc(byte[] buf, int startpos, int len) {
		int sum = 0;
		for (int i = startpos; i < startpos + len; i++) {
			sum = sum ^ buf[i];
		}
		return sum;
	}

	/**
	 * Wraps the data with DataPackage, sends it through comm_sendcmd (so it is MACed when a key is
	 * set) and returns the single raw reply with no header parsing or MAC check. The caller's
	 * timer is only the send timeout; the read always waits NORMAL_TIMEOUT, 5000 ms. User stops
	 * and timeouts are both rethrown.
	 */
	public byte[] transparent(byte[] data, int timer) throws IOException {
		logger.debug("Transparent Model");
		byte[] recvdata=null;
		try {
			comm_sendcmd(DataPackage(data, data.length), timer);
			
			recvdata = com_recv(NORMAL_TIMEOUT);
		}catch (FskInputStream.FskInputStreamUserStop e) {
			throw e;
		} catch (IOException timeoute) {
			throw timeoute;
		}
		if (recvdata == null)
			recvdata=null;
		return recvdata;
	}

	/**
	 * Sends a fixed request through transparent and converts any IOException it throws into
	 * FskReadTimeOutException carrying the same message.
	 */
	public byte[] i30_communicationTest(int timer) throws FskInputStream.FskReadTimeOutException {
		String send16 = "00000000000000000000000000000005FF00060000";
		byte[] send_data = Util.HexToBin(send16);
		byte[] result = null;
		logger.debug("i30_communicationTest");
		try {
			result = transparent(send_data, timer);
		} catch (IOException e) {
			throw new FskInputStream.FskReadTimeOutException(e.getMessage());
		}
		return result;
	}

	/**
	 * Same pattern as i30_communicationTest, with a different fixed request.
	 */
	public byte[] i30_EquipmentInfo(int timer) throws FskInputStream.FskReadTimeOutException {
		String send16 = "00000000000000000000000000000005FF00040000";
		byte[] send_data = Util.HexToBin(send16);
		byte[] result = null;
		logger.debug("i30_EquipmentInfo");
		try {
			result = transparent(send_data, timer);
		} catch (IOException e) {
			throw new FskInputStream.FskReadTimeOutException(e.getMessage());
		}
		return result;
	}

	public byte[] i30_ExtCtrlConOperator() {
		// PSAM卡号DES输出
		String page_head = "00000000000000000000000000000000";
		String page_body = "FC030000";
		// 操作模式
		String operator_mode = "FF090100";
		// 交易金额
		String money = "FF0406000000000100";
		// 读取刷卡超时时间
		String card_timeout = "FF06011E";
		// PIN使用密钥号
		String pinindex = "FF420101";
		// DES使用密钥号
		String desindex = "FF440101";
		// mac使用密钥号
		String macindex = "FF450101";
		// 随机数，用于MAC计算和密码加密
		String rondem = "FF40083132333435363738";
		// 反算
		String package_size = page_body + operator_mode + money + card_timeout
				+ pinindex + desindex + macindex + rondem;
		// page_size counts the hex characters of the body; adding 2 covers the trailing "00", and
		// halving turns characters into bytes. Bytes 14 and 15 of send_data therefore receive the
		// body's byte length plus one, high byte first. The body here is 88 characters long, which
		// gives 45, stored as 0x00 and 0x2D.
		int page_size = package_size.length();
		int int_size = page_size + 2;
		int bin_size = page_size / 2;
		String send16 = page_head + page_body + operator_mode + money
				+ card_timeout + pinindex + desindex + macindex + rondem + "00";
		byte[] send_data = Util.HexToBin(send16);
		send_data[14] = (byte) (int_size / 2 / 256);
		send_data[15] = (byte) (int_size / 2 % 256);
		return check_key;

	}
	
	/**
	 * Single exchange with a 4000 ms send timeout and a 5000 ms read; the raw reply is also passed
	 * to listener.onGetKsn as hex. Parse_PSAMNo runs whenever a payload exists, without checking
	 * the result byte.
	 */
	public CommandReturn Get_PsamNo() {
		logger.debug("Get_PsamNo");
		comm_sendcmd(ICommandConstant.RQUEST_GETKSN, 4000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			logger.debug("接受数据:"+Util.BinToHex(recvdata, 0,recvdata.length));
			listener.onGetKsn("接受数据:"+Util.BinToHex(recvdata, 0,recvdata.length));
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null)
					Parse_PSAMNo(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);

		}
		return comret;
	}

	/**
	 * The requested length is placed into the request by CMD; the payload is kept as the random
	 * value only when the result byte is 0.
	 */
	public CommandReturn Get_PsamRandom(int length) {
		comm_sendcmd(CMD.RQUEST_GETRANDOM(length), 10000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null)
					if (comret.Return_Result == 0)
						Parse_Random(comret.Return_RecvData, comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * Two-stage exchange: waitACK sends the request and resends once on a bad acknowledgement, and
	 * only after an 0x80 acknowledgement does OnWaitingPin fire and the final reply get read. A
	 * failed acknowledgement that did return bytes still has its header decoded, so the device's
	 * own result code reaches the caller.
	 */
	public CommandReturn Get_PIN(int PIN_mode, int keyindex, byte[] cash,byte[] Random, byte[] PAN, int timer) {
		AckData recvackdata = new AckData();
		byte[] cmd;
		byte[] recvdata;
		this.comret=new CommandReturn();
		cmd=CMD.RQUEST_GETPIN(PIN_mode, keyindex, cash, Random, PAN, timer);
		recvackdata = waitACK(cmd);
		
		if (recvackdata.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return comret;
		}
		else if (recvackdata.AckOK == check_exit) {
			comret.Return_Result =RESULT_EXIT;
			logger.error("用户退出");
			return comret;
		}
		else  if (recvackdata.AckOK == check_false) {
			// Ack_Recv is null here only when the read returned null, since the timeout and exit
			// cases have already returned above.
			if (recvackdata.Ack_Recv == null) {
				comret.Return_Result =RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;
			} else {
				Parse_Preliminary(recvackdata.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"+Util.toHex(comret.Return_Result));
				return comret;
			}
		}
		listener.OnWaitingPin();

		// timer arrives in seconds and is turned into milliseconds with 3 s added, so 30 gives a
		// 33000 ms read timeout.
		timer = (timer + 3) * 1000;
		try {
			recvdata = com_recv(timer);
			logger.debug("cardbyte length"+recvdata.length);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				if (comret.Return_RecvData != null && comret.Return_Result == 0) {
					logger.debug("返回结果：" + comret.Return_Result);
					Parse_PIN(comret.Return_RecvData, comret);
				} else {
					logger.debug("返回错误，返回结果为" + Util.toHex(comret.Return_Result));
				}
			}
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * Sends the mode, key index, random and data in one request; when the result is 0 the whole
	 * payload becomes the MAC.
	 */
	public CommandReturn Get_MAC(int MAC_mode, int keyindex, byte[] Random,
			byte[] data) {
		logger.debug("getMAC()");
		comm_sendcmd(ICommandConstant.RQUEST_GETMAC(MAC_mode, keyindex, Random, data), 10000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null)
					if (comret.Return_Result == 0)
						Parse_GetMAC(comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * Only the header is decoded, so the caller reads Return_Result to learn the outcome.
	 */
	public CommandReturn Get_CheckMAC(int MAC_mode, int keyindex,
			byte[] Random, byte[] data) {
		logger.debug("CheckMAC()");
		comm_sendcmd(CMD.RQUEST_CHECKMAC(MAC_mode, keyindex, Random, data),
				10000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				logger.debug("返回的结果：" + comret.Return_Result);
			} else
				CRC_error(comret);

		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * OnWaitingcard fires right after sending and before the read, which waits timer plus 3 s. On
	 * result 0, Parse_DES splits the payload into track ciphertext and a trailing 8-byte PAN
	 * field.
	 */
	public CommandReturn Get_EncTrack(int DES_mode, int keyindex,
			byte[] Random, int timer) {
		comm_sendcmd(CMD.RQUEST_GETDES(DES_mode, keyindex, Random, timer), timer);
		listener.OnWaitingcard();
		comret = new CommandReturn();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				if (comret.Return_RecvData != null)
					if (comret.Return_Result == 0)
						Parse_DES(comret.Return_RecvData, comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * Single-stage form of the combined operation: there is no acknowledgement step, the read
	 * waits timer plus 3 s, and mode both goes into the request and selects the layout
	 * Parse_ConOper expects.
	 */
	public CommandReturn Get_ConOperator(int mode, byte[] Parameter_Random,
			byte[] cash, byte[] append_data, int timer) {
		comm_sendcmd(CMD.RQUEST_ConOper(mode, Parameter_Random, cash,
				append_data, timer), timer);
		listener.OnWaitingOper();
		comret = new CommandReturn();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				if (comret.Return_RecvData != null)
					if (comret.Return_Result == 0)
						Parse_ConOper(mode, comret.Return_RecvData, comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * Walks the payload with startpoint as a cursor and returns quietly at the first field that
	 * would overrun, leaving later fields unset. Layout: for mode 2 or 3 a length-prefixed card
	 * number, then a length-prefixed track, then for any mode other than 0 a PIN field taking
	 * every byte but the last 26, then fixed fields of 8, 10 and 8 bytes.
	 */
	private void Parse_ConOper(int mode, byte[] data, CommandReturn destcomret) {
		if (data != null) {
			int startpoint = 0;
			int length = 0;
			int totallength = data.length;
			if (mode == 2 || mode == 3) {
				length = Util.UnB(data[startpoint]);
				startpoint++;
				if (length + 1 > totallength)
					return;
				if (length != 0) {
					destcomret.Return_CardNo = new byte[length];
					System.arraycopy(data, startpoint,
							destcomret.Return_CardNo, 0, length);
					startpoint += length;
					logger.debug("输入卡号长度：" + length);
				}
			}
			if (startpoint >= totallength)
				return;
			length = Util.UnB(data[startpoint]);
			startpoint++;
			if (startpoint + length > totallength)
				return;
			if (length != 0) {
				destcomret.Return_PSAMTrack = new byte[length];
				System.arraycopy(data, startpoint,
						destcomret.Return_PSAMTrack, 0, length);
				startpoint += length;
				logger.debug("磁道密文："
						+ Util.BinToHex(destcomret.Return_PSAMTrack, 0, length));
			}
			if (mode != 0) {
				// The 26 bytes held back are exactly the three fixed trailing fields, 8 + 10 + 8.
				// With 60 bytes in total and the cursor at 20, for example, the PIN field gets 14
				// bytes and the cursor moves to 34, leaving 26.
				length = totallength - startpoint - 26;
				if (startpoint + length > totallength)
					return;
				if (length > 0) {
					destcomret.Return_PSAMPIN = new byte[length];
					System.arraycopy(data, startpoint,
							destcomret.Return_PSAMPIN, 0, length);
					startpoint += length;
					logger.debug("密码长度：" + length);
				}
			}
			length = 8;
			if (startpoint + length > totallength)
				return;
			destcomret.Return_PSAMNo = new byte[length];
			System.arraycopy(data, startpoint, destcomret.Return_PSAMNo, 0,
					length);
			startpoint += length;
			logger.debug("PSAM卡号："
					+ Util.BinToHex(destcomret.Return_PSAMNo, 0, length));

			length = 10;
			if (startpoint + length > totallength)
				return;
			destcomret.Return_TerSerialNo = new byte[length];
			System.arraycopy(data, startpoint, destcomret.Return_TerSerialNo, 0,
					length);
			startpoint += length;
			logger.debug("终端序列号："
					+ Util.BinToHex(destcomret.Return_TerSerialNo, 0, length));

			length = 8;
			if (startpoint + length > totallength)
				return;
			destcomret.Return_PSAMMAC = new byte[length];
			System.arraycopy(data, startpoint, destcomret.Return_PSAMMAC, 0,
					length);
			startpoint += length;
			logger.debug("MAC：" + Util.BinToHex(destcomret.Return_PSAMMAC, 0, length));
		}
	}

	/**
	 * Like Get_PsamNo but decoded with Parse_PSAMExtNo, which also reads a length-prefixed version
	 * after byte 18; parsing runs regardless of the result byte.
	 */
	public CommandReturn Get_ExtPsamNo() {
		comm_sendcmd(ICommandConstant.RQUEST_GEEXTTKSN, 10000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null)
					Parse_PSAMExtNo(comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * Sends with a 10000 ms send timeout and reads an acknowledgement. Only check_false triggers a
	 * single resend; timeout and exit are returned at once, and the second attempt's result is
	 * returned as is, even when it is also false.
	 */
	private AckData waitACK(byte[] sendcmd) {
		AckData recack;
		AckData recvackdata = new AckData();
		comm_sendcmd(sendcmd, 10000);
		recack = isAcceptSuccess();
		if (recack.AckOK == check_false) {
			logger.error("send again");
			comm_sendcmd(sendcmd, 10000);
			recack = isAcceptSuccess();
		}
		return recack;
	}

	/**
	 * Acknowledged form of Get_ConOperator; the final payload is decoded by Parse_ConOper with the
	 * same mode-dependent layout.
	 */
	public CommandReturn Get_ExtConOperator(int mode,
			byte[] Parameter_Random, byte[] cash, byte[] append_data, int timer) {
		AckData recvackdata = new AckData();
		byte[] cmd = CMD.RQUEST_ExtConOper(mode, Parameter_Random, cash,
				append_data, timer);
		comret = new CommandReturn();
		recvackdata = waitACK(cmd);

		if (recvackdata.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return comret;
		} else if (recvackdata.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			return comret;
		} else if (recvackdata.AckOK == check_false) {
			if (recvackdata.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;
			} else {
				Parse_Preliminary(recvackdata.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
				return comret;
			}
		}

		logger.error("收到了应答");
		listener.OnWaitingOper();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				if (comret.Return_RecvData != null)
					if (comret.Return_Result == 0)
						Parse_ConOper(mode, comret.Return_RecvData, comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * Unlike the other interactive commands, the read timeout is timer times 1000 with no 3 s
	 * added, and the payload is parsed for a result of -2 as well as 0.
	 */
	public CommandReturn Get_ThroughOrders(int mode, int Ordersindex,
			byte[] orders, int timer) {
		logger.debug("透传指令");
		byte[] cmd;
		cmd = CMD.RQUEST_ThroughOrders(mode, Ordersindex, orders, timer);
		comm_sendcmd(cmd, timer);
		comret = new CommandReturn();
		timer = timer * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				// -2 is also the value Parse_Preliminary writes when the reply's MAC does not
				// verify, so data is handed back in that case too.
				if (comret.Return_Result == 0 || comret.Return_Result == -2) {
					Parse_ThroughOrders(comret.Return_RecvData, comret);
				}
				else
					logger.debug("返回错误");
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * The first payload byte goes to Return_Order and the rest to Return_ThroughDate; a one-byte
	 * payload yields an empty array, and the guard handles a null payload.
	 */
	private void Parse_ThroughOrders(byte[] data, CommandReturn ret) {
		if (data == null || data.length < 1)
			return;
		logger.debug("data" +Util.BinToHex(data, 0, data.length));
		ret.Return_Order = data[0];
		ret.Return_ThroughDate = new byte[data.length - 1];
		System.arraycopy(data, 1, ret.Return_ThroughDate, 0,
				data.length - 1);

	}

	/**
	 * Acknowledged command whose final payload is decoded by parse_ExtCtrlOper; the three key
	 * indexes and Ctrl_mode only go into the request builder.
	 */
	public CommandReturn Get_ExtCtrlConOperator(int mode, int PINkeyindex,
			int DESkeyindex, int MACkeyindex, byte Ctrl_mode,
			byte[] Parameter_Random, byte[] cash, byte[] append_data, int timer) {
		AckData recvackdata = new AckData();
		byte[] cmd = CMD.RQUEST_ExtCtrlConOper(mode, PINkeyindex, DESkeyindex,
				MACkeyindex, Ctrl_mode, Parameter_Random, cash, append_data,
				timer);
		comret = new CommandReturn();
		recvackdata = waitACK(cmd);

		if (recvackdata.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return comret;
		} else if (recvackdata.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			return comret;
		} else if (recvackdata.AckOK == check_false) {
			if (recvackdata.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;
			} else {
				Parse_Preliminary(recvackdata.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
				return comret;
			}
		}
		listener.OnWaitingOper();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				if (comret.Return_RecvData != null)
					if (comret.Return_Result == 0)
						parse_ExtCtrlOper(mode, comret.Return_RecvData, comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * These overloads default tmkindex to 0, and this one also passes a null DESkey.
	 */
	public CommandReturn Get_RenewKey(byte[] PINkey, byte[] MACkey) {
		return Get_RenewKey(0, PINkey, MACkey,null);
	}
	public CommandReturn Get_RenewKey(byte[] PINkey, byte[] MACkey,byte[] DESkey) {
		return Get_RenewKey(0, PINkey, MACkey,DESkey);
	}

	/**
	 * Only the header is decoded, so success shows up as Return_Result 0.
	 */
	public CommandReturn Get_RenewKey(int tmkindex, byte[] PINkey,
			byte[] MACkey,byte[] DESkey) {
		logger.debug("RenewKey");
		comm_sendcmd(ICommandConstant.RQUEST_RENEWKEY(tmkindex, PINkey, MACkey,DESkey), 10000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * Single exchange with a 5000 ms read; only the header of the reply is decoded.
	 */
	public CommandReturn Get_RenewVendorTerID(byte[] venndorID, byte[] TerID) {
		comm_sendcmd(CMD.RQUEST_RENEWVT(venndorID, TerID), 10000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * On result 0, Parse_VT reads two length-prefixed fields from the payload.
	 */
	public CommandReturn Get_VendorTerID() {
		comm_sendcmd(ICommandConstant.RQUEST_VT, 10000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null)
					if (comret.Return_Result == 0)
						Parse_VT(comret.Return_RecvData, comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * On result 0 the whole payload becomes the card number, so its length is whatever the device
	 * sent.
	 */
	public CommandReturn Get_CardNo(int timer) {
		comm_sendcmd(CMD.RQUEST_GETCARDNO(timer), timer);
		listener.OnWaitingcard();
		comret = new CommandReturn();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				if (comret.Return_RecvData != null)
					if (comret.Return_Result == 0)
						Parse_Cardno(comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	private void Parse_Cardno(CommandReturn comret) {
		if (comret.Return_RecvData != null) {

			comret.Return_CardNo = comret.Return_RecvData;
			logger.debug("card no length=" + comret.Return_CardNo.length);

		}
	}

	/**
	 * On result 0, Parse_Track removes a trailing 8-byte PAN from the payload and splits the rest
	 * at 0xFF separators.
	 */
	public CommandReturn Get_CardTrack(int timer) {
		comm_sendcmd(CMD.RQUEST_CARD(timer), timer);
		listener.OnWaitingcard();
		comret = new CommandReturn();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				if (comret.Return_RecvData != null)
					if (comret.Return_Result == 0)
						Parse_Track(comret.Return_RecvData, comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * Single exchange with a 5000 ms read; the reply header is decoded with no further parsing.
	 */
	public CommandReturn Get_CommExit() {
		comm_sendcmd(ICommandConstant.RQUEST_EXIT, 10000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
			logger.error("time out ");
		}
		return comret;
	}

	/**
	 * The payload and check value are only logged, and only on result 0; the caller reads them
	 * from Return_RecvData and Return_CheckValue.
	 */
	public CommandReturn Get_CommBattery() {
		comm_sendcmd(ICommandConstant.RQUEST_BATLEVEL, 10000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				if (comret.Return_Result == 0)
					logger.debug("get data="
							+ Util.BinToHex(comret.Return_RecvData, 0,
									comret.Return_RecvData.length)
							+ "   get checkvalue="
							+ Util.BinToHex(comret.Return_CheckValue, 0,
									comret.Return_CheckValue.length));
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * Sends RQUEST_RETRANS and decodes the reply with whichever parser matches its command bytes;
	 * mode is used only when those bytes select a combined-operation parser.
	 */
	public CommandReturn Get_CommReTrans(int mode) {
		comm_sendcmd(ICommandConstant.RQUEST_RETRANS, 10000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				if (comret.Return_RecvData != null)
					Parse_ReTrans(mode, comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * Arrays.equals compares contents, so Return_Cmd must match a Trans_cmd constant byte for
	 * byte; when nothing matches, only the header fields set by Parse_Preliminary remain. No
	 * result-byte check is made before parsing.
	 */
	private void Parse_ReTrans(int mode, CommandReturn comret) {
		byte[] cmd;
		cmd = comret.Return_Cmd;
		if (comret.Return_RecvData != null) {
			if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_PSAMNO)) // 获取PSAM卡号
				Parse_PSAMNo(comret);
			else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_PSAMRANDOM)) // 获取随机数
				Parse_Random(comret.Return_RecvData, comret);
			else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_PIN)) // 获取PIN
																				// BLOCK
				Parse_PIN(comret.Return_RecvData, comret);
			else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_MAC)) // 获取MAC
				Parse_GetMAC(comret);
			else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_DES)) // 获取磁道密文
				Parse_DES(comret.Return_RecvData, comret);
			else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_CONOPER)) // 获取联合操作
				Parse_ConOper(mode, comret.Return_RecvData, comret);
			else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_EXTPSAMNO)) // 获取PSAM卡号，PSAM卡序列号和卡ID
				Parse_PSAMExtNo(comret);
			else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_EXTCONOPER))
				Parse_ConOper(mode, comret.Return_RecvData, comret);
			else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_GETVT)) // 获取厂商代码和终端ID号
				Parse_VT(comret.Return_RecvData, comret);
			else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_EXTCTRLCONOPER))// 扩展控制联合操作
				parse_ExtCtrlOper(mode, comret.Return_RecvData, comret);
			else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_CARDNO)) // 获取卡ID号
				Parse_Cardno(comret);
			else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_CARD)) // 获取磁道数据
				Parse_Track(comret.Return_RecvData, comret);

		}

	}

	public CommandReturn Set_InfoRenew(int Disp_mode, byte[] info) {
		return comret;

	}

	public CommandReturn Set_CloseTimeReset(int closetime) {
		return comret;
	}

	public CommandReturn Set_FSKParameter(boolean turn, boolean level) {
		return comret;
	}

	public CommandReturn Get_PtrState() {
		comm_sendcmd(ICommandConstant.RQUEST_PRTSTATE, 10000);
		comret = new CommandReturn();
		try {
			byte[] recvdata = com_recv(NORMAL_TIMEOUT);
			if (recvdata != null)
				Parse_Preliminary(recvdata, comret);
			else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * Encodes the string as GB2312, packs the low four bits of the first two bytes into byte 0,
	 * writes the remaining byte count into byte 1 and copies the rest unchanged, so the output is
	 * as long as the encoded string. For "12AB", the bytes 0x31 0x32 0x41 0x42 become 0x12 0x02
	 * 0x41 0x42. The string must encode to at least two bytes.
	 */
	public static byte[] SetFlagData(String str) {
		byte[] data1 = null;
		try {
			data1 = str.getBytes("GB2312");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		byte[] data = new byte[data1.length];
		data[0] = (byte) (data1[0] << 4 | data1[1] & 0x0f);
		data[1] = (byte) (data1.length - 2);
		System.arraycopy(data1, 2, data, 2, data1.length - 2);
		return data;
	}

	/**
	 * Converts each string with SetFlagData and splits the results into at most two pages by
	 * running total: while the total divided by 400 is 0 a string belongs to page one, at 1 it
	 * belongs to page two, and at 2 or more the method returns false. Each page buffer starts with
	 * its string count, followed by the encoded strings back to back.
	 */
	private static boolean EncodeData(int num, String[] str) {
		int j = 0;
		int prti1 = 0, prtj1 = 0;
		int prti2 = 0, prtj2 = 0;
		boolean flag = false;
		prtamount = num;
		int k = 1, l = 1;

		byte[][] ptrdata = new byte[str.length][];
		for (int i = 0; i < str.length; i++) {

			ptrdata[i] = new byte[str[i].length()];
			ptrdata[i] = SetFlagData(str[i]);
		}

		for (int i = 0; i < str.length; i++) {

			j = j + ptrdata[i].length;

			// Encoded lengths of 150, 200 and 100 give totals of 150, 350 and 450, so strings 0
			// and 1 form page one (prti1 1, prtj1 350) and string 2 forms page two (prti2 1, prtj2
			// 100).
			prtdatasum = j / 400; // 根据数据长度判断需要打印行数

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
				return flag;
			}
		}

		// 打印输出
		for (int i = 0; i <= prtdatasum; i++) {

			if (i == 0) {
				// 获得数据
				printdata1 = new byte[prtj1 + 1];

				// The count is prti1 + 1 because prti1 is the index of the last string on page
				// one, not a count.
				printdata1[0] = (byte) (prti1 + 1);// 第一页数据长度；

				for (int m = 0; m <= prti1; m++) {
					System.arraycopy(ptrdata[m], 0, printdata1, k,
							ptrdata[m].length);
					k = k + ptrdata[m].length;
					flag = true;
				}
			} else {

				printdata2 = new byte[prtj2 + 1];

				printdata2[0] = (byte) prti2; // 第二页数据长度；

				// Page two covers indexes prti1 + 1 through prti1 + prti2, with prti2 as its
				// string count.
				for (int m = prti1 + 1; m <= prti2 + prti1; m++) {
					System.arraycopy(ptrdata[m], 0, printdata2, l,
							ptrdata[m].length);
					l = l + ptrdata[m].length;
					flag = true;
				}
			}
		}

		// Page two is rejected when its count byte plus data exceed 400 bytes.
		if (prtj2 + 1 > 400) {
			flag = false;

		}
		return flag;
	}

	/**
	 * Sends one package for a single page, or two in order, where the second is sent only if the
	 * first returns 0. num becomes the print count in every package; when encoding fails nothing
	 * is sent and the result is -9.
	 */
	public CommandReturn Set_PtrData(int num, String[] str, int printtime) {
		CommandReturn cmdret = new CommandReturn();
		if (EncodeData(num, str)) {
			if (prtdatasum == 0) {
				cmdret = Set_PtrData(1, 1, prtamount, printdata1, printtime);
			} else if (prtdatasum == 1) {
				cmdret = Set_PtrData(1, 2, prtamount, printdata1, printtime);
				if (cmdret.Return_Result == 0)
					cmdret = Set_PtrData(2, 2, prtamount, printdata2, printtime);
			}
		} else
			cmdret.Return_Result = RESULT_DATALENERR;

		return cmdret;

	}

	/**
	 * current_package and total_package tell the device where this page sits among the pages; the
	 * read waits timer plus 3 s and only the header is decoded.
	 */
	private CommandReturn Set_PtrData(int current_package, int total_package,
			int prt_count, byte[] prt_data, int timer) {
		comm_sendcmd(CMD.RQUEST_PRTDATA(current_package, total_package,
				prt_count, prt_data), timer);
		comret = new CommandReturn();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null)
				Parse_Preliminary(recvdata, comret);
			else
				CRC_error(comret);

		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * Acknowledged command; on result 0 the whole payload becomes Return_Userinput.
	 */
	public CommandReturn Get_UserInput(int ctrlmode, int minvalue,
			int maxvalue, int keyindex, byte[] random, byte[] title, int timer) {
		AckData recvackdata = new AckData();
		byte[] cmd = CMD.RQUEST_USERINPUT(ctrlmode, minvalue, maxvalue,
				keyindex, random, title, timer);
		comret = new CommandReturn();
		recvackdata = waitACK(cmd);

		if (recvackdata.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return comret;
		} else if (recvackdata.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;

			logger.error("用户退出");
			return comret;
		} else if (recvackdata.AckOK == check_false) {
			if (recvackdata.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;
			} else {
				Parse_Preliminary(recvackdata.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
				return comret;
			}
		}
		logger.error("收到了应答");
		listener.OnWaitingOper();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				if (comret.Return_RecvData != null)
					if (comret.Return_Result == 0)
						Parse_UserInput(comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	private void Parse_UserInput(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			comret.Return_Userinput = comret.Return_RecvData;
			logger.debug("用户输入"
					+ Util.BinToHex(comret.Return_Userinput, 0,
							comret.Return_Userinput.length));
		}
	}

	/**
	 * Acknowledged display request; the final reply is only header-decoded and logged.
	 */
	public CommandReturn Cmd_Display(byte[] dispdata, int timer) {
		AckData recvackdata = new AckData();
		byte[] cmd = CMD.RQUEST_DISPLAY(dispdata, timer);
		comret = new CommandReturn();
		recvackdata = waitACK(cmd);

		if (recvackdata.AckOK == check_timeout) {
			listener.OnNoAck();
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
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;
			} else {
				Parse_Preliminary(recvackdata.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
				return comret;
			}
		}
		logger.error("收到了应答");
		listener.OnWaitingOper();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				logger.debug("回显结果" + Util.toHex(comret.Return_Result));
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * Acknowledged command; on result 0 the whole payload becomes Return_Cash.
	 */
	public CommandReturn Get_Cash(int timer) {
		AckData recvackdata = new AckData();
		byte[] cmd = CMD.RQUEST_GETCASH(timer);
		comret = new CommandReturn();
		recvackdata = waitACK(cmd);

		if (recvackdata.AckOK == check_timeout) {
			listener.OnNoAck();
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
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;
			} else {
				Parse_Preliminary(recvackdata.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
				return comret;
			}
		}
		logger.error("收到了应答");
		listener.OnWaitingOper();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				if (comret.Return_RecvData != null)
					if (comret.Return_Result == 0)
						Parse_Cash(comret);
			} else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	private void Parse_Cash(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			comret.Return_Cash = comret.Return_RecvData;
			logger.debug("用户输入金额"
					+ Util.BinToHex(comret.Return_Cash, 0,
							comret.Return_Cash.length));
		}
	}

	/**
	 * Runs a caller-built command through the acknowledged flow; the command is sent as given,
	 * MACed when a key is set, and only the header of the final reply is decoded.
	 */
	public CommandReturn Cmd_Transfer_WithACK(byte[] command, int timer) {
		AckData recvackdata = new AckData();
		comret = new CommandReturn();
		recvackdata = waitACK(command);

		if (recvackdata.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return comret;
		} else if (recvackdata.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			return comret;
		} else if (recvackdata.AckOK == check_false) {
			if (recvackdata.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;
			} else {
				Parse_Preliminary(recvackdata.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
				return comret;
			}
		}
		listener.OnWaitingOper();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null)
				Parse_Preliminary(recvdata, comret);
			else
				CRC_error(comret);
		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * Single send and read with a timer plus 3 s read timeout; the command is sent as given, with
	 * no acknowledgement step.
	 */
	public CommandReturn Cmd_Transfer_WithoutACK(byte[] command, int timer) {
		comm_sendcmd(command, timer);
		comret = new CommandReturn();
		timer = (timer + 3) * 1000;
		try {
			byte[] recvdata = com_recv(timer);
			if (recvdata != null) {
				Parse_Preliminary(recvdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
			} else
				CRC_error(comret);

		} catch (FskInputStream.FskInputStreamUserStop e2) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}

		return comret;
	}

	/**
	 * Decodes the reply header into comret. The layout the helpers below rely on is: bytes 0-1 a
	 * big-endian length of what follows them, byte 2 version, bytes 3-4 command, byte 5 result,
	 * bytes 6-7 payload length, payload from byte 8, and a 4-byte check value at the end. A frame
	 * under 6 bytes is marked -1 and nothing else is set.
	 */
	private void Parse_Preliminary(byte[] data, CommandReturn comret) {
		if (data.length < 6) {
			comret.Return_Result = RESULT_CRCERR;
			return;
		}
		comret.Return_Version = Parse_ReturnVersion(data);
		comret.Return_Cmd = Parse_ReturnCmd(data);
		comret.Return_Result = Parse_ReturnResult(data);
		comret.Return_RecvData = Parse_ReturnData(data);
		comret.Return_CheckValue = Parse_ReturnCheck(data);
		String psam=TypeConversion.byte2hex(comret.Return_Cmd);
		// A MAC mismatch replaces the device's result with -2, except for replies whose command
		// bytes render as "0200"; the payload fields set above stay filled in either case.
		if (!Parse_VerifyResult(data, check_key)&&(!psam.equals("0200"))) {
			logger.debug("校验不对返回 FE");
			comret.Return_Result = -2;
		}
	}

	private boolean check_exit(byte[] data) {
		if (data[3] == 0x09 && data[4] == 0x07 && data[5] == 0x0a) {
			return true;
		}
		return false;
	}

	private byte Parse_ReturnVersion(byte[] data) {
		return data[2];
	}

	private byte[] Parse_ReturnCmd(byte[] data) {
		byte[] retcmd = new byte[2];
		System.arraycopy(data, 3, retcmd, 0, 2);

		return retcmd;
	}

	private byte Parse_ReturnResult(byte[] data) {
		return data[5];
	}

	/**
	 * With a key, the 4 check bytes start at the length field minus 2. A 20-byte frame whose
	 * length field is 0x00 0x12, which is 18, has them start at 16 and fill bytes 16-19. Returns
	 * null without a key or when the field points outside the frame.
	 */
	private byte[] Parse_ReturnCheck(byte[] data) {
		if (check_key != null) {
			byte[] bs = new byte[4];
			int startPosition = Util.UnB(data[0]) * 256
					+ Util.UnB(data[1]) - 2;
			if (startPosition < 0 || startPosition + 4 > data.length)
				return null;
			System.arraycopy(data, startPosition, bs, 0, 4);
			return bs;
		} else
			return null;
	}

	/**
	 * The payload length is big-endian at bytes 6-7 and the payload starts at byte 8. For 0x00
	 * 0x0A the payload is bytes 8-17, so a frame shorter than 18 bytes yields null, as does a zero
	 * length.
	 */
	private byte[] Parse_ReturnData(byte[] data) {
		int startPosition = 6;
		int length = 0;
		if (data.length < startPosition + 2)
			return null;
		length = Util.UnB(data[startPosition]) * 256
				+ Util.UnB(data[startPosition + 1]);

		if (length != 0 && startPosition + 2 + length <= data.length) {
			byte[] bs = new byte[length];
			startPosition += 2;
			System.arraycopy(data, startPosition, bs, 0, length);
			return bs;
		} else
			return null;
	}

	/**
	 * The first 8 payload bytes become the PSAM number and, when at least 18 are present, bytes
	 * 8-17 become the terminal serial; shorter payloads null the fields that do not fit.
	 */
	private void Parse_PSAMNo(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			if (comret.Return_RecvData.length < 8) // 返回卡号
			{
				comret.Return_PSAMNo = null;
				comret.Return_TerSerialNo = null;
			} else {
				byte[] PsamNo = new byte[8];
				System.arraycopy(comret.Return_RecvData, 0, PsamNo, 0, 8);
				comret.Return_PSAMNo = PsamNo;
				logger.debug("返回卡号："
						+ Util.BinToHex(comret.Return_PSAMNo, 0,
								comret.Return_PSAMNo.length));
				if (comret.Return_RecvData.length < 18) // 返回终端号
					comret.Return_TerSerialNo = null;
				else {
					byte[] TerSerialNo = new byte[10];
					System.arraycopy(comret.Return_RecvData, 8, TerSerialNo, 0,
							10);
					comret.Return_TerSerialNo = TerSerialNo;
					logger.debug("返回终端号："
							+ Util.BinToHex(comret.Return_TerSerialNo, 0,
									comret.Return_TerSerialNo.length));
				}
			}
		} else {
			comret.Return_PSAMNo = null;
			comret.Return_TerSerialNo = null;
		}
	}

	/**
	 * The same 8- and 10-byte fields as Parse_PSAMNo; then, when the payload is longer than 18
	 * bytes, byte 18 gives the length of the version bytes that follow. A 24-byte payload with
	 * byte 18 equal to 5 has the version in bytes 19-23.
	 */
	private void Parse_PSAMExtNo(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			if (comret.Return_RecvData.length < 8) {
				comret.Return_PSAMNo = null;
				comret.Return_TerSerialNo = null;
				comret.Return_TerVersion = null;
			} else {
				comret.Return_PSAMNo = new byte[8]; // 返回卡号
				System.arraycopy(comret.Return_RecvData, 0,
						comret.Return_PSAMNo, 0, 8);
				logger.debug("PSAM卡号="
						+ Util.BinToHex(comret.Return_PSAMNo, 0, 8));

				if (comret.Return_RecvData.length < 18) // 返回终端号
				{
					comret.Return_TerSerialNo = null;
					comret.Return_TerVersion = null;
				} else {
					comret.Return_TerSerialNo = new byte[10];
					System.arraycopy(comret.Return_RecvData, 8,
							comret.Return_TerSerialNo, 0, 10);
					logger.debug("   终端ID="
							+ Util.BinToHex(comret.Return_TerSerialNo, 0, 10));

					if (comret.Return_RecvData.length > 18) {
						int dataposition = 18;
						int length = Util
								.UnB(comret.Return_RecvData[dataposition]);
						dataposition++;
						if (length != 0
								&& dataposition + length <= comret.Return_RecvData.length) {
							comret.Return_TerVersion = new byte[length];
							System.arraycopy(comret.Return_RecvData,
									dataposition, comret.Return_TerVersion, 0,
									length);
							logger.debug("    版本信息="
									+ Util.BytesToString(comret.Return_TerVersion,
											0, comret.Return_TerVersion.length));
						} else
							comret.Return_TerVersion = null;
					} else
						comret.Return_TerVersion = null;

				}
			}
		}
	}

	/**
	 * Two length-prefixed fields, vendor and then terminal ID. For 03 AA BB CC 02 11 22 the vendor
	 * is AA BB CC and the ID is 11 22. A zero length leaves that field unset and moves on to the
	 * next prefix.
	 */
	private void Parse_VT(byte[] data, CommandReturn destcomret) {
		if (data != null) {
			int startpoint = 0;
			if (data.length == 0)
				return;
			int length = Util.UnB(data[startpoint]);
			startpoint++;
			if (length != 0) {
				if (startpoint + length > data.length)
					return;
				destcomret.Return_Vendor = new byte[length];
				System.arraycopy(data, startpoint, destcomret.Return_Vendor, 0,
						length);
				// Setting startpoint to length + 1 is the same as advancing by length, because the
				// first prefix sits at index 0.
				startpoint = length + 1;
				logger.debug("return vendor="
						+ Util.BinToHex(destcomret.Return_Vendor, 0,
								destcomret.Return_Vendor.length));
			}
			if (startpoint >= data.length)
				return;
			length = Util.UnB(data[startpoint]);
			startpoint++;
			if (length != 0) {
				if (startpoint + length > data.length)
					return;
				destcomret.Return_TerID = new byte[length];
				System.arraycopy(data, startpoint, destcomret.Return_TerID, 0,
						length);
				logger.debug("ter id="
						+ Util.BinToHex(destcomret.Return_TerID, 0,
								destcomret.Return_TerID.length));
			}
		} else {
			destcomret.Return_Vendor = null;
			destcomret.Return_TerID = null;
		}
	}

	/**
	 * Needs at least 8 bytes; the last 8 are the PAN and the rest is split at 0xFF bytes. Field A
	 * runs up to the first 0xFF, the run of 0xFF after it is skipped, and field B runs to the next
	 * 0xFF. Field A is stored as track 3 when it has 21 bytes or more, otherwise as track 2; a
	 * non-empty field B is stored as track 3, replacing A if A went there.
	 */
	private void Parse_Track(byte[] data, CommandReturn destcomret) {
		if (data != null && data.length >= 8) {
	
				// 返回数据 = 磁道数据 + 8字节PAN
				destcomret.Return_PAN = new byte[8];
				System.arraycopy(data, data.length - 8, destcomret.Return_PAN,
						0, 8);
				logger.debug("PAN长度：" + destcomret.Return_PAN.length);
				byte[] TrackA, TrackB;
				TrackA = null;
				TrackB = null;
				int length = 0, startpoint = 0;
				int tracklength = data.length - 8;
				int i = startpoint;
				// With 19 data bytes, two 0xFF bytes and then 30 data bytes, A has 19 bytes and
				// becomes track 2, while B has 30 bytes and becomes track 3.
				while (i < tracklength) {
					if (data[i] == (byte) 0xff)
						break;
					i++;

				}
				length = i - startpoint; // A道数据长度

				// TrackA is allocated even when empty, so data that starts with 0xFF stores a
				// zero-length Track2.
				TrackA = new byte[length];
				System.arraycopy(data, startpoint, TrackA, 0, length);
				while (i < tracklength) // 查找B道数据
				{
					if (data[i] != (byte) 0xff)
						break;
					i++;

				}
				startpoint = i;
				while (i < tracklength) // 查找B道数据
				{
					if (data[i] == (byte) 0xff)
						break;
					i++;

				}
				length = i - startpoint; // B道数据长度

				if (length != 0) {
					TrackB = new byte[length];
					System.arraycopy(data, startpoint, TrackB, 0, length);

				}

				if (TrackA != null) {
					if (TrackA.length >= 21) {

						destcomret.Return_Track3 = TrackA;
						logger.debug("三磁道数据长度：" + destcomret.Return_Track3.length);

					} else {
						destcomret.Return_Track2 = TrackA;
						logger.debug("二磁道数据长度：" + destcomret.Return_Track2.length);

					}
				}
				if (TrackB != null) {
					destcomret.Return_Track3 = TrackB;
					logger.debug("三磁道数据长度：" + destcomret.Return_Track3.length);

				}

		}
	}

	/**
	 * The same A/B split as Parse_Track, applied to the whole array with no PAN removed.
	 */
	private void Parse_TrackNoPan(byte[] data, CommandReturn destcomret) {
		if (data != null) {
			byte[] TrackA, TrackB;
			TrackA = null;
			TrackB = null;
			int length = 0, startpoint = 0;
			int i = startpoint;
			while (i < data.length) {
				if (data[i] == (byte) 0xff)
					break;
				i++;

			}
			length = i - startpoint; // A道数据长度

			TrackA = new byte[length];
			System.arraycopy(data, startpoint, TrackA, 0, length);
			while (i < data.length) // 查找B道数据
			{
				if (data[i] != (byte) 0xff)
					break;
				i++;

			}
			startpoint = i;
			while (i < data.length) // 查找B道数据
			{
				if (data[i] == (byte) 0xff)
					break;
				i++;

			}
			length = i - startpoint; // B道数据长度

			if (length != 0) {
				TrackB = new byte[length];
				System.arraycopy(data, startpoint, TrackB, 0, length);

			}

			if (TrackA != null) {
				if (TrackA.length >= 21) {

					destcomret.Return_Track3 = TrackA;
					logger.debug("三磁道数据长度：" + destcomret.Return_Track3.length);

				} else {
					destcomret.Return_Track2 = TrackA;
					logger.debug("二磁道数据长度：" + destcomret.Return_Track2.length);

				}
			}
			if (TrackB != null) {
				destcomret.Return_Track3 = TrackB;
				logger.debug("三磁道数据长度：" + destcomret.Return_Track3.length);

			}

		}
	}

	/**
	 * Byte 0 is a control byte whose bits decide which fields follow; every later field is a
	 * one-byte length plus data, read with startpoint as the cursor, and parsing stops at the
	 * first field that would overrun. Order: card number for mode 2 or 3, encrypted card number if
	 * bit 0x08, then a block for Parse_TrackNoPan if bit 0x20 or else a track field kept in
	 * Return_PSAMTrack, PIN for modes other than 0, PSAM number, terminal serial, MAC.
	 */
	private void parse_ExtCtrlOper(int mode, byte[] data,
			CommandReturn destcomret) {
		if (data != null) {
			int startpoint = 0;
			int length = 0;
			int totallength = data.length;
			if (totallength == 0)
				return;
			byte ctrlbit = data[startpoint];
			startpoint++;
			if (mode == 2 || mode == 3) {
				if (startpoint >= totallength)
					return;
				length = Util.UnB(data[startpoint]);
				startpoint++;
				// This bound is measured from the start of data: the control byte, the prefix and
				// the card number must all fit.
				if (length + 2 > totallength)
					return;
				if (length != 0) {
					destcomret.Return_CardNo = new byte[length];
					System.arraycopy(data, startpoint,
							destcomret.Return_CardNo, 0, length);
					startpoint += length;
					logger.debug("输入卡号长度：" + length);
				}
			}
			if ((ctrlbit & 0x08) == 0x08) {
				if (startpoint >= totallength)
					return;
				length = Util.UnB(data[startpoint]);
				startpoint++;
				if (startpoint + length > totallength)
					return;
				if (length != 0) {
					destcomret.Return_ENCCardNo = new byte[length];
					System.arraycopy(data, startpoint,
							destcomret.Return_ENCCardNo, 0, length);
					startpoint += length;
					logger.debug("卡号密文："
							+ Util.BinToHex(destcomret.Return_ENCCardNo, 0,
									length));

				}
			}
			if ((ctrlbit & 0x20) == 0x20) {
				if (startpoint >= totallength)
					return;
				length = Util.UnB(data[startpoint]);
				startpoint++;
				if (startpoint + length > totallength)
					return;
				if (length != 0) {
					byte[] tempcard = new byte[length];
					System.arraycopy(data, startpoint, tempcard, 0, length);
					startpoint += length;
					Parse_TrackNoPan(tempcard, destcomret);
				}

			} else {

				if (startpoint >= totallength)
					return;
				length = Util.UnB(data[startpoint]);
				startpoint++;
				if (startpoint + length > totallength)
					return;
				if (length != 0) {
					destcomret.Return_PSAMTrack = new byte[length];
					System.arraycopy(data, startpoint,
							destcomret.Return_PSAMTrack, 0, length);
					startpoint += length;
					logger.debug("磁道密文："
							+ Util.BinToHex(destcomret.Return_PSAMTrack, 0,
									length));

					// 拆分二磁道密文和随机数start
					if (length >= 24) {
						// Fields of 24 bytes or more are split through their hex form: the first
						// 48 hex characters, 24 bytes, stay in Return_PSAMTrack, and the last 32,
						// 16 bytes, go to Return_PSAMRandom. A 40-byte field gives track bytes
						// 0-23 and random bytes 24-39; with fewer than 40 the two parts overlap.
						String strTrack = Util.BinToHex(destcomret.Return_PSAMTrack, 0, length);

						String strTrack2 = strTrack.substring(0, 48);
						logger.debug("二磁道数据:" + strTrack2);
						byte[] bytePSAM = Util.HexToBin(strTrack2);

						destcomret.Return_PSAMTrack = new byte[24];
						System.arraycopy(bytePSAM, 0, destcomret.Return_PSAMTrack, 0, 24);

						// 提取随机数
						int i = strTrack.length() - 32;
						String strRandom = strTrack.substring(i);
						logger.debug("随机数数据:" + strRandom);
						byte[] byteRandom = Util.HexToBin(strRandom);
						destcomret.Return_PSAMRandom = new byte[16];
						System.arraycopy(byteRandom, 0,
								destcomret.Return_PSAMRandom, 0, 16);
					}
					// 拆分二磁道密文和随机数end
				}

			}
			if (mode != 0) {
				if (startpoint >= totallength)
					return;
				length = Util.UnB(data[startpoint]);
				startpoint++;
				if (startpoint + length > totallength)
					return;
				if (length != 0) {
					destcomret.Return_PSAMPIN = new byte[length];
					System.arraycopy(data, startpoint,
							destcomret.Return_PSAMPIN, 0, length);
					startpoint += length;
					logger.debug("密码长度：" + length);
				}
			}
			if (startpoint >= totallength)
				return;
			length = Util.UnB(data[startpoint]);
			startpoint++;
			if (startpoint + length > totallength)
				return;
			if (length != 0) {
				destcomret.Return_PSAMNo = new byte[length];
				System.arraycopy(data, startpoint, destcomret.Return_PSAMNo, 0,
						length);
				startpoint += length;
				logger.debug("PSAM卡号："
						+ Util.BinToHex(destcomret.Return_PSAMNo, 0, length));

			}

			if (startpoint >= totallength)
				return;
			length = Util.UnB(data[startpoint]);
			startpoint++;
			if (startpoint + length > totallength)
				return;
			if (length != 0) {
				destcomret.Return_TerSerialNo = new byte[length];
				System.arraycopy(data, startpoint, destcomret.Return_TerSerialNo,
						0, length);
				startpoint += length;
				logger.debug("终端序列号："
						+ Util.BinToHex(destcomret.Return_TerSerialNo, 0, length));
			}
			if (startpoint >= totallength)
				return;
			length = Util.UnB(data[startpoint]);
			startpoint++;
			// The MAC must end exactly on the last byte of the payload; any extra or missing bytes
			// leave Return_PSAMMAC unset.
			if (startpoint + length != totallength)
				return;
			if (length != 0) {
				destcomret.Return_PSAMMAC = new byte[length];
				System.arraycopy(data, startpoint, destcomret.Return_PSAMMAC, 0,
						length);
				startpoint += length;
				logger.debug("MAC："
						+ Util.BinToHex(destcomret.Return_PSAMMAC, 0, length));
			}
		}
	}

	/**
	 * Without a key every reply passes. Otherwise the last 4 bytes are compared with
	 * DESede.Checkmac over bytes 2 through length-5, that is, everything after the length field
	 * and before the check value; for a 20-byte frame that is bytes 2-15. An exception from
	 * Checkmac fires OnKeyError and counts as a mismatch.
	 */
	private boolean Parse_VerifyResult(byte[] data, byte[] key) {
		boolean ret = false;
		if (key == null)
			return true;
		else {
			if (data.length < 6)
				return false;
			byte[] verify = new byte[4];
			System.arraycopy(data, data.length - 4, verify, 0, 4);
			byte[] check_data = new byte[data.length - 6];
			System.arraycopy(data, 2, check_data, 0, data.length - 6);
			try {
				ret = Arrays.equals(verify,
						DESede.Checkmac(check_data, key));
			} catch (Exception e) {
				listener.OnKeyError();
				e.printStackTrace();
			}

			return ret;
		}

	}

	private void Parse_GetMAC(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			comret.Return_PSAMMAC = comret.Return_RecvData;
			logger.debug("返回的MAC:"
					+ Util.BinToHex(comret.Return_PSAMMAC, 0,
							comret.Return_PSAMMAC.length));
		}
	}

	/**
	 * The PIN field refers to the payload array itself rather than a copy.
	 */
	private void Parse_PIN(byte[] data, CommandReturn destcomret) {
		if (data != null) {
			destcomret.Return_PSAMPIN = data;
			logger.debug("返回的PIN长度:" + destcomret.Return_PSAMPIN.length);
		}
	}

	private void Parse_Random(byte[] data, CommandReturn destcomret) {
		if (data != null) {
			destcomret.Return_PSAMRandom = data;
			logger.debug("返回随机数："
					+ Util.BinToHex(comret.Return_PSAMRandom, 0,
							comret.Return_PSAMRandom.length));
		}
	}

	/**
	 * Payloads under 8 bytes leave both fields unset; otherwise every byte but the last 8 becomes
	 * Return_PSAMTrack, which is empty for a payload of exactly 8 bytes.
	 */
	private void Parse_DES(byte[] data, CommandReturn destcomret) {
		if (data != null && data.length >= 8) {
			// 返回数据 = 磁道密文 + 8字节PAN
			destcomret.Return_PSAMTrack = new byte[data.length - 8];
			System.arraycopy(data, 0, destcomret.Return_PSAMTrack, 0,
					data.length - 8);
			logger.debug("磁道密文="
					+ Util.BinToHex(destcomret.Return_PSAMTrack, 0,
							destcomret.Return_PSAMTrack.length));
			destcomret.Return_PAN = new byte[8];
			System.arraycopy(data, data.length - 8, destcomret.Return_PAN, 0, 8);
			logger.debug("PAN长度=" + destcomret.Return_PAN.length);
		}
	}

	/**
	 * Calls stopRead on the service and swallows any exception, so callers never see a failure
	 * from this method.
	 */
	public void comm_reset() {
		try {
			logger.error("撤销上次命令");
			bluetoothService.stopRead();
			

		} catch (Exception e) {

		}

	}
	
	
	/**
	 * Only logs; replies are read synchronously by com_recv rather than taken from onReceiveData.
	 */
	class BluetoothListener implements BluetoothReceiveListener{

		@Override
		public void onReceiveData(byte[] data) {
			logger.debug("Bluetooth onReceive length:"+data.length);
		}

		@Override
		public void onTimeOut() {
			logger.debug("Bluetooth timeout");
		}

		@Override
		public void onError(int code, String msg) {
			logger.debug("Bluetooth onError"+code+"  "+msg);
		}
		
	}

}
