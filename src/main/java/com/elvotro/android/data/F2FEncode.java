/*
 * Renders bytes as 16-bit little-endian square-wave audio in two pieces. encodeHead produces a
 * preamble of 1 bits. encode produces the framed data followed by a run of trailing 1 bits.
 * encodeHead saves the phase and sample fraction it ends on, and every encode call restarts from
 * that saved state, so any data buffer can be played right after the same head buffer. The sample
 * rate, baud and tones are static, and each constructor or updateCodeParam call resets them for
 * every instance.
 */
package com.elvotro.android.data;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;

import java.util.ArrayList;

public class F2FEncode {

	public final static int SINGLE_ZERO = 0;
	public final static int SINGLE_ONE = 1;
	private static double POINT0_PER_RAD = 0;
	private static double POINT1_PER_RAD = 0;
	private static int SampleFrequency = 16000;
	private static int boundrate = 1000;
	private static int Frequency1 = 1000;
	private static int Frequency0 = 2000;
	Logger logger = Logger.getInstance(F2FEncode.class);

	private FskCodeParams fskCodeParams = null;// 保存fsk编解码中算法的相关参数

	private boolean checkHeaderData = false;
	private byte checkSunResult = 0x00;
	private double difference = 0.01;
	private double phase = 0;
	private int countsend = 0;
	/**
	 * Phase and fraction left by the last encodeHead call; until it runs they are 0.01 and 0.
	 */
	private double Headdifference = 0.01;
	private double Headphase = 0;
	ArrayList<short[]> playbuffer = new ArrayList<short[]>();
	private int count0 = 0;
	/**
	 * One bit lasts 1/baud seconds, so count1 bits last HeadLength milliseconds: 1000 baud and
	 * HeadLength 200 give 200 bits.
	 */
	public int count1;
	/**
	 * Number of three-bit groups after the data, about 50 ms in all: 1000 baud gives 50000 / 3000
	 * = 16 groups, 48 bits.
	 */
	public int countend;

	public F2FEncode(FskCodeParams fskCodeParams, boolean checkHeaderData, int HeadLength) {
		this.fskCodeParams = fskCodeParams;
		this.checkHeaderData = checkHeaderData;
		SampleFrequency = this.fskCodeParams.getSampleF();
		boundrate = this.fskCodeParams.getBoundRate();
		Frequency1 = this.fskCodeParams.getF1();
		Frequency0 = this.fskCodeParams.getF0();
		count1 = boundrate * HeadLength / 1000;
		countend = boundrate * 50 / 3000;
		logger.error("head length is "+HeadLength+"\t  count1=   "+count1+"   countend= "+countend);
		
	}
	
	/**
	 * Leaves checkHeaderData and the saved head phase and fraction untouched, so those still come
	 * from the parameters in force at the last encodeHead call.
	 */
	public void updateCodeParam(FskCodeParams fskCodeParams, int HeadLength){
		this.fskCodeParams = fskCodeParams;
		SampleFrequency = this.fskCodeParams.getSampleF();
		boundrate = this.fskCodeParams.getBoundRate();
		Frequency1 = this.fskCodeParams.getF1();
		Frequency0 = this.fskCodeParams.getF0();
		count1 = boundrate * HeadLength / 1000;
		countend = boundrate * 50 / 3000;
	}

	/**
	 * XOR of len bytes from startpos; only the low byte is kept by the cast in DataPackage.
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

	public byte[] encodeHead() {
		// Always starts the head from phase 0 and fraction 0.01, so repeated calls return
		// identical buffers for unchanged parameters.
		countsend = 0;
		difference = 0.01;
		phase = 0;
		playbuffer.clear();
		if (count0 != 0) {
			for (int i = 0; i < count0; i++) {
				try {
					playbuffer.add(this.SetOneBit(0));
					playbuffer.add(this.SetOneBit(1));
				} catch (Exception e) {
				}
			}

		}
		if (count1 != 0) {
			try {
				for (int i = 0; i < count1; i++) {
					playbuffer.add(this.SetOneBit(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Two bytes per sample, sized from the sample total counted by SetOneBit.
		byte[] fskheadbuff = new byte[countsend * 2];
		int k = 0;
		for (int i = 0; i < playbuffer.size(); i++) {
			for (int j = 0; j < playbuffer.get(i).length; j++) {
				try {
					fskheadbuff[k * 2] = (byte) (playbuffer.get(i)[j]); // 低八位
					fskheadbuff[k * 2 + 1] = (byte) (playbuffer.get(i)[j] >> 8);// 高八位
				} catch (Exception e) {
				}
				k++;
			}

		}
		// encode() continues the waveform from where the head ends
		Headdifference = difference;
		Headphase = phase;
		return fskheadbuff;
	}

	public FskEnCodeResult encode(byte[] source, int offset, int length) {
		logger.debug("HEAND COUNT=" + count1);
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
		logger.debug("_______________________ send f2f:"+Util.BinToHex(sendsource, 0, sendsource.length));

		countsend = 0;
		// Restoring the head's end state keeps the phase continuous from the end of the head
		// buffer into this one.
		difference = Headdifference;
		phase = Headphase;
		playbuffer.clear();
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
		// Adds 3 × countend trailing 1 bits.
		for (int i = 0; i < countend; i++) {
			playbuffer.add(this.SetOneBit(1));
			playbuffer.add(this.SetOneBit(1));
			playbuffer.add(this.SetOneBit(1));
		}
		byte[] fskoutbuff = new byte[countsend * 2];
		int k = 0;
		for (int i = 0; i < playbuffer.size(); i++) {
			for (int j = 0; j < playbuffer.get(i).length; j++) {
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
		// Sample count is fs/baud plus the carried fraction, rounded down; at 16000 Hz and 1000
		// baud every bit gets 16 samples and the fraction stays 0.01.
		int a = (int) (difference + (1.0) * SampleFrequency / boundrate);
		difference = difference + (1.0) * SampleFrequency / boundrate - a;
		short[] bitbuffer = new short[a];
		countsend += a;
		int Frequency = Frequency0;
		if (Bit == SINGLE_ONE) {
			Frequency = Frequency1;
		}
		for (int i = 0; i < bitbuffer.length; i++) {

			// The first sample covers only (1 - previous fraction) and the new fraction is added
			// after the loop, so each bit advances the phase by exactly 2π·F/baud, e.g. 4π for
			// 2000 Hz at 1000 baud.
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
