package com.elvotro.cswiper4;

import android.os.Build;

import com.elvotro.android.data.FskCodeParams;
import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.io.FskOutputStream;
import com.elvotro.android.lib.Logger;

import java.io.IOException;

/**
 * The audio link to the reader (one per process): frames out through an AudioTrack on the headset
 * line (out), frames in from the microphone line through an AudioRecord (in). The phone's tuning
 * row picks the rates: inSampleF / outSampleF, headlength (lead-in, ms) and, for F2F, sendspeed
 * (bit rate in kbit/s; tones: bit rate for 1, twice it for 0). Plain FSK uses 1200 bit/s with
 * 1200 Hz for 1 and 2200 Hz for 0.
 */
public class CommandControl {

	private static final int FSK_BAUD = 1200, FSK_F1 = 1200, FSK_F0 = 2200;
	private static CommandControl instance;

	private final Logger logger = Logger.getInstance(CommandControl.class);

	public FskInputStream in = new FskInputStream();
	public FskOutputStream out;
	/** What the phone decodes with (the reader's replies). */
	public FskCodeParams inf2fCodeParams;
	/** What the phone encodes with (the commands). */
	public FskCodeParams outf2fCodeParams;

	private boolean f2fParams = true;
	private int headLengthMs = 500;
	private PhoneParameter ppm;
	private volatile boolean used = false;

	public static synchronized CommandControl getInstance() {
		if (instance == null)
			instance = new CommandControl();
		return instance;
	}

	private CommandControl() {
		setf2fFrequency(null);
	}

	/** The phone's model as the tuning rows name it, e.g. "SAMSUNG GT-I9003". */
	public static String getDeviceName() {
		String maker = String.valueOf(Build.MANUFACTURER).trim().toUpperCase();
		String model = String.valueOf(Build.MODEL).trim().toUpperCase();
		return model.startsWith(maker) ? model : maker + " " + model;
	}

	public static String getDeviceOS() {
		return Build.VERSION.RELEASE;
	}

	/** F2F tones and rates from the tuning row; applied at once when the link is open. */
	public synchronized void setf2fFrequency(PhoneParameter p) {
		int baud = 1000 * intOf(p == null ? null : p.getSendspeed(), 1);
		setParams(true, new FskCodeParams(2 * baud, baud, inRate(p), baud),
				new FskCodeParams(2 * baud, baud, outRate(p), baud), p);
	}

	/** Plain FSK tones with the tuning row's rates; applied at once when the link is open. */
	public synchronized void setfskFrequency(PhoneParameter p) {
		setParams(false, new FskCodeParams(FSK_F0, FSK_F1, inRate(p), FSK_BAUD),
				new FskCodeParams(FSK_F0, FSK_F1, outRate(p), FSK_BAUD), p);
	}

	private void setParams(boolean f2f, FskCodeParams inP, FskCodeParams outP, PhoneParameter p) {
		boolean sameRates = inf2fCodeParams != null && inf2fCodeParams.getSampleF() == inP.getSampleF()
				&& outf2fCodeParams.getSampleF() == outP.getSampleF();
		f2fParams = f2f;
		inf2fCodeParams = inP;
		outf2fCodeParams = outP;
		if (p != null) {
			ppm = p;
			headLengthMs = intOf(p.getHeadlength(), headLengthMs);
		}
		if (isConnect()) {
			if (sameRates && out.isF2F() == f2f) {
				in.updateCodeParams(inP);
				out.updateCodeParams(outP, headLengthMs);
			} else {
				try {
					open(f2f, 3000);
				} catch (IOException e) {
					logger.error("reopen failed: " + e);
					shut();
				}
			}
		}
	}

	/**
	 * Opens the link (F2F or plain FSK frames out) with the rates set last; p's lead-in length
	 * counts. Does nothing more when it is already open that way.
	 */
	public synchronized void connect(int timeoutMs, boolean f2f, PhoneParameter p) throws IOException {
		if (p != null) {
			ppm = p;
			headLengthMs = intOf(p.getHeadlength(), headLengthMs);
		}
		if (f2f != f2fParams) {
			if (f2f)
				setf2fFrequency(ppm);
			else
				setfskFrequency(ppm);
		}
		if (isConnect() && out.isF2F() == f2f && out.getSampleF() == outf2fCodeParams.getSampleF()
				&& in.getSampleF() == inf2fCodeParams.getSampleF()) {
			out.updateCodeParams(outf2fCodeParams, headLengthMs);
			return;
		}
		open(f2f, timeoutMs);
	}

	private void open(boolean f2f, int timeoutMs) throws IOException {
		shut();
		logger.debug("connect " + (f2f ? "F2F" : "FSK") + " in " + inf2fCodeParams + " out " + outf2fCodeParams);
		out = new FskOutputStream(f2f, outf2fCodeParams, headLengthMs);
		try {
			out.open();
			in.open(inf2fCodeParams, ppm, timeoutMs);
		} catch (IOException e) {
			shut();
			throw e;
		}
	}

	public boolean isConnect() {
		return out != null && out.isOpen() && in.isOpen();
	}

	public synchronized void closeConnect() throws IOException {
		shut();
	}

	private void shut() {
		in.close();
		if (out != null)
			out.close();
	}

	/** True while a command is under way on the link. */
	public boolean GetUsedState() {
		return used;
	}

	/** Sends one frame; earlier replies nobody read are dropped first. */
	public void write(byte[] data) {
		if (!isConnect()) {
			logger.error("write on a closed link");
			return;
		}
		in.clearFrames();
		try {
			out.write(data);
		} catch (IOException e) {
			logger.error("write failed: " + e);
		}
	}

	/**
	 * The next frame from the reader (2-byte length + body) within timeoutMs; null when its
	 * checksum failed. FskReadTimeOutException on timeout, FskInputStreamUserStop on stopRead.
	 */
	public byte[] read(int timeoutMs) throws IOException {
		used = true;
		try {
			return in.readFrame(timeoutMs);
		} finally {
			used = false;
		}
	}

	/** Sends cmd and returns the reader's first reply frame, as read does. */
	public byte[] submit(byte[] cmd, int timeoutMs) throws IOException {
		used = true;
		try {
			if (isConnect()) {
				in.clearFrames();
				out.write(cmd);
			} else
				write(cmd);
			return in.readFrame(timeoutMs);
		} finally {
			used = false;
		}
	}

	private static int inRate(PhoneParameter p) {
		return intOf(p == null ? null : p.getInSampleF(), 8000);
	}

	private static int outRate(PhoneParameter p) {
		return intOf(p == null ? null : p.getOutSampleF(), 8000);
	}

	private static int intOf(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}
}
