package com.elvotro.protol.android;

/** Events of the Bluetooth link. */
public interface BluetoothReceiveListener {

	void onReceiveData(byte[] data);

	void onTimeOut();

	void onError(int code, String msg);
}
