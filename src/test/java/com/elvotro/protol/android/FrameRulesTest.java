/*
 * Pins down the frame rules beneath the reader commands with fixed byte vectors: DESede.Checkmac
 * and calmac, CommandAnalyze.Parse_Preliminary, and ICommandConstant.RQUEST_GETMAC. frame builds
 * an answer the way the reader sends it, so a test can change one byte and watch the check fail.
 */
package com.elvotro.protol.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elvotro.android.ftf.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame rules the reader jobs rest on: MAC, answer parsing and check, request packing. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

	/**
	 * An 8-byte key, used both for the MAC vectors and for checking answers.
	 */
	private static final byte[] KEY = Util.HexToBin("0123456789ABCDEF");

	@Test
	public void macIsTheX99ValueAndCalmacAppendsIt() throws Exception {
		// FIPS 113 / ANSI X9.9 example: DES CBC MAC of the zero-padded text, first 32 bits.
		byte[] text = "7654321 Now is the time for ".getBytes("US-ASCII");
		assertEquals("F1D30F68", Util.BinToHex(DESede.Checkmac(text, KEY), 0, 4));

		byte[] cmd = Util.HexToBin("000206040000");
		// calmac returns the command unchanged followed by the 4 bytes Checkmac computes over it,
		// so 6 bytes in give 10 out.
		byte[] sent = DESede.calmac(cmd, KEY);
		assertEquals(cmd.length + 4, sent.length);
		assertEquals("000206040000", Util.BinToHex(sent, 0, cmd.length));
		assertArrayEquals(DESede.Checkmac(cmd, KEY), java.util.Arrays.copyOfRange(sent, cmd.length, sent.length));
	}

	@Test
	public void answerIsTakenApartAndAFrameWithABadMacIsMarkedFE() throws Exception {
		// Answer: length, version, command, result, data length, data, MAC of everything after the length.
		byte[] body = Util.HexToBin("00020600" + "0004" + "A1B2C3D4");
		// Body is 10 bytes (4 head, 2 length, 4 data), so with the 4-byte MAC the length prefix is
		// 14, 0x000E.
		byte[] frame = frame(body, DESede.Checkmac(body, KEY));

		CommandReturn ok = new CommandAnalyze(KEY).Parse_Preliminary(frame);
		assertEquals("0206", Util.BinToHex(ok.Return_Cmd, 0, 2));
		assertEquals(0, ok.Return_Result);
		assertEquals("A1B2C3D4", Util.BinToHex(ok.Return_RecvData, 0, ok.Return_RecvData.length));
		assertArrayEquals(DESede.Checkmac(body, KEY), ok.Return_CheckValue);

		// Bytes 2 to 11 are the body, with data from byte 8, so frame[9] is the data byte B2; the
		// MAC no longer matches.
		frame[9] ^= 0x01;
		// The expected value is (byte) 0xFE, which is -2 as a signed value.
		assertEquals((byte) 0xFE, new CommandAnalyze(KEY).Parse_Preliminary(frame).Return_Result);
		// Without a key nothing is checked.
		assertEquals(0, new CommandAnalyze(null).Parse_Preliminary(frame).Return_Result);
	}

	@Test
	public void macRequestCarriesItsLengthAndTheDataFoldedTo8Bytes() {
		byte[] data = Util.HexToBin("0102030405060708" + "10204080A0C0E0F0" + "FF");
		// 0x0010 counts the 16 bytes after it: 01, 00, 02, 04, the 4 random bytes and 8 folded
		// bytes. The 17 data bytes are XORed in 8-byte blocks, the last zero-padded: 01^10^FF =
		// EE, 02^20 = 22, and so on to 08^F0 = F8.
		byte[] req = ICommandConstant.RQUEST_GETMAC(1, 2, Util.HexToBin("11223344"), data);
		assertEquals("000206040010" + "01" + "00" + "02" + "04" + "11223344" + "EE224384A5C6E7F8",
				Util.BinToHex(req, 0, req.length));
		// Four lowercase hex digits: 300 is 0x012C, giving "012c".
		assertEquals("012c", ICommandConstant.toHexString2Byte(300));
	}

	private static byte[] frame(byte[] body, byte[] mac) {
		// The length counts body and MAC but not its own two bytes, and is written high byte
		// first.
		int len = body.length + mac.length;
		byte[] f = new byte[2 + len];
		f[0] = (byte) (len >> 8);
		f[1] = (byte) len;
		System.arraycopy(body, 0, f, 2, body.length);
		System.arraycopy(mac, 0, f, 2 + body.length, mac.length);
		return f;
	}
}
