// Stands in for the audio-jack card reader that com.bbpos.cswiper drives (a device; test scope).
//
// Plugged in, it sends the sticky headset-plug broadcast (state 1, microphone 1). It hears the
// phone through Robolectric's AudioTrack shadow (the frames CommandTask plays, decoded with the
// project's F2F demodulator) and answers through the AudioRecord shadow (its reply frames,
// modulated with F2FEncode), 44100 Hz, 2000 bit/s. Requests and replies are UTF-8 text: a
// request is the command's name, then key=value lines; a reply is "COMMAND STATUS", then
// key=value lines.
//
// Every answer is computed from the reader's state (KSN and its counter, device info, battery,
// master key, working keys, PIN pad layout, a card the caller swipes, the PIN pad places the
// phone sends) and the request. Keys are triple-DES (ECB) keys; a KCV is the first 3 bytes of a
// zero block encrypted under the key.
//
// While it has nothing to say it sends silence paced at real time, as a microphone would;
// setClockFast(boolean) makes silence come at once, so a timeout passes quickly.
package com.bbpos.cswiper.reader;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.elvotro.android.data.F2FEncode;
import com.elvotro.android.data.FskCodeParams;
import com.elvotro.android.data.FskEnCodeResult;
import com.elvotro.android.ftf.decode;
import com.elvotro.android.lib.TypeConversion;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.elvotro.ElvotroReader;

public final class SwiperReaderStandIn {

	public static final int SAMPLE_RATE = 44100;
	public static final int BAUD = 2000;

	private static final String FACTORY_KEY = "0123456789ABCDEFFEDCBA9876543210";

	private final Context context;

	// ---- the reader's state
	private String initialKsn = "FFFF9876543210E00000";
	private int ksnCounter = 0;
	private String productId = "0";
	private String firmwareVersion = "5.1.0";
	private double batteryVolts = 3.85;
	private String masterKey = FACTORY_KEY;
	private int keyIndex = 0;
	private String dataKey = FACTORY_KEY;
	private String pinKey = FACTORY_KEY;
	/** Which digit each of the ten pad places shows: LOCATION_1..LOCATION_9, then LOCATION_0. */
	private int[] padLayout = { 7, 2, 9, 4, 0, 6, 1, 8, 3, 5 };
	private String lastPan = "0000000000000";
	private String selectedAid = null;

	// ---- what is going on
	private boolean plugged = false;
	private boolean silent = false;
	private boolean garbleNext = false;
	private volatile boolean clockFast = false;
	private String[] card = null;
	private Map<String, String> pending = null; // the swipe or PIN entry waiting on the user
	private String pendingCommand = null;
	private final StringBuilder pin = new StringBuilder();

	private final decode hearing = new decode(null);
	private final ByteArrayOutputStream speaking = new ByteArrayOutputStream();
	private int spoken = 0;
	private final ShadowAudioTrack.OnAudioDataWrittenListener ear = this::heard;

	public SwiperReaderStandIn(Context context) {
		this.context = context;
		hearing.setSamplePara(params());
	}

	private static FskCodeParams params() {
		return new FskCodeParams(2 * BAUD, BAUD, SAMPLE_RATE, BAUD);
	}

	// ---- the caller's hands -------------------------------------------------------------------

	/** Plugs the reader into the jack: sticky headset broadcast, and the audio shadows hooked. */
	public SwiperReaderStandIn plugIn() {
		plugged = true;
		ShadowAudioTrack.addAudioDataListener(ear);
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				return speak(b, off, size);
			}
		});
		broadcast(1, 1);
		return this;
	}

	/** Pulls the reader out: sticky broadcast state 0, and it no longer hears or speaks. */
	public void unplug() {
		plugged = false;
		ShadowAudioTrack.removeAudioDataListener(ear);
		ShadowAudioRecord.clearSource();
		broadcast(0, 0);
	}

	/** Headphones without a microphone: the jack holds something, but not a reader. */
	public static void plugHeadphones(Context context) {
		Intent i = new Intent(Intent.ACTION_HEADSET_PLUG);
		i.putExtra("state", 1);
		i.putExtra("microphone", 0);
		context.sendStickyBroadcast(i);
	}

	private void broadcast(int state, int mic) {
		Intent i = new Intent(Intent.ACTION_HEADSET_PLUG);
		i.putExtra("state", state);
		i.putExtra("microphone", mic);
		i.putExtra("name", "reader");
		context.sendStickyBroadcast(i);
	}

	/** Swipes a card with these raw tracks (track 1 may be null). */
	public synchronized void swipe(String track1, String track2) {
		card = new String[] { track1, track2 };
		proceed();
	}

	/** A reader whose microphone line is dead: it hears nothing and says nothing. */
	public synchronized void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** The next reply frame gets a payload byte flipped on the way (its checksum then fails). */
	public synchronized void garbleNextReply() {
		garbleNext = true;
	}

	public void setClockFast(boolean fast) {
		clockFast = fast;
	}

	public synchronized void setBatteryVolts(double volts) {
		batteryVolts = volts;
	}

	public synchronized String ksn() {
		return currentKsn();
	}

	/** The digit a pad place shows (0..9 for LOCATION_1..9, LOCATION_0). */
	public synchronized int digitAt(int place) {
		return padLayout[place];
	}

	/** clearKey encrypted under the reader's master key, and its KCV: what a host sends. */
	public synchronized String[] wrapUnderMasterKey(String clearKey) {
		return new String[] { hex(tdes(masterKey, bytes(clearKey), true)), kcv(clearKey) };
	}

	/** What the reader would encrypt a PIN into for this card number, under its PIN key. */
	public synchronized String expectedEpb(String pinDigits, String pan) {
		return hex(tdes(pinKey, pinBlock(pinDigits, pan), true));
	}

	// ---- hearing --------------------------------------------------------------------------------

	private synchronized void heard(AudioTrack track, byte[] pcm, AudioFormat format) {
		if (!plugged || silent) {
			return;
		}
		hearing.inputsample(pcm, pcm.length);
		hearing.getsamples(true);
		decode.DecodeList frame;
		while ((frame = hearing.GetFskData()) != null) {
			if (frame.DecodeList_flag != decode.FLAG_FRAME) {
				continue; // a garbled request goes unanswered
			}
			byte[] f = frame.DecodeList_result;
			String text = new String(f, 3, f.length - 4, StandardCharsets.UTF_8);
			String[] lines = text.split("\n");
			Map<String, String> req = new LinkedHashMap<String, String>();
			for (int i = 1; i < lines.length; i++) {
				int eq = lines[i].indexOf('=');
				req.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
			}
			answer(lines[0], req);
		}
	}

	private void answer(String command, Map<String, String> req) {
		switch (command) {
		case "GET_KSN":
		case "GET_KSN_BY_COMMAND":
			reply(command, "OK", "ksn", currentKsn());
			break;
		case "GET_DEVICE_INFO":
			reply(command, "OK", "productID", productId, "firmwareVersion", firmwareVersion);
			break;
		case "GET_BATTERY_VOLTAGE":
			reply(command, "OK", "voltage", String.format(Locale.US, "%.2f", batteryVolts));
			break;
		case "ENABLE_SWIPE":
		case "ENABLE_SWIPE_WITH_WK":
		case "ENABLE_SWIPE_WITH_WK_AND_AMOUNT":
		case "ENABLE_SWIPE_WITH_RANDOM_NUMBER":
			startSwipe(command, req);
			break;
		case "PIN_ENTRY_BY_COMMAND":
			pending = req;
			pendingCommand = command;
			pin.setLength(0);
			reply(command, "WAIT_PIN");
			break;
		case "SEND_PIN_KEY_LOCATION":
			if ("PIN_ENTRY_BY_COMMAND".equals(pendingCommand)) {
				String loc = req.get("location").substring("LOCATION_".length());
				if (loc.equals("C")) {
					pinKey('L');
				} else if (loc.equals("E")) {
					pinKey('E');
				} else {
					int place = loc.equals("0") ? 9 : Integer.parseInt(loc) - 1;
					pinKey((char) ('0' + padLayout[place]));
				}
			}
			break;
		case "SET_ALLINPAY_MASTER_KEY": {
			String key = req.get("data");
			int len = Integer.parseInt(req.get("length"));
			if (!isHex(key) || key.length() != 2 * len || (len != 8 && len != 16 && len != 24)) {
				reply(command, "FAIL");
			} else {
				masterKey = key.toUpperCase(Locale.US);
				reply(command, "OK");
			}
			break;
		}
		case "SET_KEY": {
			String index = req.get("data");
			if ("00".equals(index) || "01".equals(index)) {
				keyIndex = Integer.parseInt(index);
				reply(command, "OK", "keyIndex", String.valueOf(keyIndex));
			} else {
				reply(command, "BAD_INPUT");
			}
			break;
		}
		case "ENCRYPT_EXTERNAL_DATA": {
			String data = req.get("data");
			if (!isHex(data) || data.length() % 16 != 0) {
				reply(command, "BAD_INPUT");
				break;
			}
			ksnCounter++;
			String session = sessionKey();
			reply(command, "OK", "ksn", currentKsn(),
					"encWorkingKey", hex(tdes(masterKey, bytes(session), true)),
					"encData", hex(tdes(session, bytes(data), true)));
			break;
		}
		case "EXCHANGE_APDU": {
			String r = apdu(req.get("data"));
			reply(command, r == null ? "FAIL" : "OK", "response", r == null ? "" : r);
			break;
		}
		case "BATCH_EXCHANGE_APDU": {
			// Each entry's three commands run in order; the entry answers with the first that
			// fails, or the last.
			String[] out = new String[req.size() * 2];
			int i = 0;
			for (Map.Entry<String, String> e : req.entrySet()) {
				String last = null;
				for (String c : e.getValue().split(",")) {
					last = apdu(c);
					if (last == null || !last.endsWith("9000")) {
						break;
					}
				}
				out[i++] = e.getKey();
				out[i++] = last == null ? "6F00" : last;
			}
			reply(command, "OK", out);
			break;
		}
		case "EXCHANGE_DATA":
			exchangeData(command, Integer.parseInt(req.get("cmd")), req.get("data"));
			break;
		default:
			reply(command, "FAIL");
		}
	}

	private void startSwipe(String command, Map<String, String> req) {
		int numOfKeys = Integer.parseInt(req.getOrDefault("numOfKeys", "0"));
		String newData = dataKey, newPin = pinKey;
		if (numOfKeys > 0) {
			for (int i = 0; i < numOfKeys; i++) {
				String enc = req.get("key" + i), check = req.get("kcv" + i);
				if (enc == null || check == null) {
					reply(command, "NO_KEYS");
					return;
				}
				if (!isHex(enc) || enc.length() % 16 != 0) {
					reply(command, "BAD_KEYS");
					return;
				}
				String clear = hex(tdes(masterKey, bytes(enc), false));
				if (!kcv(clear).equalsIgnoreCase(check.substring(0, Math.min(6, check.length())))) {
					reply(command, "BAD_KEYS");
					return;
				}
				if (i == 0) {
					newData = clear;
				} else if (i == 1) {
					newPin = clear;
				}
			}
		}
		String random = req.get("data");
		if (random != null && !isHex(random)) {
			reply(command, "BAD_INPUT");
			return;
		}
		dataKey = newData;
		pinKey = newPin;
		pending = req;
		pendingCommand = command;
		reply(command, "WAIT_CARD");
		proceed();
	}

	/** Moves a waiting swipe on with the card the caller has swiped. */
	private synchronized void proceed() {
		if (pendingCommand == null || !pendingCommand.startsWith("ENABLE_SWIPE") || card == null
				|| !plugged) {
			return;
		}
		String[] c = card;
		card = null;
		String command = pendingCommand;
		Map<String, String> req = pending;
		pendingCommand = null;
		reply(command, "SWIPED");
		swipeResult(command, req, c[0], c[1]);
	}

	private static final Pattern TRACK2 = Pattern.compile(";(\\d{12,19})=(\\d{4})(\\d{3})(\\d*)\\?");
	private static final Pattern TRACK1 = Pattern.compile("%B(\\d{12,19})\\^([^^]{2,26})\\^(\\d{4})(\\d{3})[^?]*\\?");

	private void swipeResult(String command, Map<String, String> req, String t1, String t2) {
		if (t2 == null || t2.isEmpty()) {
			reply(command, "FAIL", "result", "DECODE_SWIPE_FAIL");
			return;
		}
		Matcher m2 = TRACK2.matcher(t2);
		if (!m2.matches()) {
			reply(command, "FAIL", "result", "DECODE_TRACK2_ERROR");
			return;
		}
		Matcher m1 = t1 == null ? null : TRACK1.matcher(t1);
		if (m1 != null && !m1.matches()) {
			reply(command, "FAIL", "result", "DECODE_TRACK1_ERROR");
			return;
		}
		String pan = m2.group(1);
		lastPan = pan;
		ksnCounter++;
		String tracks = (t1 == null ? "" : t1) + t2;
		String random = req.get("data");
		byte[] clear = bytes((random == null ? "" : random) + hex(tracks.getBytes(StandardCharsets.US_ASCII)));
		String masked = pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
		String[] fields = { "formatID", "38", "ksn", currentKsn(),
				"encTracks", hex(tdes(sessionKey(), clear, true)),
				"track1Length", String.valueOf(t1 == null ? 0 : t1.length()),
				"track2Length", String.valueOf(t2.length()), "track3Length", "0",
				"maskedPAN", masked, "expiryDate", m2.group(2),
				"cardholderName", m1 == null ? "" : m1.group(2).trim() };
		String amount = req.get("amount");
		if (random != null) {
			fields = concat(fields, "randomNumber", random);
		}
		if (amount != null) {
			// Service code digit 3: 0, 5 and 6 ask for a PIN.
			char sc = m2.group(3).charAt(2);
			fields = concat(fields, "amount", amount, "pinRequired",
					(sc == '0' || sc == '5' || sc == '6') ? "1" : "0");
		}
		reply(command, "OK", fields);
	}

	private void pinKey(char k) {
		String command = pendingCommand;
		switch (k) {
		case 'L':
			pin.setLength(0);
			reply(command, "KEY", "code", "0F");
			break;
		case 'E':
			pendingCommand = null;
			ksnCounter++;
			if (pin.length() == 0) {
				reply(command, "KEY", "code", "10");
				reply(command, "NO_PIN", "ksn", currentKsn(), "pinMode", pending.get("mode"));
			} else {
				reply(command, "KEY", "code", "0D");
				reply(command, "EPB");
				reply(command, "OK", "epb", hex(tdes(pinKey, pinBlock(pin.toString(), lastPan), true)),
						"ksn", currentKsn(), "pinMode", pending.get("mode"));
			}
			break;
		default:
			if (pin.length() >= 12) {
				reply(command, "KEY", "code", "0E"); // the pad is full: the key is ignored
			} else {
				pin.append(k);
				reply(command, "KEY", "code", "0A");
			}
		}
	}

	private void exchangeData(String command, int cmd, String data) {
		byte[] in = bytes(data);
		if (cmd == 0) {
			// The raw data channel loops back what it gets.
			reply(command, "OK", "cmdSetID", "0", "data", hex(in));
			return;
		}
		if (in.length >= 1 && in[0] == 0x01) {
			StringBuilder layout = new StringBuilder("0101");
			for (int d : padLayout) {
				layout.append(String.format(Locale.US, "%02X", d));
			}
			reply(command, "OK", "cmdSetID", "1", "data", layout.toString());
		} else if (in.length >= 10 && in[0] == 0x02 && in.length == 10 + (in[9] & 0xFF)) {
			// tag 02, 8-byte random, length, then the pad places the user pressed
			StringBuilder digits = new StringBuilder();
			for (int i = 10; i < in.length; i++) {
				digits.append(padLayout[in[i] % 10]);
			}
			byte[] block = pinBlock(digits.toString(), lastPan);
			for (int i = 0; i < 8; i++) {
				block[i] ^= in[1 + i];
			}
			reply(command, "OK", "cmdSetID", "1", "data", "0201" + hex(tdes(pinKey, block, true)));
		} else {
			reply(command, "FAIL");
		}
	}

	/** The reader's secure element: SELECT, GET CHALLENGE, READ BINARY (the KSN). */
	private String apdu(String hexApdu) {
		if (!isHex(hexApdu) || hexApdu.length() < 8) {
			return null;
		}
		byte[] a = bytes(hexApdu);
		int ins = a[1] & 0xFF;
		int lc = a.length > 5 ? a[4] & 0xFF : 0;
		if (a.length > 5 && a.length != 5 + lc && a.length != 6 + lc) {
			return "6700";
		}
		switch (ins) {
		case 0xA4:
			selectedAid = hexApdu.substring(10, 10 + 2 * lc);
			return "9000";
		case 0x84: {
			int le = a.length > 4 ? a[4] & 0xFF : 8;
			ksnCounter++;
			byte[] r = tdes(sessionKey(), new byte[(le + 7) / 8 * 8], true);
			return hex(java.util.Arrays.copyOf(r, le)) + "9000";
		}
		case 0xB0:
			return selectedAid == null ? "6985" : currentKsn() + "9000";
		default:
			return "6D00";
		}
	}

	// ---- speaking -------------------------------------------------------------------------------

	private void reply(String command, String status, String... kv) {
		StringBuilder sb = new StringBuilder(command).append(' ').append(status);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append('\n').append(kv[i]).append('=').append(kv[i + 1]);
		}
		byte[] payload = sb.toString().getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[payload.length + 4];
		frame[0] = 0x4D;
		frame[1] = (byte) (payload.length >> 8);
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		for (int i = 0; i < frame.length - 1; i++) {
			frame[frame.length - 1] ^= frame[i];
		}
		if (garbleNext) {
			garbleNext = false;
			frame[3] ^= 0x01; // damaged on the line, after the checksum was made
		}
		byte[] pcm = modulate(frame);
		speaking.write(pcm, 0, pcm.length);
		notifyAll();
	}

	/** The audio of a whole frame (header to checksum), sent as it is. */
	private static byte[] modulate(byte[] frame) {
		F2FEncode encoder = new F2FEncode(params(), false, 20);
		byte[] head = encoder.encodeHead();
		FskEnCodeResult body = encoder.encode(frame);
		byte[] pcm = new byte[head.length + body.index];
		System.arraycopy(head, 0, pcm, 0, head.length);
		System.arraycopy(body.code, 0, pcm, head.length, body.index);
		return pcm;
	}

	private synchronized int speak(byte[] b, int off, int size) {
		byte[] all = speaking.toByteArray();
		int left = all.length - spoken;
		if (left > 0) {
			int n = Math.min(left, size) & ~1;
			System.arraycopy(all, spoken, b, off, n);
			spoken += n;
			if (spoken == all.length) {
				speaking.reset();
				spoken = 0;
			}
			return n;
		}
		if (!clockFast) {
			try {
				wait(Math.max(1, size / 2 * 1000L / SAMPLE_RATE));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		java.util.Arrays.fill(b, off, off + size, (byte) 0);
		return size;
	}

	// ---- keys and blocks ---------------------------------------------------------------------------

	private String currentKsn() {
		long low = Long.parseLong(initialKsn.substring(12), 16);
		low = (low & ~0x1FFFFFL) | (ksnCounter & 0x1FFFFF);
		return initialKsn.substring(0, 12) + String.format(Locale.US, "%08X", low);
	}

	/** This transaction's key: the selected base key (data key or master key) and the KSN. */
	private String sessionKey() {
		String base = keyIndex == 0 ? dataKey : masterKey;
		byte[] k = bytes(currentKsn().substring(4));
		byte[] left = tdes(base, k, true);
		for (int i = 0; i < 8; i++) {
			k[i] ^= (byte) 0xFF;
		}
		byte[] right = tdes(base, k, true);
		return hex(left) + hex(right);
	}

	private static byte[] pinBlock(String pin, String pan) {
		String p = String.format(Locale.US, "0%X%s", pin.length(), pin);
		p = (p + "FFFFFFFFFFFFFFFF").substring(0, 16);
		String digits = pan.length() >= 13 ? pan.substring(pan.length() - 13, pan.length() - 1) : "000000000000";
		byte[] a = bytes(p), b = bytes("0000" + digits);
		for (int i = 0; i < 8; i++) {
			a[i] ^= b[i];
		}
		return a;
	}

	private static String kcv(String clearKey) {
		return hex(tdes(clearKey, new byte[8], true)).substring(0, 6);
	}

	/** 8-byte key: single DES; 16: K1 K2 K1; 24: as given; the data zero-padded to 8 bytes. */
	private static byte[] tdes(String keyHex, byte[] data, boolean encrypt) {
		return encrypt ? ElvotroReader.tdes(bytes(keyHex), data) : ElvotroReader.tdesDecrypt(bytes(keyHex), data);
	}

	private static boolean isHex(String s) {
		return s != null && s.length() % 2 == 0 && s.matches("[0-9A-Fa-f]*");
	}

	private static byte[] bytes(String hex) {
		return TypeConversion.hexStringToByte(hex);
	}

	private static String hex(byte[] b) {
		return TypeConversion.byte2hex(b);
	}

	private static String[] concat(String[] a, String... b) {
		String[] out = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
