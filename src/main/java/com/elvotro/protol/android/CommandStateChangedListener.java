package com.elvotro.protol.android;

/** Device and command events of the audio and Bluetooth command controllers, for the caller. */
public interface CommandStateChangedListener {

	void OnDevicePlug();

	void OnDeviceUnPlug();

	void OnDevicePresent();

	void OnDeviceUnPresent();

	void OnConnectErr();

	void OnNoAck();

	void OnTimeout();

	void OnCheckCRCErr();

	void OnKeyError();

	void OnWaitingcard();

	void OnWaitingPin();

	void OnWaitingOper();

	void onWaitingOper();

	void onICWaitingOper();

	void onGetKsn(String ksn);

	void onError(int code, String msg);
}
