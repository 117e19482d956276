package com.elvotro.android.data;

/** A decoder that runs on its own thread from beginDecode until stopDecode. */
public interface FskDecodeImpl {
	void beginDecode();

	void stopDecode();

	boolean getDecodeState();

	FskDecodeResult getFskDecodeResult();

	void updateCodeParamt(FskCodeParams para);
}
