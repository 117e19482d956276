/*
 * Drives a device on the headset jack one command at a time. Most requests check that the session
 * is idle, post onWaitingForDevice, confirm a headset with microphone is plugged, then wrap the
 * command in a CommandTask. Device-info, battery-voltage and synchronous KSN tasks execute on the
 * calling thread and return their value; all other tasks run on a new worker thread. Results
 * arrive as messages on the main-looper EventHandler, which maps each ResultEvent to a listener
 * callback and mostly returns the state to idle. HeadsetReceiver watches plug and noisy-audio
 * broadcasts and stops the task on unplug; release() unregisters it.
 */
package com.bbpos.cswiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bbpos.cswiper.Commands.CommandType;
import com.bbpos.cswiper.CommandTask.ResultEvent;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

/**
 * Handles a swiping session. Internally handles device events, tasks, and communicates with the client app by calling events.
 * 
 * Fetching data from the device is carried out by a separate working thread.
 */
final class SwiperSession {

	/**
	 * isZeroCode(id) is true only when id is 0, so with these starting values every isZeroCode
	 * check on MODEL_A to MODEL_E is false. None of them is final, and MODEL_A to MODEL_D are
	 * visible to the package, but the static timeout below is fixed from their values once, at
	 * class initialization.
	 */
	static int MODEL_A = 1;
	static int MODEL_B = 2;
	static int MODEL_C = 3;
	static int MODEL_D = 4;
	private static int MODEL_E = 5;
	private static int MODEL_F = 0;

	private Context context;
	private HeadsetReceiver headsetReceiver;
	/**
	 * invokeListener, invokeListenerNoArg and handleEncryptResponse call getClass() on this before
	 * any null check, so they need it non-null; the direct callbacks all check for null first.
	 */
	CSwiperController.CSwiperStateChangedListener listener;
	/**
	 * Created with the session so every notifier and every CommandTask posts to the same
	 * main-looper handler, which holds the session only weakly.
	 */
	private EventHandler eventHandler = new EventHandler(this);
	/**
	 * The task last started; sendPinKeyLocation talks to it while recording and stopTask stops it.
	 */
	private CommandTask currentTask;

	/**
	 * Set only for tasks that run asynchronously; stopTask joins it, so the caller waits until
	 * that thread ends.
	 */
	private Thread workerThread;

	private boolean detectDeviceChange = false, micPlugged = false, audioBecomingNoisy = false,
			enabled = false, sessionActive = false;
	private int lastResult = -1;
	private boolean resultPending = false;
	/**
	 * True for a synchronous KSN request; startTask then runs GET_KSN_BY_COMMAND on the calling
	 * thread, and the handler skips onGetKsnCompleted so the KSN is reported only as requestKsn's
	 * return value.
	 */
	private boolean ksnByCommand = false;

	/**
	 * Moves from IDLE to WAITING_FOR_DEVICE (notifyWaitingForDevice or requestWithResult), then to
	 * RECORDING (startTask), and back to IDLE on most result events, stopTask or notifyNoDevice; a
	 * request made in any other state is dropped with no callback.
	 */
	private CSwiperController.CSwiperControllerState state = CSwiperController.CSwiperControllerState.STATE_IDLE;

	/**
	 * Commands are only accepted while the session is idle.
	 * 
	 * @param context The context. 
	 * @param listener The swiper state change listener.
	 */
	public SwiperSession(Context context, CSwiperController.CSwiperStateChangedListener listener) {
		this.context = context;
		this.listener = listener;
		this.detectDeviceChange = false;
		this.micPlugged = false;
		this.audioBecomingNoisy = false;
		this.ksnByCommand = false;
		// Registered right away, so release() is needed to unregister it; startTask registers it
		// again if release() has cleared it.
		registerHeadsetReceiver();
	}

	/**
	 * Requests for the Key Serial Number (KSN) of the device. 
	 * 
	 * @param isSynchronous Whether this request should be executed synchronously. 
	 * @return the KSN when synchronous; otherwise null, and a new task is started
	 * that reports the KSN through onGetKsnCompleted().
	 */
	final String requestKsn(boolean isSynchronous) {
		String response = null;
		// Set before the request so startTask and the handler can tell a synchronous KSN read from
		// an asynchronous one.
		ksnByCommand = isSynchronous;

		if (isSynchronous) {
			// Null comes back when the session is busy or no headset with microphone is plugged.
			response = (String) requestWithResult(CommandType.GET_KSN_BY_COMMAND);
		} else {
			// MODEL_E is private and stays 5, so this also sends GET_KSN_BY_COMMAND, but with
			// ksnByCommand false it runs on a worker thread and the KSN arrives through
			// onGetKsnCompleted.
			runCommand(isZeroCode(MODEL_E) ? CommandType.GET_KSN: CommandType.GET_KSN_BY_COMMAND);
		}

		return response;
	}

	/**
	 * Enables the swipe function to begin card reading.
	 */
	final void enableSwipe() {
		// With the starting MODEL values all three checks are false, so this takes the working-key
		// branch.
		if (isZeroCode(MODEL_B) || isZeroCode(MODEL_D) || isZeroCode(MODEL_E)) {
			runCommand(CommandType.ENABLE_SWIPE);
		} else {
			
			// Swipe without working keys: no amount, no keys, length 0 and no key or KCV lists.
			runCommandWithWk(CommandType.ENABLE_SWIPE_WITH_WK, null, 0, 0, null,
					null);
		}
	}

	final void enableSwipeWithWorkingKeys(int numOfKeys, String[] encWorkingKeys,
			String[] kcvOfWorkingKeys) {
		// The key length is fixed at 16 here; enableSwipeWithWkAndAmount lets the caller pass it.
		runCommandWithWk(CommandType.ENABLE_SWIPE_WITH_WK, null,
				numOfKeys, 16, encWorkingKeys, kcvOfWorkingKeys);

	}

	final void enableSwipeWithRandomNumber(String random) {
		// The length is half the character count, e.g. 16 hex digits give 8; this command gets the
		// shared timeout rather than the 2 that other data commands use.
		runCommandWithData(CommandType.ENABLE_SWIPE_WITH_RANDOM_NUMBER, random,
				random.length() / 2);
	}

	final void exchangeData(byte[] data) {

		// Converted to hex so raw bytes and hex strings share one path.
		exchangeDataHex(DataUtils.byteArray2hex(data));
	}

	final void exchangeDataHex(String data) {

		// Sent with cmd 0 and, unless the E102 rule in runCommandWithCmd applies, a timeout of 2;
		// a 10-character string gives a length of 5.
		runCommandWithCmd(CommandType.EXCHANGE_DATA, 0, data, data.length() / 2);
	}

	/**
	 * Sends the SET_KEY command with the given key index.
	 * 
	 * @param index Index of the key. 
	 */
	final void setKey(int index) {

		// Prefixing 0 makes an index from 0 to 9 a two-digit string such as "03", matching the
		// fixed length of 1.
		runCommandWithData(CommandType.SET_KEY, new String("0" + index), 1);
	}

	final void encryptExternalData(String data) {
		// The length is half the string's characters, and the timeout stays at 2.
		runCommandWithData(CommandType.ENCRYPT_EXTERNAL_DATA, data,
				data.length() / 2);
	}

	final void exchangeApdu(String apdu) {
		runCommandWithData(CommandType.EXCHANGE_APDU, apdu, apdu.length() / 2);
	}

	final void batchExchangeApdu(HashMap<Integer, String[]> commands) {
		CommandType commandType = CommandType.BATCH_EXCHANGE_APDU;
		// Passed to the task as its timeout instead of the shared value.
		double timeoutValue = 2;

		// Same idle check, waiting notification and headset check as runCommand, but the task is
		// built with the command map; the answers come back as one BATCH_EXCHANGE_APDU event
		// handled by handleBatchApduResponse.
		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			notifyWaitingForDevice();

			if (!isHeadsetConnected()) {
				notifyNoDevice();
			} else {
				CommandTask task = new CommandTask(eventHandler, context,
						commandType, timeoutValue, commands);
				startTask(commandType, task);
			}
		}
	}

	final void sendStatusQuery() {
		// The payload is the single byte 1, which becomes the hex string "01" and a length of 1,
		// sent with cmd 1.
		byte[] command = new byte[1];

		command[0] = 1;
		String commandHex = DataUtils.byteArray2hex(command);

		runCommandWithCmd(CommandType.EXCHANGE_DATA, 1, commandHex,
				commandHex.length() / 2);
	}

	final void sendEncryptedKey(String encryptedKey, String ksn) {
		// Layout is one 0x02 byte, an 8-byte KSN slot, one length byte, then the key bytes; a
		// 16-digit key gives 1 + 8 + 1 + 8 = 18 bytes. The sizes assume the KSN decodes to exactly
		// 8 bytes: more makes the later copy overrun the array and throw, and fewer shifts the
		// later fields forward.
		int dataLength = 1 + 8 + 1 + encryptedKey.length() / 2;
		byte[] data = new byte[dataLength];
		int offset = 0;

		data[offset++] = 0x02;

		byte ksnBytes[] = DataUtils.hex2ByteArray(ksn);

		System.arraycopy(ksnBytes, 0, data, offset, ksnBytes.length);
		offset += ksnBytes.length;

		// A single byte holds the key length, so the cast keeps only its low 8 bits.
		data[offset++] = (byte) (encryptedKey.length() / 2);

		byte[] encryptedKeyBytes = DataUtils.hex2ByteArray(encryptedKey);

		System.arraycopy(encryptedKeyBytes, 0, data, offset,
				encryptedKeyBytes.length);

		String dataHex = DataUtils.byteArray2hex(data);

		// Sent with cmd 1, like sendStatusQuery.
		runCommandWithCmd(CommandType.EXCHANGE_DATA, 1, dataHex, dataHex.length() / 2);
	}

	final void setAllinpayMasterKey(String key, int mode) {

		// mode goes in the slot where the other helpers pass a byte length, with the data timeout
		// of 2.
		runCommandWithData(CommandType.SET_ALLINPAY_MASTER_KEY, key, mode);
	}

	final void setMasterKey(String masterKey, int keyLength) {
		setAllinpayMasterKey(masterKey, keyLength);
	}

	// Answered with reply type 01, the pin pad mapping.
	final void requestPinPadMapping() {
		sendStatusQuery();
	}

	// Answered with reply type 02, the EPB; the random number fills the 8-byte slot.
	final void requestEpb(String translatedPinInHex, String randInHex) {
		sendEncryptedKey(translatedPinInHex, randInHex);
	}

	final void pinEntry(CSwiperController.PINMode pinMode) {

		CommandType commandType = CommandType.PIN_ENTRY_BY_COMMAND;
		// PIN entry uses the shared timeout and hands the mode to the task instead of data.
		double timeoutValue = timeout;

		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			notifyWaitingForDevice();

			if (!isHeadsetConnected()) {
				notifyNoDevice();
			} else {
				CommandTask task = new CommandTask(eventHandler, context,
						commandType, timeoutValue, pinMode);
				startTask(commandType, task);
			}
		}
	}

	/**
	 * Computed once at class initialization; with MODEL_D at 4 and MODEL_C at 3 neither check
	 * passes, so the value is 17. Swipe, KSN, PIN and device-info tasks use it, while the data
	 * helpers use 2.
	 */
	private final static double timeout = isZeroCode(MODEL_D) ? 30
			: (isZeroCode(MODEL_C) ? 15 : 17);

	final void enableSwipeWithWkAndAmount(String amount, int numOfKeys, int len,
			String[] encWorkingKeys, String[] kcvOfWorkingKeys) {

		runCommandWithWk(CommandType.ENABLE_SWIPE_WITH_WK_AND_AMOUNT, amount,
				numOfKeys, len, encWorkingKeys, kcvOfWorkingKeys);
	}

	final void sendPinKeyLocation(
			CSwiperController.PINKeyLocation pinKeyLocation) {
		CommandType commandType = CommandType.SEND_PIN_KEY_LOCATION;

		// Goes to the running task instead of starting a new one, and is dropped silently when no
		// task is recording.
		if (state == CSwiperController.CSwiperControllerState.STATE_RECORDING) {
			currentTask.sendCommand(commandType, pinKeyLocation);
		}
	}

	final void cancelOperation() {
		stopTask();
	}

	final CSwiperController.CSwiperControllerState getState() {
		return state;
	}

	final boolean isHeadsetConnected() {
		boolean isConnected = false;

		// After an audio-becoming-noisy broadcast this returns false without looking at the jack,
		// until a headset-plug broadcast clears the flag.
		if (!audioBecomingNoisy) {
			IntentFilter filter = new IntentFilter();

			filter.addAction(Intent.ACTION_HEADSET_PLUG);

			// Reads the sticky headset broadcast without registering a receiver
			Intent intent = context.registerReceiver(null, filter);

			if (intent != null) {
				int state = intent.getExtras().getInt("state");
				int mic = intent.getExtras().getInt("microphone");

				// Both extras must be 1: plugged and with a microphone, so headphones without a
				// microphone count as not connected.
				if (state == 1 && mic == 1) {
					isConnected = true;
				}
			}
		}
		return isConnected;
	}

	final boolean isDetectDeviceChange() {
		return detectDeviceChange;
	}

	final void setDetectDeviceChange(boolean detect) {
		// When detection is switched on, micPlugged is sampled again so the receiver reports only
		// later changes, not the state already present.
		if (detectDeviceChange != detect) {
			if (detect) {
				micPlugged = isHeadsetConnected();
			}
		}
		detectDeviceChange = detect;
	}

	final void release() {
		if (headsetReceiver != null) {
			try {
				context.unregisterReceiver(headsetReceiver);
			} catch (IllegalArgumentException iae) {
				// it's not registered.
			}
			// Clearing it lets registerHeadsetReceiver register a fresh receiver on the next
			// startTask.
			headsetReceiver = null;
		}

		// Stops and joins any running task, leaving the state idle.
		stopTask();
		System.gc();
	}

	private void registerHeadsetReceiver() {
		// The null check lets the constructor and each startTask call this without registering a
		// second receiver.
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetReceiver();

			IntentFilter filter = new IntentFilter();

			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

			context.registerReceiver(headsetReceiver, filter);
		}
	}

	final boolean checkProductId() {

		// Runs on the calling thread; null covers a busy session or a missing headset as well as a
		// task that returned no map.
		HashMap<String, String> deviceInfo = (HashMap<String, String>) requestWithResult(CommandType.GET_DEVICE_INFO);

		if (deviceInfo == null) {
			return false;
		}

		String index = deviceInfo.get("productID");
		// The expected productID is 1 when MODEL_C counts as a zero code and 0 otherwise, so with
		// the starting values it is 0.
		int id = isZeroCode(MODEL_C) ? 1 : 0;

		boolean result = false;

		// A missing or non-numeric productID makes parseInt throw, which leaves the result false.
		try {
			result = id == Integer.parseInt(index);
		} catch (Exception e) {
		}
		return result;
	}

	final String getFirmwareVersion() {
		String firmwareVersion = "";

		HashMap<String, String> deviceInfo = (HashMap<String, String>) requestWithResult(CommandType.GET_DEVICE_INFO);

		if (deviceInfo == null) {
			// No info at all gives the four-letter string "null", while info without a
			// firmwareVersion entry gives an empty string, so callers can tell the two apart.
			return "null";
		}

		firmwareVersion = deviceInfo.get("firmwareVersion");

		if (firmwareVersion == null) {
			return "";
		}

		return firmwareVersion;
	}

	final String getBatteryVoltage() {
		// Synchronous like the firmware read; a null result becomes an empty string.
		String batteryVoltage = (String) requestWithResult(CommandType.GET_BATTERY_VOLTAGE);

		if (batteryVoltage == null) {
			return "";
		}

		return batteryVoltage;
	}

	static boolean isZeroCode(int id) {
		return id == 0;
	}

	private void runCommand(CommandType commandType) {
		CommandTask task;
		double timeoutValue = timeout;

		// Base pattern of the run* helpers: ignore the call unless idle, post onWaitingForDevice
		// (which sets WAITING_FOR_DEVICE, the state startTask requires), then either report no
		// device and go idle or start the task.
		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			notifyWaitingForDevice();

			if (!isHeadsetConnected()) {
				notifyNoDevice();
			} else {
				task = new CommandTask(eventHandler, context, commandType,
						timeoutValue);
				startTask(commandType, task);
			}
		}
	}

	private Object requestWithResult(CommandType commandType) {
		CommandTask task;
		double timeoutValue = timeout;
		Object ret = null;
		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			// Sets the waiting state directly without posting onWaitingForDevice, so synchronous
			// reads give the listener no waiting callback, while startTask still sees the state it
			// needs.
			state = CSwiperController.CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
			if (!isHeadsetConnected()) {
				notifyNoDevice();
			} else {
				task = new CommandTask(eventHandler, context, commandType,
						timeoutValue);
				// Only the synchronous types return a value; any other type starts on a worker
				// thread and null is returned.
				ret = startTask(commandType, task);
			}
		}
		return ret;
	}

	private void runCommandWithWk(CommandType commandType, String amount,
			int numOfKeys, int keyLength, String[] encWorkingKeys, String[] kcvOfWorkingKeys) {
		CommandTask task;
		double timeoutValue = timeout;

		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			notifyWaitingForDevice();

			if (!isHeadsetConnected()) {
				notifyNoDevice();
			} else {
				task = new CommandTask(eventHandler, context, commandType,
						timeoutValue, amount, numOfKeys, keyLength, encWorkingKeys,
						kcvOfWorkingKeys);
				startTask(commandType, task);
			}
		}
	}

	private void runCommandWithData(CommandType commandType, String data,
			int length) {
		CommandTask task;
		// Data commands default to a short timeout of 2; only the random-number swipe waits the
		// shared timeout.
		double timeoutValue = 2;

		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			notifyWaitingForDevice();

			if (!isHeadsetConnected()) {
				notifyNoDevice();
			} else {
				if (commandType == CommandType.ENABLE_SWIPE_WITH_RANDOM_NUMBER) {
					timeoutValue = timeout;
				}
				task = new CommandTask(eventHandler, context, commandType,
						timeoutValue, -1, data, length);
				startTask(commandType, task);
			}
		}
	}

	private void runCommandWithCmd(CommandType commandType, int cmd,
			String data, int length) {
		CommandTask task;
		double timeoutValue = 2;

		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			notifyWaitingForDevice();

			if (!isHeadsetConnected()) {
				notifyNoDevice();
			} else {
				// Only when MODEL_C counts as a zero code does a payload starting with E102 get
				// the longer shared timeout; uppercasing with Locale.US keeps the prefix test
				// independent of the device locale, so "e102ab" also matches.
				if (isZeroCode(MODEL_C)) {
					if (data.toUpperCase(Locale.US).startsWith("E102")) {
						timeoutValue = timeout;
					}
				}
				task = new CommandTask(eventHandler, context, commandType,
						timeoutValue, cmd, data, length);
				startTask(commandType, task);
			}
		}
	}

	private Object startTask(CommandType commandType, CommandTask task) {
		Object result = null;

		// Does nothing and returns null unless the state is WAITING_FOR_DEVICE, which the callers
		// set just before calling here.
		if (state == CSwiperController.CSwiperControllerState.STATE_WAITING_FOR_DEVICE) {
			if (task == null) {
				state = CSwiperController.CSwiperControllerState.STATE_IDLE;

				eventHandler.post(new ErrorNotifier(this));
			} else {
				// Registers the jack receiver again in case release() removed it, so an unplug can
				// still stop this task.
				registerHeadsetReceiver();
				currentTask = task;
				// RECORDING is set before the task runs, and nothing in this method sets it back;
				// the matching result case in EventHandler, or stopTask, returns it to idle. The
				// KSN branch also needs ksnByCommand, which requestKsn sets only for synchronous
				// calls.
				state = CSwiperController.CSwiperControllerState.STATE_RECORDING;
				// These requests are answered synchronously on the calling thread
				if (commandType == CommandType.GET_KSN_BY_COMMAND
						&& ksnByCommand) {
					currentTask.execute();
					result = currentTask.getKsn();
				} else if (commandType == CommandType.GET_DEVICE_INFO) {
					currentTask.execute();
					result = currentTask.getDeviceInfo();
				} else if (commandType == CommandType.GET_BATTERY_VOLTAGE) {
					currentTask.execute();
					result = currentTask.getBatteryVoltage();
				} else {
					// Every other command runs on a new thread, and its results reach the session
					// only as handler messages.
					workerThread = new Thread(currentTask);
					workerThread.start();
				}
			}
		}
		return result;
	}

	private void stopTask() {
		if (currentTask != null) {
			currentTask.stop();
		}
		// The join waits for the worker to return after stop(); an interrupt ends the wait early,
		// but the state is still forced to idle. When called from the receiver, this wait happens
		// on the main thread.
		try {
			if (workerThread != null && workerThread.isAlive()) {
				workerThread.join();
			}
		} catch (InterruptedException e) {
		}

		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
	}

	private void notifyWaitingForDevice() {
		// The state changes at once on the calling thread, while the callback is posted to the
		// main thread and runs later.
		state = CSwiperController.CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
		Runnable runnable = new Runnable() {
			@Override
			public final void run() {
				if (listener != null) {
					listener.onWaitingForDevice();
				}
			}
		};
		eventHandler.post(runnable);
	}

	private void notifyNoDevice() {
		// Going idle at once lets a new request be accepted even before onNoDeviceDetected is
		// delivered.
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		Runnable runnable = new Runnable() {
			@Override
			public final void run() {
				if (listener != null) {
					listener.onNoDeviceDetected();
				}
			}
		};
		eventHandler.post(runnable);
	}

	public final void handleCommandResponse(HashMap<String, Object> tags) {
		int flag;
		String dataIn;

		// The state goes idle before any check, so every outcome below, error or not, frees the
		// session for the next command.
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;

		// A null tag map, a missing data string or a reply that is too short all end in
		// onError(-10).
		if (tags == null) {
			if (listener != null) {
				listener.onError(-10, "");
			}
			return;
		}

		// cmdSetID picks the parser: 0 passes the data through as bytes, and 1 expects a reply
		// type and a header of two characters each.
		flag = (Integer) tags.get("cmdSetID");
		dataIn = (String) tags.get("data");

		if (dataIn == null) {
			if (listener != null) {
				listener.onError(-10, "");
			}
			return;
		}

		if (flag == 0) {
			invokeListener("onExchangeDataReceived",
					DataUtils.hex2ByteArray(dataIn), new Class[] { byte[].class });
		} else if (flag == 1) {
			String header;
			// The reply type and the header together need at least four characters.
			if (dataIn.length() < 4) {
				if (listener != null) {
					listener.onError(-10, "");
				}
				return;
			}
			// Characters 2 and 3 are the header and must read as decimal 1; characters 0 and 1 are
			// the reply type, also read as decimal.
			header = dataIn.substring(2, 4);

			if (Integer.parseInt(header) != 0x01) {
				if (listener != null) {
					listener.onError(-10, "");
				}
			} else {
				int replyType = Integer.parseInt(dataIn.substring(0, 2));
				// Type 01 needs 24 characters, and the 20 after the first four are the pin pad
				// mapping; type 02 needs 20, leaving 16 for the EPB. Other types need only the
				// four-character prefix and produce no callback. For example, "0201" followed by
				// 16 hex digits passes those 16 digits to onReturnEPBFromViPOS.
				int needed = replyType == 0x01 ? 24 : (replyType == 0x02 ? 20 : 4);

				if (dataIn.length() < needed) {
					if (listener != null) {
						listener.onError(-10, "");
					}
				} else if (replyType == 0x01) {
					invokeListener("onReturnPinPadMappingFromViPOS",
							dataIn.substring(4, 24), new Class[] { String.class });

				} else if (replyType == 0x02) {
					invokeListener("onReturnEPBFromViPOS",
							dataIn.substring(4, 20), new Class[] { String.class });
				}
			}
		}
	}

	public final void handleApduResponse(String response) {
		// The session is idle before the callback, so the listener may start a new command from
		// inside it.
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		invokeListener("onApduResponseReceived", response, new Class[] { String.class });
	}

	public final void handleBatchApduResponse(HashMap<Integer, String> responses) {
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		invokeListener("onBatchApduResponseReceived", responses,
				new Class[] { HashMap.class });
	}

	public final void handleEncryptResponse(HashMap<String, String> tags) {
		String[] resultStrings;

		state = CSwiperController.CSwiperControllerState.STATE_IDLE;

		// The Object[] cast spreads the three strings into separate arguments of invoke, matching
		// the three String parameters looked up below.
		resultStrings = new String[3];
		resultStrings[0] = tags.get("encData");
		resultStrings[1] = tags.get("ksn");
		resultStrings[2] = tags.get("encWorkingKey");
		Class[] classes = new Class[3];
		classes[0] = String.class;
		classes[1] = String.class;
		classes[2] = String.class;

		Method listenerMethod = null;
		try {
			// Same lookup and onError fallback as invokeListener, but for a three-argument
			// callback.
			listenerMethod = listener.getClass().getMethod(
					"onEncryptDataCompleted", classes);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}

		if (listenerMethod != null) {
			try {
				listenerMethod.setAccessible(true); // the listener's class may be non-public
				listenerMethod.invoke(listener, (Object[]) resultStrings);
				return;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
				Throwable wrapped = e.getTargetException();
				wrapped.printStackTrace();
			}
		}

		if (listener != null) {
			listener.onError(CSwiperController.ERROR, "Failed to invoke callback");
		}
	}

	/**
	 * Looks up the callback by name and signature on the listener's class at run time, so the
	 * optional listener interfaces it implements are reached. If the
	 * lookup or the call fails, onError(-1) is reported instead. An exception thrown by the
	 * callback itself is printed and also ends in onError(-1).
	 */
	private void invokeListener(String methodName, Object arg,
			Class[] paramTypes) {
		Method listenerMethod = null;
		try {
			listenerMethod = listener.getClass().getMethod(methodName,
					paramTypes);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}

		if (listenerMethod != null) {
			try {
				listenerMethod.setAccessible(true); // the listener's class may be non-public
				listenerMethod.invoke(listener, arg);
				return;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
				Throwable wrapped = e.getTargetException();
				wrapped.printStackTrace();
			}
		}

		if (listener != null) {
			listener.onError(CSwiperController.ERROR, "Failed to invoke callback");
		}
	}

	/**
	 * Zero-argument variant of invokeListener, used for progress callbacks such as
	 * onCardSwipeDetected; failures end in onError the same way.
	 */
	private void invokeListenerNoArg(String methodName) {
		Method listenerMethod = null;
		try {
			listenerMethod = listener.getClass().getMethod(methodName);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}

		if (listenerMethod != null) {
			try {
				listenerMethod.setAccessible(true); // the listener's class may be non-public
				listenerMethod.invoke(listener);
				return;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
				Throwable wrapped = e.getTargetException();
				wrapped.printStackTrace();
			}
		}

		if (listener != null) {
			listener.onError(CSwiperController.ERROR, "Failed to invoke callback");
		}
	}


	/**
	 * Tracks the headset jack. Plug and unplug callbacks fire only when the mic state actually
	 * changes and detection of device changes is on; any unplug stops the running task.
	 */
	final class HeadsetReceiver extends BroadcastReceiver {
		private SwiperSession session;

		private HeadsetReceiver() {
			session = SwiperSession.this;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// A noisy broadcast makes isHeadsetConnected return false and stops any task, but it
			// is not reported as an unplug.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				session.audioBecomingNoisy = true;
				stopTask();
			}
			// A plug broadcast always clears the noisy flag, so the next isHeadsetConnected reads
			// the jack again.
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				session.audioBecomingNoisy = false;
				int state = intent.getExtras().getInt("state");
				int mic = intent.getExtras().getInt("microphone");
				boolean plugged = (state == 1 && mic == 1);

				// micPlugged holds the last state seen, so a repeated broadcast with the same plug
				// state is ignored.
				if (plugged != micPlugged) {
					micPlugged = plugged;

					Runnable runnable;
					if (micPlugged) {
						if (session.detectDeviceChange) {
							runnable = new DevicePluggedNotifier(session);
							eventHandler.post(runnable);
						}
					} else {
						if (session.detectDeviceChange) {
							runnable = new DeviceUnpluggedNotifier(session);
							eventHandler.post(runnable);
						}
						stopTask();
					}
				}
			}
		}
	}

	static final class EventHandler extends Handler {

		/**
		 * The weak reference lets a session be collected while messages are still queued; those
		 * messages then find null and are dropped.
		 */
		private WeakReference<SwiperSession> owner;

		EventHandler(SwiperSession _owner) {
			// Events are delivered on the main thread
			super(Looper.getMainLooper());

			owner = new WeakReference<SwiperSession>(_owner);
		}

		@Override
		public final void handleMessage(Message msg) {
			SwiperSession session = owner.get();
			ResultEvent result;

			// Only what == 2 carries task results; arg1 is a ResultEvent ordinal, so the order of
			// the ResultEvent constants must match the values the task sends.
			if (msg.what == 2) {
				// Results that arrive after the session is collected, or before any task has
				// started, are dropped.
				if (session == null || session.currentTask == null) {
					return;
				}
				result = ResultEvent.values()[msg.arg1];

				switch (result) {
				case NO_DEVICES_DETECTED:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					session.notifyNoDevice();

					break;

				case TIMEOUT:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					if (session.listener != null) {
						session.listener.onTimeout();
					}
					break;

				case INTERRUPTED:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					if (session.listener != null) {
						session.listener.onInterrupted();
					}
					break;

				case ERROR:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					if (session.listener != null) {
						session.listener.onError(CSwiperController.ERROR, (String) msg.obj);
					}
					break;

				case FAIL_TO_START:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					if (session.listener != null) {
						session.listener.onError(CSwiperController.ERROR_FAIL_TO_START, (String) msg.obj);
					}
					break;

				// Progress events like this leave the state RECORDING, since the task is still
				// running.
				case RECORDING_CARD:
					session.invokeListenerNoArg("onWaitingForCardSwipe");
					break;

				case CARD_SWIPE_DETECTED:
					session.invokeListenerNoArg("onCardSwipeDetected");
					break;

				case RECORDING_PIN:
					if (msg.arg2 == 1) {
						session.invokeListenerNoArg("onWaitingForPinEntry");
					}
					break;

				case EPB_DETECTED:
					session.invokeListenerNoArg("onEPBDetected");
					break;

				case PIN_ENTER_WITHOUT_PIN:
				case DECODE_EPB_SUCCESS:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					session.invokeListener("onDecodeCompleted", msg.obj, new Class[] { HashMap.class });
					break;

				// For synchronous reads this only resets the state; their values reached the
				// caller through startTask's return.
				case DECODE_DEVICE_INFO_SUCCESS:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					break;

				case DECODE_KSN_SUCCESS:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					// For a synchronous KSN the value was already returned by requestKsn, so the
					// callback is skipped.
					if (!session.ksnByCommand) {
						session.invokeListener("onGetKsnCompleted", msg.obj, new Class[] { String.class });
					}
					break;

				case DECODE_BATTERY_VOLTAGE_SUCCESS:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					break;

				case PIN_ENTRY_CANCEL:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					break;

				case NO_EXCHANGE_DATA_RESPONSE_DETECTED:
				case NO_APDU_RESPONSE_DETECTED:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					if (session.listener != null) {
						session.listener.onError(-10, "");
					}
					break;
					
				case DECODE_CARD_FAIL:
				case DECODE_PIN_FAIL:
				case DECODE_EPB_FAIL:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;

					session.invokeListener("onDecodeError", msg.obj,
							new Class[] { CSwiperController.DecodeResult.class });
					break;

				case NO_ACK_DETECTED:
				case DECODE_ACK_FAIL:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					if (session.listener != null) {
						session.listener.onError(CSwiperController.ERROR_FAIL_TO_SET_MASTER_KEY, "");
					}
					break;

				case NO_ENCRYPTED_DATA_DETECTED:
				case DECODE_ENCRYPTED_DATA_FAIL:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					if (session.listener != null) {
						session.listener.onError(CSwiperController.ERROR_FAIL_TO_ENCRYPT_DATA, "");
					}
					break;

				case NO_KSN_DETECTED:
				case DECODE_KSN_FAIL:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					if (session.listener != null) {
						session.listener.onError(CSwiperController.ERROR_FAIL_TO_GET_KSN, "");
					}
					break;

				case DECODE_CARD_SUCCESS:
				case DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					session.invokeListener("onDecodeCompleted", msg.obj, new Class[] { HashMap.class });
					break;

				// The key code is in arg2: 0x0A to 0x10 map to keys, 0x0E is dropped with no
				// callback, and any other code is reported as KEY_UNKNOWN. The state stays
				// RECORDING so further keys can follow.
				case DECODE_PIN_SUCCESS:
					CSwiperController.PINKey pinKey = CSwiperController.PINKey.KEY_UNKNOWN;
					switch (msg.arg2) {
					case 0x0A:
						pinKey = CSwiperController.PINKey.KEY_PIN;
						break;
					case 0x0B:
						pinKey = CSwiperController.PINKey.KEY_BACK;
						break;
					case 0x0C:
						pinKey = CSwiperController.PINKey.KEY_CANCEL;
						break;
					case 0x0D:
						pinKey = CSwiperController.PINKey.KEY_ENTER;
						break;
					case 0x0E:
						return;
					case 0x0F:
						pinKey = CSwiperController.PINKey.KEY_CLEAR;
						break;
					case 0x10:
						pinKey = CSwiperController.PINKey.KEY_ENTER_WITHOUT_PIN;
						break;
					}
					session.invokeListener("onPinEntryDetected", pinKey,
							new Class[] { CSwiperController.PINKey.class });
					break;

				// Success responses go to handlers that set the state idle themselves.
				case DECODE_EXCHANGE_DATA_RESPONSE_SUCC:
					session.handleCommandResponse((HashMap) msg.obj);
					break;

				case DECODE_EXCHANGE_DATA_RESPONSE_FAIL:
				case DECODE_APDU_RESPONSE_FAIL:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;
					if (session.listener != null) {
						session.listener.onError(-10, "");
					}
					break;

				case DECODE_APDU_RESPONSE_SUCC:
					session.handleApduResponse((String) msg.obj);
					break;

				case BATCH_EXCHANGE_APDU:
					session.handleBatchApduResponse((HashMap) msg.obj);
					break;

				case WORKING_KEYS_RECEIVE_FAILED:
				case FAIL_TO_START_CARD_SWIPE:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;

					if (session.listener != null) {
						session.listener.onError(-7, "");
					}
					break;

				case INVALID_WORKING_KEYS:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;

					if (session.listener != null) {
						session.listener.onError(CSwiperController.ERROR_INVALID_WORKING_KEYS,
								"Invalid working key pair(s).");
					}
					break;

				case FAIL_TO_ENTER_PIN_ENTRY:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;

					if (session.listener != null) {
						session.listener.onError(CSwiperController.ERROR_FAIL_TO_START_PIN_ENTRY, "");
					}
					break;

				case SET_MASTER_KEY_FAIL:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;

					// The value is boxed but looked up with the primitive boolean class; invoke
					// unboxes it to match the parameter.
					session.invokeListener("onSetMasterKeyCompleted", Boolean.valueOf(false), new Class[]{boolean.class});
					break;

				case SET_MASTER_KEY_SUCC:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;

					session.invokeListener("onSetMasterKeyCompleted", Boolean.valueOf(true), new Class[]{boolean.class});
					break;

				case INVALID_INPUT_DATA:
					session.state = CSwiperController.CSwiperControllerState.STATE_IDLE;

					if (session.listener != null) {
						session.listener.onError(CSwiperController.ERROR_INVALID_INPUT_DATA, "");
					}
					break;

				case DECODE_ENCRYPTED_DATA_SUCCESS:
					session.handleEncryptResponse((HashMap) msg.obj);
					break;
				default:
					break;
				}
			}

			super.handleMessage(msg);
		}
	}
}
