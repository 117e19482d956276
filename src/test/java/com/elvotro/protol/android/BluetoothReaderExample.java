/*
 * Walks through a client session and prints each step: search for the reader, open the first
 * device found, read terminal info, then swipe a card for track, PAN and card number. It asserts
 * nothing. It shows the order of calls a client follows, from GetInstance with a listener through
 * openDevice to release.
 */
package com.elvotro.protol.android;

import static com.elvotro.standin.BluetoothReader.call;
import static com.elvotro.standin.BluetoothReader.pumpUntil;

import com.elvotro.android.bluetooth.DeviceInfo;
import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.ftf.Util;
import standin.elvotro.ElvotroReader.Card;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Example: search for the Bluetooth reader, connect, read its KSN, swipe a card. */
public class BluetoothReaderExample extends BluetoothReaderTestBase {

	@Test
	public void searchConnectReadKsnAndSwipe() {
		BLECommandController ble = BLECommandController.GetInstance(context, listener);
		final List<String> found = new ArrayList<String>();
		ble.searchDevices(new DeviceSearchListener() {
			public void discoverOneDevice(DeviceInfo d) {
				System.out.println("found:      " + d.name + " " + d.identifier);
				found.add(d.identifier);
			}
			public void discoverComplete() { System.out.println("search complete"); }
			public void disConnected() { System.out.println("disconnected"); }
		});
		// The wait ends at the first device found, not at completion; if none appears within 3000
		// ms, found.get(0) below throws.
		pumpUntil(() -> !found.isEmpty(), 3000);
		// openDevice returns 0 when the link is up.
		System.out.println("connect:    " + call(() -> ble.openDevice(found.get(0))) + " (0 = connected)");
		// In this reply the KSN is terminalNum, next to the PSAM number and the version.
		CommandReturn info = call(ble::getTerminalTypeReNew);
		System.out.println("KSN:        " + Util.BinToHex(info.terminalNum, 0, info.terminalNum.length));
		System.out.println("PSAM no:    " + Util.BinToHex(info.Return_PSAMNo, 0, info.Return_PSAMNo.length));
		System.out.println("version:    " + new String(info.versionNum));
		// The card is staged before Get_CardTrack, and the one card serves the card-number read as
		// well.
		reader.firmware.handCard(new Card("6222021234567890", "2512"));
		CommandReturn swipe = call(() -> ble.Get_CardTrack(30));
		System.out.println("track 2:    " + Util.BinToHex(swipe.Return_Track2, 0, swipe.Return_Track2.length));
		System.out.println("PAN:        " + Util.BinToHex(swipe.Return_PAN, 0, swipe.Return_PAN.length));
		System.out.println("card no:    " + new String(call(() -> ble.Get_CardNo(30)).Return_CardNo));
		// release frees the controller; the base class still clears the SDK singletons after the
		// test.
		ble.release();
	}
}
