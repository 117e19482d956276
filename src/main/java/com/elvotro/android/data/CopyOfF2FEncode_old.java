/*
 * Turns a byte buffer into 16-bit little-endian PCM audio of a two-tone square wave. The audio has
 * a preamble of 1 bits, then each byte as a start bit, eight data bits low bit first, and a stop
 * bit. encode builds the bit sequence, and SetOneBit renders each bit into samples while carrying
 * phase, the fractional sample count and the running sample total in instance fields. The samples
 * are then flattened into bytes. The sample rate, baud and both tones are static, so each
 * constructor call resets them for every instance.
 */
package com.elvotro.android.data;

import com.elvotro.android.lib.Logger;

import java.util.ArrayList;

public class CopyOfF2FEncode_old {

	public final static int SINGLE_ZERO = 0;
	public final static int SINGLE_ONE = 1;
	private static double POINT0_PER_RAD = 0;
	private static double POINT1_PER_RAD = 0;
	private static int SampleFrequency = 16000;
	private static int boundrate = 1000;
	private static int Frequency1 = 1000;
	private static int Frequency0 = 2000;
	Logger logger = Logger.getInstance(CopyOfF2FEncode_old.class);

	private FskCodeParams fskCodeParams = null;// 保存fsk编解码中算法的相关参数
	private boolean checkHeaderData = false;
	private byte checkSunResult = 0x00;
	/**
	 * Fraction of a sample owed to the next bit; SetOneBit keeps it in [0, 1) and encode resets
	 * it.
	 */
	private double difference = 0.01;
	private double phase = 0;
	private int countsend = 0;
	ArrayList<short[]> playbuffer = new ArrayList<short[]>();
	ArrayList<short[]> playHeadbuffer = new ArrayList<short[]>();
	private int count0 = 0;
	/**
	 * Number of 1 bits in the preamble; the count0 alternating 0-1 pairs sent before them are zero
	 * here.
	 */
	private int count1 = 300;

	public CopyOfF2FEncode_old(FskCodeParams fskCodeParams, boolean checkHeaderData) {
		this.fskCodeParams = fskCodeParams;
		this.checkHeaderData = checkHeaderData;
		SampleFrequency = this.fskCodeParams.getSampleF();
		boundrate = this.fskCodeParams.getBoundRate();
		Frequency1 = this.fskCodeParams.getF1();
		Frequency0 = this.fskCodeParams.getF0();
	}

	/**
	 * XOR of len bytes starting at startpos; bytes are sign-extended into the int, so only the low
	 * byte matters after the cast in DataPackage.
	 */
	int CalCrc(byte[] buf, int startpos, int len) {
		int sum = 0;
		for (int i = startpos; i < startpos + len; i++) {
			sum = sum ^ buf[i];
		}
		return sum;
	}

	// 0x4D, 2-byte payload length, payload, XOR checksum
	private byte[] DataPackage(byte[] source, int offset, int length) {
		// Frame is the payload plus four bytes; e.g. payload {0x01, 0x02} gives 4D 00 02 01 02 4C,
		// the last byte being the XOR of the five before it.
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

		// Eight 0x7F bytes follow the data in both branches.
		byte[] Appenddata = new byte[] { 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F };
		byte[] sendsource;
		if (checkHeaderData) {
			byte[] tempSource = new byte[length + 4];
			byte[] tempdata = DataPackage(source, offset, length);
			sendsource = new byte[length + 4 + 8];
			System.arraycopy(tempdata, 0, sendsource, 0, tempdata.length);
			System.arraycopy(Appenddata, 0, sendsource, tempdata.length, Appenddata.length);
		} else {
			sendsource = new byte[length + 8];
			System.arraycopy(source, offset, sendsource, 0, length);
			System.arraycopy(Appenddata, 0, sendsource, length, Appenddata.length);
		}
		// Resetting phase, fraction and sample total here makes every call produce the same
		// waveform for the same input.
		countsend = 0;
		difference = 0.01;
		phase = 0;
		playbuffer.clear();
		if (count0 != 0) {
			for (int i = 0; i < count0; i++) {
				playbuffer.add(this.SetOneBit(0));
				playbuffer.add(this.SetOneBit(1));
			}
		}
		logger.error("开始计算头码：" + System.currentTimeMillis());
		if (count1 != 0) {
			for (int i = 0; i < count1; i++) {
				playbuffer.add(this.SetOneBit(1));
			}
		}
		logger.error("结束计算头码，开始计算数据：" + System.currentTimeMillis());
		if (sendsource.length != 0) {
			for (int i = 0; i < sendsource.length; i++) {
				// Ten bits per byte: start 0, bits 0 to 7, stop 1.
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
		logger.error("结束计算数据，开始转换为byte：" + System.currentTimeMillis());
		// countsend summed every bit's sample count, so the buffer is exactly two bytes per sample
		// produced.
		byte[] fskoutbuff = new byte[countsend * 2];
		int k = 0;
		for (int i = 0; i < playbuffer.size(); i++) {
			for (int j = 0; j < playbuffer.get(i).length; j++) {
				fskoutbuff[k * 2] = (byte) (playbuffer.get(i)[j]); // 低八位
				fskoutbuff[k * 2 + 1] = (byte) (playbuffer.get(i)[j] >> 8);// 高八位
				k++;
			}
		}
		logger.error("结束byte转换：" + System.currentTimeMillis());
		FskEnCodeResult fskencoderesult = new FskEnCodeResult();
		fskencoderesult.code = fskoutbuff;
		fskencoderesult.index = countsend * 2;
		return fskencoderesult;
	}

	/**
	 * Sample count is fs/baud plus the carried fraction, rounded down; at 16000 Hz and 1000 baud
	 * every bit gets 16 samples. The first sample advances by only (1 - old fraction) and the new
	 * fraction is added after the loop, so each bit advances the phase by exactly 2π·F/baud, e.g.
	 * 4π, two cycles, for 2000 Hz at 1000 baud.
	 */
	public short[] SetOneBit(int Bit) {
		double difflast = difference;
		int a = (int) (difference + (1.0) * SampleFrequency / boundrate);
		difference = difference + (1.0) * SampleFrequency / boundrate - a;
		short[] bitbuffer = new short[a];
		countsend += a;
		int Frequency = Frequency0;
		if (Bit == SINGLE_ONE) {
			Frequency = Frequency1;
		}
		for (int i = 0; i < bitbuffer.length; i++) {

			phase += 2 * Math.PI * Frequency * (1 - difflast) / SampleFrequency;
			difflast = 0;
			// Only the sign of the sine is kept, giving a square wave of ±32760.
			if ((short) (32760 * Math.sin(phase)) > 0)
				bitbuffer[i] = 32760;
			else
				bitbuffer[i] = -32760;

		}
		phase += 2 * Math.PI * Frequency * difference / SampleFrequency;
		return bitbuffer;

	}

	public FskEnCodeResult encode(byte[] source) {
		return encode(source, 0, source.length);
	}

}
