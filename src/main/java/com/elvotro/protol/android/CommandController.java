/*
 * Drives a card reader attached through the headset jack by exchanging framed commands over the
 * shared CommandControl transport and turning each reply into a CommandReturn. Construction
 * registers a headset-plug receiver that feeds DeviceDetectState, loads per-model audio parameters
 * from DBManager or falls back to built-in defaults, then raises the music volume. A command
 * method calls comm_connect, sends the frame through comm_sendcmd (MAC-wrapped when Init supplied
 * a key), waits in com_recv and parses the reply into a new CommandReturn, usually also kept in
 * comret. Some commands first wait for an acknowledgement through waitACK before waiting for the
 * real answer. Replies are read at fixed offsets: frame length in bytes 0–1, version at 2, command
 * at 3–4, result at 5, data length at 6–7, data from 8, and a trailing 4-byte check value.
 * ReleaseDevice closes the link, unregisters the receiver and puts back the saved ringer mode and
 * volume.
 */
package com.elvotro.protol.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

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

public class CommandController {

	/**
	 * Turns ACTION_HEADSET_PLUG broadcasts into DeviceDetectState for isDevicePresent to poll. A
	 * plug with a microphone becomes WAITCONDETECT, meaning a test command is still needed. An
	 * unplug, or a plug without a microphone, becomes DEVICE_NODEVICE. Each case also fires the
	 * matching listener callback.
	 */
	private class ServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// The standard extras of this broadcast are "state", where 0 means unplugged and 1
				// means plugged, and "microphone", where 1 means a microphone is present.
				int state = intent.getExtras().getInt("state");
				int micState = intent.getExtras().getInt("microphone");
				logger.error("----state:" + state + "microphone" + micState);

				if (0 == state) {
					DeviceDetectState = DEVICE_NODEVICE;
					logger.error("耳机拔出" + DeviceDetectState);

					listener.OnDeviceUnPlug();
				}
				// Any state other than 0 or 1 leaves DeviceDetectState and the listener untouched.
				if (1 == state) {

					if (1 == micState) {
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

	/**
	 * Receives every progress and error callback and is used without a null check, so the
	 * constructor must be given a non-null listener.
	 */
	private CommandStateChangedListener listener;
	/**
	 * When non-null, outgoing frames go through DESede.calmac and replies are verified against it
	 * in Parse_VerifyResult. When null, both steps are skipped and Parse_ReturnCheck returns null.
	 */
	public byte[] check_key = null;

	/**
	 * Most command methods replace this with the CommandReturn they build, so it holds the result
	 * of the latest such command; it stays null until one has run. updateHomeScreen uses a local
	 * object and does not touch it.
	 */
	public CommandReturn comret;

	private Logger logger = Logger.getInstance(CommandController.class);

	/**
	 * 0 means no plug broadcast has been seen yet. The receiver writes this field and
	 * isDevicePresent polls it in a loop; being volatile lets that loop see the receiver's writes.
	 */
	private volatile int DeviceDetectState = 0;
	/**
	 * The single transport used by every exchange. Its `in` stream is paused and resumed around
	 * reads when Lastreading is "0".
	 */
	CommandControl command = CommandControl.getInstance();
	/**
	 * Holds the frame most recently returned by com_recv, or null if the read produced none.
	 */
	private byte[] recv = null;

	private boolean WaitDecodeFlag = false;

	
	private String CurVersion = "sdk ver 3.11";

	/**
	 * Instance used for the request builders called through CMD; the static builders are called
	 * through ICommandConstant directly.
	 */
	private ICommandConstant CMD = new ICommandConstant();

	private AudioManager audioManager;
	// true from the first setAudioVolume until getAudioVolume puts the user's settings back
	private boolean audioSaved;

	private ServiceReceiver serviceReceiver;

	private Context context;

	/**
	 * EncodeData fills these print packages and counters, and the public Set_PtrData reads them
	 * right afterwards. Because they are static, every controller shares them, so an encode and
	 * its sends must not interleave with another print call.
	 */
	private static byte[] printdata1;
	private static byte[] printdata2;

	private static int prtamount;
	private static int prtdatasum;

	/**
	 * Detection codes stored in DeviceDetectState. The receiver writes 1 and 4, and 0 is the
	 * initial "not yet known" value.
	 */
	private static int DEVICE_NODEVICE = 1;
	private static int DEVICE_ERROR = 2;
	private static int DEVICE_NORMAL = 3;
	private static int WAITCONDETECT = 4;

	/**
	 * Reply timeout in milliseconds for commands that do not wait on the cardholder.
	 */
	private static int NORMAL_TIMEOUT = 5000;

	/**
	 * Local result codes written into Return_Result by the error helpers and the ack handling.
	 * Device success is checked as result byte 0x00.
	 */
	private static byte RESULT_TIMEOUT = (byte) 0x01;
	private static byte RESULT_CRCERR = (byte) 0xff;
	private static byte RESULT_EXIT = (byte) 0x0a;
	private static byte RESULT_DATALENERR = (byte) 0xf7;

	private PhoneParameter phoneParameter;

	DBManager dboperator;

	private DBParameter dbParameter;

	/**
	 * Outcome of waitACK: the raw acknowledgement frame, which may be null, and AckOK, which holds
	 * one of the check_* codes and defaults to check_false.
	 */
	public class AckData {
		byte[] Ack_Recv;
		int AckOK = check_false;
	}

	/**
	 * check_success = ack received with result 0x80; check_false = wrong result or no frame;
	 * check_exit = user stop while reading; check_timeout = any other IOException while reading.
	 */
	private static int check_false = 2;
	private static int check_success = 1;
	private static int check_exit = 3;
	private static int check_timeout = 4;

	/**
	 * The receiver is registered first; because the headset broadcast is sticky, the current plug
	 * state can arrive right away. Any exception from the database lookup is swallowed and leaves
	 * dbParameter null, which selects the defaults below. setAudioVolume runs last because it
	 * reads dbParameter and needs context.
	 */
	public CommandController(Context cx, CommandStateChangedListener s) {
		this.context = cx;
		this.listener = s;
		logger.debug("SDK ver: " + CurVersion);

		registerServiceReceiver();
		
		try {
			
			
			dboperator = DBManager.GetInstance(context);
			// The lookup key is whatever CommandControl.getDeviceName() returns; a null result
			// from getphoneParameter means no matching row.
			dbParameter = getphoneParameter(CommandControl.getDeviceName());
			
			
		} catch (Exception e) {

		}
	    // Copies the stored row into the working parameters. Both the input and output sample
	    // rates take getOldOutSampleF, and Sendspeed is fixed at "1".
	    if(dbParameter!=null){
	    	logger.debug("OK");
	    	phoneParameter = new PhoneParameter();
			
			phoneParameter.setHeadlength(dbParameter.getHeadlength());
			phoneParameter.setOutSampleF(dbParameter.getOldOutSampleF());

			
			logger.debug("dbParameter.getOldOutSampleF()" + dbParameter.getOldOutSampleF());
			phoneParameter.setInSampleF(dbParameter.getOldOutSampleF());
			phoneParameter.setIsSoundeffect(dbParameter.getIsSoundeffect());
			phoneParameter.setSendspeed("1");
			phoneParameter.setLastreading(dbParameter.getLastreading());
			phoneParameter.setPausestype(dbParameter.getPausestype());
			phoneParameter.setDecodeprm(dbParameter.getDecodeprm());
			phoneParameter.setPlaytime(dbParameter.getPlaytime());
			phoneParameter.setStreamVolumeflags(dbParameter.getStreamVolumeflags());
			 
	    }
		
      
		// Built-in values used when no stored row matched or the lookup failed.
		if (phoneParameter == null) {
			logger.debug("NULL");
			phoneParameter = new PhoneParameter();

			phoneParameter.setHeadlength("500");
			phoneParameter.setInSampleF("8000");
			phoneParameter.setOutSampleF("8000");
			phoneParameter.setIsSoundeffect("0");
			phoneParameter.setSendspeed("1");
			phoneParameter.setLastreading("0");
			phoneParameter.setPausestype("1");
			phoneParameter.setDecodeprm("1");
			phoneParameter.setPlaytime("100");
			phoneParameter.setStreamVolumeflags("4");
		}

		setAudioVolume();

	}
		
	/**
	 * Counts all rows first; if the table is empty, dboperator.init() is called before the
	 * filtered query. The condition map key carries its own "=" operator. Returns the first
	 * matching row, or null when there is none.
	 */
	private DBParameter getphoneParameter(String phonnumber) {
		DBParameter p = null;
		Map<String, String> conditionsltd = new HashMap<String, String>();
		
		conditionsltd.put("modelnumber=", phonnumber);
		logger.debug("手机型号:" + phonnumber);
		dboperator = DBManager.GetInstance(context);
		List<DBParameter> lis = dboperator.queryDBParameterList(null);

		logger.debug("数据库总记录数" + lis.size());

		if (lis.size() == 0) {
			dboperator.init();

		}

		List<DBParameter> lists = dboperator.queryDBParameterList(conditionsltd);
		if (lists != null && lists.size() > 0) {
			p = lists.get(0);
		}
		return p;
	}
	

	public CommandStateChangedListener getlistener() {
		return this.listener;
	}

	/**
	 * Call before sending commands to turn on MAC wrapping and reply verification; passing null
	 * turns both off again.
	 */
	public void Init(byte[] key) {
		this.check_key = key;
	}

	/**
	 * A failed close is only printed; the receiver is still unregistered. DeviceDetectState goes
	 * back to 0, so a later isDevicePresent waits for a fresh broadcast. Volume and ringer mode
	 * are restored only if setAudioVolume saved them.
	 */
	public void ReleaseDevice() {

		try {
			logger.error("RELEASE DEVICE");
			command.closeConnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		unregisterServiceReceiver();
		DeviceDetectState = 0;
		if (audioSaved) {
			getAudioVolume();
		}
	}

	/**
	 * Runs at the start of the command methods. An IOException is reported through OnConnectErr
	 * but not rethrown, so the caller still goes on to send and read.
	 */
	private void comm_connect() {
		try {

			logger.debug("phoneParameter is" + phoneParameter);
			command.setfskFrequency(phoneParameter);

			command.connect(8000, false, phoneParameter);
			// With Lastreading "0", pausesAudio(true) is set at connect, send and before each
			// read, and pausesAudio(false) after a read. Many callers repeat the false call,
			// including in catch blocks where com_recv threw before reaching it.
			if (phoneParameter.getLastreading().equals("0")) {
				command.in.pausesAudio(true);
			}

		} catch (IOException e1) {
			listener.OnConnectErr();
			e1.printStackTrace();
		}
	}

	/**
	 * If DESede.calmac throws, OnKeyError fires and nothing is written, yet the caller still waits
	 * for a reply and will usually reach its timeout path.
	 */
	private void comm_sendcmd(byte[] cmd) {
		if (phoneParameter.getLastreading().equals("0")) {
			command.in.pausesAudio(true);
		}
		if (check_key != null) {
			try {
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
	 * Reads one reply frame, waiting up to waitReturnTime milliseconds. A user stop is rethrown as
	 * its own type so callers can map it to RESULT_EXIT. When the read throws, the unpause after
	 * it is skipped.
	 */
	private byte[] com_recv(int waitReturnTime) throws IOException {
		try {
			if (phoneParameter.getLastreading().equals("0")) {

				command.in.pausesAudio(true);
			}
			recv = command.read(waitReturnTime);

			if (phoneParameter.getLastreading().equals("0")) {

				command.in.pausesAudio(false);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {

			throw exit;
		} catch (IOException e) {
			throw e;

		}
		return recv;

	}


	/**
	 * Waits NORMAL_TIMEOUT for the acknowledgement frame. Ack_Recv is set even when the result is
	 * wrong, so callers can report the device's own result byte.
	 */
	private AckData isAcceptSuccess() {

		int waittime = NORMAL_TIMEOUT;
		AckData ackData = new AckData();
		try {
			byte[] recack = com_recv(waittime);
			ackData.Ack_Recv = recack;

			if (recack != null) {
				byte RetResult = Parse_ReturnResult(recack);
				// 0x80 in the result byte marks an acknowledgement
				if (RetResult == ((byte) 0x80)) {
					logger.error("recv ack ok");
					ackData.AckOK = check_success;

				} else {
					logger.error("recv ack false");
					ackData.AckOK = check_false;
				}

			} else {
				logger.error("recv ack null");
				ackData.AckOK = check_false;

			}
		} catch (FskInputStream.FskInputStreamUserStop stop) {
			ackData.AckOK = check_exit;
		} catch (IOException e) {
			ackData.AckOK = check_timeout;
		}

		return ackData;

	}

	/**
	 * Used when com_recv returns null. It sets 0xFF and fires OnCheckCRCErr; a null dest does
	 * nothing.
	 */
	private void CRC_error(CommandReturn dest) {
		if (dest != null) {
			dest.Return_Result = RESULT_CRCERR;
			listener.OnCheckCRCErr();
			logger.debug("返回结果" + Util.toHex(dest.Return_Result));

			logger.error("校验和错误");
		}

	}

	/**
	 * Sets RESULT_TIMEOUT and fires OnTimeout.
	 */
	private void Timeout_error(CommandReturn dest) {
		if (dest != null) {
			dest.Return_Result = RESULT_TIMEOUT;
			listener.OnTimeout();
			logger.debug("返回结果" + Util.toHex(dest.Return_Result));

			logger.error("命令处理超时");
		}
	}

	/**
	 * Sets RESULT_EXIT without any listener callback.
	 */
	private void Exit_error(CommandReturn dest) {
		if (dest != null) {
			dest.Return_Result = RESULT_EXIT;

			logger.debug("返回结果" + Util.toHex(dest.Return_Result));
			logger.error("用户退出");
		}
	}

	/**
	 * Resets the volume before sending, as Get_MAC, Get_CheckMAC and Get_EncTrack also do. The
	 * number fields are parsed whenever there is a payload, without checking that the result byte
	 * is 0x00.
	 */
	public CommandReturn Get_PsamNo() {
		logger.debug("Get_PsamNo");
		setAudioVolume();
		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_GETKSN);

		comret = new CommandReturn();
		int waittime = NORMAL_TIMEOUT;

		try {
			byte[] recv_data = com_recv(waittime);

			if (phoneParameter.getLastreading().equals("0")) {
				command.in.pausesAudio(false);
			}

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null) {
					Parse_PSAMNo(comret);
				}

			} else {
				CRC_error(comret);
			}

		} catch (FskInputStream.FskInputStreamUserStop exit) {
			command.in.pausesAudio(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.pausesAudio(false);
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * Only the preliminary fields are filled; any payload stays in Return_RecvData.
	 */
	public CommandReturn Get_UpdataStandby(int Ctrl_mode, byte[] Standby_msg, int Standby_time) {

		comm_connect();
		comm_sendcmd(CMD.RQUEST_Standby(Ctrl_mode, Standby_msg, Standby_time));

		comret = new CommandReturn();
		int waittime = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(waittime);
			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * The random value is taken only when the result byte is 0x00 and there is a payload.
	 */
	public CommandReturn Get_PsamRandom(int mode) {
		comm_connect();
		comm_sendcmd(CMD.RQUEST_GETRANDOM(mode));

		comret = new CommandReturn();
		int waittime = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);

				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_Random(comret.Return_RecvData, comret);
					}

				}

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * Waits the same wait_time given to the request plus three seconds; for example, wait_time 60
	 * gives (60 + 3) * 1000 = 63000 ms. OnWaitingPin fires after the send so the UI can prompt
	 * while the read blocks.
	 */
	public CommandReturn Get_PIN(int pin_modes, int pin_keyindex, byte[] amount, byte[] random, byte[] pan,
			int wait_time) {

		comm_connect();
		comm_sendcmd(CMD.RQUEST_GETPIN(pin_modes, pin_keyindex, amount, random, pan, wait_time));
		listener.OnWaitingPin();

		comret = new CommandReturn();
		int waittime = (wait_time + 3) * 1000;
		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);

				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_PIN(comret.Return_RecvData, comret);
					}

				}

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * Builds a local CommandReturn, so comret is not updated. A null reply is reported as a
	 * timeout here, not through CRC_error.
	 */
	public CommandReturn updateHomeScreen(String amount, String currency) {
		this.comm_connect();
		comm_sendcmd(ICommandConstant.updateHomeScreenCommand(amount, currency));

		CommandReturn comret = new CommandReturn();
		int waittime = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);

			} else {
				Timeout_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}


	/**
	 * Reply data is taken whole as Return_PSAMMAC when the result byte is 0x00.
	 */
	public CommandReturn Get_MAC(int mode, int index, byte[] random, byte[] Macdata) {
		logger.debug("getMAC()");
		setAudioVolume();
		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_GETMAC(mode, index, random, Macdata));
		comret = new CommandReturn();
		int waittime = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(waittime);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.pausesAudio(false);
			}

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);

				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_GetMAC(comret);
					}

				}

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			command.in.pausesAudio(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.pausesAudio(false);
			Timeout_error(comret);
		}
		return comret;
	}


	/**
	 * Only the result byte matters here. Parse_Preliminary turns it into 0xFE when the reply's own
	 * MAC does not verify.
	 */
	public CommandReturn Get_CheckMAC(int mode, int index, byte[] random, byte[] Macdata) {
		logger.debug("CheckMAC()");
		setAudioVolume();
		comm_connect();
		comm_sendcmd(CMD.RQUEST_CHECKMAC(mode, index, random, Macdata));

		comret = new CommandReturn();
		int waittime = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(waittime);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.pausesAudio(false);
			}

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回的结果：" + comret.Return_Result);
			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			command.in.pausesAudio(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.pausesAudio(false);
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * The whole payload becomes Return_DataEnc when the result byte is 0x00.
	 */
	public CommandReturn Get_DataEnc(int sam_mode, int index, byte[] random, byte[] data) {

		comm_connect();
		comm_sendcmd(CMD.RQUEST_GETDATAENC(sam_mode, index, random, data));

		comret = new CommandReturn();
		int waittime = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(waittime);
			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);

				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_GetDataEnc(comret);
					}

				}

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}


	/**
	 * Shares the payload array rather than copying it.
	 */
	private void Parse_GetDataEnc(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			comret.Return_DataEnc = comret.Return_RecvData;
			logger.debug("返回的DataEnc:" + Util.BinToHex(comret.Return_DataEnc, 0, comret.Return_DataEnc.length));
		}

	}

	/**
	 * OnWaitingcard fires after the send. Parse_DES then splits the payload into the track cipher
	 * and the trailing 8 PAN bytes.
	 */
	public CommandReturn Get_EncTrack(int mode, int index, byte[] random, int wait_time) {
		setAudioVolume();
		comm_connect();
		comm_sendcmd(CMD.RQUEST_GETDES(mode, index, random, wait_time));
		listener.OnWaitingcard();

		comret = new CommandReturn();
		int waittime = (wait_time + 3) * 1000;
		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);

				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_DES(comret.Return_RecvData, comret);
					}

				}

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}


	/**
	 * The same mode given to the request selects the reply layout in Parse_ConOper.
	 */
	public CommandReturn Get_ConOperator(int mode, byte[] flag, byte[] random, byte[] cash_oper, int wait_time) {

		comm_connect();
		comm_sendcmd(CMD.RQUEST_ConOper(mode, flag, random, cash_oper, wait_time));
		listener.OnWaitingOper();

		comret = new CommandReturn();
		int waittime = (wait_time + 3) * 1000;
		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);

				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_ConOper(mode, comret.Return_RecvData, comret);
					}

				}

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * Fixed layout after the optional length-prefixed card number: a length-prefixed track cipher,
	 * then the PIN when mode is not 0, then 8 PSAM-number bytes, 10 serial bytes and 8 MAC bytes.
	 * Parsing stops silently at the first field that would run past the end, leaving earlier
	 * fields filled. Example with mode 1 and 40 bytes: track length byte 5 moves the pointer to 6;
	 * PIN length is 40 − 6 − 26 = 8, giving 14; then 22, 32 and finally 40.
	 */
	private void Parse_ConOper(int mode, byte[] recv_data, CommandReturn comret) {
		if (recv_data != null) {
			int recvlen = 0;
			int pointer = 0;
			int packagelength = recv_data.length;
			int i = 0;

			// modes 2 and 3 carry a length-prefixed card number first
			if (mode == 2 || mode == 3) {
				i = Util.UnB(recv_data[pointer]);
				pointer++;
				if (i + 1 > packagelength) {
					return;
				}
				recvlen = i;
				if (recvlen != 0) {
					comret.Return_CardNo = new byte[recvlen];
					System.arraycopy(recv_data, pointer, comret.Return_CardNo, 0, recvlen);
					pointer = pointer + recvlen;
					logger.debug("输入卡号长度：" + recvlen);
				}
			}

			// The track length byte is read at the current pointer, which is 0 for modes other
			// than 2 and 3.
			i = Util.UnB(recv_data[pointer]);
			pointer++;
			if (pointer + i > packagelength) {
				return;
			}
			recvlen = i;
			if (recvlen != 0) {
				comret.Return_PSAMTrack = new byte[recvlen];
				System.arraycopy(recv_data, pointer, comret.Return_PSAMTrack, 0, recvlen);
				pointer = pointer + recvlen;
				logger.debug("磁道密文：" + Util.BinToHex(comret.Return_PSAMTrack, 0, recvlen));
			}

			// the PIN block fills everything before the trailing 26 bytes (PSAM no, serial no, MAC)
			if (mode != 0) {
				// If the remainder is 26 bytes or less, recvlen is zero or negative and no PIN is
				// stored.
				recvlen = packagelength - pointer - 26;
				if (pointer + recvlen > packagelength) {
					return;
				}
				if (recvlen > 0) {
					comret.Return_PSAMPIN = new byte[recvlen];
					System.arraycopy(recv_data, pointer, comret.Return_PSAMPIN, 0, recvlen);
					pointer = pointer + recvlen;

					logger.debug("密码长度：" + recvlen);
				}

			}

			recvlen = 8;
			if (pointer + recvlen > packagelength) {
				return;
			}
			comret.Return_PSAMNo = new byte[recvlen];
			System.arraycopy(recv_data, pointer, comret.Return_PSAMNo, 0, recvlen);
			pointer = pointer + recvlen;
			logger.debug("PSAM卡号：" + Util.BinToHex(comret.Return_PSAMNo, 0, recvlen));

			recvlen = 10;
			if (pointer + recvlen > packagelength) {
				return;
			}
			comret.Return_TerSerialNo = new byte[recvlen];
			System.arraycopy(recv_data, pointer, comret.Return_TerSerialNo, 0, recvlen);
			pointer = pointer + recvlen;
			logger.debug("终端序列号：" + Util.BinToHex(comret.Return_TerSerialNo, 0, recvlen));

			recvlen = 8;
			if (pointer + recvlen > packagelength) {
				return;
			}
			comret.Return_PSAMMAC = new byte[recvlen];
			System.arraycopy(recv_data, pointer, comret.Return_PSAMMAC, 0, recvlen);
			pointer = pointer + recvlen;
			logger.debug("MAC：" + Util.BinToHex(comret.Return_PSAMMAC, 0, recvlen));

		}

	}

	/**
	 * Like Get_PsamNo, any payload is parsed regardless of the result byte; Parse_PSAMExtNo adds
	 * the optional version field.
	 */
	public CommandReturn Get_ExtPsamNo() {

		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_GEEXTTKSN);

		comret = new CommandReturn();
		int delay = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(delay);

			if (recv_data != null) {
				logger.debug("recvdata data：" + Util.BinToHex(recv_data, 0, recv_data.length));
			}

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null) {
					Parse_PSAMExtNo(comret);
				}

			} else {
				CRC_error(comret);
			}

		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}

	/**
	 * Resends only on check_false, that is a wrong result or no frame. A timeout or user stop is
	 * returned at once. In the worst case this waits about two NORMAL_TIMEOUT periods before the
	 * caller's main wait.
	 */
	private AckData waitACK(byte[] cmd) {
		AckData recv = new AckData();
		comm_sendcmd(cmd);
		recv = isAcceptSuccess();

		// resend once when the acknowledgement was missing or wrong
		if (recv.AckOK == check_false) {
			logger.error("send again");
			comm_sendcmd(cmd);
			recv = isAcceptSuccess();

		}
		return recv;

	}


	/**
	 * Two-phase exchange: the acknowledgement first, then the real answer. Ack timeout gives
	 * OnNoAck and RESULT_TIMEOUT; a user stop gives RESULT_EXIT. A false ack with no frame gives
	 * RESULT_CRCERR; one with a frame is parsed so the device's result byte is returned. Only a
	 * successful ack continues to the main wait.
	 */
	public CommandReturn Get_ExtConOperator(int mode, byte[] flag, byte[] random, byte[] cash_oper, int wait_time) {

		comm_connect();

		byte[] cmd = CMD.RQUEST_ExtConOper(mode, flag, random, cash_oper, wait_time);
		comret = new CommandReturn();
		AckData recv = waitACK(cmd);

		if (recv.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			command.in.pausesAudio(false);
			return comret;
		} else if (recv.AckOK == check_exit) {

			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			command.in.pausesAudio(false);
			return comret;
		} else if (recv.AckOK == check_false) {
			if (recv.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				command.in.pausesAudio(false);
				return comret;
			}
			Parse_Preliminary(recv.Ack_Recv, comret);
			logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
			command.in.pausesAudio(false);
			return comret;

		} else {
			logger.error("收到了应答");

		}
		listener.OnWaitingOper();

		// The long wait starts only after the acknowledgement, so the cardholder gets the full
		// wait_time plus three seconds.
		int waittime = (wait_time + 3) * 1000;
		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);

				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_ConOper(mode, comret.Return_RecvData, comret);
					}

				}

			} else {
				CRC_error(comret);
				command.in.pausesAudio(false);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
			command.in.pausesAudio(false);
		} catch (IOException e) {
			Timeout_error(comret);

			command.in.pausesAudio(false);
		}
		return comret;

	}


	/**
	 * The timeout is wait_time * 1000 with no three-second margin; for example, 10 gives 10000 ms.
	 */
	public CommandReturn Get_ThroughOrders(int mode, int ThroughIndex, byte[] ThroughData, int wait_time) {

		logger.debug("透传指令");
		comm_connect();
		byte[] cmd = CMD.RQUEST_ThroughOrders(mode, ThroughIndex, ThroughData, wait_time);
		comm_sendcmd(cmd);

		comret = new CommandReturn();

		int waittime = wait_time * 1000;
		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);

				// Result 0xFE is also accepted. Parse_Preliminary sets that value when MAC
				// verification fails, so the payload is still split in that case.
				if (comret.Return_RecvData != null && (comret.Return_Result == (byte) 0x00 || comret.Return_Result == (byte) (0xfe))) {
					Parse_ThroughOrders(comret.Return_RecvData, comret);
				} else {
					logger.debug("返回错误");
				}

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}

		return comret;

	}

	/**
	 * Byte 0 is the order; the rest becomes Return_ThroughDate. Parse_ReturnData never yields an
	 * empty array, so data holds at least one byte and the copy may be empty.
	 */
	private void Parse_ThroughOrders(byte[] data, CommandReturn comret) {

		logger.debug("data" + Util.BinToHex(data, 0, data.length));
		comret.Return_Order = data[0];

		comret.Return_ThroughDate = new byte[data.length - 1];
		System.arraycopy(data, 1, comret.Return_ThroughDate, 0, data.length - 1);
	}


	/**
	 * Same acknowledgement handling as Get_ExtConOperator. The reply is decoded by
	 * parse_ExtCtrlOper, whose fields are selected by mode and by the flag byte.
	 */
	public CommandReturn Get_ExtCtrlConOperator(int mode, int PINkeyIndex, int TrackKeyIndex, int MACkeyIndex,
			byte CtrlMode, byte[] workkeyIndex, byte[] amount, byte[] Currency, int waittime1) {

		comm_connect();
		byte[] cmd = CMD.RQUEST_ExtCtrlConOper(mode, PINkeyIndex, TrackKeyIndex, MACkeyIndex, CtrlMode, workkeyIndex,
				amount, Currency, waittime1);
		comret = new CommandReturn();
		AckData recv = waitACK(cmd);

		if (recv.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			command.in.pausesAudio(false);
			return comret;
		} else if (recv.AckOK == check_exit) {

			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			command.in.pausesAudio(false);
			return comret;
		} else if (recv.AckOK == check_false) {
			if (recv.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				command.in.pausesAudio(false);
				return comret;
			}
			Parse_Preliminary(recv.Ack_Recv, comret);
			logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
			command.in.pausesAudio(false);
			return comret;

		}

		listener.OnWaitingOper();
		// Uses waittime1 plus three seconds, in milliseconds, for the main reply.
		int cmdwaittime = (waittime1 + 3) * 1000;
		try {
			byte[] recv_data = com_recv(cmdwaittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);

				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {

						parse_ExtCtrlOper(mode, comret.Return_RecvData, comret);
					}

				}

			} else {
				CRC_error(comret);
			}
			command.in.pausesAudio(false);
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
			command.in.pausesAudio(false);
		} catch (IOException e) {
			Timeout_error(comret);
			command.in.pausesAudio(false);
		}
		return comret;

	}

	/**
	 * Uses master key index 0.
	 */
	public CommandReturn Get_RenewKey(byte[] PIN_Key, byte[] MAC_Key, byte[] Track_Key) {
		return Get_RenewKey(0, PIN_Key, MAC_Key, Track_Key);

	}

	/**
	 * Only the result byte tells whether the new keys were accepted; no payload is parsed.
	 */
	public CommandReturn Get_RenewKey(int masterKeyIndex, byte[] PIN_Key, byte[] MAC_Key, byte[] Track_Key) {
		comm_connect();

		comm_sendcmd(ICommandConstant.RQUEST_RENEWKEY(masterKeyIndex, PIN_Key, MAC_Key, Track_Key));

		comret = new CommandReturn();

		int waittime = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}


	public CommandReturn Get_RenewVendorTerID(byte[] VendourNO, byte[] TerNO) {

		comm_connect();
		comm_sendcmd(CMD.RQUEST_RENEWVT(VendourNO, TerNO));

		comret = new CommandReturn();
		int delay = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(delay);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;

	}


	/**
	 * Vendor and terminal ids are parsed only when the result byte is 0x00 and there is a payload.
	 */
	public CommandReturn Get_VendorTerID() {

		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_VT);

		comret = new CommandReturn();
		int delay = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(delay);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_VT(comret.Return_RecvData, comret);
					}
				}
			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}


	/**
	 * The whole payload becomes Return_CardNo when the result byte is 0x00.
	 */
	public CommandReturn Get_CardNo(int wait_time) {

		comm_connect();
		comm_sendcmd(CMD.RQUEST_GETCARDNO(wait_time));
		listener.OnWaitingcard();

		comret = new CommandReturn();
		int waittime = (wait_time + 3) * 1000;

		try {
			byte[] recv_data = com_recv(waittime);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.pausesAudio(false);
			}
			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_Cardno(comret);
					}

				}

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			command.in.pausesAudio(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.pausesAudio(false);
			Timeout_error(comret);
		}
		return comret;

	}

	private void Parse_Cardno(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			comret.Return_CardNo = comret.Return_RecvData;
			logger.debug("card no=" + Util.BinToHex(comret.Return_CardNo, 0, comret.Return_CardNo.length));
		}

	}


	/**
	 * The track payload is split by Parse_Track, which reads the PAN from the last 8 bytes.
	 */
	public CommandReturn Get_CardTrack(int wait_time) {
		comm_connect();
		comm_sendcmd(CMD.RQUEST_CARD(wait_time));
		listener.OnWaitingcard();

		comret = new CommandReturn();
		int waittime = (wait_time + 3) * 1000;

		try {
			byte[] recv_data = com_recv(waittime);

			if (phoneParameter.getLastreading().equals("0")) {
				command.in.pausesAudio(false);
				logger.debug("非5800");
			}
			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_Track(comret.Return_RecvData, comret);
					}

				}

			} else {
				CRC_error(comret);
			}

		} catch (FskInputStream.FskInputStreamUserStop exit) {
			command.in.pausesAudio(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.pausesAudio(false);
			Timeout_error(comret);
		}
		return comret;
	}


	/**
	 * comm_reset first asks the input stream to stop its current read, then the exit request is
	 * sent and answered like any short command. isDevicePresent uses this as its probe.
	 */
	public CommandReturn Get_CommExit() {
		comm_reset();
		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_EXIT);

		comret = new CommandReturn();
		int waittime = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);

			} else {
				CRC_error(comret);
			}
			command.in.pausesAudio(false);
		} catch (FskInputStream.FskInputStreamUserStop exit) {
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
	 * No fields are extracted; the caller reads the level from Return_RecvData.
	 */
	public CommandReturn Get_CommBattery() {

		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_BATLEVEL);

		comret = new CommandReturn();
		int waittime = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(waittime);

			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.pausesAudio(false);
			}

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				if (comret.Return_Result == 0) {
					logger.debug("get data=" + Util.BinToHex(comret.Return_RecvData, 0, comret.Return_RecvData.length)
							+ "   get checkvalue="
							+ (comret.Return_CheckValue != null
							? Util.BinToHex(comret.Return_CheckValue, 0, comret.Return_CheckValue.length)
							: "null"));
				}

			} else {

				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			command.in.pausesAudio(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.pausesAudio(false);
			Timeout_error(comret);
		}
		return comret;
	}


	/**
	 * The reply's command code, not this request, decides how the payload is parsed. oper_mode
	 * must repeat the mode of the original operation, because the ConOper and ExtCtrlOper layouts
	 * depend on it.
	 */
	public CommandReturn Get_CommReTrans(int oper_mode) {

		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_RETRANS);

		comret = new CommandReturn();
		int waittime = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(waittime);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.pausesAudio(false);
			}
			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				if (comret.Return_RecvData != null) {

					Parse_ReTrans(oper_mode, comret);

				}

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			command.in.pausesAudio(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.pausesAudio(false);
			Timeout_error(comret);
		}
		return comret;
	}

	// parses a retransmitted answer according to the command it belongs to
	private void Parse_ReTrans(int oper_mode, CommandReturn comret) {

		// This local CMD hides the CMD field. The dispatch runs without checking the result byte,
		// and a command code matching no case leaves only the preliminary fields filled.
		byte[] CMD = comret.Return_Cmd;
		if (comret.Return_RecvData != null) {
			if ((Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_PSAMNO))) {
				Parse_PSAMNo(comret);
			} else if (Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_PSAMRANDOM)) {
				Parse_Random(comret.Return_RecvData, comret);
			} else if (Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_PIN)) {
				Parse_PIN(comret.Return_RecvData, comret);
			} else if (Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_MAC)) {
				Parse_GetMAC(comret);
			} else if (Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_DES)) {
				Parse_DES(comret.Return_RecvData, comret);
			} else if (Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_CONOPER)) {
				Parse_ConOper(oper_mode, comret.Return_RecvData, comret);
			} else if (Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_EXTPSAMNO)) {
				Parse_PSAMExtNo(comret);
			} else if (Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_EXTCONOPER)) {
				Parse_ConOper(oper_mode, comret.Return_RecvData, comret);
			} else if (Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_GETVT)) {
				Parse_VT(comret.Return_RecvData, comret);
			} else if (Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_EXTCTRLCONOPER)) {
				parse_ExtCtrlOper(oper_mode, comret.Return_RecvData, comret);
			}

			else if (Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_CARDNO)) {
				Parse_Cardno(comret);
			}

			else if (Arrays.equals(CMD, ICommandConstant.Trans_cmd.CMD_CARD)) {
				Parse_Track(comret.Return_RecvData, comret);
			}

		}

	}


	public CommandReturn Set_InfoRenew(int CtrlMode, byte[] RenewData) {

		return comret;
	}


	public CommandReturn Set_CloseTimeReset(int CloseTime) {

		return comret;
	}

	public CommandReturn Set_FSKParameter(boolean VolInc, boolean VolLevel) {

		return comret;
	}

	/**
	 * Only the preliminary fields are returned; the printer state is read from the result byte or
	 * payload by the caller.
	 */
	public CommandReturn Get_PtrState() {

		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_PRTSTATE);

		comret = new CommandReturn();
		int waittime = NORMAL_TIMEOUT;
		try {
			byte[] recv_data = com_recv(waittime);
			if (phoneParameter.getLastreading().equals("0")) {
				command.in.pausesAudio(false);
				logger.debug("非5800");
			}
			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			command.in.pausesAudio(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.pausesAudio(false);
			Timeout_error(comret);
		}

		return comret;

	}

	// packs the first two characters into one flag byte and replaces the second with the text length
	public static byte[] SetFlagData(String input) {
		// Worked example: "12AB" encodes to 31 32 41 42. Byte 0 becomes (0x31 << 4 truncated to
		// 0x10) | 0x02 = 0x12, byte 1 becomes 4 − 2 = 2, and "AB" follows unchanged. The input
		// must encode to at least two bytes.
		byte[] Input = null;
		try {
			Input = (input.getBytes("GB2312"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();

		}
		byte[] ttttt = new byte[Input.length];
		ttttt[0] = (byte) ((byte) (Input[0] << 4) | (byte) (Input[1] & 0xf));
		ttttt[1] = (byte) (Input.length - 2);
		System.arraycopy(Input, 2, ttttt, 2, Input.length - 2);

		return ttttt;

	}

	// splits the print lines into at most two packages of up to 400 bytes each
	private static boolean EncodeData(int amount, String[] data) {
		prtamount = amount;
		int i1;
		int i2;
		int j1 = 0, k_1 = 0, k_2 = 0, k = 0, k_ = 0;
		int k_1_ = 1, k_2_ = 1;
		int a, c;

		byte[][] package_pre = new byte[data.length][];

		for (c = 0; c < data.length; c++) {
			package_pre[c] = new byte[data[c].length()];
			package_pre[c] = SetFlagData(data[c]);
		}

		for (i1 = 0; i1 < data.length; i1++) {
			j1 += package_pre[i1].length;
			prtdatasum = j1 / 400;

			switch (prtdatasum) {
			case 0:
				k_1 = i1;
				k_ = j1;
				break;
			case 1:
				k_2 = i1 - k_1;
				k = j1 - k_;
				break;

			default:
				return false;
			}
		}

		// Package one's leading byte counts its lines, k_1 + 1, and package two's counts k_2. Each
		// line's bytes follow from offset 1.
		for (a = 0; a <= prtdatasum; a++) {
			if (a == 0) {
				printdata1 = new byte[k_ + 1];
				printdata1[0] = (byte) (k_1 + 1);
				for (i1 = 0; i1 <= k_1; i1++) {

					System.arraycopy(package_pre[i1], 0, printdata1, k_1_, package_pre[i1].length);
					k_1_ += package_pre[i1].length;
				}

			} else {

				printdata2 = new byte[k + 1];
				printdata2[0] = (byte) k_2;
				for (i2 = k_1 + 1; i2 <= k_2 + k_1; i2++) {

					System.arraycopy(package_pre[i2], 0, printdata2, k_2_, package_pre[i2].length);
					k_2_ += package_pre[i2].length;
				}

			}

		}

		// Rejects a second package whose bytes plus its count byte exceed 400.
		if (k + 1 > 400) {
			return false;

		}
		return true;

	}

	/**
	 * Sends one or two packages depending on prtdatasum. The second is sent only when the first
	 * returned result 0, and the result of the last package sent is returned. Data that does not
	 * fit gives RESULT_DATALENERR without any exchange.
	 */
	public CommandReturn Set_PtrData(int i, String[] data, int wait_time) {

		CommandReturn cmdreturn = new CommandReturn();
		if (EncodeData(i, data) == true) {

			if (prtdatasum == 0) {
				cmdreturn = Set_PtrData(1, 1, prtamount, printdata1, wait_time);
			} else if (prtdatasum == 1) {
				cmdreturn = Set_PtrData(1, 2, prtamount, printdata1, wait_time);
				if (cmdreturn.Return_Result == 0) {
					cmdreturn = Set_PtrData(2, 2, prtamount, printdata2, wait_time);
				}

			}
		} else {

			logger.error("数据超长");
			cmdreturn.Return_Result = RESULT_DATALENERR;
		}
		return cmdreturn;

	}

	/**
	 * nowpacket is 1-based and allpacket is the total of 1 or 2. Each package waits wait_time plus
	 * three seconds.
	 */
	private CommandReturn Set_PtrData(int nowpacket, int allpacket, int amount, byte[] data, int wait_time) {
		comm_connect();
		comm_sendcmd(CMD.RQUEST_PRTDATA(nowpacket, allpacket, amount, data));

		comret = new CommandReturn();
		int waittime = (wait_time + 3) * 1000;
		try {
			byte[] recv_data = com_recv(waittime);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.pausesAudio(false);
			}

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			command.in.pausesAudio(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.pausesAudio(false);
			Timeout_error(comret);
		}
		return comret;

	}


	/**
	 * Same acknowledgement handling as Get_ExtConOperator. On success the whole payload becomes
	 * Return_Userinput.
	 */
	public CommandReturn Get_UserInput(int pincanal, int amountlenmin, int amountlenmax, int indexpin, byte[] small_flag,
			byte[] capture_flag, int wait_time) {
		comm_connect();

		comret = new CommandReturn();
		byte[] cmd = CMD.RQUEST_USERINPUT(pincanal, amountlenmin, amountlenmax, indexpin, small_flag, capture_flag,
				wait_time);
		AckData recv = waitACK(cmd);

		if (recv.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return comret;
		} else if (recv.AckOK == check_exit) {

			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			return comret;
		} else if (recv.AckOK == check_false) {
			if (recv.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;
			}
			Parse_Preliminary(recv.Ack_Recv, comret);
			logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
			return comret;

		}

		logger.error("收到了应答");

		listener.OnWaitingOper();

		int waittime = (wait_time + 3) * 1000;

		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_UserInput(comret);
					}

				}

			} else {
				CRC_error(comret);
			}

		} catch (FskInputStream.FskInputStreamUserStop exit) {

			Exit_error(comret);
		} catch (IOException e) {

			Timeout_error(comret);
		}
		return comret;

	}

	private void Parse_UserInput(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			comret.Return_Userinput = comret.Return_RecvData;
			logger.debug("用户输入" + Util.BinToHex(comret.Return_Userinput, 0, comret.Return_Userinput.length));
		}
	}

	/**
	 * Same acknowledgement handling, but no OnWaitingOper callback, and only the result byte of
	 * the final reply is kept.
	 */
	public CommandReturn Cmd_Display(byte[] data, int wait_time) {

		comm_connect();

		comret = new CommandReturn();
		byte[] cmd = CMD.RQUEST_DISPLAY(data, wait_time);
		AckData recv = waitACK(cmd);

		if (recv.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;

			logger.error("没有收到应答信息");
			return comret;

		} else if (recv.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("USER EXIT");
			return comret;
		} else if (recv.AckOK == check_false) {
			if (recv.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;
			}
			Parse_Preliminary(recv.Ack_Recv, comret);
			logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
			return comret;

		}

		logger.debug("收到了应答");

		int waittime = (wait_time + 3) * 1000;

		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("回显结果" + Util.toHex(comret.Return_Result));

			} else {
				CRC_error(comret);
			}

		} catch (FskInputStream.FskInputStreamUserStop exit) {

			Exit_error(comret);

		} catch (IOException e) {

			Timeout_error(comret);

		}
		return comret;

	}


	/**
	 * After a successful acknowledgement, the whole payload becomes Return_Cash when the result
	 * byte is 0x00.
	 */
	public CommandReturn Get_Cash(int wait_time) {

		comm_connect();

		comret = new CommandReturn();
		byte[] cmd = CMD.RQUEST_GETCASH(wait_time);
		AckData recv = waitACK(cmd);

		if (recv.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;

			logger.error("没有收到应答信息");
			return comret;

		} else if (recv.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("USER EXIT");
			return comret;
		} else if (recv.AckOK == check_false) {
			if (recv.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;
			}
			Parse_Preliminary(recv.Ack_Recv, comret);
			logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
			return comret;

		}

		logger.error("收到了应答");

		listener.OnWaitingOper();

		int waittime = (wait_time + 3) * 1000;

		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == (byte) 0x00) {
						Parse_Cash(comret);
					}

				}

			} else {
				CRC_error(comret);
			}

		} catch (FskInputStream.FskInputStreamUserStop exit) {

			Exit_error(comret);

		} catch (IOException e) {

			Timeout_error(comret);

		}
		return comret;

	}

	private void Parse_Cash(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			comret.Return_Cash = comret.Return_RecvData;
			logger.debug("用户输入金额" + Util.BinToHex(comret.Return_Cash, 0, comret.Return_Cash.length));
		}
	}


	/**
	 * The byte[] parameter hides the command field here. The helpers called still use the field
	 * for the transport. The caller must supply a complete frame.
	 */
	public CommandReturn Cmd_Transfer_WithACK(byte[] command, int wait_time) {

		comm_connect();

		comret = new CommandReturn();
		AckData recv = waitACK(command);

		if (recv.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return comret;
		} else if (recv.AckOK == check_exit) {

			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			return comret;
		} else if (recv.AckOK == check_false) {
			if (recv.Ack_Recv == null) {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;
			}
			Parse_Preliminary(recv.Ack_Recv, comret);
			logger.debug("应答信息错误，应答结果为" + Util.toHex(comret.Return_Result));
			return comret;

		}

		listener.OnWaitingOper();

		int waittime = (wait_time + 3) * 1000;

		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);

			} else {
				CRC_error(comret);
			}

		} catch (FskInputStream.FskInputStreamUserStop exit) {

			Exit_error(comret);

		} catch (IOException e) {

			Timeout_error(comret);

		}
		return comret;

	}

	/**
	 * Sends the caller's frame as is, or MAC-wrapped when a key is set, and returns only the
	 * preliminary fields.
	 */
	public CommandReturn Cmd_Transfer_WithoutACK(byte[] command, int wait_time) {
		comm_connect();
		comm_sendcmd(command);

		comret = new CommandReturn();

		int waittime = (wait_time + 3) * 1000;
		try {
			byte[] recv_data = com_recv(waittime);

			if (recv_data != null) {
				Parse_Preliminary(recv_data, comret);
				logger.debug("返回结果：" + comret.Return_Result);

			} else {
				CRC_error(comret);
			}
		} catch (FskInputStream.FskInputStreamUserStop exit) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}

		return comret;

	}

	/**
	 * Fills the header fields, the payload and the check value from fixed offsets. The frame needs
	 * at least 8 bytes for the header. When a key is set and verification fails, the result
	 * becomes 0xFE, unless the command bytes print as "0200" through TypeConversion.byte2hex.
	 */
	private void Parse_Preliminary(byte[] data, CommandReturn comret) {

		comret.Return_Version = Parse_ReturnVersion(data);
		comret.Return_Cmd = Parse_ReturnCmd(data);
		comret.Return_Result = Parse_ReturnResult(data);
		comret.Return_RecvData = Parse_ReturnData(data);

		comret.Return_CheckValue = Parse_ReturnCheck(data);
		String cmd = TypeConversion.byte2hex(comret.Return_Cmd);
		// a failed MAC check turns the result into 0xFE, except for command 0200
		if (Parse_VerifyResult(data, check_key) == false && (!cmd.equals("0200"))) {
			logger.debug("校验不对返回 FE");
			comret.Return_Result = ((byte) 0xfe);
		}

	}

	private boolean check_exit(byte[] data) {
		if (data[3] == ((byte) 0x09) && data[4] == ((byte) 0x07) && data[5] == ((byte) 0x0A)) {
			return true;
		} else {
			return false;
		}
	}

	private byte Parse_ReturnVersion(byte[] data) {
		return data[2];

	}

	/**
	 * The two command bytes at offsets 3–4; Parse_ReTrans compares them against the Trans_cmd
	 * constants.
	 */
	private byte[] Parse_ReturnCmd(byte[] data) {
		byte[] cmd = new byte[2];
		System.arraycopy(data, 3, cmd, 0, 2);
		return cmd;

	}

	private byte Parse_ReturnResult(byte[] data) {
		return data[5];

	}

	/**
	 * The value at bytes 0–1 is read big-endian and the check value starts two bytes before it.
	 * Example: 0x00 0x20 gives 32, so bytes 30–33 are copied and the frame must be at least 34
	 * bytes long, otherwise null.
	 */
	private byte[] Parse_ReturnCheck(byte[] data) {
		byte[] CheckValue = null;
		if (check_key == null) {
			CheckValue = null;
		} else {
			CheckValue = new byte[4];
			int position = Util.UnB(data[0]) * 256 + Util.UnB(data[1]);
			int packlength = position - 2;
			if (packlength < 0 || packlength + 4 > data.length) {
				return null;
			}
			System.arraycopy(data, packlength, CheckValue, 0, 4);

		}
		return CheckValue;
	}

	/**
	 * Big-endian length at bytes 6–7; for example, 0x01 0x02 means 258 bytes from offset 8. A zero
	 * length or a length past the end gives null, which callers treat as no payload.
	 */
	private byte[] Parse_ReturnData(byte[] data) {
		int recvlen = Util.UnB(data[6]) * 256 + Util.UnB(data[7]);
		int pointer = 8;
		byte[] recvdata = null;
		if (recvlen == 0 || pointer + recvlen > data.length) {
			recvdata = null;

		} else {
			recvdata = new byte[recvlen];
			System.arraycopy(data, pointer, recvdata, 0, recvlen);
		}
		return recvdata;

	}

	/**
	 * The first 8 bytes become the PSAM number and the next 10 the serial number; a shorter
	 * payload nulls the field that does not fit.
	 */
	private void Parse_PSAMNo(CommandReturn dest) {
		if (dest.Return_RecvData != null) {
			if (dest.Return_RecvData.length < 8) {
				dest.Return_PSAMNo = null;
				dest.Return_TerSerialNo = null;

			} else {
				byte[] Num = new byte[8];
				System.arraycopy(dest.Return_RecvData, 0, Num, 0, 8);
				dest.Return_PSAMNo = Num;
				logger.debug("返回卡号：" + Util.BinToHex(dest.Return_PSAMNo, 0, dest.Return_PSAMNo.length));
			}

			if (dest.Return_RecvData.length < 18) {
				dest.Return_TerSerialNo = null;

			} else {
				byte[] SerialNo = new byte[10];
				System.arraycopy(dest.Return_RecvData, 8, SerialNo, 0, 10);
				dest.Return_TerSerialNo = SerialNo;
				logger.debug(
						"返回终端号：" + Util.BinToHex(dest.Return_TerSerialNo, 0, dest.Return_TerSerialNo.length));
			}
		} else {
			dest.Return_PSAMNo = null;
			dest.Return_TerSerialNo = null;
		}

	}

	/**
	 * After the 8 + 10 fixed bytes, byte 18 gives the length of an optional version string. A zero
	 * or overlong length leaves Return_TerVersion as it was.
	 */
	private void Parse_PSAMExtNo(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			if (comret.Return_RecvData.length < 8) {
				comret.Return_PSAMNo = null;
				comret.Return_TerSerialNo = null;
				comret.Return_TerVersion = null;
			} else {
				comret.Return_PSAMNo = new byte[8];
				System.arraycopy(comret.Return_RecvData, 0, comret.Return_PSAMNo, 0, 8);
				logger.debug("PSAM卡号=" + Util.BinToHex(comret.Return_PSAMNo, 0, 8));
			}

			if (comret.Return_RecvData.length < 18) {
				comret.Return_TerSerialNo = null;
				comret.Return_TerVersion = null;
			} else {
				comret.Return_TerSerialNo = new byte[10];
				System.arraycopy(comret.Return_RecvData, 8, comret.Return_TerSerialNo, 0, 10);
				logger.debug("   终端ID=" + Util.BinToHex(comret.Return_TerSerialNo, 0, 10));

			}

			if (comret.Return_RecvData.length > 18) {
				int recvlen = 0;
				int pointer = 18;

				recvlen = Util.UnB(comret.Return_RecvData[pointer]);
				pointer++;
				if (recvlen != 0 && pointer + recvlen <= comret.Return_RecvData.length) {
					comret.Return_TerVersion = new byte[recvlen];
					System.arraycopy(comret.Return_RecvData, pointer, comret.Return_TerVersion, 0, recvlen);
					logger.debug("    版本信息=" + Util.BytesToString(comret.Return_TerVersion, 0, comret.Return_TerVersion.length));
				}
			} else {
				comret.Return_TerVersion = null;
			}

		}

	}

	/**
	 * Two length-prefixed fields in a row: vendor, then terminal id. A zero length skips a field,
	 * and an overrun or a missing second length byte stops parsing.
	 */
	private void Parse_VT(byte[] data, CommandReturn comret) {
		if (data != null) {
			int recvlen = 0;
			int pointer = 0;
			recvlen = Util.UnB(data[pointer]);
			pointer++;
			if (pointer + recvlen > data.length) {
				return;
			}
			if (recvlen != 0) {
				comret.Return_Vendor = new byte[recvlen];
				System.arraycopy(data, pointer, comret.Return_Vendor, 0, recvlen);
				logger.debug("return vendor=" + Util.BinToHex(comret.Return_Vendor, 0, comret.Return_Vendor.length));
				pointer = pointer + recvlen;

			}

			if (pointer >= data.length) {
				return;
			}
			recvlen = Util.UnB(data[pointer]);
			pointer++;
			if (pointer + recvlen > data.length) {
				return;
			}
			if (recvlen != 0) {
				comret.Return_TerID = new byte[recvlen];
				System.arraycopy(data, pointer, comret.Return_TerID, 0, recvlen);
				logger.debug("ter id=" + Util.BinToHex(comret.Return_TerID, 0, comret.Return_TerID.length));

			}
		} else {
			comret.Return_Vendor = null;
			comret.Return_TerID = null;
		}

	}

	// the last 8 bytes hold the PAN; the tracks before them are separated by 0xFF bytes
	private void Parse_Track(byte[] data, CommandReturn comret) {
		if (data != null) {
			byte[] trackA = null;
			byte[] trackB = null;

			// Payloads shorter than 8 bytes cannot be handled, since the PAN copy starts at
			// data.length − 8.
			comret.Return_PAN = new byte[8];
			System.arraycopy(data, data.length - 8, comret.Return_PAN, 0, 8);
			logger.debug("PAN长度：" + comret.Return_PAN.length);

			int len = 0;

			int packlen = data.length - 8;
			int i = 0;
			int m = 0;

			m = i;
			// Example: [3 bytes][FF][FF][2 bytes][8 PAN], 15 bytes in all, so packlen is 7. The
			// first scan stops at index 3, giving a 3-byte first track. The skip loop passes the
			// 0xFF bytes at indexes 3 and 4, and the next scan takes indexes 5–6 as the second
			// track.
			for (i = m; i < packlen; i++) {
				if (data[i] == (byte) 0xFF) {
					break;
				}

			}
			len = i - m;
			// The first track is created even when it is empty, so data starting with 0xFF yields
			// a zero-length Return_Track2.
			trackA = new byte[len];
			System.arraycopy(data, m, trackA, 0, len);

			for (i = i + 1; i < packlen; i++) {
				if (data[i] != (byte) 0xFF) {
					break;
				}
			}

			m = i;
			for (i = m; i < packlen; i++) {
				if (data[i] == (byte) 0xFF) {
					break;
				}
			}
			len = i - m;
			if (len != 0) {
				trackB = new byte[len];
				System.arraycopy(data, m, trackB, 0, len);
			}

			// a first track of 21 bytes or more is taken as track 3
			if (trackA != null) {
				if (trackA.length >= 21) {
					comret.Return_Track3 = trackA;
					logger.debug(
							"三磁道数据长度：" + comret.Return_Track3.length);
				} else {
					comret.Return_Track2 = trackA;
					logger.debug(
							"二磁道数据长度：" + comret.Return_Track2.length);
				}
			}
			// A second track always lands in Return_Track3, replacing a first track of 21 or more
			// bytes stored there just before.
			if (trackB != null) {
				comret.Return_Track3 = trackB;
				logger.debug("三磁道数据长度：" + comret.Return_Track3.length);
			}

		}

	}

	/**
	 * Same splitting as Parse_Track but over the whole array, because the caller has already
	 * removed all other fields.
	 */
	private void Parse_TrackNoPan(byte[] data, CommandReturn comret) {
		if (data != null) {
			byte[] trackA = null;
			byte[] trackB = null;

			int len = 0;

			int packlen = data.length;
			int i = 0;
			int m = 0;

			m = i;
			for (i = m; i < packlen; i++) {
				if (data[i] == (byte) 0xFF) {
					break;
				}

			}
			len = i - m;
			trackA = new byte[len];
			System.arraycopy(data, m, trackA, 0, len);

			for (i = i + 1; i < packlen; i++) {
				if (data[i] != (byte) 0xFF) {
					break;
				}
			}

			m = i;
			for (i = m; i < packlen; i++) {
				if (data[i] == (byte) 0xFF) {
					break;
				}
			}
			len = i - m;
			if (len != 0) {
				trackB = new byte[len];
				System.arraycopy(data, m, trackB, 0, len);
			}

			if (trackA != null) {
				if (trackA.length >= 21) {
					comret.Return_Track3 = trackA;
					logger.debug("三磁道数据长度：" + comret.Return_Track3.length);
				} else {
					comret.Return_Track2 = trackA;
					logger.debug("二磁道数据长度：" + comret.Return_Track2.length);
				}
			}
			if (trackB != null) {
				comret.Return_Track3 = trackB;
				logger.debug("三磁道数据长度：" + comret.Return_Track3.length);
			}

		}

	}

	/**
	 * Unlike Parse_ConOper, every field here, including PSAM number, serial and MAC, carries its
	 * own length byte. Bit 0x08 of the flag byte adds a card-number cipher field. Bit 0x20 means
	 * the track block is split by Parse_TrackNoPan; otherwise it is kept whole as
	 * Return_PSAMTrack. Example with mode 0 and flag 0x00: flag, len+track, len+PSAM number,
	 * len+serial, len+MAC.
	 */
	private void parse_ExtCtrlOper(int mode, byte[] recv_data, CommandReturn comret) {
		if (recv_data != null) {
			int recvlen = 0;
			int pointer = 0;
			int packagelength = recv_data.length;
			int i = 0;

			// first byte flags which optional fields follow
			byte infoMC = recv_data[pointer];
			pointer++;

			if (mode == 2 || mode == 3) {
				i = Util.UnB(recv_data[pointer]);
				pointer++;
				if (i + 2 > packagelength) {
					return;
				}
				recvlen = i;
				if (recvlen != 0) {
					comret.Return_CardNo = new byte[recvlen];
					System.arraycopy(recv_data, pointer, comret.Return_CardNo, 0, recvlen);
					pointer = pointer + recvlen;
					logger.debug("输入卡号长度：" + recvlen);
				}
			}

			if ((infoMC & 0x08) == 0x08) {
				i = Util.UnB(recv_data[pointer]);
				pointer++;
				if (pointer + i > packagelength) {
					return;
				}
				recvlen = i;
				if (recvlen != 0) {
					comret.Return_ENCCardNo = new byte[recvlen];
					System.arraycopy(recv_data, pointer, comret.Return_ENCCardNo, 0, recvlen);
					pointer = pointer + recvlen;
					logger.debug("卡号密文：" + Util.BinToHex(comret.Return_ENCCardNo, 0, recvlen));
				}

			}

			if ((infoMC & 0x20) == 0x20) {
				i = Util.UnB(recv_data[pointer]);
				pointer++;
				if (pointer + i > packagelength) {
					return;
				}
				recvlen = i;
				if (recvlen != 0) {
					byte[] track = new byte[recvlen];
					System.arraycopy(recv_data, pointer, track, 0, recvlen);
					pointer = pointer + recvlen;
					Parse_TrackNoPan(track, comret);
				}
			} else {
				i = Util.UnB(recv_data[pointer]);
				pointer++;
				if (pointer + i > packagelength) {
					return;
				}
				recvlen = i;
				if (recvlen != 0) {
					comret.Return_PSAMTrack = new byte[recvlen];
					System.arraycopy(recv_data, pointer, comret.Return_PSAMTrack, 0, recvlen);
					pointer = pointer + recvlen;
					logger.debug("磁道密文：" + Util.BinToHex(comret.Return_PSAMTrack, 0, recvlen));
				}
			}

			// Any nonzero mode adds a length-prefixed PIN field before the PSAM number.
			if (mode != 0) {
				i = Util.UnB(recv_data[pointer]);
				pointer++;
				if (pointer + i > packagelength) {
					return;
				}
				recvlen = i;
				if (recvlen != 0) {
					comret.Return_PSAMPIN = new byte[recvlen];
					System.arraycopy(recv_data, pointer, comret.Return_PSAMPIN, 0, recvlen);
					pointer = pointer + recvlen;

					logger.debug("密码长度：" + recvlen);
				}

			}

			i = Util.UnB(recv_data[pointer]);
			pointer++;
			if (pointer + i > packagelength) {
				return;
			}
			recvlen = i;
			if (recvlen != 0) {
				comret.Return_PSAMNo = new byte[recvlen];
				System.arraycopy(recv_data, pointer, comret.Return_PSAMNo, 0, recvlen);
				pointer = pointer + recvlen;
				logger.debug("PSAM卡号：" + Util.BinToHex(comret.Return_PSAMNo, 0, recvlen));
			}

			i = Util.UnB(recv_data[pointer]);
			pointer++;
			if (pointer + i > packagelength) {
				return;
			}
			recvlen = i;
			if (recvlen != 0) {
				comret.Return_TerSerialNo = new byte[recvlen];
				System.arraycopy(recv_data, pointer, comret.Return_TerSerialNo, 0, recvlen);
				pointer = pointer + recvlen;
				logger.debug("终端序列号：" + Util.BinToHex(comret.Return_TerSerialNo, 0, recvlen));
			}

			// the MAC must end exactly at the end of the package
			i = Util.UnB(recv_data[pointer]);
			pointer++;
			if (pointer + i != packagelength) {
				return;
			}
			recvlen = i;
			if (recvlen != 0) {
				comret.Return_PSAMMAC = new byte[recvlen];
				System.arraycopy(recv_data, pointer, comret.Return_PSAMMAC, 0, recvlen);
				pointer = pointer + recvlen;
				logger.debug("MAC：" + Util.BinToHex(comret.Return_PSAMMAC, 0, recvlen));
			}

		}

	}

	// compares the trailing 4-byte MAC with one computed over the package body
	private boolean Parse_VerifyResult(byte[] data, byte[] CheckKey) {
		byte[] Macdata = null;
		boolean flag = false;

		// With no key, replies are accepted as verified.
		if (CheckKey == null) {
			flag = true;
		} else {

			Macdata = new byte[4];
			System.arraycopy(data, data.length - 4, Macdata, 0, 4);

			// The MAC covers bytes 2 to length − 5, skipping the two length bytes and the MAC. For
			// a 30-byte frame, bytes 2–25 (24 bytes) are checked against bytes 26–29.
			byte[] calmac = new byte[data.length - 6];

			System.arraycopy(data, 2, calmac, 0, data.length - 6);

			try {

				// A DESede failure fires OnKeyError and leaves flag false, so Parse_Preliminary
				// marks the result 0xFE.
				flag = Arrays.equals(Macdata, DESede.Checkmac(calmac, CheckKey));
			} catch (Exception e) {
				listener.OnKeyError();
				e.printStackTrace();
			}

		}
		return flag;

	}

	/**
	 * Shares the payload array as Return_PSAMMAC.
	 */
	private void Parse_GetMAC(CommandReturn comret) {

		if (comret.Return_RecvData != null) {
			comret.Return_PSAMMAC = comret.Return_RecvData;
			logger.debug("返回的MAC:" + Util.BinToHex(comret.Return_PSAMMAC, 0, comret.Return_PSAMMAC.length));
		}

	}

	private void Parse_PIN(byte[] recv_data, CommandReturn dest) {
		if (recv_data != null) {
			dest.Return_PSAMPIN = recv_data;
			logger.debug("返回的PIN长度:" + dest.Return_PSAMPIN.length);
		}

	}

	private void Parse_Random(byte[] recv_data, CommandReturn dest) {
		if (recv_data != null) {
			dest.Return_PSAMRandom = recv_data;
			logger.debug("返回随机数：" + Util.BinToHex(comret.Return_PSAMRandom, 0, comret.Return_PSAMRandom.length));
		}

	}

	/**
	 * The last 8 bytes become the PAN and everything before them the track cipher; the payload
	 * must hold at least 8 bytes.
	 */
	private void Parse_DES(byte[] recv_data, CommandReturn dest) {
		if (recv_data != null) {
			dest.Return_PSAMTrack = new byte[recv_data.length - 8];
			System.arraycopy(recv_data, 0, dest.Return_PSAMTrack, 0, recv_data.length - 8);
			logger.debug("磁道密文=" + Util.BinToHex(dest.Return_PSAMTrack, 0, dest.Return_PSAMTrack.length));

			dest.Return_PAN = new byte[8];
			System.arraycopy(recv_data, recv_data.length - 8, dest.Return_PAN, 0, 8);
			logger.debug("PAN长度=" + dest.Return_PAN.length);
		}

	}

	/**
	 * Ends a pending read through stopRead; any exception, including one from a missing stream, is
	 * ignored.
	 */
	public void comm_reset() {
		try {
			logger.error("撤销上次命令");
			command.in.stopRead();


		} catch (Exception e) {
		}

	}

	/**
	 * Blocks up to 41 polls of 50 ms, about 2050 ms, while no plug broadcast has arrived.
	 * onReceive runs on the main thread, so the wait can only see a change when this is called
	 * from another thread. No device gives false. WAITCONDETECT is probed with Get_CommExit,
	 * retried once on timeout, and counts as present only for result 0. If the state is still 0
	 * after waiting, false is returned. Exactly one of OnDevicePresent or OnDeviceUnPresent always
	 * fires.
	 */
	public boolean isDevicePresent() {

		logger.error("into device detect , device state=" + DeviceDetectState);
		int i = 0;
		boolean needtest = false;
		// wait up to about two seconds for the headset broadcast
		while (DeviceDetectState == 0 && i <= 40) {
			i++;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (DeviceDetectState == DEVICE_NODEVICE) {
			logger.error("未检测到终端插入");
			needtest = false;
		} else if (DeviceDetectState == WAITCONDETECT) {
			logger.debug("begin to test command");
			CommandReturn ret = Get_CommExit();
			if (ret.Return_Result == RESULT_TIMEOUT) {
				ret = Get_CommExit();
			}
			if (ret.Return_Result == 0) {
				logger.error("终端正常");
				needtest = true;

			} else {
				logger.error("终端不可用");
				needtest = false;

			}
		}

		if (needtest) {
			listener.OnDevicePresent();
		} else {
			listener.OnDeviceUnPresent();
		}

		return needtest;

	}

	public String Current_Ver() {
		return CurVersion;
	}

	// stores the user's ringer mode and volume (once, until they are restored), then sets the music volume for the reader
	private void setAudioVolume() {

		// The saved values persist in SharedPreferences until getAudioVolume restores them, so
		// repeated calls do not overwrite the original settings. The ringer is forced to
		// RINGER_MODE_NORMAL on every call.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		logger.error("getRingerMode" + audioManager.getRingerMode());
		SharedPreferencesUtils shputils = new SharedPreferencesUtils(context);
		if (!audioSaved) {
			shputils.setConfigString("Config", "AudioMode", audioManager.getRingerMode() + "");
			shputils.setConfigString("Config", "AudioVolume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "");
			audioSaved = true;
		}
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		logger.error("getStreamVolume" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		
		// volume is a percentage of the stream maximum, 85 unless the stored row parses. For
		// example, max 15 gives 15 * 85 / 100 = 12 through integer division.
		int volume = 85;
		// Flags come only from the stored row. When the defaults were used, dbParameter is null
		// and 0 is passed, even though the default phoneParameter holds "4".
		int flag = 0;
		
		if (dbParameter != null) {
			try {
				volume = Integer.valueOf(dbParameter.getStreamVolume());
			} catch (Exception e) {

			}
		}
		
		if (dbParameter != null) {
			try {
				flag = Integer.valueOf(dbParameter.getStreamVolumeflags());
				logger.debug("getStreamVolumeflags:" + flag);
			} catch (Exception e) {
			}
		}
		
		
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * volume / 100, flag);
	}

	/**
	 * Puts back the ringer mode and music volume saved by setAudioVolume. It is only called while
	 * audioSaved is true, so both preference strings exist. It then clears audioSaved so the next
	 * setAudioVolume saves afresh.
	 */
	private void getAudioVolume() {

		SharedPreferencesUtils shputils = new SharedPreferencesUtils(context);
		int exmode = Integer.valueOf(shputils.getConfigString("Config", "AudioMode"));
		audioManager.setRingerMode(exmode);
		int exvolume = Integer.valueOf(shputils.getConfigString("Config", "AudioVolume"));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, exvolume, 0);
		audioSaved = false;

	}

	/**
	 * The null check makes repeated calls register only one receiver.
	 */
	public void registerServiceReceiver() {
		if (serviceReceiver == null) {
			serviceReceiver = new ServiceReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(serviceReceiver, filter);

			logger.debug("register ServiceReceiver");
		}
	}

	/**
	 * Calling it again after unregistering does nothing, because the field is cleared.
	 */
	public void unregisterServiceReceiver() {
		if (serviceReceiver != null) {
			context.unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
			logger.debug("unregister ServiceReceiver");
		}
	}

}
