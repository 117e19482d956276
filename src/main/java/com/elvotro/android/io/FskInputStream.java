package com.elvotro.android.io;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.elvotro.android.data.F2FDecodeWithJava;
import com.elvotro.android.data.FskCodeParams;
import com.elvotro.android.data.FskDecodeResult;
import com.elvotro.android.data.SourceQueue;
import com.elvotro.android.db.PhoneParameter;

import java.io.IOException;

/**
 * The reader's side of the audio link: a capture thread records the microphone line into a
 * SourceQueue, a decode thread runs F2FDecodeWithJava over it, and readFrame hands out the frames
 * it finds (2-byte length + body). pausesAudio(true) stops taking audio in while no read waits, so
 * what the reader sends is left for the next read; stopRead ends a waiting read with
 * FskInputStreamUserStop.
 */
public class FskInputStream {

	private AudioRecord record;
	private Thread captureThread;
	private Thread decodeThread;
	private F2FDecodeWithJava decoder;
	private SourceQueue queue;
	private final FskDecodeResult result = new FskDecodeResult();
	private volatile boolean running = false;
	private volatile boolean paused = false;
	private final java.util.concurrent.atomic.AtomicInteger readers = new java.util.concurrent.atomic.AtomicInteger();
	private volatile boolean stopRequested = false;
	private int sampleF;

	/** Starts recording at params' rate and decoding with params; waits up to timeoutMs for it. */
	public synchronized void open(FskCodeParams params, PhoneParameter ppm, int timeoutMs) throws IOException {
		close();
		sampleF = params.getSampleF();
		int min = AudioRecord.getMinBufferSize(sampleF, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int size = Math.max(min, sampleF / 10 * 2);
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleF, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			if (record.getState() != AudioRecord.STATE_INITIALIZED)
				throw new IOException("audio input did not initialise at " + sampleF + " Hz");
			record.startRecording();
		} catch (RuntimeException e) {
			throw new IOException("audio input failed: " + e, e);
		}
		long end = System.currentTimeMillis() + timeoutMs;
		while (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			if (System.currentTimeMillis() > end) {
				close();
				throw new IOException("audio input did not start");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		queue = new SourceQueue();
		result.clear();
		decoder = new F2FDecodeWithJava(params, queue, result, Boolean.TRUE, ppm);
		running = true;
		final AudioRecord rec = record;
		final SourceQueue q = queue;
		final F2FDecodeWithJava dec = decoder;
		captureThread = new Thread(new Runnable() {
			public void run() {
				capture(rec, q);
			}
		}, "fsk-capture");
		decodeThread = new Thread(new Runnable() {
			public void run() {
				dec.beginDecode();
			}
		}, "fsk-decode");
		captureThread.setDaemon(true);
		decodeThread.setDaemon(true);
		captureThread.start();
		decodeThread.start();
	}

	private void capture(AudioRecord rec, SourceQueue q) {
		byte[] buf = new byte[Math.max(256, sampleF / 50 * 2)]; // 20 ms
		while (running) {
			if (paused && readers.get() == 0) {
				sleep(5);
				continue;
			}
			int n;
			try {
				n = rec.read(buf, 0, buf.length);
			} catch (RuntimeException e) {
				n = -1;
			}
			if (n <= 0 || quiet(buf, n)) {
				sleep(2); // nothing heard: keep no silence, take no CPU
				continue;
			}
			q.put(buf, 0, n & ~1);
		}
	}

	private static boolean quiet(byte[] b, int n) {
		for (int i = 0; i + 1 < n; i += 2) {
			int v = (short) ((b[i] & 0xFF) | (b[i + 1] << 8));
			if (v > 300 || v < -300)
				return false;
		}
		return true;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean isOpen() {
		return running;
	}

	public int getSampleF() {
		return sampleF;
	}

	/** Decodes with new tones and bit rate from now on (the sample rate stays). */
	public synchronized void updateCodeParams(FskCodeParams params) {
		if (decoder != null)
			decoder.updateCodeParamt(params);
	}

	/**
	 * The next frame (2-byte length + body) within timeoutMs; null when one came whose checksum
	 * failed.
	 */
	public byte[] readFrame(int timeoutMs) throws IOException {
		if (!running)
			throw new IOException("audio input is not open");
		stopRequested = false;
		readers.incrementAndGet();
		try {
			long end = System.currentTimeMillis() + timeoutMs;
			while (true) {
				long left = end - System.currentTimeMillis();
				if (left <= 0 && !stopRequested)
					throw new FskReadTimeOutException("no frame in " + timeoutMs + " ms");
				byte[] f = stopRequested ? null : result.take(Math.min(Math.max(left, 1), 20));
				if (stopRequested) // a stop wins over a frame that came meanwhile
					throw new FskInputStreamUserStop("read stopped");
				if (f != null)
					return f.length == 2 && f[0] == 0 && f[1] == 0 ? null : f;
			}
		} catch (InterruptedException e) {
			throw new FskInputStreamUserStop("interrupted");
		} finally {
			readers.decrementAndGet();
		}
	}

	/** Forgets frames nobody read (late replies to earlier commands). */
	public void clearFrames() {
		result.clear();
	}

	/** pauses true: take audio in only while a read waits; false: all the time. */
	public void pausesAudio(boolean pauses) {
		this.paused = pauses;
	}

	/** Ends the read that waits now with FskInputStreamUserStop. */
	public void stopRead() {
		if (readers.get() > 0)
			stopRequested = true;
	}

	public synchronized void close() {
		running = false;
		if (decoder != null)
			decoder.stopDecode();
		join(captureThread);
		join(decodeThread);
		captureThread = decodeThread = null;
		decoder = null;
		if (record != null) {
			try {
				record.stop();
			} catch (RuntimeException e) {
			}
			record.release();
			record = null;
		}
	}

	private static void join(Thread t) {
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Thrown by a read when the user stopped the operation. */
	public static class FskInputStreamUserStop extends IOException {
		public FskInputStreamUserStop(String message) {
			super(message);
		}
	}

	/** Thrown by a read when no complete frame arrived in time. */
	public static class FskReadTimeOutException extends IOException {
		public FskReadTimeOutException(String message) {
			super(message);
		}
	}
}
