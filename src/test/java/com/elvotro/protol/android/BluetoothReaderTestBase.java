/*
 * Gives every Bluetooth test a switched-on reader and a fresh SDK. Before each test it enables the
 * Robolectric Bluetooth adapter and switches a BluetoothReader on. After each test it switches the
 * reader off, pumps briefly, and nulls the static singleton fields of BluetoothService,
 * BluetoothSocketConfig, BLECommandController and ITCommunicationManager, so the next GetInstance
 * builds new objects. Callbacks are recorded in heard as short strings that tests match exactly.
 */
package com.elvotro.protol.android;

import static com.elvotro.standin.BluetoothReader.call;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.elvotro.android.bluetooth.BluetoothService;
import com.elvotro.android.bluetooth.BluetoothSocketConfig;
import com.elvotro.standin.BluetoothReader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A switched-on Bluetooth reader stand-in, and the SDK's singletons forgotten after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BluetoothReaderTestBase {

	protected Context context;
	protected BluetoothReader reader;
	/** What the SDK told its CommunicationListener, in order. */
	protected final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Each callback becomes a fixed string: onError keeps only its code and onShowMessage keeps
	 * its text, giving entries like "error -2".
	 */
	protected final CommunicationListener listener = new CommunicationListener() {
		public void onWaitingcard() { heard.add("waiting card"); }
		public void onWaitingPin() { heard.add("waiting pin"); }
		public void onWaitingOper() { heard.add("waiting oper"); }
		public void onICWaitingOper() { heard.add("ic waiting"); }
		public void onTimeout() { heard.add("timeout"); }
		public void onShowMessage(String msg) { heard.add("message " + msg); }
		public void onError(int code, String msg) { heard.add("error " + code); }
	};

	@Before
	public void switchOnReader() {
		context = RuntimeEnvironment.getApplication();
		// The adapter is enabled before the reader is switched on.
		BluetoothAdapter.getDefaultAdapter().enable();
		reader = new BluetoothReader(context);
		reader.switchOn();
	}

	@After
	public void switchOffReader() {
		reader.switchOff();
		// A 20 ms pump lets the switch-off reach the SDK before its singletons are dropped.
		BluetoothReader.pumpUntil(() -> false, 20);
		// The fields are cleared by name, so a renamed field makes setStaticField fail in
		// teardown.
		ReflectionHelpers.setStaticField(BluetoothService.class, "m_Instance", null);
		ReflectionHelpers.setStaticField(BluetoothSocketConfig.class, "instance", null);
		ReflectionHelpers.setStaticField(BLECommandController.class, "m_Instance", null);
		ReflectionHelpers.setStaticField(ITCommunicationManager.class, "m_Instance", null);
	}

	protected BLECommandController connectedBle() {
		BLECommandController ble = BLECommandController.GetInstance(context, listener);
		// openDevice must return 0, or the test fails before its own steps begin.
		assertEquals(0, (int) call(() -> ble.openDevice(BluetoothReader.ADDRESS)));
		return ble;
	}
}
