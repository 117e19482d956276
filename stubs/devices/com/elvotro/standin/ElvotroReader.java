package com.elvotro.standin;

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

/**
 * Stands in for the elvotro card reader's firmware (the device the SDK talks to), whatever the
 * link: it keeps a reader's state (terminal number/KSN, PSAM number, version, keys, clock,
 * parameters, list data, display, a card and a PIN the caller hands it) and answers the SDK's
 * command payloads {@code 00 c1 c2 timer lenH lenL data [mac4]} with reply payloads
 * {@code 00 c1 c2 result lenH lenL data [mac4]}. A transport hands each command to
 * {@link #accept} and sends what {@link #poll} returns, one reply per call: acknowledge (0x80)
 * first where the SDK waits for one, then status, then the result. Commands that need a card or
 * a PIN wait for one until their timer runs out, then answer 0x01 (timeout).
 * A command followed by a 4-byte MAC (DESede.calmac under {@link #checkKey}) gets a MAC'd reply.
 */
public class ElvotroReader {

	public static final byte OK = 0x00, TIMEOUT = 0x01, REFUSED = 0x02, UNKNOWN = 0x03;
	public static final byte ACK = (byte) 0x80, IC_WAITING = (byte) 0x84, PIN_WAITING = (byte) 0x88;
	private static final Charset GB2312 = Charset.forName("GB2312");

	/** A card the caller hands to the reader (swiped or inserted). */
	public static class Card {
		public final String pan, expiry, track2, track3;
		public final boolean chip;

		public Card(String pan, String expiry, String track3, boolean chip) {
			this.pan = pan;
			this.expiry = expiry;
			this.track2 = pan + "=" + expiry + "1011234500000";
			this.track3 = track3;
			this.chip = chip;
		}

		public static Card magstripe(String pan, String expiry) {
			return new Card(pan, expiry, null, false);
		}

		public static Card chip(String pan, String expiry) {
			return new Card(pan, expiry, null, true);
		}
	}

	// ---- the reader's state ----
	public byte[] psamNo = hex("5049534D00001234");
	public byte[] serialNo = hex("20140326000000008801");
	public byte[] ksn = hex("FFFF0102030405E00007");
	public String version = "ELV-v5.06";
	public String versionDate = "20140326";
	public String btName = "ELV-M35 8801";
	public String btVersion = "BT2.1";
	public String btMac = "00:11:22:AA:BB:CC";
	public byte[] vendor = "ELV".getBytes();
	public byte[] terminalId = "T0008801".getBytes();
	/** Master key and working keys (clear), as loaded in the factory or by the key commands. */
	public byte[] tmk = hex("11111111111111112222222222222222");
	public byte[] pinKey = hex("3333333333333333"), macKey = hex("4444444444444444"),
			desKey = hex("5555555555555555");
	/** Key of the frame MACs (the SDK's default check key). */
	public byte[] checkKey = new byte[8];
	/** Firmware answering statEmvSwiper in the I21 layout instead of the older one. */
	public boolean i21;
	public long clockOffsetMs;
	public final Map<Integer, byte[]> parameters = new LinkedHashMap<Integer, byte[]>();
	public byte[] listData;
	public String display;
	public final Map<Integer, String> standby = new LinkedHashMap<Integer, String>();
	public final List<byte[]> printed = new ArrayList<byte[]>();
	public final List<byte[]> icParameters = new ArrayList<byte[]>();
	public byte[] lastRandom;
	/** Ignores every command (a reader that hears nothing). */
	public volatile boolean deaf;

	private Card card;
	private String pin;
	private final Deque<Pending> queue = new ArrayDeque<Pending>();
	private final Random random = new Random(7);

	public synchronized void handCard(Card card) {
		this.card = card;
	}

	public synchronized void enterPin(String pin) {
		this.pin = pin;
	}

	/** The holder pressed cancel on the reader: the waiting command ends with the exit reply. */
	public synchronized void pressCancel() {
		queue.clear();
		queue.add(new Pending(reply(new byte[] {0, 0x09, 0x07}, OK, null), 0));
	}

	/** The reply frames of one command, each built when it is due. */
	private interface Builder {
		byte[] build(); // null while the reader still waits for the holder
	}

	private class Pending {
		final Builder builder;
		final long deadline;
		final byte[] timeoutReply;

		Pending(final byte[] reply, long deadline) {
			this(new Builder() {
				public byte[] build() {
					return reply;
				}
			}, deadline, null);
		}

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
			return head.timeoutReply;
		}
		if (out != null && out[3] != IC_WAITING && out[3] != PIN_WAITING) {
			queue.poll(); // a status leaves the command waiting
		}
		return out;
	}

	/** One command payload as the SDK wrote it (with its MAC, if it sent one). */
	public synchronized void accept(byte[] frame) {
		if (deaf || frame.length < 6) {
			return;
		}
		int len = u(frame[4]) * 256 + u(frame[5]);
		byte[] cmd = frame;
		boolean mac = frame.length == 6 + len + 4;
		if (mac) {
			cmd = Arrays.copyOf(frame, 6 + len);
			if (!Arrays.equals(Arrays.copyOfRange(frame, 6 + len, frame.length), checkmac(cmd))) {
				queue.clear();
				queue.add(new Pending(reply(cmd, REFUSED, null, true), 0));
				return;
			}
		}
		queue.clear();
		handle(cmd, Arrays.copyOfRange(cmd, 6, Math.min(cmd.length, 6 + len)), mac);
	}

	private void handle(final byte[] cmd, final byte[] d, final boolean mac) {
		int code = u(cmd[1]) * 256 + u(cmd[2]);
		final long deadline = System.currentTimeMillis() + u(cmd[3]) * 1000L;
		final byte[] timeout = reply(cmd, TIMEOUT, null, mac);
		switch (code) {
		case 0x0200: // KSN: PSAM number and terminal serial number
			send(cmd, OK, cat(psamNo, serialNo), mac);
			break;
		case 0x0280: // extended KSN: the same and the version
			send(cmd, OK, cat(psamNo, serialNo, lv(version.getBytes())), mac);
			break;
		case 0x0202: // random
			lastRandom = new byte[u(d[0])];
			random.nextBytes(lastRandom);
			send(cmd, OK, lastRandom, mac);
			break;
		case 0x0204: { // data encryption: mode, key index, random, 8 bytes
			byte[] data = Arrays.copyOfRange(d, 3 + u(d[2]), d.length);
			send(cmd, desKey == null ? REFUSED : OK, desKey == null ? null : tdes(desKey, data), mac);
			break;
		}
		case 0x0205: // PIN entry: mode, key index, amount, random, PAN
			final byte[] pan = Arrays.copyOfRange(d, d.length - 8, d.length);
			waitFor(new Builder() {
				public byte[] build() {
					return pin == null ? null : reply(cmd, OK, pinBlock(pan), mac);
				}
			}, deadline, timeout);
			break;
		case 0x0220: { // PIN of a transaction: random, PIN
			int i = 1 + u(d[0]);
			byte[] p = Arrays.copyOfRange(d, i + 1, i + 1 + u(d[i]));
			send(cmd, OK, tdes(pinKey, pad8(cat(p, Arrays.copyOfRange(d, 1, i)))), mac);
			break;
		}
		case 0x0206: // MAC: mode, calc 0 / check 1, key index, random, [other], data
			send(cmd, macAnswer(d), d[1] == 0 ? mac8(macData(d)) : null, mac);
			break;
		case 0x0207: // encrypted track: mode, key index, random
			waitFor(new Builder() {
				public byte[] build() {
					return card == null ? null : reply(cmd, OK, cat(encTrack(), panBlock()), mac);
				}
			}, deadline, timeout);
			break;
		case 0x0210: // working keys under the master key
			send(cmd, renewKeys(d) ? OK : REFUSED, null, mac);
			break;
		case 0x0211: { // vendor and terminal ID
			vendor = Arrays.copyOfRange(d, 1, 1 + u(d[0]));
			int i = 1 + u(d[0]);
			terminalId = Arrays.copyOfRange(d, i + 1, i + 1 + u(d[i]));
			send(cmd, OK, null, mac);
			break;
		}
		case 0x0212:
			send(cmd, OK, cat(lv(vendor), lv(terminalId)), mac);
			break;
		case 0x02a0: // EMV / magstripe transaction
			emv(cmd, d, deadline, timeout, mac);
			break;
		case 0x0293: { // operator-controlled swipe: mode, control, 3 key indexes, random, amount, data
			final int mode = u(d[0]);
			queue.add(new Pending(reply(cmd, ACK, null, mac), 0));
			waitFor(new Builder() {
				public byte[] build() {
					if (card == null || (mode != 0 && pin == null)) {
						return null;
					}
					byte[] body = cat(new byte[] {0}, lv(encTrack()), mode != 0 ? lv(pinBlock(panBlock())) : new byte[0],
							lv(psamNo), lv(serialNo));
					return reply(cmd, OK, cat(body, lv(mac8(body))), mac);
				}
			}, deadline, timeout);
			break;
		}
		case 0x0300: // card number
			waitFor(new Builder() {
				public byte[] build() {
					return card == null ? null : reply(cmd, OK, card.pan.getBytes(), mac);
				}
			}, deadline, timeout);
			break;
		case 0x0301: // tracks and PAN
			waitFor(new Builder() {
				public byte[] build() {
					if (card == null) {
						return null;
					}
					byte[] t = bcd(card.track2);
					if (card.track3 != null) {
						t = cat(t, new byte[] {(byte) 0xFF}, bcd(card.track3));
					}
					return reply(cmd, OK, cat(t, panBlock()), mac);
				}
			}, deadline, timeout);
			break;
		case 0x0907: // exit: the reader stops waiting
			send(cmd, OK, null, mac);
			break;
		case 0x090A: // standby screen line: line, length, GB2312 text
			standby.put(u(d[0]), new String(d, 2, u(d[1]), GB2312));
			send(cmd, OK, null, mac);
			break;
		case 0x091B:
			send(cmd, OK, terminalInfo(), mac);
			break;
		case 0x0922: // IC parameters / public keys: type, package number, data
			icParameters.add(Arrays.copyOfRange(d, 2, d.length));
			send(cmd, OK, null, mac);
			break;
		case 0x0923: // second issuance: account, script (needs a chip card in the slot)
			boolean inserted = card != null && card.chip;
			byte[] script = Arrays.copyOfRange(d, Math.min(2, d.length), d.length);
			send(cmd, inserted ? OK : REFUSED, inserted
					? cat(new byte[] {OK, 2}, hex("9000"), tlv(0x9F36, hex("0001")), tlv(0xDF31, mac8(script)))
					: null, mac);
			break;
		case 0x0926: // master keys: count, then index, length, key
			tmk = Arrays.copyOfRange(d, 3, 3 + u(d[2]));
			send(cmd, OK, null, mac);
			break;
		case 0x0931: // set clock
			clockOffsetMs = parseTime(d) - System.currentTimeMillis();
			send(cmd, OK, null, mac);
			break;
		case 0x0932:
			send(cmd, OK, bcd(new SimpleDateFormat("yyyyMMddHHmmss").format(now())), mac);
			break;
		case 0x0933: // save parameters: tag length value...
			for (int i = 0; i + 1 < d.length; i += 2 + u(d[i + 1])) {
				parameters.put(u(d[i]), Arrays.copyOfRange(d, i + 2, i + 2 + u(d[i + 1])));
			}
			send(cmd, OK, null, mac);
			break;
		case 0x0934: { // read parameters: the tags wanted (none: all)
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Map.Entry<Integer, byte[]> e : parameters.entrySet()) {
				boolean wanted = d.length == 0;
				for (int i = 0; i < d.length; i++) {
					wanted |= u(d[i]) == e.getKey();
				}
				if (wanted) {
					out.write(e.getKey());
					write(out, lv(e.getValue()));
				}
			}
			send(cmd, OK, out.toByteArray(), mac);
			break;
		}
		case 0x0936: { // list data: operation 0 reset / 1 store / 2 read, data
			int op = d.length > 0 ? u(d[0]) : 0;
			if (op == 1) {
				listData = Arrays.copyOfRange(d, 1, d.length);
			} else if (op == 0) {
				listData = null;
			}
			send(cmd, op == 2 && listData == null ? REFUSED : OK, op == 2 ? listData : null, mac);
			break;
		}
		case 0x0B00: // printer state
			send(cmd, OK, null, mac);
			break;
		case 0x0B01: // printer data: package number, copies, lines
			printed.add(Arrays.copyOfRange(d, 2, d.length));
			send(cmd, OK, null, mac);
			break;
		case 0x0D00: // display text
			display = new String(d, GB2312);
			send(cmd, OK, null, mac);
			break;
		default:
			send(cmd, UNKNOWN, null, mac);
		}
	}

	private void emv(final byte[] cmd, byte[] d, long deadline, byte[] timeout, final boolean mac) {
		final int mode = u(d[0]);
		final byte[] flag = Arrays.copyOfRange(d, 1, 5);
		int i = 5 + 7 + 3;
		if ((flag[2] & 0x80) != 0) { // read-card and PIN prompts
			i += 1 + u(d[i]);
			i += 1 + u(d[i]);
		}
		final int randomLength = (flag[0] & 0x01) == 0 ? 8 : 4;
		i += 1 + u(d[i]);
		final String amount = new String(d, i + 1, u(d[i]));
		queue.add(new Pending(reply(cmd, ACK, null, mac), 0));
		waitFor(new Builder() {
			boolean icSent, pinSent;

			public byte[] build() {
				if (card == null) {
					return null;
				}
				if (card.chip && !icSent) {
					icSent = true;
					return reply(cmd, IC_WAITING, null, mac);
				}
				if (mode != 0 && !pinSent) {
					pinSent = true;
					return reply(cmd, PIN_WAITING, null, mac);
				}
				if (mode != 0 && pin == null) {
					return null;
				}
				return reply(cmd, OK, i21 ? emvI21(randomLength, amount) : emvOld(mode, amount), mac);
			}
		}, deadline, timeout);
	}

	/** Result layout read by CommandAnalyze.parse_EmvSwiper: flags, card type, tracks, PIN, IC data, IDs, MAC. */
	private byte[] emvOld(int mode, String amount) {
		byte[] enc = encTrack();
		byte[] flag = {0x0A, 0x30, 0x04, 0x00}; // MAC, original lengths; PSAM, serial; expiry
		byte[] body = cat(flag, new byte[] {(byte) (card.chip ? 1 : 0), (byte) (enc.length + 12)}, enc,
				panBlock(), card.expiry.getBytes(), trackLengths());
		if (mode != 0) {
			body = cat(body, lv(pinBlock(panBlock())));
		}
		if (card.chip) {
			byte[] ic = cat(lv(hex("01")), hex("5E0300"), lv2(ic55(amount)));
			body = cat(body, lv2(ic));
		}
		body = cat(body, lv(psamNo), lv(serialNo));
		return cat(body, lv(mac8(body)));
	}

	/** Result layout read by BLECommandController's I21 parser. */
	private byte[] emvI21(int randomLength, String amount) {
		byte[] rnd = new byte[randomLength];
		random.nextBytes(rnd);
		byte[] cardData = cat(encTrack(), rnd);
		byte[] body = cat(new byte[] {(byte) 0x8A, 0, 0, 0, (byte) (card.chip ? 1 : 0), (byte) cardData.length},
				cardData, new byte[] {0, (byte) encTrack().length, 0}, Arrays.copyOfRange(trackLengths(), 1, 4),
				card.expiry.getBytes(), lv(masked().getBytes()), panBlock());
		if (card.chip) {
			body = cat(body, lv(hex("01")), hex("5E0300"), lv2(ic55(amount)));
		}
		body = cat(body, lv(ksn));
		return cat(body, mac8(body));
	}

	private byte[] terminalInfo() {
		byte keys = (byte) ((tmk != null ? 1 : 0) | (pinKey != null ? 2 : 0) | (macKey != null ? 4 : 0)
				| (desKey != null ? 8 : 0));
		byte[] psam = cat(new byte[] {(byte) (psamNo.length + 2), (byte) 0x90, 0x00}, psamNo);
		return cat(new byte[] {0, 0, (byte) 0xFF, 0}, lv(ksn), lv(version.getBytes()), lv(btName.getBytes()),
				lv(btVersion.getBytes()), lv(btMac.getBytes()), lv(versionDate.getBytes()), psam, new byte[] {keys});
	}

	private boolean renewKeys(byte[] d) {
		if (tmk == null) {
			return false;
		}
		for (int i = 2, n = 0; n < u(d[1]); n++, i += 2 + u(d[i + 1])) {
			byte[] key = tdesDecrypt(tmk, Arrays.copyOfRange(d, i + 2, i + 2 + u(d[i + 1])));
			if (d[i] == 1) {
				pinKey = key;
			} else if (d[i] == 2) {
				macKey = key;
			} else {
				desKey = key;
			}
		}
		return true;
	}

	private byte macAnswer(byte[] d) {
		if (macKey == null) {
			return REFUSED;
		}
		if (d[1] == 0) {
			return OK;
		}
		byte[] rest = Arrays.copyOfRange(d, 4 + u(d[3]), d.length);
		return Arrays.equals(mac8(Arrays.copyOf(rest, 8)), Arrays.copyOfRange(rest, 8, 16)) ? OK : REFUSED;
	}

	/** The 8 data bytes of a MAC request, after the random and, when present, the other data. */
	private static byte[] macData(byte[] d) {
		byte[] rest = Arrays.copyOfRange(d, 4 + u(d[3]), d.length);
		return rest.length == 8 ? rest : Arrays.copyOfRange(rest, 1 + u(rest[0]), rest.length);
	}

	private byte[] pinBlock(byte[] pan) {
		byte[] block = hex(("0" + pin.length() + pin + "FFFFFFFFFFFFFF").substring(0, 16));
		for (int i = 0; i < 8; i++) {
			block[i] ^= pan[i];
		}
		return tdes(pinKey, block);
	}

	private byte[] encTrack() {
		return tdes(desKey, pad8(bcd(card.track2)));
	}

	private byte[] trackLengths() {
		return new byte[] {3, 0, (byte) card.track2.length(), (byte) (card.track3 == null ? 0 : card.track3.length())};
	}

	private byte[] panBlock() {
		String p = "0000000000000000" + card.pan;
		return bcd(p.substring(p.length() - 16));
	}

	private String masked() {
		return card.pan.substring(0, 6) + "******" + card.pan.substring(card.pan.length() - 4);
	}

	private byte[] ic55(String amount) {
		String amt = ("000000000000" + amount);
		byte[] amountBcd = bcd(amt.substring(amt.length() - 12));
		byte[] date = Arrays.copyOfRange(bcd(new SimpleDateFormat("yyyyMMdd").format(now())), 1, 4);
		byte[] arqc = mac8(cat(amountBcd, panBlock(), date));
		return cat(tlv(0x9F26, arqc), tlv(0x9F02, amountBcd), tlv(0x5F2A, hex("0156")), tlv(0x9A, date));
	}

	private byte[] mac8(byte[] data) {
		byte[] x = new byte[8];
		for (int i = 0; i < data.length; i++) {
			x[i % 8] ^= data[i];
		}
		return tdes(macKey, x);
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

	private void send(byte[] cmd, byte result, byte[] data, boolean mac) {
		queue.add(new Pending(reply(cmd, result, data, mac), 0));
	}

	private void waitFor(Builder builder, long deadline, byte[] timeout) {
		queue.add(new Pending(builder, deadline, timeout));
	}

	private byte[] reply(byte[] cmd, byte result, byte[] data) {
		return reply(cmd, result, data, false);
	}

	private byte[] reply(byte[] cmd, byte result, byte[] data, boolean mac) {
		byte[] body = cat(new byte[] {cmd[0], cmd[1], cmd[2], result}, lv2(data == null ? new byte[0] : data));
		return mac ? cat(body, checkmac(body)) : body;
	}

	private byte[] checkmac(byte[] data) {
		try {
			return DESede.Checkmac(data, checkKey);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- bytes ----
	static int u(byte b) {
		return b & 0xFF;
	}

	public static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			write(out, p);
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
		return cat(new byte[] {(byte) (v.length >> 8), (byte) v.length}, v);
	}

	private static byte[] tlv(int tag, byte[] v) {
		byte[] t = tag > 0xFF ? new byte[] {(byte) (tag >> 8), (byte) tag} : new byte[] {(byte) tag};
		return cat(t, lv(v));
	}

	/** Track or digit text packed two digits a byte, '=' as D, an odd count padded with F. */
	public static byte[] bcd(String digits) {
		String s = digits.replace('=', 'D');
		return hex(s.length() % 2 == 0 ? s : s + "F");
	}

	public static byte[] hex(String s) {
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	public static String hexOf(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	private static byte[] pad8(byte[] b) {
		return Arrays.copyOf(b, (b.length + 7) / 8 * 8);
	}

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
