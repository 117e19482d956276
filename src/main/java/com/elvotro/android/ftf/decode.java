package com.elvotro.android.ftf;

import com.elvotro.android.data.FskCodeParams;
import com.elvotro.android.db.PhoneParameter;

import java.util.ArrayDeque;

/**
 * The audio demodulator F2FDecodeWithJava drives: it turns 16-bit little-endian PCM back into the
 * frames F2FEncode (and the plain FSK encoder) send. Each bit is one tone: f1 (mark) for 1, f0
 * (space) for 0; each byte is a 0 start bit, eight data bits LSB first and a 1 stop bit. A frame is
 * 0x4D (or 0x6D), a 2-byte big-endian payload length, the payload and an XOR of all bytes before it.
 *
 * The tone of a stretch of samples one bit long is told by comparing the signal's energy at f0 and
 * at f1 there (a single-bin DFT each), so square waves and sines both decode, whatever their level
 * or polarity. A start bit is the first space after mark; its edge is then placed where a one-bit
 * window holds the most space tone, and the other bits are read at whole bit times from that edge.
 * Every byte re-synchronises on its own start bit.
 *
 * Usage: setSamplePara, then any number of inputsample (any chunk sizes), getsamples, GetFskData
 * (null until a frame is complete).
 */
public class decode {

	/** One decoded frame: flag 2 a good frame, flag 3 a frame whose checksum failed. */
	public static class DecodeList {
		public int DecodeList_flag;
		/** The whole frame, header byte to checksum byte. */
		public byte[] DecodeList_result;

		DecodeList(int flag, byte[] result) {
			DecodeList_flag = flag;
			DecodeList_result = result;
		}
	}

	public static final int FLAG_FRAME = 2;
	public static final int FLAG_CHECKSUM_ERROR = 3;

	private static final int MAX_FRAME = 0xFFFF; // the length field's largest
	/** A tone counts when at least this share of the window's energy sits at its frequency. */
	private static final double MIN_TONE = 0.15;

	private double spb; // samples per bit
	private int win; // window length in samples
	private double[] c0, s0, c1, s1;

	private short[] buf = new short[4096];
	private long base = 0; // absolute index of buf[0]
	private int count = 0; // samples held in buf
	private int oddByte = -1; // a low byte waiting for its high byte

	private long pos; // next window end to look at while hunting
	private boolean seenMark = false;
	private long lastByteEnd = -1;

	private final byte[] frame = new byte[MAX_FRAME + 4];
	private int frameLen = 0;
	private int frameNeed = 0;
	private final ArrayDeque<DecodeList> ready = new ArrayDeque<DecodeList>();

	/** ppm is not needed: setSamplePara carries the rates. */
	public decode(PhoneParameter ppm) {
	}

	public synchronized void setSamplePara(FskCodeParams p) {
		spb = (double) p.getSampleF() / p.getBoundRate();
		win = Math.max(2, (int) Math.round(spb));
		c0 = new double[win];
		s0 = new double[win];
		c1 = new double[win];
		s1 = new double[win];
		for (int k = 0; k < win; k++) {
			double a0 = 2 * Math.PI * p.getF0() * k / p.getSampleF();
			double a1 = 2 * Math.PI * p.getF1() * k / p.getSampleF();
			c0[k] = Math.cos(a0);
			s0[k] = Math.sin(a0);
			c1[k] = Math.cos(a1);
			s1[k] = Math.sin(a1);
		}
		reset();
	}

	/** Forgets buffered samples and any half-read frame. */
	public synchronized void reset() {
		base += count;
		count = 0;
		oddByte = -1;
		pos = base + win;
		seenMark = false;
		frameLen = 0;
		lastByteEnd = -1;
	}

	/** Appends len bytes of 16-bit little-endian PCM. */
	public synchronized void inputsample(byte[] data, int len) {
		if (data == null || len <= 0)
			return;
		len = Math.min(len, data.length);
		int i = 0;
		if (oddByte >= 0) {
			append((short) ((oddByte & 0xFF) | (data[0] << 8)));
			oddByte = -1;
			i = 1;
		}
		for (; i + 1 < len; i += 2)
			append((short) ((data[i] & 0xFF) | (data[i + 1] << 8)));
		if (i < len)
			oddByte = data[i] & 0xFF;
	}

	private void append(short v) {
		if (count == buf.length) {
			short[] n = new short[buf.length * 2];
			System.arraycopy(buf, 0, n, 0, count);
			buf = n;
		}
		buf[count++] = v;
	}

	/**
	 * Runs the demodulator over the samples received so far. checkflag true makes a frame whose
	 * checksum fails come out with flag 3; false hands it on as a good frame.
	 */
	public synchronized void getsamples(Boolean checkflag) {
		if (c0 == null)
			return;
		boolean check = checkflag == null || checkflag;
		long end = base + count;
		int step = Math.max(1, win / 8);
		while (pos <= end) {
			if (frameLen > 0 && pos - lastByteEnd > 30 * spb) {
				frameLen = 0; // the frame stopped part way
			}
			int t = tone(pos - win);
			if (t > 0) {
				seenMark = true;
			} else if (t < 0 && seenMark) {
				long lo = Math.max(base, pos - 2L * win), hi = pos - win / 4;
				if (hi + Math.round(9 * spb) + win > end)
					break; // wait for the rest of this byte
				long[] got = bestByte(lo, hi);
				if (got == null) {
					seenMark = false; // not a byte: look again further on
					pos += step;
				} else {
					lastByteEnd = got[0] + Math.round(10 * spb);
					pos = lastByteEnd;
					seenMark = true;
					onByte((int) got[1], check);
				}
				continue;
			}
			pos += step;
		}
		compact();
	}

	/** The first frame decoded and not yet taken, or null. */
	public synchronized DecodeList GetFskData() {
		return ready.pollFirst();
	}

	private void onByte(int b, boolean check) {
		if (frameLen == 0 && b != 0x4D && b != 0x6D)
			return; // filler between frames
		frame[frameLen++] = (byte) b;
		if (frameLen == 3) {
			frameNeed = (((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF)) + 4;
		}
		if (frameLen > 3 && frameLen == frameNeed) {
			int x = 0;
			for (int i = 0; i < frameLen - 1; i++)
				x ^= frame[i];
			byte[] out = new byte[frameLen];
			System.arraycopy(frame, 0, out, 0, frameLen);
			boolean ok = (byte) x == frame[frameLen - 1];
			ready.addLast(new DecodeList(ok || !check ? FLAG_FRAME : FLAG_CHECKSUM_ERROR, out));
			frameLen = 0;
		}
	}

	/** 1 mark, -1 space, 0 neither (silence or noise) for the window starting at 'from'. */
	private int tone(long from) {
		double[] e = energies(from);
		if (e == null)
			return 0;
		if (e[1] > e[0] && e[1] > MIN_TONE)
			return 1;
		if (e[0] > e[1] && e[0] > MIN_TONE)
			return -1;
		return 0;
	}

	/**
	 * Reads a byte at every start edge in [lo, hi]; the true edge sits inside the longest run of
	 * neighbouring edges that all read the same framed byte (start 0, stop 1), so its middle is
	 * taken. Returns {edge, byte}, or null when no edge gives a framed byte.
	 */
	private long[] bestByte(long lo, long hi) {
		int n = (int) (hi - lo + 1);
		int[] value = new int[n];
		for (int i = 0; i < n; i++)
			value[i] = byteAt(lo + i);
		int bestStart = -1, bestLen = 0;
		for (int i = 0; i < n;) {
			int j = i;
			while (j < n && value[j] >= 0 && value[j] == value[i])
				j++;
			if (value[i] >= 0 && j - i > bestLen) {
				bestLen = j - i;
				bestStart = i;
			}
			i = Math.max(j, i + 1);
		}
		if (bestStart < 0)
			return null;
		int mid = bestStart + (bestLen - 1) / 2;
		return new long[] { lo + mid, value[mid] };
	}

	/** The framed byte read from start edge a, or -1. */
	private int byteAt(long a) {
		int value = 0;
		for (int k = 0; k < 10; k++) {
			double[] e = energies(a + Math.round(k * spb));
			if (e == null)
				return -1;
			int bit = e[1] > e[0] ? 1 : 0;
			if ((k == 0 && bit != 0) || (k == 9 && bit != 1))
				return -1;
			if (k >= 1 && k <= 8)
				value |= bit << (k - 1);
		}
		return value;
	}

	/** Shares of the window's energy at f0 and f1, or null for silence. */
	private double[] energies(long from) {
		int off = (int) (from - base);
		if (off < 0 || off + win > count)
			return null;
		double r0 = 0, i0 = 0, r1 = 0, i1 = 0, p = 0;
		for (int k = 0; k < win; k++) {
			double x = buf[off + k];
			r0 += x * c0[k];
			i0 += x * s0[k];
			r1 += x * c1[k];
			i1 += x * s1[k];
			p += x * x;
		}
		if (p < win * 100.0 * 100.0)
			return null; // below about -50 dB of full scale: silence
		double n = win * p;
		return new double[] { (r0 * r0 + i0 * i0) / n, (r1 * r1 + i1 * i1) / n };
	}

	/** Drops samples no window can reach any more. */
	private void compact() {
		long keep = pos - 2L * win - 2;
		int drop = (int) Math.min(count, Math.max(0, keep - base));
		if (drop > 4096) {
			System.arraycopy(buf, drop, buf, 0, count - drop);
			count -= drop;
			base += drop;
		}
	}
}
