package com.elvotro.protol.android;

import static com.elvotro.standin.BluetoothReader.call;
import static standin.elvotro.ElvotroReader.bcd;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elvotro.android.bluetooth.BluetoothCommandController;
import standin.elvotro.ElvotroReader.Card;

import org.junit.Test;

import java.lang.reflect.Proxy;

/** BluetoothCommandController's MAC'd commands over the link BLECommandController opened. */
public class BluetoothCommandControllerTest extends BluetoothReaderTestBase {

	@Test
	public void readsKsnAndTrackOverTheOpenLink() {
		BLECommandController ble = connectedBle();
		CommandStateChangedListener quiet = (CommandStateChangedListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {CommandStateChangedListener.class}, (p, m, a) -> null);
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
