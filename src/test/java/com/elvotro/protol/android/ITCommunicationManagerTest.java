/*
 * Runs ITCommunicationManager in two communication modes, BLUETOOTH and AUDIO. In Bluetooth mode
 * it goes from search and open through KSN, swipe, operator swipe, PIN and MAC against the reader
 * from the base class. In audio mode a plugged-in AudioJackReader answers through CSwiper and
 * CommandControl. Each test calls setCommMode before openDevice. The audio test clears CSwiper's
 * singleton itself and undoes its setup in finally.
 */
package com.elvotro.protol.android;

import static com.elvotro.standin.BluetoothReader.call;
import static com.elvotro.standin.BluetoothReader.pumpUntil;
import static standin.elvotro.ElvotroReader.bcd;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvotro.android.bluetooth.DeviceInfo;
import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.cswiper4.CSwiper;
import com.elvotro.cswiper4.CommandControl;
import standin.elvotro.ElvotroReader;
import standin.elvotro.ElvotroReader.Card;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.elvotro.AudioJackReader;

/** ITCommunicationManager's commands over Bluetooth and, through CSwiper, over the audio jack. */
public class ITCommunicationManagerTest extends BluetoothReaderTestBase {

	@Test
	public void bluetoothModeSearchConnectKsnSwipePinMac() {
		ITCommunicationManager it = ITCommunicationManager.sharedInstance(context, listener);
		// The mode is set before any search or open.
		it.setCommMode(ITCommunicationManager.BLUETOOTH);
		final List<String> found = new ArrayList<String>();
		it.searchDevices(new DeviceSearchListener() {
			public void discoverOneDevice(DeviceInfo d) { found.add(d.identifier); }
			public void discoverComplete() { found.add("complete"); }
			public void disConnected() { }
		});
		assertTrue(pumpUntil(() -> found.contains("complete"), 3000));
		assertEquals(0, (int) call(() -> it.openDevice(found.get(0))));
		// Get_ExtPsamNo returns the PSAM number and the terminal version together.
		CommandReturn ksn = call(it::Get_ExtPsamNo);
		assertArrayEquals(reader.firmware.psamNo, ksn.Return_PSAMNo);
		assertEquals(reader.firmware.version, new String(ksn.Return_TerVersion));
		Card card = new Card("6222021234567890", "2512");
		reader.firmware.handCard(card);
		assertArrayEquals(bcd(card.track2), call(() -> it.Get_CardTrack(10)).Return_Track2);
		assertArrayEquals(reader.firmware.psamNo, call(() -> it.Get_ExtCtrlConOperator(0, 1, 1, 1, (byte) 0, null,
				"100".getBytes(), null, 10)).Return_PSAMNo);
		reader.firmware.enterPin("1234");
		assertEquals(8, call(() -> it.Get_PIN(1, 1, null, null, bcd("0000123456789012"), 10)).Return_PSAMPIN.length);
		assertEquals(8, call(() -> it.Get_MAC(0, 1, null, "message".getBytes())).Return_PSAMMAC.length);
		// When the terminal reports an empty version, Return_TerVersion is null, not an empty
		// array.
		reader.firmware.version = ""; // a terminal that reports no version
		assertNull(call(it::Get_ExtPsamNo).Return_TerVersion);
		it.release();
		// isConnected turns false only after pumping, so it is polled for up to 3000 ms.
		assertTrue(pumpUntil(() -> !it.isConnected(), 3000));
	}

	@Test
	public void audioModeThroughCSwiper() throws Exception {
		// The base class does not clear CSwiper's singleton, so it is nulled here before the jack
		// is plugged in.
		ReflectionHelpers.setStaticField(CSwiper.class, "m_Instance", null);
		AudioJackReader jack = AudioJackReader.plugIn(context);
		try {
			ITCommunicationManager it = ITCommunicationManager.sharedInstance(context, listener);
			it.setCommMode(ITCommunicationManager.AUDIO);
			// Audio mode needs no address, so null is passed and 0 is expected.
			assertEquals(0, (int) call(() -> it.openDevice(null)));
			CommandReturn ksn = call(it::Get_ExtPsamNo);
			assertEquals(new String(jack.firmware.psamNo), new String(ksn.Return_PSAMNo));
			assertEquals(jack.firmware.version, new String(ksn.Return_TerVersion));
			// One 16-byte key is given for all three slots of Get_RenewKey.
			byte[] key = ElvotroReader.hex("11111111111111112222222222222222");
			assertEquals(0, call(() -> it.Get_RenewKey(key, key, key)).Return_Result);
			assertEquals(8, call(() -> it.Get_PIN(1, 1, null, null, bcd("0000123456789012"), 10)).Return_PSAMPIN.length);
			assertEquals(8, call(() -> it.Get_MAC(0, 1, null, "message".getBytes())).Return_PSAMMAC.length);
			// release returns nothing, so the lambda returns null to fit call.
			call(() -> { it.release(); return null; });
		} finally {
			// Runs even when an assertion fails: the connection is closed, the jack unplugged and
			// the manager cleared, so later tests start without the audio setup.
			CommandControl.getInstance().closeConnect();
			jack.unplug();
			ReflectionHelpers.setStaticField(ITCommunicationManager.class, "m_Instance", null);
		}
	}
}
