package com.elvotro.android.data;

import java.util.ArrayDeque;

/**
 * Frames a decoder has found, oldest first. Each frame is the 2-byte length and the body of one
 * reply; a frame whose checksum failed is two zero bytes (length 0). decodeFlag tells the last
 * outcome: 0 nothing yet, 1 a good frame, 2 a bad checksum.
 */
public class FskDecodeResult {
	public volatile int decodeFlag = 0;
	private boolean checkHeadLeaderCode = false;
	private final ArrayDeque<byte[]> frames = new ArrayDeque<byte[]>();

	/** Frames are found by their header byte; the flag only records what the caller asked. */
	public void setCheckHeadLeaderCode(boolean check) {
		this.checkHeadLeaderCode = check;
	}

	public synchronized void addResultWithNoHeader(byte[] data, int offset, int length) {
		byte[] frame = new byte[length];
		System.arraycopy(data, offset, frame, 0, length);
		frames.addLast(frame);
		notifyAll();
	}

	/** The oldest frame, waiting up to timeoutMs for one; null when none came. */
	public synchronized byte[] take(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (frames.isEmpty()) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
		return frames.pollFirst();
	}

	/** Drops frames nobody has taken (replies that came after their reader gave up). */
	public synchronized void clear() {
		frames.clear();
		decodeFlag = 0;
	}
}
