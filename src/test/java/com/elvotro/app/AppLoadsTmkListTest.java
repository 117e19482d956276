/*
 * Loads a one-entry master-key list through a connected BLECommandController from an app package
 * and checks that the reader firmware now holds that key. TMK is an inner class, so each entry is
 * created through the controller instance with ble.new TMK().
 */
package com.elvotro.app;

import static com.elvotro.standin.BluetoothReader.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.BluetoothReaderTestBase;

import java.util.ArrayList;

import org.junit.Test;

import standin.elvotro.ElvotroReader;

/** BLECommandController.Get_TMK(ArrayList&lt;TMK&gt;) called from outside the SDK's packages, as an app calls it. */
public class AppLoadsTmkListTest extends BluetoothReaderTestBase {

	@Test
	public void loadsAMasterKeyList() {
		BLECommandController ble = connectedBle();
		BLECommandController.TMK tmk = ble.new TMK();
		tmk.setIndex(0);
		tmk.setTmk(ElvotroReader.hex("0123456789ABCDEFFEDCBA9876543210"));
		ArrayList<BLECommandController.TMK> tmks = new ArrayList<BLECommandController.TMK>();
		tmks.add(tmk);
		assertEquals(0, call(() -> ble.Get_TMK(tmks)).Return_Result);
		assertArrayEquals(tmk.getTmk(), reader.firmware.tmk);
	}
}
