/*
 * Connects CSwiper to a reader plugged into the Robolectric application and records every listener
 * callback as a string in calls, with onDecodeCompleted flattened into key=value pairs that tests
 * search by prefix. Robolectric delivers broadcasts only when the main looper is idled, so run and
 * await keep idling it while a command blocks on another thread or while a callback is awaited.
 * The expected order is plugged, then swiper, then commands, with close at the end.
 */
package com.elvotro.cswiper4;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bbpos.cswiper.CSwiperController.DecodeResult;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

import standin.elvotro.AudioJackReader;

/** Test rig: the reader stand-in in the jack, a fresh CSwiper, and the callbacks it makes. */
public class ReaderRig implements CSwiperStateChangedListener {

	/**
	 * A CopyOnWriteArrayList, because callbacks arrive on command threads while the test thread
	 * iterates the list.
	 */
	public final List<String> calls = new CopyOnWriteArrayList<String>();
	public final Context context = RuntimeEnvironment.getApplication();
	public AudioJackReader reader;
	public CSwiper swiper;

	public ReaderRig plugged() {
		reader = AudioJackReader.plugIn(context);
		return this;
	}

	public CSwiper swiper() throws Exception {
		// CSwiper keeps a single instance, and clearing m_Instance by reflection makes GetInstance
		// build a new one bound to this rig as listener instead of an earlier test's.
		Field f = CSwiper.class.getDeclaredField("m_Instance");
		f.setAccessible(true);
		f.set(null, null);
		swiper = CSwiper.GetInstance(context, this);
		// Idling delivers broadcasts queued during construction, such as the plug event.
		idle();
		return swiper;
	}

	public void close() throws Exception {
		// The CommandControl connection is closed first; reader is null when a test never called
		// plugged, so unplug is skipped then.
		CommandControl.getInstance().closeConnect();
		if (reader != null)
			reader.unplug();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs work on another thread while the main looper keeps delivering broadcasts. */
	public static <T> T run(Callable<T> work) throws Exception {
		final Object[] out = new Object[1];
		final Exception[] err = new Exception[1];
		Thread t = new Thread(() -> {
			try {
				out[0] = work.call();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		t.start();
		// Joining for 10 ms at a time lets the main looper run between waits, so a command waiting
		// on a broadcast can finish instead of blocking forever.
		while (t.isAlive()) {
			idle();
			t.join(10);
		}
		// A last idle delivers anything the command queued just before it ended.
		idle();
		// An exception from work is rethrown on the caller's thread so the test fails with it.
		if (err[0] != null)
			throw err[0];
		@SuppressWarnings("unchecked")
		T r = (T) out[0];
		return r;
	}

	/** Waits (delivering broadcasts) until a call starting with prefix was made. */
	public String await(String prefix) throws InterruptedException {
		// 1000 rounds of 10 ms give about ten seconds before the AssertionError, which lists every
		// call seen.
		for (int i = 0; i < 1000; i++) {
			idle();
			for (String c : calls)
				if (c.startsWith(prefix))
					return c;
			Thread.sleep(10);
		}
		throw new AssertionError("no " + prefix + " in " + calls);
	}

	public int count(String prefix) {
		int n = 0;
		for (String c : calls)
			if (c.startsWith(prefix))
				n++;
		return n;
	}

	public void onWaitingForDevice() {
		calls.add("onWaitingForDevice");
	}

	public void onWaitingForCardSwipe() {
		calls.add("onWaitingForCardSwipe");
	}

	public void onDecodingStart() {
		calls.add("onDecodingStart");
	}

	public void EmvOperationWaitiing() {
		calls.add("EmvOperationWaitiing");
	}

	public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String pan, String expiryDate,
			String cardHolderName, String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data) {
		calls.add("onDecodeCompleted ksn=" + ksn + " encTracks=" + encTracks + " lengths=" + track1Length + ","
				+ track2Length + "," + track3Length + " random=" + randomNumber + " maskedPAN=" + maskedPAN + " pan="
				+ pan + " expiry=" + expiryDate + " mac=" + mac + " cardType=" + cardType
				+ " ic55=" + (ic55Data == null ? "" : standin.elvotro.ElvotroReader.hexOf(ic55Data)));
	}

	public void onDecodeError(DecodeResult result) {
		calls.add("onDecodeError " + result);
	}

	public void onTimeout() {
		calls.add("onTimeout");
	}

	public void onICResponse(int countid, byte[] rtdata, byte[] backcode) {
		calls.add("onICResponse " + countid);
	}

	public void onInterrupted() {
		calls.add("onInterrupted");
	}

	public void onCardSwipeDetected() {
		calls.add("onCardSwipeDetected");
	}

	public void onNoDeviceDetected() {
		calls.add("onNoDeviceDetected");
	}

	public void onDevicePlugged() {
		calls.add("onDevicePlugged");
	}

	public void onDeviceUnplugged() {
		calls.add("onDeviceUnplugged");
	}

	public void onError(int errorCode, String errorMsg) {
		calls.add("onError " + errorCode + " " + errorMsg);
	}
}
