package com.elvotro.protol.android;

/** Progress and errors of a Bluetooth reader command, for the caller. */
public interface CommunicationListener {

	void onWaitingcard();

	void onWaitingPin();

	void onWaitingOper();

	void onICWaitingOper();

	void onTimeout();

	void onShowMessage(String msg);

	void onError(int code, String msg);
}
