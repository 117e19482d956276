package com.elvotro.android.data;

/** One encoded burst: 16-bit little-endian PCM in code, its byte count in index. */
public class FskEnCodeResult {
	public byte[] code;
	public int index;
}
