/*
 * Turns a byte buffer into 16-bit little-endian PCM audio of a continuous-phase two-tone sine
 * wave. The audio has a preamble, then each byte framed as start bit, eight data bits low bit
 * first and stop bit, then three extra 1 bits. encode builds a local list of per-bit sample arrays
 * and flattens them into bytes. SetOneBit carries the phase, the fractional sample count and the
 * sample total in instance fields across calls. The sample rate, baud and tones are static, so
 * each constructor call resets them for every instance.
 */
package com.elvotro.android.data;

import android.util.Log;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;

import java.util.ArrayList;

public class CopyOfFskEncode_NEW {

	public final static int SINGLE_ZERO = 0;
	public final static int SINGLE_ONE = 1;
	private static double POINT0_PER_RAD = 0;
	private static double POINT1_PER_RAD = 0;
	private static int SampleFrequency = 16000;
	private static int boundrate = 1200;
	private static int Frequency1 = 1200;
	private static int Frequency0 = 2200;
	Logger logger = Logger.getInstance(CopyOfFskEncode_NEW.class);

	private FskCodeParams fskCodeParams = null;// 保存fsk编解码中算法的相关参数

	private boolean checkHeaderData = false;
	private byte checkSunResult = 0x00;
	private double difference = 0.0;
	private double phase = 0;
	private int countsend = 0;

	/**
	 * Preamble: 300 alternating 0-1 pairs, then 80 1 bits.
	 */
	private int count0 = 300;
	private int count1 = 80;

	public CopyOfFskEncode_NEW(FskCodeParams fskCodeParams, boolean checkHeaderData) {
		this.fskCodeParams = fskCodeParams;
		this.checkHeaderData = checkHeaderData;
		SampleFrequency = this.fskCodeParams.getSampleF();
		boundrate = this.fskCodeParams.getBoundRate();
		Frequency1 = this.fskCodeParams.getF1();
		Frequency0 = this.fskCodeParams.getF0();
	}

	int CalCrc(byte[] buf, int startpos, int len) {
		int sum = 0;
		for (int i = startpos; i < startpos + len; i++) {
			sum = sum ^ buf[i];
		}
		return sum;
	}

	// 0x4D, 2-byte payload length, payload, XOR checksum
	private byte[] DataPackage(byte[] source, int offset, int length) {
		int len = length + 3 + 1;
		byte[] cmd = new byte[len];
		System.arraycopy(source, offset, cmd, 3, length);
		cmd[0] = 0x4D;
		cmd[1] = (byte) ((len - 4) / 256);
		cmd[2] = (byte) ((len - 4) % 256);
		cmd[cmd.length - 1] = (byte) CalCrc(cmd, 0, cmd.length - 1);
		return cmd;
	}

	public FskEnCodeResult encode(byte[] source, int offset, int length) {

		byte[] sendsource;
		// Only the payload, or its four-byte-larger DataPackage frame, is copied, so the last 8
		// bytes of sendsource stay zero and go out as zero-data frames.
		if (checkHeaderData) {
			byte[] tempSource = new byte[length + 4];
			byte[] tempdata = DataPackage(source, offset, length);
			sendsource = new byte[length + 4 + 8];
			System.arraycopy(tempdata, 0, sendsource, 0, tempdata.length);
		} else {
			sendsource = new byte[length + 8];
			System.arraycopy(source, offset, sendsource, 0, length);
		}
		logger.debug("_______________________ send fsk:"+Util.BinToHex(sendsource, 0, sendsource.length));
		ArrayList<short[]> playbuffer = new ArrayList<short[]>();
		// Only the sample total is reset; phase and difference are not, so consecutive calls
		// continue the waveform where the previous one ended.
		countsend = 0;
		Log.d("elvotro", "cound send start");
		playbuffer.clear();
		if (count0 != 0) {
			for (int i = 0; i < count0; i++) {
				playbuffer.add(this.SetOneBit(0));
				playbuffer.add(this.SetOneBit(1));
			}
		}
		if (count1 != 0) {
			for (int i = 0; i < count1; i++) {
				playbuffer.add(this.SetOneBit(1));
			}
		}
		if (sendsource.length != 0) {
			for (int i = 0; i < sendsource.length; i++) {
				playbuffer.add(this.SetOneBit(0)); // start
				for (int j = 0; j < 8; j++) {

					byte cal = (byte) (((sendsource[i]) >> j) & 0x01);
					if (cal == SINGLE_ONE) {
						playbuffer.add(this.SetOneBit(1));
					} else {
						playbuffer.add(this.SetOneBit(0));
					}
				}

				playbuffer.add(this.SetOneBit(1)); // sp
			}
		}
		// Three more 1 bits after the last stop bit.
		playbuffer.add(this.SetOneBit(1));
		playbuffer.add(this.SetOneBit(1));
		playbuffer.add(this.SetOneBit(1));
		byte[] fskoutbuff = new byte[countsend * 2];
		int k = 0;
		for (int i = 0; i < playbuffer.size(); i++) {
			for (int j = 0; j < playbuffer.get(i).length; j++) {
				// Low byte first, then high byte, per 16-bit sample.
				fskoutbuff[k * 2] = (byte) (playbuffer.get(i)[j]); // 低八位
				fskoutbuff[k * 2 + 1] = (byte) (playbuffer.get(i)[j] >> 8);// 高八位
				k++;
			}
		}
		FskEnCodeResult fskencoderesult = new FskEnCodeResult();
		fskencoderesult.code = fskoutbuff;
		fskencoderesult.index = countsend * 2;

		return fskencoderesult;
	}

	public short[] SetOneBit(int Bit) {
		double difflast = difference;
		// At 16000 Hz and 1200 baud a bit is 13.33 samples long, so bits get 13 or 14 samples and
		// difference carries the remainder.
		int a = (int) (difference + (1.0) * SampleFrequency / boundrate);
		difference = difference + (1.0) * SampleFrequency / boundrate - a;
		short[] bitbuffer = new short[a];
		countsend += a;
		int Frequency = Frequency0;
		if (Bit == SINGLE_ONE) {
			Frequency = Frequency1;
		}
		short wavevale;

		for (int i = 0; i < bitbuffer.length; i++) {

			// The first sample only covers (1 - previous fraction) and the leftover is added after
			// the loop, so each bit advances the phase by exactly 2π·F/baud.
			phase += 2 * Math.PI * Frequency * (1 - difflast) / SampleFrequency;
			difflast = 0;

			// Stores the sine value itself, amplitude 32760, rather than just its sign.
			wavevale = (short) (32760 * Math.sin(phase));
			bitbuffer[i] = wavevale;
		}
		phase += 2 * Math.PI * Frequency * difference / SampleFrequency;

		return bitbuffer;

	}

	public FskEnCodeResult encode(byte[] source) {
		return encode(source, 0, source.length);
	}

}
