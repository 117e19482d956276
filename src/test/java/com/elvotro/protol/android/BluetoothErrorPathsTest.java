/*
 * Checks how failures surface through BLECommandController: the reader switching off, a reader
 * that stops answering, a reply with a corrupted check, and a command the reader refuses. Each
 * case is set up on reader or reader.firmware after connecting. The outcome is then read from the
 * result code and from the callbacks recorded in heard.
 */
package com.elvotro.protol.android;

import static com.elvotro.standin.BluetoothReader.call;
import static com.elvotro.standin.BluetoothReader.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import standin.elvotro.ElvotroReader;

import org.junit.Test;

/** What the Bluetooth SDK reports when the link drops, the reader is silent or garbled, or refuses. */
public class BluetoothErrorPathsTest extends BluetoothReaderTestBase {

	@Test
	public void readerSwitchedOffIsReportedAsDisconnected() {
		BLECommandController ble = connectedBle();
		// Switching off must raise both error -2 and error -200 and leave the controller
		// disconnected.
		reader.switchOff();
		assertTrue(pumpUntil(() -> heard.contains("error -2") && heard.contains("error -200"), 3000));
		assertFalse(ble.isConnected());
	}

	@Test
	public void silentReaderTimesOut() {
		BLECommandController ble = connectedBle();
		// deaf makes the reader stop answering; even with a timeout argument of 0, the command
		// ends with RESULT_TIMEOUT and onTimeout fires.
		reader.firmware.deaf = true;
		assertEquals(CommandAnalyze.RESULT_TIMEOUT, call(() -> ble.Get_CardTrack(0)).Return_Result);
		assertTrue(heard.contains("timeout"));
	}

	@Test
	public void replyWithBadChecksumIsDropped() {
		BLECommandController ble = connectedBle();
		reader.firmware.handCard(new ElvotroReader.Card("6222021234567890", "2512"));
		// The corrupted reply is dropped, so the command times out and the SDK shows the
		// check-failure message asserted below.
		reader.corruptNextReply();
		assertEquals(CommandAnalyze.RESULT_TIMEOUT, call(() -> ble.Get_CardTrack(0)).Return_Result);
		assertTrue(heard.contains("message 数据校验失败"));
	}

	@Test
	public void failingResultCodeReachesTheCaller() {
		BLECommandController ble = connectedBle();
		// With no TMK loaded, the reader refuses the key update, and REFUSED comes back unchanged
		// in Return_Result.
		reader.firmware.tmk = null;
		byte[] key = new byte[8];
		assertEquals(ElvotroReader.REFUSED, call(() -> ble.Get_RenewKey(key, key, key)).Return_Result);
	}
}
