package com.elvotro.android.io;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.elvotro.android.data.CopyOfFskEncode_NEW;
import com.elvotro.android.data.F2FEncode;
import com.elvotro.android.data.FskCodeParams;
import com.elvotro.android.data.FskEnCodeResult;

import java.io.IOException;

/**
 * The phone's side of the audio link: each write sends one frame (0x4D, length, payload, XOR) to
 * the headset line. F2F mode plays F2FEncode's lead-in of headLength ms of mark and then the
 * frame; plain FSK mode plays what the FSK encoder makes (its own lead-in included).
 */
public class FskOutputStream {

	private final boolean f2f;
	private FskCodeParams params;
	private int headLengthMs;
	private F2FEncode f2fEncode;
	private AudioTrack track;

	public FskOutputStream(boolean f2f, FskCodeParams params, int headLengthMs) {
		this.f2f = f2f;
		this.params = params;
		this.headLengthMs = headLengthMs;
		if (f2f)
			f2fEncode = new F2FEncode(params, true, headLengthMs);
	}

	public boolean isF2F() {
		return f2f;
	}

	public synchronized void open() throws IOException {
		close();
		int rate = params.getSampleF();
		int min = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		try {
			track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, rate / 5 * 2), AudioTrack.MODE_STREAM);
			if (track.getState() != AudioTrack.STATE_INITIALIZED)
				throw new IOException("audio output did not initialise at " + rate + " Hz");
			track.play();
		} catch (RuntimeException e) {
			throw new IOException("audio output failed: " + e, e);
		}
	}

	public boolean isOpen() {
		return track != null;
	}

	public int getSampleF() {
		return params.getSampleF();
	}

	/** New tones and bit rate (and lead-in length) for the next frames; the sample rate stays. */
	public synchronized void updateCodeParams(FskCodeParams params, int headLengthMs) {
		this.params = params;
		this.headLengthMs = headLengthMs;
		if (f2f)
			f2fEncode.updateCodeParam(params, headLengthMs);
	}

	/** The lead-in length in bits (F2F: bit rate times headLength ms). */
	public int getHeadLength() {
		return f2f ? f2fEncode.count1 : 0;
	}

	/** Sends payload as one frame; returns when the audio is handed to the output. */
	public synchronized void write(byte[] payload) throws IOException {
		if (track == null)
			throw new IOException("audio output is not open");
		byte[] pcm;
		if (f2f) {
			synchronized (F2FEncode.class) {
				// F2FEncode keeps its rates in static fields: set them again for this frame
				f2fEncode.updateCodeParam(params, headLengthMs);
				byte[] head = f2fEncode.encodeHead();
				FskEnCodeResult body = f2fEncode.encode(payload);
				pcm = new byte[head.length + body.index];
				System.arraycopy(head, 0, pcm, 0, head.length);
				System.arraycopy(body.code, 0, pcm, head.length, body.index);
			}
		} else {
			FskEnCodeResult r = new CopyOfFskEncode_NEW(params, true).encode(payload);
			pcm = new byte[r.index];
			System.arraycopy(r.code, 0, pcm, 0, r.index);
		}
		int done = 0;
		while (done < pcm.length) {
			int n = track.write(pcm, done, pcm.length - done);
			if (n <= 0)
				throw new IOException("audio output write failed: " + n);
			done += n;
		}
	}

	public synchronized void close() {
		if (track != null) {
			try {
				track.stop();
			} catch (RuntimeException e) {
			}
			track.release();
			track = null;
		}
	}
}
