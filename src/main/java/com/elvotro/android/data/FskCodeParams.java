package com.elvotro.android.data;

/**
 * The numbers one audio codec direction works with: the space tone f0 (a 0 bit), the mark tone f1
 * (a 1 bit), the sample rate and the bit rate, all in Hz.
 */
public class FskCodeParams {
	private int f0;
	private int f1;
	private int sampleF;
	private int boundRate;

	public FskCodeParams(int f0, int f1, int sampleF, int boundRate) {
		this.f0 = f0;
		this.f1 = f1;
		this.sampleF = sampleF;
		this.boundRate = boundRate;
	}

	public int getF0() {
		return f0;
	}

	public int getF1() {
		return f1;
	}

	public int getSampleF() {
		return sampleF;
	}

	public int getBoundRate() {
		return boundRate;
	}

	@Override
	public String toString() {
		return "f0=" + f0 + " f1=" + f1 + " sampleF=" + sampleF + " boundRate=" + boundRate;
	}
}
