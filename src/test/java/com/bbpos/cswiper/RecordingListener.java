/*
 * Records each controller callback as a string in arrival order, so tests can search the log by
 * prefix, and keeps the last decoded card map in its own field for polling. add and get take the
 * same lock on the list, so a search and an append never overlap.
 */
package com.bbpos.cswiper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Notes every callback as "name" or "name:argument", for the tests and the example. */
class RecordingListener implements CSwiperController.CSwiperStateChangedListener,
		CSwiperController.ExchangeApduStateChangedListener,
		CSwiperController.ExchangeDataStateChangedListener,
		CSwiperController.SetMasterKeyStateChangedListener,
		CSwiperController.EncryptDataStateChangeListener,
		CSwiperController.RequestDataStateChangedListener {

	/**
	 * Entries are "name" or "name:argument"; every read and write inside this class holds the
	 * list's own monitor.
	 */
	final List<String> events = new ArrayList<String>();
	HashMap<String, String> decoded;

	/**
	 * Callbacks may arrive from threads other than the one calling get, so each append holds the
	 * list's monitor.
	 */
	private void add(String e) {
		synchronized (events) {
			events.add(e);
		}
	}

	boolean has(String prefix) {
		return get(prefix) != null;
	}

	/**
	 * Returns the first entry in arrival order that starts with the prefix, or null. Prefixes need
	 * care: "decode" matches both decoded and decodeError entries, while "decoded" matches only
	 * the first, since "decodeE" differs from "decoded".
	 */
	String get(String prefix) {
		synchronized (events) {
			for (String e : events) {
				if (e.startsWith(prefix)) {
					return e;
				}
			}
			return null;
		}
	}

	public void onWaitingForPinEntry() { add("waitingForPin"); }
	public void onPinEntryDetected(CSwiperController.PINKey key) { add("pinKey:" + key); }
	public void onEPBDetected() { add("epbDetected"); }
	public void onWaitingForCardSwipe() { add("waitingForCard"); }
	public void onCardSwipeDetected() { add("cardSwiped"); }
	/**
	 * The map is stored before the event is added, so once a decoded entry is listed the field is
	 * already set; a later completion replaces it.
	 */
	public void onDecodeCompleted(HashMap<String, String> data) { decoded = data; add("decoded:" + data); }
	public void onDecodeError(CSwiperController.DecodeResult r) { add("decodeError:" + r); }
	public void onDevicePlugged() { add("plugged"); }
	public void onDeviceUnplugged() { add("unplugged"); }
	public void onError(int code, String message) { add("error:" + code + ":" + message); }
	public void onInterrupted() { add("interrupted"); }
	public void onNoDeviceDetected() { add("noDevice"); }
	public void onTimeout() { add("timeout"); }
	public void onWaitingForDevice() { add("waitingForDevice"); }
	public void onGetKsnCompleted(String ksn) { add("ksn:" + ksn); }
	public void onApduResponseReceived(String r) { add("apdu:" + r); }
	public void onBatchApduResponseReceived(HashMap<Integer, String> r) { add("batch:" + r); }
	public void onExchangeDataReceived(byte[] d) { add("data:" + HexUtils.bytesToHex(d)); }
	public void onSetMasterKeyCompleted(boolean ok) { add("masterKey:" + ok); }
	public void onEncryptDataCompleted(String a, String b, String c) { add("encrypted:" + a + "," + b + "," + c); }
	public void onReturnPinPadMappingFromViPOS(String m) { add("mapping:" + m); }
	public void onReturnEPBFromViPOS(String epb) { add("epb:" + epb); }
}
