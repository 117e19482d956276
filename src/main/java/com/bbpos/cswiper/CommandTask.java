package com.bbpos.cswiper;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Message;

import com.bbpos.cswiper.Commands.CommandType;
import com.elvotro.android.data.F2FEncode;
import com.elvotro.android.data.FskCodeParams;
import com.elvotro.android.data.FskEnCodeResult;
import com.elvotro.android.ftf.decode;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs one command against the reader over the audio jack and reports what the reader answers to
 * the session's EventHandler as Message(what 2, arg1 = ResultEvent ordinal, arg2, obj).
 * <p>
 * A request is one frame of UTF-8 text: the command's name on the first line, then one
 * {@code key=value} line per argument. The reader answers with frames whose first line is the
 * command's name and a status ({@code OK}, {@code FAIL}, or a progress word such as
 * {@code WAIT_CARD}), then {@code key=value} lines. Frames travel on the project's F2F audio codec
 * (see {@link AudioLink}).
 * <p>
 * Time is counted in recorded audio as well as on the clock, whichever is further on: a blocking
 * AudioRecord delivers audio in real time, so both agree on a phone. The timeout is taken only
 * while the line is quiet: it bounds the wait for a reply to begin, and a reply once begun is
 * heard out whole, however long it plays.
 */
final class CommandTask implements Runnable {

	/**
	 * What a task reports. EventHandler reads arg1 as an ordinal of this enum.
	 */
	enum ResultEvent {
		NO_DEVICES_DETECTED,
		TIMEOUT,
		INTERRUPTED,
		ERROR,
		FAIL_TO_START,
		RECORDING_CARD,
		CARD_SWIPE_DETECTED,
		RECORDING_PIN,
		EPB_DETECTED,
		PIN_ENTER_WITHOUT_PIN,
		DECODE_EPB_SUCCESS,
		DECODE_DEVICE_INFO_SUCCESS,
		DECODE_KSN_SUCCESS,
		DECODE_BATTERY_VOLTAGE_SUCCESS,
		PIN_ENTRY_CANCEL,
		NO_EXCHANGE_DATA_RESPONSE_DETECTED,
		NO_APDU_RESPONSE_DETECTED,
		DECODE_CARD_FAIL,
		DECODE_PIN_FAIL,
		DECODE_EPB_FAIL,
		NO_ACK_DETECTED,
		DECODE_ACK_FAIL,
		NO_ENCRYPTED_DATA_DETECTED,
		DECODE_ENCRYPTED_DATA_FAIL,
		NO_KSN_DETECTED,
		DECODE_KSN_FAIL,
		DECODE_CARD_SUCCESS,
		DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED,
		DECODE_PIN_SUCCESS,
		DECODE_EXCHANGE_DATA_RESPONSE_SUCC,
		DECODE_EXCHANGE_DATA_RESPONSE_FAIL,
		DECODE_APDU_RESPONSE_FAIL,
		DECODE_APDU_RESPONSE_SUCC,
		BATCH_EXCHANGE_APDU,
		WORKING_KEYS_RECEIVE_FAILED,
		FAIL_TO_START_CARD_SWIPE,
		INVALID_WORKING_KEYS,
		FAIL_TO_ENTER_PIN_ENTRY,
		SET_MASTER_KEY_FAIL,
		SET_MASTER_KEY_SUCC,
		INVALID_INPUT_DATA,
		DECODE_ENCRYPTED_DATA_SUCCESS
	}

	private final SwiperSession.EventHandler handler;
	private final Context context;
	private final CommandType commandType;
	private final double timeout;

	private String amount;
	private int numOfKeys;
	private int keyLength;
	private String[] encWorkingKeys;
	private String[] kcvOfWorkingKeys;
	private int cmd = -1;
	private String data;
	private int length;
	private HashMap<Integer, String[]> batchCommands;
	private CSwiperController.PINMode pinMode;

	private volatile boolean stopped = false;
	private boolean blocking = false;
	private final ConcurrentLinkedQueue<String> outgoing = new ConcurrentLinkedQueue<String>();

	private String ksn;
	private HashMap<String, String> deviceInfo;
	private String batteryVoltage;

	CommandTask(SwiperSession.EventHandler handler, Context context, CommandType commandType,
			double timeout) {
		this.handler = handler;
		this.context = context;
		this.commandType = commandType;
		this.timeout = timeout;
	}

	CommandTask(SwiperSession.EventHandler handler, Context context, CommandType commandType,
			double timeout, HashMap<Integer, String[]> batchCommands) {
		this(handler, context, commandType, timeout);
		this.batchCommands = batchCommands;
	}

	CommandTask(SwiperSession.EventHandler handler, Context context, CommandType commandType,
			double timeout, CSwiperController.PINMode pinMode) {
		this(handler, context, commandType, timeout);
		this.pinMode = pinMode;
	}

	CommandTask(SwiperSession.EventHandler handler, Context context, CommandType commandType,
			double timeout, String amount, int numOfKeys, int keyLength, String[] encWorkingKeys,
			String[] kcvOfWorkingKeys) {
		this(handler, context, commandType, timeout);
		this.amount = amount;
		this.numOfKeys = numOfKeys;
		this.keyLength = keyLength;
		this.encWorkingKeys = encWorkingKeys;
		this.kcvOfWorkingKeys = kcvOfWorkingKeys;
	}

	CommandTask(SwiperSession.EventHandler handler, Context context, CommandType commandType,
			double timeout, int cmd, String data, int length) {
		this(handler, context, commandType, timeout);
		this.cmd = cmd;
		this.data = data;
		this.length = length;
	}

	/** Runs the command on the worker thread; every outcome goes to the EventHandler. */
	@Override
	public void run() {
		converse();
	}

	/**
	 * Runs the command on the caller's thread and keeps what came back for getKsn,
	 * getDeviceInfo and getBatteryVoltage; the result event is handled on this thread before it
	 * returns, so the session is idle again and no message from this task comes later.
	 */
	void execute() {
		blocking = true;
		converse();
	}

	/** Ends run() or execute() at its next read; nothing more is reported. */
	void stop() {
		stopped = true;
	}

	/**
	 * Sends a further frame to the reader while this task runs: the PIN pad location the user
	 * pressed on the phone's screen.
	 */
	void sendCommand(CommandType type, CSwiperController.PINKeyLocation location) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("location", location.name());
		outgoing.add(frame(type, fields));
	}

	String getKsn() {
		return ksn;
	}

	HashMap<String, String> getDeviceInfo() {
		return deviceInfo;
	}

	String getBatteryVoltage() {
		return batteryVoltage;
	}

	// ---- the conversation -------------------------------------------------------------------

	private void converse() {
		AudioLink link;
		try {
			link = new AudioLink(context);
		} catch (Exception e) {
			post(ResultEvent.FAIL_TO_START, 0, String.valueOf(e.getMessage()));
			return;
		}
		try {
			link.send(frame(commandType, requestFields()));
			boolean heard = false;
			boolean epbSeen = false;
			long startedAt = System.currentTimeMillis();
			while (!stopped) {
				double elapsed = Math.max(link.secondsHeard(),
						(System.currentTimeMillis() - startedAt) / 1000.0);
				if (elapsed > timeout && !link.sounding) {
					post(noAnswerEvent(heard), 0, null);
					return;
				}
				String next;
				while ((next = outgoing.poll()) != null) {
					link.send(next);
				}
				AudioLink.Heard h = link.listen();
				if (h == null) {
					continue;
				}
				if (h == AudioLink.Heard.LOST) {
					post(ResultEvent.INTERRUPTED, 0, null);
					return;
				}
				Reply reply = h.payload == null ? null : Reply.parse(h.payload);
				if (reply == null) {
					postDecodeFailure(epbSeen);
					return;
				}
				if (reply.status == null) {
					continue; // a request, our own, heard back
				}
				heard = true;
				if (!reply.command.equals(commandType.name())) {
					continue; // an answer to an earlier command
				}
				if ("EPB".equals(reply.status)) {
					epbSeen = true;
				}
				if (handle(reply)) {
					return;
				}
			}
		} catch (Exception e) {
			post(ResultEvent.ERROR, 0, String.valueOf(e.getMessage()));
		} finally {
			link.close();
		}
	}

	private Map<String, String> requestFields() {
		Map<String, String> f = new LinkedHashMap<String, String>();
		switch (commandType) {
		case ENABLE_SWIPE:
		case ENABLE_SWIPE_WITH_WK:
		case ENABLE_SWIPE_WITH_WK_AND_AMOUNT:
			if (amount != null) {
				f.put("amount", amount);
			}
			f.put("numOfKeys", String.valueOf(numOfKeys));
			f.put("keyLength", String.valueOf(keyLength));
			for (int i = 0; encWorkingKeys != null && i < encWorkingKeys.length; i++) {
				f.put("key" + i, encWorkingKeys[i]);
			}
			for (int i = 0; kcvOfWorkingKeys != null && i < kcvOfWorkingKeys.length; i++) {
				f.put("kcv" + i, kcvOfWorkingKeys[i]);
			}
			break;
		case PIN_ENTRY_BY_COMMAND:
			f.put("mode", pinMode == null ? CSwiperController.PINMode.PIN_CODE.name() : pinMode.name());
			break;
		case BATCH_EXCHANGE_APDU:
			for (Map.Entry<Integer, String[]> e : batchCommands.entrySet()) {
				f.put(String.valueOf(e.getKey()), join(e.getValue()));
			}
			break;
		default:
			if (cmd >= 0) {
				f.put("cmd", String.valueOf(cmd));
			}
			if (data != null) {
				f.put("data", data);
				f.put("length", String.valueOf(length));
			}
			break;
		}
		return f;
	}

	/**
	 * Reports one reply; true when it ends the command.
	 */
	private boolean handle(Reply r) {
		String s = r.status;
		switch (commandType) {
		case ENABLE_SWIPE:
		case ENABLE_SWIPE_WITH_WK:
		case ENABLE_SWIPE_WITH_WK_AND_AMOUNT:
		case ENABLE_SWIPE_WITH_RANDOM_NUMBER:
			if ("WAIT_CARD".equals(s)) {
				post(ResultEvent.RECORDING_CARD, 0, null);
				return false;
			}
			if ("SWIPED".equals(s)) {
				post(ResultEvent.CARD_SWIPE_DETECTED, 0, null);
				return false;
			}
			if ("OK".equals(s)) {
				post("0".equals(r.fields.get("pinRequired"))
						? ResultEvent.DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED
						: ResultEvent.DECODE_CARD_SUCCESS, 0, r.fields);
			} else if ("BAD_KEYS".equals(s)) {
				post(ResultEvent.INVALID_WORKING_KEYS, 0, null);
			} else if ("NO_KEYS".equals(s)) {
				post(ResultEvent.WORKING_KEYS_RECEIVE_FAILED, 0, null);
			} else if ("BAD_INPUT".equals(s)) {
				post(ResultEvent.INVALID_INPUT_DATA, 0, null);
			} else if ("FAIL".equals(s)) {
				post(ResultEvent.DECODE_CARD_FAIL, 0, decodeResult(r.fields.get("result")));
			} else {
				post(ResultEvent.FAIL_TO_START_CARD_SWIPE, 0, null);
			}
			return true;
		case PIN_ENTRY_BY_COMMAND:
			if ("WAIT_PIN".equals(s)) {
				post(ResultEvent.RECORDING_PIN, 1, null);
				return false;
			}
			if ("KEY".equals(s)) {
				post(ResultEvent.DECODE_PIN_SUCCESS, Integer.parseInt(r.fields.get("code"), 16), null);
				return false;
			}
			if ("EPB".equals(s)) {
				post(ResultEvent.EPB_DETECTED, 0, null);
				return false;
			}
			if ("OK".equals(s)) {
				post(ResultEvent.DECODE_EPB_SUCCESS, 0, r.fields);
			} else if ("NO_PIN".equals(s)) {
				post(ResultEvent.PIN_ENTER_WITHOUT_PIN, 0, r.fields);
			} else if ("CANCEL".equals(s)) {
				post(ResultEvent.PIN_ENTRY_CANCEL, 0, null);
			} else if ("FAIL".equals(s)) {
				post(ResultEvent.DECODE_EPB_FAIL, 0, decodeResult(r.fields.get("result")));
			} else {
				post(ResultEvent.FAIL_TO_ENTER_PIN_ENTRY, 0, null);
			}
			return true;
		case GET_KSN:
		case GET_KSN_BY_COMMAND:
			if ("OK".equals(s) && r.fields.get("ksn") != null) {
				ksn = r.fields.get("ksn");
				post(ResultEvent.DECODE_KSN_SUCCESS, 0, ksn);
			} else {
				post(ResultEvent.DECODE_KSN_FAIL, 0, null);
			}
			return true;
		case GET_DEVICE_INFO:
			if ("OK".equals(s)) {
				deviceInfo = r.fields;
				post(ResultEvent.DECODE_DEVICE_INFO_SUCCESS, 0, deviceInfo);
			} else {
				post(ResultEvent.ERROR, 0, "Fail to get device info");
			}
			return true;
		case GET_BATTERY_VOLTAGE:
			if ("OK".equals(s) && r.fields.get("voltage") != null) {
				batteryVoltage = r.fields.get("voltage");
				post(ResultEvent.DECODE_BATTERY_VOLTAGE_SUCCESS, 0, batteryVoltage);
			} else {
				post(ResultEvent.ERROR, 0, "Fail to get battery voltage");
			}
			return true;
		case SET_ALLINPAY_MASTER_KEY:
		case SET_KEY:
			if ("OK".equals(s)) {
				post(ResultEvent.SET_MASTER_KEY_SUCC, 0, null);
			} else if ("BAD_INPUT".equals(s)) {
				post(ResultEvent.INVALID_INPUT_DATA, 0, null);
			} else {
				post(ResultEvent.SET_MASTER_KEY_FAIL, 0, null);
			}
			return true;
		case ENCRYPT_EXTERNAL_DATA:
			if ("OK".equals(s)) {
				post(ResultEvent.DECODE_ENCRYPTED_DATA_SUCCESS, 0, r.fields);
			} else if ("BAD_INPUT".equals(s)) {
				post(ResultEvent.INVALID_INPUT_DATA, 0, null);
			} else {
				post(ResultEvent.DECODE_ENCRYPTED_DATA_FAIL, 0, null);
			}
			return true;
		case EXCHANGE_APDU:
			if ("OK".equals(s) && r.fields.get("response") != null) {
				post(ResultEvent.DECODE_APDU_RESPONSE_SUCC, 0, r.fields.get("response"));
			} else {
				post(ResultEvent.DECODE_APDU_RESPONSE_FAIL, 0, null);
			}
			return true;
		case BATCH_EXCHANGE_APDU:
			if ("OK".equals(s)) {
				HashMap<Integer, String> responses = new HashMap<Integer, String>();
				for (Map.Entry<String, String> e : r.fields.entrySet()) {
					responses.put(Integer.valueOf(e.getKey()), e.getValue());
				}
				post(ResultEvent.BATCH_EXCHANGE_APDU, 0, responses);
			} else {
				post(ResultEvent.DECODE_APDU_RESPONSE_FAIL, 0, null);
			}
			return true;
		case EXCHANGE_DATA:
			if ("OK".equals(s)) {
				HashMap<String, Object> tags = new HashMap<String, Object>();
				tags.put("cmdSetID", Integer.valueOf(r.fields.containsKey("cmdSetID")
						? r.fields.get("cmdSetID") : String.valueOf(cmd)));
				tags.put("data", r.fields.get("data"));
				post(ResultEvent.DECODE_EXCHANGE_DATA_RESPONSE_SUCC, 0, tags);
			} else {
				post(ResultEvent.DECODE_EXCHANGE_DATA_RESPONSE_FAIL, 0, null);
			}
			return true;
		default:
			post(ResultEvent.ERROR, 0, "Unexpected reply to " + commandType);
			return true;
		}
	}

	/** Nothing, or nothing final, came back in time. */
	private ResultEvent noAnswerEvent(boolean heard) {
		switch (commandType) {
		case GET_KSN:
		case GET_KSN_BY_COMMAND:
			return ResultEvent.NO_KSN_DETECTED;
		case SET_ALLINPAY_MASTER_KEY:
		case SET_KEY:
			return ResultEvent.NO_ACK_DETECTED;
		case ENCRYPT_EXTERNAL_DATA:
			return ResultEvent.NO_ENCRYPTED_DATA_DETECTED;
		case EXCHANGE_APDU:
		case BATCH_EXCHANGE_APDU:
			return ResultEvent.NO_APDU_RESPONSE_DETECTED;
		case EXCHANGE_DATA:
			return ResultEvent.NO_EXCHANGE_DATA_RESPONSE_DETECTED;
		default:
			// A reader that answered once is there, and the user did not act in time.
			return heard ? ResultEvent.TIMEOUT : ResultEvent.NO_DEVICES_DETECTED;
		}
	}

	/** A frame was heard but did not decode. */
	private void postDecodeFailure(boolean epbSeen) {
		switch (commandType) {
		case PIN_ENTRY_BY_COMMAND:
			post(epbSeen ? ResultEvent.DECODE_EPB_FAIL : ResultEvent.DECODE_PIN_FAIL, 0,
					CSwiperController.DecodeResult.DECODE_COMM_ERROR);
			break;
		case GET_KSN:
		case GET_KSN_BY_COMMAND:
			post(ResultEvent.DECODE_KSN_FAIL, 0, null);
			break;
		case SET_ALLINPAY_MASTER_KEY:
		case SET_KEY:
			post(ResultEvent.DECODE_ACK_FAIL, 0, null);
			break;
		case ENCRYPT_EXTERNAL_DATA:
			post(ResultEvent.DECODE_ENCRYPTED_DATA_FAIL, 0, null);
			break;
		case EXCHANGE_APDU:
		case BATCH_EXCHANGE_APDU:
			post(ResultEvent.DECODE_APDU_RESPONSE_FAIL, 0, null);
			break;
		case EXCHANGE_DATA:
			post(ResultEvent.DECODE_EXCHANGE_DATA_RESPONSE_FAIL, 0, null);
			break;
		case GET_DEVICE_INFO:
		case GET_BATTERY_VOLTAGE:
			post(ResultEvent.ERROR, 0, "Fail to decode the reader's reply");
			break;
		default:
			post(ResultEvent.DECODE_CARD_FAIL, 0, CSwiperController.DecodeResult.DECODE_COMM_ERROR);
			break;
		}
	}

	private static CSwiperController.DecodeResult decodeResult(String name) {
		try {
			return CSwiperController.DecodeResult.valueOf(name);
		} catch (Exception e) {
			return CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
		}
	}

	private void post(ResultEvent event, int arg2, Object obj) {
		Message msg = handler.obtainMessage(2, event.ordinal(), arg2, obj);
		if (blocking) {
			handler.dispatchMessage(msg);
		} else {
			handler.sendMessage(msg);
		}
	}

	// ---- frames -------------------------------------------------------------------------------

	static String frame(CommandType type, Map<String, String> fields) {
		StringBuilder sb = new StringBuilder(type.name());
		for (Map.Entry<String, String> e : fields.entrySet()) {
			sb.append('\n').append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	private static String join(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; parts != null && i < parts.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/** One frame from the reader: "COMMAND STATUS" then key=value lines. */
	static final class Reply {
		String command;
		String status;
		HashMap<String, String> fields = new HashMap<String, String>();

		static Reply parse(byte[] payload) {
			String text = new String(payload, StandardCharsets.UTF_8);
			String[] lines = text.split("\n");
			String[] head = lines[0].split(" ");
			if (head.length > 2 || head[0].length() == 0) {
				return null;
			}
			Reply r = new Reply();
			r.command = head[0];
			// A frame without a status is a request: our own, heard back.
			r.status = head.length == 2 ? head[1] : null;
			for (int i = 1; i < lines.length; i++) {
				int eq = lines[i].indexOf('=');
				if (eq <= 0) {
					return null;
				}
				r.fields.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
			}
			return r;
		}
	}

	// ---- the audio jack -------------------------------------------------------------------------

	/**
	 * Plays frames to the reader on an AudioTrack and hears its frames on an AudioRecord, both
	 * 16-bit mono PCM, carried on the project's F2F codec: F2FEncode builds the audio of a frame
	 * (0x4D, length, payload, XOR), the demodulator com.elvotro.android.ftf.decode finds frames
	 * in what the microphone hears.
	 */
	static final class AudioLink {

		static final int SAMPLE_RATE = 44100;
		static final int BAUD = 2000;
		/** Lead-in tone before each frame, in ms. */
		static final int HEAD_MS = 20;
		/** One read: 20 ms of audio. */
		private static final int CHUNK_BYTES = SAMPLE_RATE / 50 * 2;

		/** Space (0 bit) at twice the bit rate, mark (1 bit) at the bit rate. */
		static FskCodeParams params() {
			return new FskCodeParams(2 * BAUD, BAUD, SAMPLE_RATE, BAUD);
		}

		/** The audio of one frame carrying payload, lead-in included. */
		static byte[] modulate(byte[] payload) {
			F2FEncode encoder = new F2FEncode(params(), true, HEAD_MS);
			byte[] head = encoder.encodeHead();
			FskEnCodeResult body = encoder.encode(payload);
			byte[] pcm = new byte[head.length + body.index];
			System.arraycopy(head, 0, pcm, 0, head.length);
			System.arraycopy(body.code, 0, pcm, head.length, body.index);
			return pcm;
		}

		static final class Heard {
			/** The recording stopped delivering audio. */
			static final Heard LOST = new Heard(null);
			/** The decoded payload, or null when a frame was heard but failed its check. */
			final byte[] payload;

			Heard(byte[] payload) {
				this.payload = payload;
			}
		}

		private final AudioRecord record;
		private final AudioTrack track;
		private final decode demodulator = new decode(null);
		private final byte[] chunk = new byte[CHUNK_BYTES];
		private long samplesHeard = 0;
		/** The last 20 ms read held sound (a frame being heard), not silence. */
		private boolean sounding = false;
		private final AudioManager audioManager;
		private int volumeBefore = -1;

		/** The reader hears the phone's line out only loud: music volume goes to full until close. */
		AudioLink(Context context) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int inSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 8 * CHUNK_BYTES);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, inSize);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				throw new IllegalStateException("Fail to open the microphone");
			}
			int outSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 8 * CHUNK_BYTES);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, outSize,
					AudioTrack.MODE_STREAM);
			if (track.getState() != AudioTrack.STATE_INITIALIZED) {
				track.release();
				record.release();
				throw new IllegalStateException("Fail to open the audio output");
			}
			record.startRecording();
			if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				close();
				throw new IllegalStateException("Fail to start recording");
			}
			track.play();
			demodulator.setSamplePara(params());
			volumeBefore = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		}

		void send(String text) {
			byte[] pcm = modulate(text.getBytes(StandardCharsets.UTF_8));
			track.write(pcm, 0, pcm.length);
		}

		/**
		 * Reads up to 20 ms of audio; returns a frame heard (or queued earlier), LOST when the
		 * recording fails, or null when no frame is complete yet.
		 */
		Heard listen() {
			decode.DecodeList found = demodulator.GetFskData();
			if (found == null) {
				int n = record.read(chunk, 0, chunk.length);
				if (n < 0) {
					return Heard.LOST;
				}
				samplesHeard += n / 2;
				long power = 0;
				for (int i = 0; i + 1 < n; i += 2) {
					int v = (short) ((chunk[i] & 0xFF) | (chunk[i + 1] << 8));
					power += v * v;
				}
				sounding = power > n / 2 * 100L * 100L; // louder than the demodulator's silence
				demodulator.inputsample(chunk, n);
				demodulator.getsamples(true);
				found = demodulator.GetFskData();
				if (found == null) {
					return null;
				}
			}
			if (found.DecodeList_flag != decode.FLAG_FRAME) {
				return new Heard(null);
			}
			byte[] f = found.DecodeList_result;
			byte[] payload = new byte[f.length - 4];
			System.arraycopy(f, 3, payload, 0, payload.length);
			return new Heard(payload);
		}

		double secondsHeard() {
			return samplesHeard / (double) SAMPLE_RATE;
		}

		void close() {
			try {
				record.stop();
			} catch (IllegalStateException e) {
			}
			record.release();
			try {
				track.stop();
			} catch (IllegalStateException e) {
			}
			track.release();
			if (volumeBefore >= 0) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBefore, 0);
			}
		}
	}
}
