package com.elvotro.protol.android;

import static com.elvotro.standin.BluetoothReader.call;
import static com.elvotro.standin.BluetoothReader.pumpUntil;
import static standin.elvotro.ElvotroReader.bcd;
import static standin.elvotro.ElvotroReader.tdesDecrypt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvotro.android.bluetooth.BluetoothCommandController;
import com.elvotro.standin.BluetoothReader;
import standin.elvotro.ElvotroReader.Card;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/** BluetoothCommandController's MAC'd commands over its own link or the one BLECommandController opened. */
public class BluetoothCommandControllerTest extends BluetoothReaderTestBase {

	private final CommandStateChangedListener quiet = (CommandStateChangedListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] {CommandStateChangedListener.class}, (p, m, a) -> null);

	@Test
	public void opensTheReaderAndReadsKsn() {
		BluetoothCommandController bcc = new BluetoothCommandController(context, quiet);
		assertTrue(call(() -> bcc.open(BluetoothReader.ADDRESS)));
		CommandReturn ksn = call(() -> bcc.Get_PsamNo());
		assertArrayEquals(reader.firmware.psamNo, ksn.Return_PSAMNo);
		bcc.releaseDevice();
	}

	@Test
	public void encryptedTrackAfterCardNumberGetsItsOwnReply() {
		BluetoothCommandController bcc = new BluetoothCommandController(context, quiet);
		assertTrue(call(() -> bcc.open(BluetoothReader.ADDRESS)));
		call(() -> bcc.Get_CardNo(10)); // no card yet: it returns on the reader's acknowledgement
		Card card = new Card("6222021234567890", "2512");
		reader.firmware.handCard(card);
		pumpUntil(() -> !reader.firmware.isWaiting(), 3000);
		pumpUntil(() -> false, 300); // the card number's frame reaches the phone after Get_CardNo ended
		CommandReturn enc = call(() -> bcc.Get_EncTrack(2, 1, null, 10));
		assertEquals(0, enc.Return_Result);
		assertArrayEquals(bcd(card.track2), Arrays.copyOf(tdesDecrypt(reader.firmware.desKey, enc.Return_PSAMTrack), 17));
		bcc.releaseDevice();
	}

	@Test
	public void readsKsnAndTrackOverTheOpenLink() {
		BLECommandController ble = connectedBle();
		BluetoothCommandController bcc = new BluetoothCommandController(context, quiet);
		CommandReturn ksn = call(() -> bcc.Get_PsamNo());
		assertArrayEquals(reader.firmware.psamNo, ksn.Return_PSAMNo);
		assertArrayEquals(reader.firmware.serialNo, ksn.Return_TerSerialNo);
		Card card = new Card("6222021234567890", "2512");
		reader.firmware.handCard(card);
		CommandReturn track = call(() -> bcc.Get_CardTrack(10));
		assertEquals(0, track.Return_Result);
		assertArrayEquals(bcd(card.track2), track.Return_Track2);
		CommandReturn oper = call(() -> bcc.Get_ExtCtrlConOperator(0, 1, 1, 1, (byte) 0, null, "100".getBytes(), null, 10));
		assertEquals(0, oper.Return_Result);
		assertArrayEquals(reader.firmware.psamNo, oper.Return_PSAMNo);
		assertEquals(24, oper.Return_PSAMTrack.length);
		bcc.releaseDevice();
	}
}
