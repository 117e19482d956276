package standin.elvotro;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the elvotro card reader's firmware (test scope): the command handling, with no
 * transport. A command payload goes in ([ver][cmd hi][cmd lo][timer][len hi][len lo][data]), reply
 * payloads come out through the Sink ([ver][cmd hi][cmd lo][result][len hi][len lo][data]), the
 * forms the SDK's parsers read. Every reply is computed from the reader's state (terminal number,
 * version, keys, clock, parameters, list data, the card in the slot) and the request. Commands that
 * wait for a card are acknowledged first (result 0x80) and answered when a card is swiped.
 * The audio-jack stand-in (AudioJackReader) carries these payloads in audio frames; a Bluetooth
 * stand-in can carry the same payloads in its own frames.
 */
public class ElvotroReaderCore {

	/** Where replies go. */
	public interface Sink {
		void send(byte[] reply);
	}

	/** A card a test hands the reader: magstripe tracks, PAN, expiry (YYMM) and, for chip, EMV data. */
	public static class Card {
		public final String pan;
		public final String expiry;
		public final String track2;
		public final String track3;
		public byte[] ic55;
		public byte[] serialNo = { 0x01 };

		public Card(String pan, String expiry) {
			this.pan = pan;
			this.expiry = expiry;
			this.track2 = pan + "=" + expiry + "2010000000000";
			this.track3 = null;
		}

		public Card chip(byte[] ic55) {
			this.ic55 = ic55;
			return this;
		}
	}

	public static final int ACK = 0x80;
	public static final int UNSUPPORTED = 0xFD;

	// reader state
	public String ksn = "600100000000012345"; // 18 chars: PSAM number (8) then terminal serial (10)
	public String version = "vAC3.01";
	public String vendor = "00000001";
	public String terminalId = "12345678";
	public int batteryLevel = 87;
	public int terminalType = 0x05;
	public byte[] tmk;
	public final Map<Integer, byte[]> workingKeys = new HashMap<Integer, byte[]>(); // 1 PIN, 2 MAC, 3 data
	public String pin = "123456";
	public byte[] parameters = new byte[0];
	public final Map<String, byte[]> listData = new HashMap<String, byte[]>();
	private long clockOffsetMs = 0;

	private Card inSlot;
	private byte[] waiting; // the command that waits for a card
	private Sink waitingSink;
	public final List<String> heard = new ArrayList<String>();

	/** Puts a card in the slot; a command waiting for one is answered now. */
	public synchronized void swipe(Card card) {
		inSlot = card;
		if (waiting != null) {
			byte[] req = waiting;
			Sink s = waitingSink;
			waiting = null;
			s.send(cardReply(req, card));
			inSlot = null;
		}
	}

	public synchronized boolean isWaitingForCard() {
		return waiting != null;
	}

	/** Handles one command payload. */
	public synchronized void handle(byte[] p, Sink sink) {
		if (p == null || p.length < 6)
			return;
		int cmd = ((p[1] & 0xFF) << 8) | (p[2] & 0xFF);
		heard.add(String.format("%04X", cmd));
		int len = ((p[4] & 0xFF) << 8) | (p[5] & 0xFF);
		byte[] d = Arrays.copyOfRange(p, 6, Math.min(p.length, 6 + len));
		switch (cmd) {
		case 0x0200: // KSN: terminal number then version
			sink.send(reply(p, 0, concat(ascii(ksn), ascii(version))));
			break;
		case 0x0280: // extended KSN: PSAM number, terminal serial, version
			sink.send(reply(p, 0, concat(ascii(ksn), new byte[] { (byte) version.length() }, ascii(version))));
			break;
		case 0x091B: // terminal type, terminal number, version, version date, PSAM number
			byte[] psam = ascii(ksn.substring(0, 8));
			sink.send(reply(p, 0, concat(new byte[] { (byte) terminalType, 0, (byte) 0x63, 0 },
					lv(ascii(ksn)), lv(ascii(version)), lv(ascii("20240101")),
					new byte[] { (byte) (psam.length + 2), 0, 0 }, psam)));
			break;
		case 0x0212: // vendor and terminal id
			sink.send(reply(p, 0, concat(lv(ascii(vendor)), lv(ascii(terminalId)))));
			break;
		case 0x0211: // new vendor and terminal id
			int i = 0;
			byte[] v = Arrays.copyOfRange(d, 1, 1 + (d[0] & 0xFF));
			i = 1 + v.length;
			byte[] t = Arrays.copyOfRange(d, i + 1, i + 1 + (d[i] & 0xFF));
			vendor = new String(v, StandardCharsets.US_ASCII);
			terminalId = new String(t, StandardCharsets.US_ASCII);
			sink.send(reply(p, 0, null));
			break;
		case 0x0907: // exit: drop what waits
			waiting = null;
			sink.send(reply(p, 0, null));
			break;
		case 0x0908:
			sink.send(reply(p, 0, new byte[] { (byte) batteryLevel }));
			break;
		case 0x0202: // random
			byte[] r = new byte[d.length > 0 ? d[0] & 0xFF : 8];
			new java.util.Random().nextBytes(r);
			sink.send(reply(p, 0, r));
			break;
		case 0x0926: // master key: [KEK id][KEK index][len][tmk]
			tmk = Arrays.copyOfRange(d, 3, 3 + (d[2] & 0xFF));
			sink.send(reply(p, 0, null));
			break;
		case 0x0210: // working keys: [tmk index][count]{[id][len][key]}, under the master key if loaded
			int at = 2;
			for (int k = 0; k < (d[1] & 0xFF); k++) {
				int id = d[at], n = d[at + 1] & 0xFF;
				byte[] key = Arrays.copyOfRange(d, at + 2, at + 2 + n);
				workingKeys.put(id, tmk == null ? key : des(false, tmk, key));
				at += 2 + n;
			}
			sink.send(reply(p, 0, null));
			break;
		case 0x0206: { // MAC of the last 8 bytes with the MAC key
			byte[] key = workingKeys.get(2);
			if (key == null) {
				sink.send(reply(p, 0x03, null));
				break;
			}
			sink.send(reply(p, 0, des(true, key, Arrays.copyOfRange(d, d.length - 8, d.length))));
			break;
		}
		case 0x0208: { // check MAC: [mode][0][index][rlen][random][data 8][mac 8]
			byte[] key = workingKeys.get(2);
			byte[] data = Arrays.copyOfRange(d, d.length - 16, d.length - 8);
			byte[] mac = Arrays.copyOfRange(d, d.length - 8, d.length);
			boolean ok = key != null && Arrays.equals(des(true, key, data), mac);
			sink.send(reply(p, ok ? 0 : 0x02, null));
			break;
		}
		case 0x0204: // encrypt, 0x0222 decrypt: [mode][index][rlen][random][data] with the data key
		case 0x0222: {
			byte[] key = workingKeys.get(3);
			int rl = d[2] & 0xFF;
			byte[] data = Arrays.copyOfRange(d, 3 + rl, d.length);
			if (key == null || data.length == 0 || data.length % 8 != 0) {
				sink.send(reply(p, 0x03, null));
				break;
			}
			sink.send(reply(p, 0, des(cmd == 0x0204, key, data)));
			break;
		}
		case 0x0205: { // PIN: [mode][index][cash len][cash][rlen][random][pan 8] -> ISO-0 PIN block
			byte[] key = workingKeys.get(1);
			byte[] panField = Arrays.copyOfRange(d, d.length - 8, d.length);
			sink.send(key == null ? reply(p, 0x03, null) : reply(p, 0, des(true, key, pinBlock(panField))));
			break;
		}
		case 0x0220: { // PIN from the phone: [len][data][key len][key], the PIN block under the key
			int dl = d[0] & 0xFF;
			byte[] data = Arrays.copyOfRange(d, 1, 1 + dl);
			byte[] key = Arrays.copyOfRange(d, 2 + dl, 2 + dl + (d[1 + dl] & 0xFF));
			sink.send(reply(p, 0, des(true, key, pad8(data))));
			break;
		}
		case 0x0932: // clock: 7 BCD bytes yyyyMMddHHmmss
			sink.send(reply(p, 0, bcd(now())));
			break;
		case 0x0931: { // set clock
			Calendar c = fromBcd(d);
			clockOffsetMs = c.getTimeInMillis() - System.currentTimeMillis();
			sink.send(reply(p, 0, null));
			break;
		}
		case 0x0933: // save parameters
			parameters = d;
			sink.send(reply(p, 0, null));
			break;
		case 0x0934: // read parameters
			sink.send(reply(p, 0, parameters));
			break;
		case 0x0936: { // list data: key 8 + value stores, key 8 alone reads
			String key = hex(Arrays.copyOfRange(d, 0, Math.min(8, d.length)));
			if (d.length > 8) {
				listData.put(key, Arrays.copyOfRange(d, 8, d.length));
				sink.send(reply(p, 0, null));
			} else {
				byte[] val = listData.get(key);
				sink.send(val == null ? reply(p, 0x02, null) : reply(p, 0, concat(Arrays.copyOf(d, 8), val)));
			}
			break;
		}
		case 0x0300: // card number
		case 0x0203: // card data (CSwiper)
		case 0x02A0: // EMV / IC transaction
			waitForCard(p, sink, ackCardCommands);
			break;
		case 0x0301: // card tracks
		case 0x0207: // encrypted track
			waitForCard(p, sink, false);
			break;
		default:
			sink.send(reply(p, UNSUPPORTED, null));
		}
	}

	/**
	 * Card number, card data and EMV commands are acknowledged (0x80) before the card data, as
	 * CSwiper waits for; when false they are not (the plain FSK readers' way).
	 */
	public boolean ackCardCommands = true;

	private void waitForCard(byte[] p, Sink sink, boolean ack) {
		if (ack)
			sink.send(reply(p, ACK, null));
		if (inSlot != null) {
			sink.send(cardReply(p, inSlot));
			inSlot = null;
		} else {
			waiting = p;
			waitingSink = sink;
		}
	}

	private byte[] cardReply(byte[] p, Card card) {
		int cmd = ((p[1] & 0xFF) << 8) | (p[2] & 0xFF);
		byte[] panField = panField(card.pan);
		switch (cmd) {
		case 0x0300:
			return reply(p, 0, ascii(card.pan));
		case 0x0301:
			return reply(p, 0, concat(bcd(card.track2), new byte[] { (byte) 0xFF }, panField));
		case 0x0207:
			return reply(p, 0, concat(encTracks(card), panField));
		case 0x0203:
			return cardData(p, card);
		default:
			return emv(p, card);
		}
	}

	/** CSwiper's card data: lengths, encrypted tracks, random, terminal number, PAN, expiry, MAC. */
	private byte[] cardData(byte[] p, Card card) {
		int mode = p[6] & 0xFF;
		int rl = p[7] & 0xFF;
		byte[] random = rl > 0 ? Arrays.copyOfRange(p, 8, 8 + rl) : randomBytes(4);
		byte[] t2 = encrypt(ascii(card.track2));
		byte[] head = { 0, (byte) t2.length, 0, (byte) random.length, (byte) ksn.length(), (byte) card.pan.length() };
		byte[] raw = (mode & 0x08) != 0 ? new byte[] { 0, (byte) card.track2.length(), 0 } : new byte[0];
		byte[] body = concat(head, raw, t2, random, ascii(ksn), ascii(card.pan), ascii(card.expiry));
		if ((mode & 0x02) != 0)
			body = concat(body, mac(body));
		return reply(p, 0, body);
	}

	/** The EMV reply: control flags as asked, card type, encrypted tracks, lengths, expiry, PAN, KSN. */
	private byte[] emv(byte[] p, Card card) {
		byte[] flag = Arrays.copyOfRange(p, 7, 11);
		boolean chip = card.ic55 != null;
		int rl = (flag[0] & 0x01) != 0 ? 4 : 8;
		int at = 6 + 1 + 4 + 4 + 3 + 3;
		byte[] random = (p[at] & 0xFF) >= rl ? Arrays.copyOfRange(p, at + 1, at + 1 + rl) : randomBytes(rl);
		byte[] t2 = concat(encrypt(ascii(card.track2)), random);
		byte[] ctrl = { (byte) ((flag[0] & ~0x20) | 0x80 | 0x08), flag[1], flag[2], (byte) (flag[3] & ~0x02) };
		byte[] out = concat(ctrl, new byte[] { (byte) (chip ? 1 : 0), (byte) t2.length }, t2,
				new byte[] { 0, (byte) (t2.length - rl), 0 }, new byte[] { 0, (byte) card.track2.length(), 0 },
				ascii(card.expiry), lv(ascii(card.pan)), panField(card.pan));
		if (chip)
			out = concat(out, lv(card.serialNo), new byte[] { 0x1E, 0x03, 0x00 },
					new byte[] { (byte) (card.ic55.length >> 8), (byte) card.ic55.length }, card.ic55);
		out = concat(out, lv(ascii(ksn)));
		if ((ctrl[0] & 0x02) != 0)
			out = concat(out, mac(out));
		return reply(p, 0, out);
	}

	private byte[] encTracks(Card card) {
		return encrypt(ascii(card.track2));
	}

	private byte[] encrypt(byte[] data) {
		byte[] key = workingKeys.get(3);
		return key == null ? pad8(data) : des(true, key, pad8(data));
	}

	private byte[] mac(byte[] data) {
		byte[] key = workingKeys.get(2);
		byte[] x = new byte[8];
		for (int i = 0; i < data.length; i++)
			x[i % 8] ^= data[i];
		return key == null ? x : des(true, key, x);
	}

	private byte[] pinBlock(byte[] panField) {
		byte[] b = new byte[8];
		Arrays.fill(b, (byte) 0xFF);
		b[0] = (byte) pin.length();
		for (int i = 0; i < pin.length(); i++) {
			int nib = pin.charAt(i) - '0';
			int pos = 2 + i;
			b[pos / 2] = (byte) (pos % 2 == 0 ? (b[pos / 2] & 0x0F) | (nib << 4) : (b[pos / 2] & 0xF0) | nib);
		}
		for (int i = 0; i < 8; i++)
			b[i] ^= panField[i];
		return b;
	}

	/** The ISO 9564 PAN field: 0000 + the 12 digits before the check digit, as 8 BCD bytes. */
	public static byte[] panField(String pan) {
		String digits = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
			b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** 3DES (a 16-byte key is K1 K2 K1, an 8-byte key single DES) in ECB. */
	public static byte[] des(boolean encrypt, byte[] key, byte[] data) {
		try {
			byte[] k = key.length == 8 ? concat(key, key, key) : key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Calendar now() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + clockOffsetMs);
		return c;
	}

	private static byte[] bcd(Calendar c) {
		String s = String.format("%04d%02d%02d%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		byte[] b = new byte[7];
		for (int i = 0; i < 7; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static Calendar fromBcd(byte[] d) {
		String s = hex(Arrays.copyOf(d, 7));
		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1, Integer.parseInt(s.substring(6, 8)),
				Integer.parseInt(s.substring(8, 10)), Integer.parseInt(s.substring(10, 12)), Integer.parseInt(s.substring(12, 14)));
		return c;
	}

	public static byte[] reply(byte[] req, int result, byte[] data) {
		int n = data == null ? 0 : data.length;
		byte[] r = new byte[6 + n];
		r[0] = req[0];
		r[1] = req[1];
		r[2] = req[2];
		r[3] = (byte) result;
		r[4] = (byte) (n >> 8);
		r[5] = (byte) n;
		if (n > 0)
			System.arraycopy(data, 0, r, 6, n);
		return r;
	}

	private static byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		new java.util.Random().nextBytes(b);
		return b;
	}

	/** Track digits packed two to a byte, '=' as D, an odd count padded with F. */
	private static byte[] bcd(String track) {
		String h = track.replace('=', 'D');
		if (h.length() % 2 == 1)
			h += "F";
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static byte[] pad8(byte[] b) {
		return Arrays.copyOf(b, (b.length + 7) / 8 * 8);
	}

	private static byte[] lv(byte[] b) {
		return concat(new byte[] { (byte) b.length }, b);
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	public static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02X", x));
		return s.toString();
	}

	public static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] b : parts)
			n += b == null ? 0 : b.length;
		byte[] r = new byte[n];
		int at = 0;
		for (byte[] b : parts) {
			if (b != null) {
				System.arraycopy(b, 0, r, at, b.length);
				at += b.length;
			}
		}
		return r;
	}
}
