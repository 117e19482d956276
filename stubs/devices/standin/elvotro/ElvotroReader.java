// Stands in for the elvotro card reader's firmware (test scope), whatever the link: the audio-jack
// stand-in (AudioJackReader) and the Bluetooth one (com.elvotro.standin.BluetoothReader) both hand
// it command payloads 00 c1 c2 timer lenH lenL data [mac4] (accept) and send what poll returns, one
// reply payload 00 c1 c2 result lenH lenL data [mac4] a call: acknowledge (0x80) first for the
// commands in acked, then status (0x84 chip, 0x88 PIN), then the result. Every reply is computed
// from the reader's state (terminal number/KSN, PSAM and serial number, version, keys, clock,
// parameters, list data, display, a card, a PIN and other keypad input the caller hands it, the
// last answer) and the request. Commands that need a card or keypad input wait for it until their
// timer runs out, then answer 0x01. A command followed by a 4-byte MAC (DESede.Checkmac under
// checkKey) gets a MAC'd reply. The two SDK families read a few replies in different layouts: audio
// picks the one CSwiper, CommandController and F2FCommandController read, otherwise the one
// BLECommandController, CommandAnalyze and BluetoothCommandController read.
package standin.elvotro;

import com.elvotro.android.lib.TypeConversion;
import com.elvotro.protol.android.DESede;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ElvotroReader {

	public static final byte OK = 0x00, TIMEOUT = 0x01, REFUSED = 0x02, UNKNOWN = 0x03;
	public static final byte ACK = (byte) 0x80, IC_WAITING = (byte) 0x84, PIN_WAITING = (byte) 0x88;
	private static final Charset GB2312 = Charset.forName("GB2312");

	/** A card the caller hands to the reader (swiped or inserted); a chip card may bring its own field 55. */
	public static class Card {
		public final String pan, expiry, track2;
		public final boolean chip;
		public final byte[] ic55; // null: made up for the amount asked
		public byte[] serialNo = {0x01};

		public Card(String pan, String expiry) {
			this(pan, expiry, false, null);
		}

		private Card(String pan, String expiry, boolean chip, byte[] ic55) {
			this.pan = pan;
			this.expiry = expiry;
			this.track2 = pan + "=" + expiry + "1011234500000";
			this.chip = chip;
			this.ic55 = ic55;
		}

		public static Card chip(String pan, String expiry, byte[] ic55) {
			return new Card(pan, expiry, true, ic55);
		}
	}

	/** The audio-jack family's reply layouts; false: the Bluetooth family's. */
	public final boolean audio;
	// ---- the reader's state ----
	public byte[] psamNo = "60010000".getBytes(), serialNo = "0000012345".getBytes();
	public byte[] ksn = hex("FFFF0102030405E00007");
	/** 7 characters (CSwiper reads the KSN reply's last 7 bytes as the version), "v" then the number (publickeyRepair). */
	public String version = "ELv5.06", versionDate = "20140326";
	public String btName = "ELV-M35 8801", btVersion = "BT2.1", btMac = "00:11:22:AA:BB:CC";
	public int terminalType = 0x05, batteryLevel = 87;
	public byte[] vendor = "ELV".getBytes(), terminalId = "T0008801".getBytes();
	/** Master key and working keys (clear); the Bluetooth reader has factory keys, the audio one none. */
	public byte[] tmk, pinKey, macKey, desKey;
	/** Key of the frame MACs (the SDK's default check key). */
	public byte[] checkKey = new byte[8];
	/** Firmware answering statEmvSwiper in the I21 layout (the audio family's) instead of the older one. */
	public boolean i21;
	/**
	 * Commands acknowledged (0x80) before their answer: those every controller that sends them reads
	 * so, and in the audio flavour the card number (CSwiper). The rig of a controller that reads one
	 * of them otherwise changes the set (the README names each controller's setting).
	 */
	public final Set<Integer> acked = new CopyOnWriteArraySet<Integer>(
			Arrays.asList(0x0203, 0x02A0, 0x0287, 0x0288, 0x0293, 0x0C00));
	public long clockOffsetMs;
	public byte[] parameters = new byte[0];
	public byte[] listData;
	public String display;
	public final Map<Integer, String> standby = new LinkedHashMap<Integer, String>();
	public final List<byte[]> printed = new ArrayList<byte[]>(), icParameters = new ArrayList<byte[]>();
	public byte[] lastRandom;
	/** Command codes heard, as 4 hex digits. */
	public final List<String> heard = new ArrayList<String>();
	/** Ignores every command (a reader that hears nothing). */
	public volatile boolean deaf;

	private Card card;
	private String pin, input;
	private byte[] lastAnswer;
	private boolean mac;
	private final Deque<Pending> queue = new ArrayDeque<Pending>();
	private final Random random = new Random(7);

	public ElvotroReader(boolean audio) {
		this.audio = audio;
		i21 = audio;
		if (audio) {
			ksn = cat(psamNo, serialNo); // the audio readers' KSN is their terminal number
			acked.add(0x0300);
			pin = "123456"; // the holder keys it in at once
		} else {
			terminalType = 0;
			tmk = hex("11111111111111112222222222222222");
			pinKey = hex("3333333333333333");
			macKey = hex("4444444444444444");
			desKey = hex("5555555555555555");
		}
	}

	public synchronized void handCard(Card card) {
		this.card = card;
	}

	public synchronized void enterPin(String pin) {
		this.pin = pin;
	}

	/** The holder keys digits in on the reader's keypad (an amount or another input, not a PIN). */
	public synchronized void keyIn(String digits) {
		this.input = digits;
	}

	/** The holder pressed cancel on the reader: the waiting command ends with the exit reply. */
	public synchronized void pressCancel() {
		queue.clear();
		mac = false;
		send(new byte[] {0, 0x09, 0x07}, OK, null);
	}

	/** A command still has replies to give (it waits for a card, a PIN or its turn). */
	public synchronized boolean isWaiting() {
		return !queue.isEmpty();
	}

	/** The reply frames of one command, each built when it is due. */
	private interface Builder {
		byte[] build(); // null while the reader still waits for the holder
	}

	private static class Pending {
		final Builder builder;
		final long deadline;
		final byte[] timeoutReply;

		Pending(Builder builder, long deadline, byte[] timeoutReply) {
			this.builder = builder;
			this.deadline = deadline;
			this.timeoutReply = timeoutReply;
		}
	}

	/** The next reply that is due, or null. */
	public synchronized byte[] poll() {
		Pending head = queue.peek();
		if (head == null) {
			return null;
		}
		byte[] out = head.builder.build();
		if (out == null && head.timeoutReply != null && System.currentTimeMillis() > head.deadline) {
			queue.clear();
			return lastAnswer = head.timeoutReply;
		}
		if (out != null && out[3] != IC_WAITING && out[3] != PIN_WAITING) {
			queue.poll(); // a status leaves the command waiting
			lastAnswer = out[3] == ACK ? lastAnswer : out;
		}
		return out;
	}

	/** One command payload as the SDK wrote it (with its MAC, if it sent one). */
	public synchronized void accept(byte[] frame) {
		if (deaf || frame.length < 6) {
			return;
		}
		heard.add(String.format("%02X%02X", frame[1], frame[2]));
		int len = u(frame[4]) * 256 + u(frame[5]);
		byte[] cmd = Arrays.copyOf(frame, Math.min(frame.length, 6 + len));
		mac = frame.length == 6 + len + 4;
		queue.clear();
		if (mac && !Arrays.equals(Arrays.copyOfRange(frame, 6 + len, frame.length), checkmac(cmd))) {
			send(cmd, REFUSED, null);
		} else {
			handle(cmd, Arrays.copyOfRange(cmd, 6, cmd.length));
		}
	}

	private void handle(final byte[] cmd, final byte[] d) {
		int code = u(cmd[1]) * 256 + u(cmd[2]);
		if (acked.contains(code)) {
			send(cmd, ACK, null);
		}
		switch (code) {
		case 0x0200: // KSN: PSAM number, terminal serial number, version
			send(cmd, OK, cat(psamNo, serialNo, version.getBytes()));
			break;
		case 0x0280: // extended KSN: the same, the version with its length
			send(cmd, OK, cat(psamNo, serialNo, lv(version.getBytes())));
			break;
		case 0x0202: // random
			lastRandom = new byte[d.length > 0 ? u(d[0]) : 8];
			random.nextBytes(lastRandom);
			send(cmd, OK, lastRandom);
			break;
		case 0x0204: // data encryption, 0x0222 decryption: mode, key index, random, data
		case 0x0222: {
			byte[] data = Arrays.copyOfRange(d, 3 + u(d[2]), d.length);
			boolean ok = desKey != null && data.length > 0;
			send(cmd, ok ? OK : REFUSED, !ok ? null : code == 0x0204 ? tdes(desKey, data) : tdesDecrypt(desKey, data));
			break;
		}
		case 0x0205: // PIN entry: mode, key index, amount, random, PAN field
			final byte[] pan = Arrays.copyOfRange(d, d.length - 8, d.length);
			waitFor(cmd, () -> pinKey == null ? reply(cmd, REFUSED, null)
					: pin == null ? null : reply(cmd, OK, pinBlock(pan)));
			break;
		case 0x0220: { // transaction PIN: audio [data][key] -> data under that key; else [random][PIN] under the PIN key
			byte[] a = Arrays.copyOfRange(d, 1, 1 + u(d[0]));
			int i = 1 + a.length;
			byte[] b = Arrays.copyOfRange(d, i + 1, i + 1 + u(d[i]));
			send(cmd, OK, audio ? tdes(b, a) : tdes(pinKey, cat(b, a)));
			break;
		}
		case 0x0206: { // MAC: mode, calc 0 / check 1, key index, random, [other], data [mac]
			boolean check = d[1] != 0;
			byte[] rest = Arrays.copyOfRange(d, 4 + u(d[3]), d.length);
			byte result = macKey == null ? REFUSED : !check
					|| Arrays.equals(mac8(Arrays.copyOf(rest, 8)), Arrays.copyOfRange(rest, 8, 16)) ? OK : REFUSED;
			send(cmd, result, check || result != OK ? null
					: mac8(rest.length == 8 ? rest : Arrays.copyOfRange(rest, 1 + u(rest[0]), rest.length)));
			break;
		}
		case 0x0207: // encrypted track: mode, key index, random
			waitFor(cmd, () -> card == null ? null : reply(cmd, OK, cat(encTrack(), pan8())));
			break;
		case 0x0210: // working keys: master key index, count, then id, length, key (under the master key)
			if (tmk == null && !audio) {
				send(cmd, REFUSED, null);
				break;
			}
			for (int i = 2, n = 0; n < u(d[1]); n++, i += 2 + u(d[i + 1])) {
				byte[] key = Arrays.copyOfRange(d, i + 2, i + 2 + u(d[i + 1]));
				key = tmk == null ? key : tdesDecrypt(tmk, key);
				if (d[i] == 1) {
					pinKey = key;
				} else if (d[i] == 2) {
					macKey = key;
				} else {
					desKey = key;
				}
			}
			send(cmd, OK, null);
			break;
		case 0x0211: { // vendor and terminal ID
			vendor = Arrays.copyOfRange(d, 1, 1 + u(d[0]));
			int i = 1 + u(d[0]);
			terminalId = Arrays.copyOfRange(d, i + 1, i + 1 + u(d[i]));
			send(cmd, OK, null);
			break;
		}
		case 0x0212:
			send(cmd, OK, cat(lv(vendor), lv(terminalId)));
			break;
		case 0x0203: // CSwiper's card data: mode, random
			waitFor(cmd, () -> card == null ? null : reply(cmd, OK, cardData(d)));
			break;
		case 0x02A0: // EMV / magstripe transaction
			emv(cmd, d);
			break;
		case 0x0208: // swipe and PIN: mode, random, amount, data (0x0288 the same, acknowledged)
		case 0x0288: {
			final int mode = u(d[0]);
			waitFor(cmd, () -> {
				if (card == null || (mode != 0 && pin == null)) {
					return null;
				}
				byte[] body = cat(mode == 2 || mode == 3 ? lv(card.pan.getBytes()) : null, lv(encTrack()),
						mode != 0 ? pinBlock(pan8()) : null, psamNo, serialNo);
				return reply(cmd, OK, cat(body, mac8(body)));
			});
			break;
		}
		case 0x0287: { // keypad input: control, shortest, longest, key index, random, prompt
			final int min = u(d[1]), max = u(d[2]);
			int i = 5 + u(d[4]);
			display = new String(d, i + 1, u(d[i]), GB2312);
			waitFor(cmd, () -> input == null ? null : input.length() < min || input.length() > max
					? reply(cmd, REFUSED, null) : reply(cmd, OK, input.getBytes()));
			break;
		}
		case 0x0C00: // amount keyed in
			waitFor(cmd, () -> input == null ? null : reply(cmd, OK, input.getBytes()));
			break;
		case 0x02FF: // pass-through: mode, order number, order; with nothing behind this reader the order comes back
			send(cmd, OK, d.length < 2 ? null : Arrays.copyOfRange(d, 1, d.length));
			break;
		case 0x0909: // retransmission: the last answer again, as it went
			if (lastAnswer == null) {
				send(cmd, REFUSED, null);
			} else {
				final byte[] again = lastAnswer;
				queue.add(new Pending(() -> again, 0, null));
			}
			break;
		case 0x0950: // IC test: the chip card in the slot answers its serial number and PAN
			waitFor(cmd, () -> card == null ? null
					: card.chip ? reply(cmd, OK, cat(lv(card.serialNo), bcd(card.pan))) : reply(cmd, REFUSED, null));
			break;
		case 0x0293: { // operator-controlled swipe: mode, control, 3 key indexes, random, amount, data
			final int mode = u(d[0]);
			waitFor(cmd, () -> {
				if (card == null || (mode != 0 && pin == null)) {
					return null;
				}
				byte[] body = cat(new byte[] {0}, lv(encTrack()), mode != 0 ? lv(pinBlock(pan8())) : null,
						lv(psamNo), lv(serialNo));
				return reply(cmd, OK, cat(body, lv(mac8(body))));
			});
			break;
		}
		case 0x0300: // card number
			waitFor(cmd, () -> card == null ? null : reply(cmd, OK, card.pan.getBytes()));
			break;
		case 0x0301: // tracks and PAN field
			waitFor(cmd, () -> card == null ? null : reply(cmd, OK, cat(bcd(card.track2), new byte[] {(byte) 0xFF}, pan8())));
			break;
		case 0x0907: // exit: the reader stops waiting
		case 0x0B00: // printer state
			send(cmd, OK, null);
			break;
		case 0x0908: // battery
			send(cmd, OK, new byte[] {(byte) batteryLevel});
			break;
		case 0x090A: // standby screen line: line, length, GB2312 text
			standby.put(u(d[0]), new String(d, 2, u(d[1]), GB2312));
			send(cmd, OK, null);
			break;
		case 0x091B:
			send(cmd, OK, terminalInfo());
			break;
		case 0x0922: // IC parameters / public keys: type, package number, data
			icParameters.add(Arrays.copyOfRange(d, 2, d.length));
			send(cmd, OK, null);
			break;
		case 0x0923: { // second issuance: account, script (needs a chip card in the slot)
			boolean inserted = card != null && card.chip;
			byte[] script = Arrays.copyOfRange(d, Math.min(2, d.length), d.length);
			send(cmd, inserted ? OK : REFUSED, inserted
					? cat(new byte[] {OK, 2}, hex("9000"), tlv(0x9F36, hex("0001")), tlv(0xDF31, mac8(script)))
					: null);
			break;
		}
		case 0x0926: // master key: count, index, length, key
			tmk = Arrays.copyOfRange(d, 3, 3 + u(d[2]));
			send(cmd, OK, null);
			break;
		case 0x0931: // set clock: 7 BCD bytes yyyyMMddHHmmss
			clockOffsetMs = parseTime(d) - System.currentTimeMillis();
			send(cmd, OK, null);
			break;
		case 0x0932:
			send(cmd, OK, bcd(new SimpleDateFormat("yyyyMMddHHmmss").format(now())));
			break;
		case 0x0933: // save parameters (tag length value...)
			parameters = d;
			send(cmd, OK, null);
			break;
		case 0x0934: { // read parameters: the tags wanted (none: all)
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i + 1 < parameters.length; i += 2 + u(parameters[i + 1])) {
				for (byte tag : d) {
					if (tag == parameters[i]) {
						write(out, Arrays.copyOfRange(parameters, i, i + 2 + u(parameters[i + 1])));
					}
				}
			}
			send(cmd, OK, d.length == 0 ? parameters : out.toByteArray());
			break;
		}
		case 0x0936: { // list data: audio key 8 + value stores, key 8 reads, 3 zeros reset; else operation 0 reset / 1 store / 2 read, data
			int op = audio ? (d.length > 8 ? 1 : d.length == 8 ? 2 : 0) : d.length > 0 ? u(d[0]) : 0;
			byte[] entry = audio ? d : Arrays.copyOfRange(d, Math.min(1, d.length), d.length);
			if (op != 2) {
				listData = op == 1 ? entry : null;
			}
			boolean found = listData != null && hexOf(listData).startsWith(hexOf(entry));
			send(cmd, op == 2 && !found ? REFUSED : OK, op == 2 && found ? listData : null);
			break;
		}
		case 0x0B01: // printer data: package number, copies, lines
			printed.add(Arrays.copyOfRange(d, 2, d.length));
			send(cmd, OK, null);
			break;
		case 0x0D00: // display text
			display = new String(d, GB2312);
			send(cmd, OK, null);
			break;
		default:
			send(cmd, audio ? (byte) 0xFD : UNKNOWN, null);
		}
	}

	private void emv(final byte[] cmd, byte[] d) {
		final int mode = u(d[0]);
		final byte[] flag = Arrays.copyOfRange(d, 1, 5);
		int i = 5 + 7 + 3;
		if ((flag[2] & 0x80) != 0) { // read-card and PIN prompts
			i += 1 + u(d[i]);
			i += 1 + u(d[i]);
		}
		int rl = (flag[0] & 0x01) == 0 ? 8 : 4;
		final byte[] rnd = u(d[i]) >= rl ? Arrays.copyOfRange(d, i + 1, i + 1 + rl) : randomBytes(rl);
		i += 1 + u(d[i]);
		final String amount = new String(d, i + 1, u(d[i]));
		waitFor(cmd, new Builder() {
			boolean icSent, pinSent;

			public byte[] build() {
				if (card == null) {
					return null;
				}
				if (card.chip && !icSent) {
					icSent = true;
					return reply(cmd, IC_WAITING, null);
				}
				if (mode != 0 && !pinSent) {
					pinSent = true;
					return reply(cmd, PIN_WAITING, null);
				}
				if (mode != 0 && pin == null) {
					return null;
				}
				return reply(cmd, OK, i21 ? emvI21(flag, rnd, amount) : emvOld(mode, amount));
			}
		});
	}

	/** Result layout read by CommandAnalyze.parse_EmvSwiper: flags, card type, tracks, PIN, IC data, IDs, MAC. */
	private byte[] emvOld(int mode, String amount) {
		byte[] enc = encTrack();
		byte[] flag = {0x0A, 0x30, 0x04, 0x00}; // MAC, original lengths; PSAM, serial; expiry
		byte[] body = cat(flag, new byte[] {(byte) (card.chip ? 1 : 0), (byte) (enc.length + 12)}, enc,
				pan8(), card.expiry.getBytes(), new byte[] {3}, trackLengths(), mode != 0 ? lv(pinBlock(pan8())) : null,
				card.chip ? lv2(icData(amount)) : null, lv(psamNo), lv(serialNo));
		return cat(body, lv(mac8(body)));
	}

	/**
	 * Result layout read by BLECommandController's I21 parsers, CSwiper and the audio controllers:
	 * control flags as asked, card type, encrypted track and random, lengths, expiry, PAN, IC data,
	 * KSN, the MAC when asked (the Bluetooth readers always MAC, and mask the PAN).
	 */
	private byte[] emvI21(byte[] flag, byte[] rnd, String amount) {
		byte[] enc = encTrack();
		byte[] ctrl = {(byte) ((flag[0] & ~0x20) | 0x88 | (audio ? 0 : 0x02)), flag[1], flag[2], (byte) (flag[3] & ~0x02)};
		String pan = audio ? card.pan : card.pan.substring(0, 6) + "******" + card.pan.substring(card.pan.length() - 4);
		byte[] body = cat(ctrl, new byte[] {(byte) (card.chip ? 1 : 0), (byte) (enc.length + rnd.length)}, enc, rnd,
				new byte[] {0, (byte) enc.length, 0}, trackLengths(), card.expiry.getBytes(), lv(pan.getBytes()), pan8(),
				card.chip ? icData(amount) : null, lv(ksn));
		return (ctrl[0] & 0x02) != 0 ? cat(body, mac8(body)) : body;
	}

	/** The card's serial number, then field 55 (the card's own, or one made up for the amount). */
	private byte[] icData(String amount) {
		String amt = "000000000000" + amount;
		byte[] amountBcd = bcd(amt.substring(amt.length() - 12));
		byte[] date = Arrays.copyOfRange(bcd(new SimpleDateFormat("yyyyMMdd").format(now())), 1, 4);
		byte[] ic55 = card.ic55 != null ? card.ic55 : cat(tlv(0x9F26, mac8(cat(amountBcd, pan8(), date))),
				tlv(0x9F02, amountBcd), tlv(0x5F2A, hex("0156")), tlv(0x9A, date));
		return cat(lv(card.serialNo), hex("5E0300"), lv2(ic55));
	}

	/** CSwiper's card data: lengths, encrypted tracks, random, KSN, PAN, expiry, MAC when asked. */
	private byte[] cardData(byte[] d) {
		int mode = u(d[0]), rl = u(d[1]);
		byte[] rnd = rl > 0 ? Arrays.copyOfRange(d, 2, 2 + rl) : randomBytes(4);
		byte[] t2 = encrypt(card.track2.getBytes());
		byte[] head = {0, (byte) t2.length, 0, (byte) rnd.length, (byte) ksn.length, (byte) card.pan.length()};
		byte[] raw = (mode & 0x08) != 0 ? new byte[] {0, (byte) card.track2.length(), 0} : null;
		byte[] body = cat(head, raw, t2, rnd, ksn, card.pan.getBytes(), card.expiry.getBytes());
		return (mode & 0x02) != 0 ? cat(body, mac8(body)) : body;
	}

	private byte[] terminalInfo() {
		byte keys = (byte) ((tmk != null ? 1 : 0) | (pinKey != null ? 2 : 0) | (macKey != null ? 4 : 0)
				| (desKey != null ? 8 : 0));
		byte[] psam = cat(new byte[] {(byte) (psamNo.length + 2), (byte) 0x90, 0x00}, psamNo);
		return cat(new byte[] {(byte) terminalType, 0, (byte) (audio ? 0x63 : 0xFF), 0}, lv(ksn), lv(version.getBytes()),
				audio ? null : cat(lv(btName.getBytes()), lv(btVersion.getBytes()), lv(btMac.getBytes())),
				lv(versionDate.getBytes()), psam, audio ? null : new byte[] {keys});
	}

	private byte[] pinBlock(byte[] pan) {
		byte[] block = hex(("0" + pin.length() + pin + "FFFFFFFFFFFFFF").substring(0, 16));
		for (int i = 0; i < 8; i++) {
			block[i] ^= pan[i];
		}
		return tdes(pinKey, block);
	}

	private byte[] encTrack() {
		return encrypt(bcd(card.track2));
	}

	private byte[] encrypt(byte[] data) {
		return desKey == null ? pad8(data) : tdes(desKey, data);
	}

	private byte[] trackLengths() {
		return new byte[] {0, (byte) card.track2.length(), 0};
	}

	/** The card's 8-byte PAN field: the audio family's ISO 9564 one, else the PAN's last 16 digits. */
	private byte[] pan8() {
		return audio ? panField(card.pan) : bcd(("0000000000000000" + card.pan).substring(card.pan.length()));
	}

	/** The ISO 9564 PAN field: 0000 and the 12 digits before the check digit. */
	public static byte[] panField(String pan) {
		return bcd("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
	}

	private byte[] mac8(byte[] data) {
		byte[] x = new byte[8];
		for (int i = 0; i < data.length; i++) {
			x[i % 8] ^= data[i];
		}
		return macKey == null ? x : tdes(macKey, x);
	}

	private Date now() {
		return new Date(System.currentTimeMillis() + clockOffsetMs);
	}

	private static long parseTime(byte[] bcd) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(hexOf(bcd).substring(0, 14)).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	private void send(byte[] cmd, byte result, byte[] data) {
		final byte[] r = reply(cmd, result, data);
		queue.add(new Pending(() -> r, 0, null));
	}

	private void waitFor(byte[] cmd, Builder builder) {
		queue.add(new Pending(builder, System.currentTimeMillis() + u(cmd[3]) * 1000L, reply(cmd, TIMEOUT, null)));
	}

	private byte[] reply(byte[] cmd, byte result, byte[] data) {
		byte[] body = cat(new byte[] {cmd[0], cmd[1], cmd[2], result}, lv2(data));
		return mac ? cat(body, checkmac(body)) : body;
	}

	private byte[] checkmac(byte[] data) {
		try {
			return DESede.Checkmac(data, checkKey);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	// ---- bytes ----
	static int u(byte b) {
		return b & 0xFF;
	}

	/** The parts one after another; null parts are left out. */
	public static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			if (p != null) {
				write(out, p);
			}
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, byte[] p) {
		out.write(p, 0, p.length);
	}

	private static byte[] lv(byte[] v) {
		return cat(new byte[] {(byte) v.length}, v);
	}

	private static byte[] lv2(byte[] v) {
		int n = v == null ? 0 : v.length;
		return cat(new byte[] {(byte) (n >> 8), (byte) n}, v);
	}

	private static byte[] tlv(int tag, byte[] v) {
		return cat(tag > 0xFF ? new byte[] {(byte) (tag >> 8), (byte) tag} : new byte[] {(byte) tag}, lv(v));
	}

	/** Track or digit text packed two digits a byte, '=' as D, an odd count padded with F. */
	public static byte[] bcd(String digits) {
		String s = digits.replace('=', 'D');
		return hex(s.length() % 2 == 0 ? s : s + "F");
	}

	public static byte[] hex(String s) {
		return TypeConversion.hexStringToByte(s);
	}

	public static String hexOf(byte[] b) {
		return TypeConversion.byte2hex(b);
	}

	private static byte[] pad8(byte[] b) {
		return Arrays.copyOf(b, (b.length + 7) / 8 * 8);
	}

	/** 3DES in ECB, the data padded with zeros to 8 bytes (a 16-byte key is K1 K2 K1, an 8-byte key single DES). */
	public static byte[] tdes(byte[] key, byte[] data) {
		return crypt(key, data, javax.crypto.Cipher.ENCRYPT_MODE);
	}

	public static byte[] tdesDecrypt(byte[] key, byte[] data) {
		return crypt(key, data, javax.crypto.Cipher.DECRYPT_MODE);
	}

	private static byte[] crypt(byte[] key, byte[] data, int mode) {
		try {
			byte[] k = key.length == 8 ? cat(key, key, key) : key.length == 16 ? cat(key, Arrays.copyOf(key, 8)) : key;
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(mode, new javax.crypto.spec.SecretKeySpec(k, "DESede"));
			return c.doFinal(pad8(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
