/*
 * Checks that audio produced by the F2F and plain FSK encoders decodes back to the expected frames
 * through the decode class. Encoded PCM is fed to the demodulator in randomly sized chunks, after
 * which every expected frame must be waiting in its output queue and nothing more. The expected
 * bytes come from frame(), which wraps a payload in a leading byte, a two-byte big-endian length
 * and a trailing XOR check byte, so each test compares the whole frame and not just the payload.
 */
package com.elvotro.android.ftf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvotro.android.data.CopyOfFskEncode_NEW;
import com.elvotro.android.data.F2FEncode;
import com.elvotro.android.data.FskCodeParams;
import com.elvotro.android.data.FskEnCodeResult;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What F2FEncode (and the plain FSK encoder) send, the demodulator must give back. */
@RunWith(RobolectricTestRunner.class)
public class AudioCodecRoundTripTest {

	/**
	 * Writes the header and then the payload audio, copying only r.index bytes of r.code and
	 * taking index as the count of valid bytes.
	 */
	private static byte[] f2f(FskCodeParams p, byte[] payload) {
		F2FEncode enc = new F2FEncode(p, true, 200);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = enc.encodeHead();
		out.write(head, 0, head.length);
		FskEnCodeResult r = enc.encode(payload);
		out.write(r.code, 0, r.index);
		return out.toByteArray();
	}

	/** Feeds pcm in uneven chunks and returns the frames found. */
	private static decode.DecodeList[] run(FskCodeParams p, byte[] pcm, int frames) {
		decode d = new decode(null);
		d.setSamplePara(p);
		Random rnd = new Random(7);
		for (int i = 0; i < pcm.length;) {
			// Chunk sizes run from 1 to 3000 bytes and come from a seeded Random, so frames are
			// split at varied but repeatable points.
			int n = Math.min(pcm.length - i, 1 + rnd.nextInt(3000));
			byte[] chunk = new byte[n];
			System.arraycopy(pcm, i, chunk, 0, n);
			d.inputsample(chunk, n);
			d.getsamples(true);
			i += n;
		}
		decode.DecodeList[] got = new decode.DecodeList[frames];
		for (int i = 0; i < frames; i++)
			got[i] = d.GetFskData();
		// One more GetFskData must return null, so the decoder produced no extra or duplicated
		// frame.
		assertNull(d.GetFskData());
		return got;
	}

	private static byte[] frame(byte[] payload) {
		byte[] f = new byte[payload.length + 4];
		f[0] = 0x4D;
		f[1] = (byte) (payload.length >> 8);
		f[2] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 3, payload.length);
		// The last byte starts at zero and ends as the XOR of every byte before it; for payload
		// {0x00, 0x05} the frame is 4D 00 02 00 05 and the check byte is 0x4D^0x00^0x02^0x00^0x05
		// = 0x4A.
		for (int i = 0; i < f.length - 1; i++)
			f[f.length - 1] ^= f[i];
		return f;
	}

	@Test
	public void f2fFramesComeBackAtEveryPhoneRate() {
		byte[] payload = new byte[300];
		new Random(1).nextBytes(payload);
		int[][] rates = { { 8000, 1 }, { 16000, 2 }, { 44100, 3 }, { 44100, 4 }, { 8000, 0 }, { 44100, 0 } };
		for (int[] r : rates) {
			int baud = r[1] * 1000; // speed 0: plain FSK tones, 1200 bit/s
			// Speed 0 uses 2200, 1200 and 1200 baud; any other speed n uses baud n*1000 with twice
			// and once the baud, so speed 3 at 44100 gives FskCodeParams(6000, 3000, 44100, 3000).
			FskCodeParams p = baud == 0 ? new FskCodeParams(2200, 1200, r[0], 1200) : new FskCodeParams(2 * baud, baud, r[0], baud);
			ByteArrayOutputStream two = new ByteArrayOutputStream();
			two.writeBytes(f2f(p, payload));
			// A second, two-byte frame follows directly, so the decoder must find the start of a
			// new frame after the first.
			two.writeBytes(f2f(p, new byte[] { 0x00, 0x05 }));
			decode.DecodeList[] got = run(p, two.toByteArray(), 2);
			assertEquals(decode.FLAG_FRAME, got[0].DecodeList_flag);
			assertArrayEquals("rate " + r[0] + " speed " + r[1], frame(payload), got[0].DecodeList_result);
			assertArrayEquals(frame(new byte[] { 0x00, 0x05 }), got[1].DecodeList_result);
		}
	}

	@Test
	public void plainFskFrameComesBack() {
		FskCodeParams p = new FskCodeParams(2200, 1200, 44100, 1200);
		byte[] payload = { 0x00, 0x01, (byte) 0x80, 0x7F };
		FskEnCodeResult r = new CopyOfFskEncode_NEW(p, true).encode(payload);
		byte[] pcm = new byte[r.index];
		System.arraycopy(r.code, 0, pcm, 0, r.index);
		assertArrayEquals(frame(payload), run(p, pcm, 1)[0].DecodeList_result);
	}

	@Test
	public void badChecksumIsFlagged() {
		FskCodeParams p = new FskCodeParams(2000, 1000, 8000, 1000);
		byte[] bad = frame(new byte[] { 0x12, 0x34 });
		// Flipping the low bit of the check byte breaks the XOR while the length and framing stay
		// intact.
		bad[bad.length - 1] ^= 0x01;
		F2FEncode enc = new F2FEncode(p, false, 100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(enc.encodeHead());
		FskEnCodeResult r = enc.encode(bad);
		out.write(r.code, 0, r.index);
		assertEquals(decode.FLAG_CHECKSUM_ERROR, run(p, out.toByteArray(), 1)[0].DecodeList_flag);
	}
}
