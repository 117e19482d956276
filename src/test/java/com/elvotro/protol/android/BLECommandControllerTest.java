package com.elvotro.protol.android;

import static com.elvotro.standin.BluetoothReader.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Bluetooth reader's jobs through BLECommandController and the reader stand-in. */
public class BLECommandControllerTest extends BluetoothReaderTestBase {

	@Test
	public void readsTerminalTypeKsnAndIds() {
		BLECommandController ble = connectedBle();
		assertTrue(ble.isConnected());
		CommandReturn info = call(() -> ble.getTerminalTypeReNew());
		assertEquals(0, info.Return_Result);
		assertArrayEquals(reader.firmware.ksn, info.terminalNum);
		assertArrayEquals(reader.firmware.psamNo, info.Return_PSAMNo);
		assertEquals(reader.firmware.version, new String(info.versionNum));
		assertTrue(info.TMK && info.PINkey && info.MACkey && info.DESkey);
	}
}
