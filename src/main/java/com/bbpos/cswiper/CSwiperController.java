package com.bbpos.cswiper;

import android.content.Context;

import java.util.HashMap;

/**
 * This class manages the states and controls of CSwiper. It can connect/disconnect the device and
 * tell this device to start/stop receiving command.
 * <p>After finishing the operation, you should call <code>CSwiperController.deleteCSwiper()</code>
 * to free this instance. Please be reminded that when this method is called, the application needs
 * to call <code>CSwiperController.createInstance()</code> again to make sure the IDLE environment
 * of the CSwiper is ready.
 * <p>
 * To instantiate/stop CSwiperController, call <code>CSwiperController.createInstance()</code> and
 * <code>CSwiperController.deleteCSwiper()</code> or <p><code>CSwiperController.stopCSwiper()</code>.
 */
public final class CSwiperController {

	/**
	 * ERROR_INVALID_INPUT_DATA and ERROR_INVALID_WORKING_KEYS share -6, and
	 * ERROR_FAIL_TO_START_CARD_SWIPE and ERROR_WORKING_KEYS_RECEIVE_FAILED share -7. A switch
	 * statement cannot list both of a pair as case labels, and a handler cannot tell them apart by
	 * code alone.
	 */
	public static final int ERROR = -1;
	public static final int ERROR_FAIL_TO_ENCRYPT_DATA = -11;
	public static final int ERROR_FAIL_TO_GET_BATTERY_VOLTAGE = -5;
	public static final int ERROR_FAIL_TO_GET_FIRMWARE_VERSION = -4;
	public static final int ERROR_FAIL_TO_GET_KSN = -3;
	public static final int ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE = -10;
	public static final int ERROR_FAIL_TO_SET_MASTER_KEY = -9;
	public static final int ERROR_FAIL_TO_START = -2;
	public static final int ERROR_FAIL_TO_START_CARD_SWIPE = -7;
	public static final int ERROR_FAIL_TO_START_PIN_ENTRY = -8;
	public static final int ERROR_INVALID_INPUT_DATA = -6;
	public static final int ERROR_INVALID_WORKING_KEYS = -6;
	public static final int ERROR_WORKING_KEYS_RECEIVE_FAILED = -7;

	/**
	 * CSwiperReader state enum
	 * <ul>
	 * <li><code>CSwiperControllerState.STATE_IDLE</code></li>
	 * <li><code>CSwiperControllerState.STATE_WAITING_FOR_DEVICE</code></li>
	 * <li><code>CSwiperControllerState.STATE_RECORDING</code></li>
	 * <li><code>CSwiperControllerState.STATE_DECODING</code></li>
	 * </ul>
	 */
	public enum CSwiperControllerState {
		/** This state indicates no background process is running in the controller. */
		STATE_IDLE,
		/** This state indicates CSwiperController is waiting to detect the audio jack of CSwiper. */
		STATE_WAITING_FOR_DEVICE,
		STATE_RECORDING,
		STATE_DECODING
	}

	/**
	 * The card track decode result
	 * <ul>
	 * <li><code>DecodeResult.DECODE_SUCCESS</code></li>
	 * <li><code>DecodeResult.DECODE_SWIPE_FAIL</code></li>
	 * <li><code>DecodeResult.DECODE_CRC_ERROR</code></li>
	 * <li><code>DecodeResult.DECODE_COMM_ERROR</code></li>
	 * <li><code>DecodeResult.DECODE_TRACK1_ERROR</code></li>
	 * <li><code>DecodeResult.DECODE_TRACK2_ERROR</code></li>
	 * <li><code>DecodeResult.DECODE_TRACK3_ERROR</code></li>
	 * <li><code>DecodeResult.DECODE_UNKNOWN_ERROR</code></li>
	 * </ul>
	 *
	 */
	public enum DecodeResult {
		/** The card is successfully swiped. */
		DECODE_SUCCESS,
		/** This means the reader failed to swipe the card. */
		DECODE_SWIPE_FAIL,
		/** This means the tracks of card data has CRC error. */
		DECODE_CRC_ERROR,
		/** This means a communication error occurred. */
		DECODE_COMM_ERROR,
		/** This means the track 1 data of card is invalid. */
		DECODE_TRACK1_ERROR,
		/** This means the track 2 data of card is invalid. */
		DECODE_TRACK2_ERROR,
		/** This means the track 3 data of card is invalid. */
		DECODE_TRACK3_ERROR,
		/** This means unknown error occurred. */
		DECODE_UNKNOWN_ERROR
	}

	/**
	 * Keys which may be reported during PIN entry.
	 */
	public enum PINKey {
		KEY_PIN,
		KEY_BACK,
		KEY_CANCEL,
		KEY_CLEAR,
		KEY_ENTER,
		KEY_ENTER_WITHOUT_PIN,
		KEY_UNKNOWN
	}

	/**
	 * Locations of the keys on the PIN pad.
	 */
	public enum PINKeyLocation {
		LOCATION_1,
		LOCATION_2,
		LOCATION_3,
		LOCATION_4,
		LOCATION_5,
		LOCATION_6,
		LOCATION_7,
		LOCATION_8,
		LOCATION_9,
		LOCATION_C,
		LOCATION_0,
		LOCATION_E
	}

	/**
	 * The kind of code requested by PIN entry.
	 */
	public enum PINMode {
		PIN_CODE,
		ZIP_CODE,
		OTP_CODE
	}

	/**
	 * Interface for callbacks related to card swiping.
	 */
	public interface CardSwipeStateChangedListener {
		/**
		 * Called when CSwiperController is waiting for a card to be swiped (i.e. after
		 * <code>startCSwiper()</code> is called).
		 */
		void onWaitingForCardSwipe();
		/**
		 * Called when a card swipe is detected.
		 */
		void onCardSwipeDetected();
		/**
		 * Called when the decoding process is completed (i.e. after <code>onCardSwipeDetected()</code> is called).
		 * @param decodeData	the returned result in a HashMap.
		 */
		void onDecodeCompleted(HashMap<String, String> decodeData);
		/**
		 * Called when the decoding is errored.
		 * @param decodeError	the decoding result in the enum of <code>DecodeResult</code>.
		 */
		void onDecodeError(DecodeResult decodeError);

	}

	/**
	 * Interface for callbacks common to all operations.
	 */
	public interface CommonStateChangedListener {
		/** Called when the device is plugged in. */
		void onDevicePlugged();
		/** Called when the device is unplugged. */
		void onDeviceUnplugged();
		/**
		 * Called when an error occurs.
		 * @param errorCode one of the <code>ERROR</code> constants.
		 * @param errorMessage description of the error.
		 */
		void onError(int errorCode, String errorMessage);
		/** Called when the operation is interrupted. */
		void onInterrupted();
		/** Called when no device is detected. */
		void onNoDeviceDetected();
		/** Called when the operation times out. */
		void onTimeout();
		/** Called when CSwiperController is waiting for the device. */
		void onWaitingForDevice();
	}

	/**
	 * Interface for callbacks related to exchanging APDU.
	 */
	public static interface ExchangeApduStateChangedListener {
		/**
		 * Called when the APDU response is received from CSwiper.
		 * @param apduResponse  APDU response returned from CSwiper in hex format.
		 */
		void onApduResponseReceived(String apduResponse);
		/**
		 * Same as <code>onApduResponseReceived()</code> but supports batch exchanging APDU commands.
		 * @param apduResponse  a mapping of APDU index to APDU response returned from CSwiper in hex format.
		 */
		void onBatchApduResponseReceived(HashMap<Integer, String> apduResponse);
	}

	/**
	 * Interface for callbacks related to exchanging data.
	 */
	public static interface ExchangeDataStateChangedListener {
		/**
		 * Called when the exchanged data is received from CSwiper.
		 * @param data  data received from CSwiper.
		 */
		void onExchangeDataReceived(byte[] data);
	}
	public static interface SetMasterKeyStateChangedListener {
		/**
		 * Called when all the master keys are set.
		 * @param success  true if all the master keys are set successfully.
		 */
		void onSetMasterKeyCompleted(boolean success);
	}
	/**
	 * Interface for callbacks related to encrypting data.
	 */
	public static interface EncryptDataStateChangeListener {
		/**
		 * Called when the encryption of external data is completed.
		 * @param encryptedData the encrypted data <br>
		 * @param ksn KSN in HEX <br>
		 * @param kcv KCV in HEX <br>
		 */
		void onEncryptDataCompleted(String encryptedData, String ksn, String kcv);
	}

	/**
	 * Interface for callbacks related to retrieve KSN.
	 */
	public static interface GetKsnStateChangedListener {
		/**
		 * Called when KSN is retrieved from CSwiper.
		 * @param ksn Key Serial Number of CSwiper in hex format
		 */
		void onGetKsnCompleted(String ksn);
	}

	/**
	 * Interface for callbacks related to PIN entry.
	 */
	public static interface CPINStateChangedListener {
		/**
		 * Called when CSwiperController is waiting for a PIN Entry (i.e. after
		 * <code>startPinEntry()</code> is called).
		 */
		void onWaitingForPinEntry();
		/**
		 * Called when a PIN Entry is detected by CSwiperController.
		 * @param key real PIN entry key
		 */
		void onPinEntryDetected(PINKey key);
		/**
		 * Called when encrypted PIN block is detected by CSwiperController.
		 */
		void onEPBDetected();

	}

	/**
	 * Interface for callbacks related to return data from encrypted data from ViPOS reader.
	 */
	public static interface RequestDataStateChangedListener {
		/**
		 * Called when pin pad mapping is returned from the ViPOS reader.
		 * @param mapping ViPOS pin pad mapping
		 */
		void onReturnPinPadMappingFromViPOS(String mapping);
		/**
		 * Called when EPB is returned from the ViPOS reader.
		 * @param epb the encrypted PIN block
		 */
		void onReturnEPBFromViPOS(String epb);
	}
	/**
	 * Interface for callbacks used with CSwiperStateChangedListener.
	 */
	interface CompositeStateChangedListener extends CPINStateChangedListener, CardSwipeStateChangedListener,
			CommonStateChangedListener, GetKsnStateChangedListener {}

	/**
	 * This is the listener type createInstance requires: the PIN, card swipe, common and KSN
	 * callbacks. The APDU, data exchange, master key, encryption and ViPOS callbacks reach the
	 * listener when its class also implements those interfaces.
	 */
	public interface CSwiperStateChangedListener extends CompositeStateChangedListener {}

	private static CSwiperController _instance;
	private SwiperSession _core;

	/**
	 * The constructor is private, so instances come only from createInstance. Each instance owns
	 * exactly one session.
	 */
	private CSwiperController(Context context, CSwiperStateChangedListener listener) {
		_core = new SwiperSession(context, listener);
	}

	/**
	 * Initializes and starts the CSwiperController. Make sure you call deleteCSwiper() when you are finished.
	 * @param context			application context, i.e.: (Context)this.
	 * @param stateChangeListener           CSwiperStateChangedListener containing callbacks from the CSwiperController.
	 * @return					the CSwiperController instance.
	 */
	public synchronized static CSwiperController createInstance(Context context, CSwiperStateChangedListener stateChangeListener) {
		if (context == null) {
			throw new IllegalArgumentException("Context is null");
		}
		if (stateChangeListener == null) {
			throw new IllegalArgumentException("CSwiperStateChangedListener is null");
		}
		// An existing instance has its session released before the new one is built, so at most
		// one session is live at a time. The method is synchronized, so two callers cannot both
		// build one.
		if (_instance != null) {
			_instance.deleteCSwiper();
			_instance = null;
		}
		_instance = new CSwiperController(context, stateChangeListener);
		return _instance;
	}
	/**
	 * Returns the instance of CSwiperController.
	 * @return the CSwiperController instance.
	 */
	public synchronized static CSwiperController getInstance() {
		// Calling this before createInstance, or after deleteCSwiper, throws instead of returning
		// null.
		if (_instance == null) {
			throw new IllegalStateException("CSwiperController.createInstance() needs to be called before CSwiperController.getInstance()");
		}
		return _instance;
	}

	/**
	 * get Key Serial Number of CSwiper asynchronously, including the Initial Serial Number and the counter.
	 * <p>Listener: <code>onGetKsnCompleted()</code>
	 */
	public final void getCSwiperKsn() {
		// Almost every operation may only start from STATE_IDLE. The state is checked before the
		// arguments, so a busy controller reports IllegalStateException even when the input is
		// also invalid.
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		_core.requestKsn(false);
	}

	/**
	 * get Key Serial Number of CSwiper synchronously, including the Initial Serial Number and the counter.
	 * @return Key Serial Number of CSwiper
	 */
	public final String getCSwiperKsnInBlockMode() {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		// This returns the KSN directly rather than reporting it through onGetKsnCompleted.
		return _core.requestKsn(true);
	}

	/**
	 * Start CSwiper reader to receive the command of getting Swiper info.
	 */
	public final void startCSwiper() {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		_core.enableSwipe();
	}

	/**
	 * Start CSwiper reader to receive the command with working keys.
	 * @param numOfKeys 			  number of working keys. The value should not be negative.
	 * @param encWorkingKeys		  array of encrypted working keys in hex format
	 * @param kcvOfWorkingKeys		  array of kcv of working keys in hex format
	 */
	public final void startCSwiper(int numOfKeys, String[] encWorkingKeys, String[] kcvOfWorkingKeys) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		// Zero is accepted, and then the key arrays are not checked and may be null.
		if (numOfKeys < 0) {
			throw new IllegalArgumentException("Number of working keys must be large then zero");
		}
		if (numOfKeys > 0) {
			if (encWorkingKeys == null || kcvOfWorkingKeys == null) {
				throw new IllegalArgumentException("Missing working keys");
			}

			// Both arrays must hold exactly numOfKeys entries, e.g. 3 keys need 3 encrypted keys
			// and 3 KCVs.
			if (encWorkingKeys.length != numOfKeys || kcvOfWorkingKeys.length != numOfKeys || encWorkingKeys.length != kcvOfWorkingKeys.length) {
				throw new IllegalArgumentException("The length of working keys not match (numOfKeys=" + numOfKeys + ", encWorkingKeys.length=" + encWorkingKeys.length + ", kcvOfWorkingKeys.length=" + kcvOfWorkingKeys.length + ")");
			}
		}
		_core.enableSwipeWithWorkingKeys(numOfKeys, encWorkingKeys, kcvOfWorkingKeys);
	}

	/**
	 * Start CSwiper reader to receive the command with random number in hex.
	 * @param randomNumber 			  a random number (a multiple of 8 bytes, at most 64 bytes) in hex.
	 */
	public final void startCSwiperWithRandomNumber(String randomNumber) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		// An empty string must be rejected here, because zero characters would pass both length
		// checks below (0 / 2 = 0, and 0 is a multiple of 8).
		if (randomNumber == null || randomNumber.length() == 0) {
			throw new IllegalArgumentException("Random number is null");
		}
		// Integer division turns hex characters into bytes. 128 characters (64 bytes) passes and
		// 130 characters (65 bytes) fails.
		if (randomNumber.length() / 2 > 64) {
			throw new IllegalArgumentException("The length must be less then 64 bytes");
		}
		// 16 characters (8 bytes) passes, while 24 characters (12 bytes) fails because 12 is not a
		// multiple of 8.
		if (randomNumber.length() / 2 % 8 != 0) {
			throw new IllegalArgumentException("Random number is not a multiple of 8");
		}
		_core.enableSwipeWithRandomNumber(randomNumber);
	}

	/**
	 * Start CSwiper reader to receive the command with random number and data in hex.
	 * The random number and the data are sent joined together.
	 * @param randomNumber 			  a random number in hex.
	 * @param data			  the data to be sent to CSwiper in hex.
	 */
	public final void startCSwiper(String randomNumber, String data) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		if (randomNumber == null || randomNumber.length() == 0) {
			throw new IllegalArgumentException("Random number is null");
		}
		if (data == null || data.length() == 0) {
			throw new IllegalArgumentException("Data is null");
		}
		// The random number bytes come first and the data bytes follow. The joined bytes are
		// turned back into hex and sent through the same call as startCSwiperWithRandomNumber. No
		// byte-length rule is applied to either part here.
		byte[] filler = HexUtils.hexToBytes(randomNumber);
		byte[] fillerAndData = HexUtils.hexToBytes(data);
		byte[] combine = new byte[filler.length + fillerAndData.length];
		System.arraycopy(filler, 0, combine, 0, filler.length);
		System.arraycopy(fillerAndData, 0, combine, filler.length, fillerAndData.length);
		_core.enableSwipeWithRandomNumber(HexUtils.bytesToHex(combine));
	}

	/**
	 * Start CSwiper to receive pin from ViPOS.
	 */
	public final void startPinEntry() {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		_core.pinEntry(null);
	}

	/**
	 * Start CSwiper to receive pin from ViPOS.
	 * @param pinMode			the pin mode, either PIN_CODE, ZIP_CODE or OTP_CODE.
	 */
	public final void startPinEntry(PINMode pinMode) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		_core.pinEntry(pinMode);
	}

	/**
	 * Start CSwiper reader to receive the command with transaction amount and working keys.
	 * @param amount						  transaction amount, greater than 0 and at most 999999.99
	 * @param numOfKeys 					  number of encrypted working keys.
	 * @param keyLength 					  length of working keys in bytes (8, 16 or 24).
	 * @param encWorkingKeys				  array of encrypted working keys in hex format.
	 * @param kcvOfWorkingKeys				  array of kcv of working keys in hex format.
	 */
	public final void startCSwiper(String amount, int numOfKeys, int keyLength, String[] encWorkingKeys, String[] kcvOfWorkingKeys) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		if (amount == null || amount.length() == 0) {
			throw new IllegalArgumentException("Invalid amount");
		}
		// NumberFormatException is itself an IllegalArgumentException, so it is caught and
		// rethrown with the same message as the range check. The range exception thrown inside the
		// try is not a NumberFormatException and passes straight out. For example "0" fails,
		// "999999.99" passes and "1000000" fails.
		try {
			double d = Double.parseDouble(amount);
			if (d <= 0 || d > 999999.99) {
				throw new IllegalArgumentException("Invalid amount");
			}
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Invalid amount");
		}
		// The key checks run only for a positive count. With zero keys the arrays are passed on
		// without being checked and may be null.
		if (numOfKeys > 0) {
			if (encWorkingKeys == null || kcvOfWorkingKeys == null) {
				throw new IllegalArgumentException("Missing working keys");
			}

			if (encWorkingKeys.length != numOfKeys || kcvOfWorkingKeys.length != numOfKeys || encWorkingKeys.length != kcvOfWorkingKeys.length) {
				throw new IllegalArgumentException("The length of working keys not match (numOfKeys=" + numOfKeys + ", encWorkingKeys.length=" + encWorkingKeys.length + ", kcvOfWorkingKeys.length=" + kcvOfWorkingKeys.length + ")");
			}

			for (String encWorkingKey : encWorkingKeys) {
				// keyLength is in bytes and each byte is two hex characters, so keyLength 16 needs
				// a 32-character key. The key must also be 16, 32 or 48 characters long (8, 16 or
				// 24 bytes), so both checks have to agree.
				if (encWorkingKey.length() != keyLength << 1) {
					throw new IllegalArgumentException("The key length is not equal to " + keyLength + "bytes");
				}
				if (encWorkingKey.length() != 16 && encWorkingKey.length() != 32 && encWorkingKey.length() != 48) {
					throw new IllegalArgumentException("The key length should be 8 bytes, 16 bytes or 24 bytes");
				}
			}
		}

		_core.enableSwipeWithWkAndAmount(amount, numOfKeys, keyLength, encWorkingKeys, kcvOfWorkingKeys);
	}

	/**
	 * Simulates pushing of PIN Entry key press, sending the PIN key location.
	 * @param keyLocation		the key location.
	 */
	public final void sendPINKeyLocation(PINKeyLocation keyLocation) {
		// This is the reverse of most operations: a key location is accepted only while an
		// operation is running, e.g. after startPinEntry.
		if (_core.getState() == CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not running, still in IDLE state. Call startPINEntry() before sendPINKeyLocation()");
		}
		_core.sendPinKeyLocation(keyLocation);
	}

	/**
	 * Sets the master key of the device.
	 * @param masterKey	 master key in hex format
	 * @param keyLength	 master key length in bytes
	 */
	public final void setMasterKey(String masterKey, int keyLength) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		if (masterKey == null || masterKey.length() == 0) {
			throw new IllegalArgumentException("Master key cannot be null");
		}
		// Two hex characters per byte, so keyLength 16 needs a 32-character key. A null or empty
		// key is rejected before this check.
		if (masterKey.length() != keyLength << 1) {
			throw new IllegalArgumentException("The key length is not equal to " + keyLength + "bytes");
		}
		_core.setMasterKey(masterKey, keyLength);
	}

	/**
	 * Exchanges the APDU with CSwiper. (typically used for secure element)
	 * <p>Listener: <code>onApduResponseReceived()</code>
	 * @param apduHex	Hex representation of APDU, with Lc and Le.
	 */
	public final void exchangeAPDU(String apduHex) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		if (apduHex == null || apduHex.length() == 0) {
			throw new IllegalArgumentException("Invalid input");
		}
		// Hex must have an even length, since two characters make one byte. For example "00A4" is
		// 2 bytes, while "00A" is rejected.
		if (apduHex.length() % 2 != 0) {
			throw new IllegalArgumentException("Invalid input length");
		}
		_core.exchangeApdu(apduHex);
	}

	/**
	 * Exchanges the APDU with CSwiper. (typically used for secure element)
	 * <p>Listener: <code>onBatchApduResponseReceived()</code>
	 * @param batchCommands		a mapping of APDU index to three hex APDU commands; the second
	 * 							must be 7 bytes long.
	 */
	public final void batchExchangeAPDU(HashMap<Integer, String[]> batchCommands) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		if (batchCommands == null || batchCommands.size() == 0) {
			throw new IllegalArgumentException("Invalid input: commands is empty");
		}
		// Indices are copied out first so every entry is checked before anything is sent; one bad
		// entry rejects the whole batch and nothing reaches the session. Each entry must hold
		// exactly three non-empty commands.
		Object[] indices = batchCommands.keySet().toArray();
		for (Object iObj : indices) {
			String[] commands = batchCommands.get(iObj);
			if (commands == null || commands.length != 3) {
				throw new IllegalArgumentException("Invalid input: missing APDU commands");
			}
			for (String command : commands) {
				if (command == null || command.length() == 0) {
					throw new IllegalArgumentException("Invalid input: missing APDU commands");
				}
			}
			// The second command must be exactly 14 hex characters, i.e. 7 bytes. The third only
			// needs an even length, and the first only needs to be non-empty.
			if (commands[1].length() != 14) {
				throw new IllegalArgumentException("Invalid input: " + commands[1]);
			}
			if (commands[2].length() % 2 != 0) {
				throw new IllegalArgumentException("Invalid input: " + commands[2]);
			}
		}
		_core.batchExchangeApdu(batchCommands);
	}

	/**
	 * Requests the pin pad mapping from the ViPOS reader.
	 * <p>Listener: <code>onReturnPinPadMappingFromViPOS()</code>
	 */
	public final void getPinPadMappingFromViPOS() {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		_core.requestPinPadMapping();
	}

	/**
	 * Requests the encrypted PIN block from the ViPOS reader.
	 * <p>Listener: <code>onReturnEPBFromViPOS()</code>
	 * @param translatedPinInHex	 ViPOS-translated pin in hex
	 * @param randInHex		 random number in hex
	 */
	public final void getEPBFromViPOS(String translatedPinInHex, String randInHex) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		if (translatedPinInHex == null || translatedPinInHex.length() == 0) {
			throw new IllegalArgumentException("PIN cannot be null");
		}
		// Both hex strings must be non-empty and of even length. Each is checked separately, the
		// PIN first.
		if (translatedPinInHex.length() % 2 != 0) {
			throw new IllegalArgumentException("Invalid PIN length");
		}
		if (randInHex == null || randInHex.length() == 0) {
			throw new IllegalArgumentException("Random number cannot be null");
		}
		if (randInHex.length() % 2 != 0) {
			throw new IllegalArgumentException("Invalid random number length");
		}
		_core.requestEpb(translatedPinInHex, randInHex);
	}

	/**
	 * Encrypts external data.
	 * <p>Listener: <code>onEncryptDataCompleted()</code>
	 * @param data	 data in hex, a multiple of 8 bytes and at most 64 bytes
	 */
	public final void encryptData(String data) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		// An empty string is rejected first for the same reason as in
		// startCSwiperWithRandomNumber: zero bytes would pass both rules below.
		if (data == null || data.length() == 0) {
			throw new IllegalArgumentException("Data cannot be null");
		}
		if (data.length() / 2 > 64) {
			throw new IllegalArgumentException("The data length should be less than 64 bytes");
		}
		if (data.length() / 2 % 8 != 0) {
			throw new IllegalArgumentException("The data length should be multiple of 8");
		}

		_core.encryptExternalData(data);
	}

	public final void exchangeData(byte[] data) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException("Data cannot be null");
		}
		_core.exchangeData(data);
	}

	public final void exchangeData(String data) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		if (data == null || data.length() == 0) {
			throw new IllegalArgumentException("Data cannot be null");
		}
		// Two hex characters make one byte. The byte[] overload skips this check and only requires
		// a non-empty array.
		if (data.length() % 2 != 0) {
			throw new IllegalArgumentException("The data length should be multiple of 2");
		}
		_core.exchangeDataHex(data);
	}

	/**
	 * Selects the key to use.
	 * @param criteria 	key index, 0 or 1
	 */
	public final void setKey(int criteria) {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		// Only 0 and 1 are accepted. Any other index throws before the session is touched.
		if (criteria < 0 || criteria > 1) {
			throw new IllegalArgumentException("Invalid key");
		}

		_core.setKey(criteria);
	}

	/**
	 * Stops the CSwiper from receiving the command. Can be used to cancel the recording.
	 */
	public final void stopCSwiper() {
		// Stopping is allowed only while not IDLE. Calling it on an idle controller throws instead
		// of being ignored.
		if (_core.getState() == CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not running, still in IDLE state");
		}
		_core.cancelOperation();
	}

	/**
	 * Deletes the CSwiper object and dismiss all background processes.
	 */
	public final void deleteCSwiper() {
		// After this, _core is null and every method that reads it fails with
		// NullPointerException. The instance cannot be reused, and createInstance must be called
		// again.
		if (_core != null) {
			_core.release();
			_core = null;
		}
		// When this is the current instance, this clears the shared reference, so getInstance
		// throws until createInstance is called again.
		synchronized (CSwiperController.class) {
			if (_instance == this) {
				_instance = null;
			}
		}
	}

	/**
	 * Get the current state of the device.
	 * @return current state of device in CSwiperControllerState enum. (STATE_IDLE, STATE_WAITING_FOR_DEVICE, STATE_RECORDING, STATE_DECODING)
	 */
	public final CSwiperControllerState getCSwiperState() {
		// This has no state check, so it can be read in any state while the session exists.
		return _core.getState();
	}

	/**
	 * Check if the device is connected with the audio jack.
	 * @return true if connected with audio jack, false if not connected with audio jack.
	 */
	public final boolean isDevicePresent() {
		return _core.isHeadsetConnected();
	}

	/**
	 * Returns whether detection of device plugging and unplugging is enabled.
	 */
	public final boolean detectDeviceChange() {
		// This returns the same session flag that setDetectDeviceChange writes.
		return _core.isDetectDeviceChange();
	}

	/**
	 * Enables or disables the detection of device plugging and unplugging.
	 */
	public final void setDetectDeviceChange(boolean detectDeviceChange) {
		_core.setDetectDeviceChange(detectDeviceChange);
	}

	/**
	 * Gets the API version.
	 * @return the API version.
	 */
	public static String getAPIVersion() {
		return "3.2.1";
	}

	/**
	 * Checks if the CSwiper is present.
	 * @return true if CSwiper is present, false if not present.
	 */
	public final boolean isDeviceHere() {
		// Unlike isDevicePresent, this query requires STATE_IDLE and throws while an operation is
		// running.
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		return _core.checkProductId();
	}

	/**
	 * @return	the firmware version.
	 */
	public final String getFirmwareVersion() {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		return _core.getFirmwareVersion();
	}

	public final String getBatteryVoltage() {
		if (_core.getState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		return _core.getBatteryVoltage();
	}

}
