/*
 * Exercises BluetoothCommandController, either on a link it opens itself through openedBcc or on
 * the link BLECommandController already opened. Its listener ignores every callback, so the tests
 * read reader.firmware and the returned CommandReturn rather than heard. Several tests cover order
 * hazards: a late reply to a cancelled command, a lost print-page answer, and a discovery started
 * outside the controller. Each test ends with releaseDevice.
 */
package com.elvotro.protol.android;

import static com.elvotro.standin.BluetoothReader.call;
import static com.elvotro.standin.BluetoothReader.pumpUntil;
import static standin.elvotro.ElvotroReader.bcd;
import static standin.elvotro.ElvotroReader.tdesDecrypt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.elvotro.android.bluetooth.BluetoothCommandController;
import com.elvotro.android.ftf.Util;
import com.elvotro.standin.BluetoothReader;
import standin.elvotro.ElvotroReader;
import standin.elvotro.ElvotroReader.Card;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/** BluetoothCommandController's MAC'd commands over its own link or the one BLECommandController opened. */
public class BluetoothCommandControllerTest extends BluetoothReaderTestBase {

	/**
	 * A dynamic proxy that answers every CommandStateChangedListener call with null and does
	 * nothing else.
	 */
	private final CommandStateChangedListener quiet = (CommandStateChangedListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] {CommandStateChangedListener.class}, (p, m, a) -> null);

	@Test
	public void encryptedTrackAfterACancelledCardNumberGetsItsOwnReply() {
		BluetoothCommandController bcc = openedBcc();
		// Get_CardNo waits for a card that is not there yet, so it runs on its own thread.
		Thread cardNo = new Thread(() -> bcc.Get_CardNo(10));
		cardNo.start();
		// The cancels start only once the reader is waiting for a card.
		pumpUntil(reader.firmware::isWaiting, 3000);
		while (cardNo.isAlive()) { // the app cancels while the reader still waits for a card
			// comm_reset is sent every 50 ms until Get_CardNo has returned.
			bcc.comm_reset();
			pumpUntil(() -> false, 50);
		}
		Card card = new Card("6222021234567890", "2512");
		// The card arrives after the cancel, so the reader still answers the old card-number
		// command.
		reader.firmware.handCard(card);
		pumpUntil(() -> !reader.firmware.isWaiting(), 3000);
		pumpUntil(() -> false, 300); // the card number's frame reaches the phone after Get_CardNo ended
		// Get_EncTrack must pass over the stale card-number frame and return its own reply, which
		// the track decryption confirms.
		CommandReturn enc = call(() -> bcc.Get_EncTrack(2, 1, null, 10));
		assertEquals(0, enc.Return_Result);
		assertArrayEquals(bcd(card.track2), Arrays.copyOf(tdesDecrypt(reader.firmware.desKey, enc.Return_PSAMTrack), 17));
		bcc.releaseDevice();
	}

	@Test
	public void readsKsnAndTrackOverTheOpenLink() {
		BLECommandController ble = connectedBle();
		// Built after connectedBle, this controller opens nothing and works over the link already
		// up.
		BluetoothCommandController bcc = new BluetoothCommandController(context, quiet);
		CommandReturn ksn = call(() -> bcc.Get_PsamNo());
		assertArrayEquals(reader.firmware.psamNo, ksn.Return_PSAMNo);
		// Get_PsamNo returns the terminal serial number as well as the PSAM number.
		assertArrayEquals(reader.firmware.serialNo, ksn.Return_TerSerialNo);
		Card card = new Card("6222021234567890", "2512");
		reader.firmware.handCard(card);
		CommandReturn track = call(() -> bcc.Get_CardTrack(10));
		assertEquals(0, track.Return_Result);
		assertArrayEquals(bcd(card.track2), track.Return_Track2);
		// The extended operator command returns the PSAM number and a 24-byte encrypted track.
		CommandReturn oper = call(() -> bcc.Get_ExtCtrlConOperator(0, 1, 1, 1, (byte) 0, null, "100".getBytes(), null, 10));
		assertEquals(0, oper.Return_Result);
		assertArrayEquals(reader.firmware.psamNo, oper.Return_PSAMNo);
		assertEquals(24, oper.Return_PSAMTrack.length);
		bcc.releaseDevice();
	}

	/** BluetoothCommandController on its own link; it reads the PIN command acknowledged, the card number not. */
	private BluetoothCommandController openedBcc() {
		BluetoothCommandController bcc = new BluetoothCommandController(context, quiet);
		// open must return true before any command is sent.
		assertTrue(call(() -> bcc.open(BluetoothReader.ADDRESS)));
		// acked lists the commands the reader acknowledges before it answers; only 0x0205 is
		// added.
		reader.firmware.acked.add(0x0205);
		return bcc;
	}

	@Test
	public void readsTheCardNumberAndThePin() {
		BluetoothCommandController bcc = openedBcc();
		reader.firmware.handCard(CARD);
		assertEquals(CARD.pan, new String(call(() -> bcc.Get_CardNo(10)).Return_CardNo));
		reader.firmware.enterPin("4321");
		// After decryption and XOR with the account block, the block reads 04 for the PIN length,
		// then 4321, then F padding.
		CommandReturn pin = call(() -> bcc.Get_PIN(1, 1, "100".getBytes(), null, bcd("0000123456789012"), 10));
		byte[] block = ElvotroReader.tdesDecrypt(reader.firmware.pinKey, pin.Return_PSAMPIN);
		assertEquals("044321FFFFFFFFFF", ElvotroReader.hexOf(Util.xor(ElvotroReader.cat(block, bcd("0000123456789012")))));
		bcc.releaseDevice();
	}

	@Test
	public void readsWhatTheHolderKeysIn() {
		BluetoothCommandController bcc = openedBcc();
		reader.firmware.keyIn("13800000001");
		// The 11 keyed digits come back as text, and the prompt "Mobile" is left on the reader's
		// display.
		CommandReturn in = call(() -> bcc.Get_UserInput(0, 11, 11, 1, null, "Mobile".getBytes(), 10));
		assertEquals("13800000001", new String(in.Return_Userinput));
		assertEquals("Mobile", reader.firmware.display);
		// A second request with nothing newly keyed in comes back REFUSED.
		assertEquals(ElvotroReader.REFUSED, call(() -> bcc.Get_UserInput(0, 4, 6, 1, null, null, 10)).Return_Result);
		reader.firmware.keyIn("2500");
		// Get_Cash returns the keyed amount as text.
		assertEquals("2500", new String(call(() -> bcc.Get_Cash(10)).Return_Cash));
		bcc.releaseDevice();
	}

	@Test
	public void swipesWithOperatorAndRetransmitsTheLastAnswer() {
		BluetoothCommandController bcc = openedBcc();
		reader.firmware.handCard(CARD);
		// One reply carries the PSAM number, the serial number and the encrypted track; the first
		// 17 decrypted bytes must equal the BCD track.
		CommandReturn con = call(() -> bcc.Get_ConOperator(0, null, "100".getBytes(), null, 10));
		assertArrayEquals(reader.firmware.psamNo, con.Return_PSAMNo);
		assertArrayEquals(reader.firmware.serialNo, con.Return_TerSerialNo);
		assertArrayEquals(bcd(CARD.track2), Arrays.copyOf(
				ElvotroReader.tdesDecrypt(reader.firmware.desKey, con.Return_PSAMTrack), 17));
		reader.firmware.enterPin("123456");
		// Called with 3 as first argument, the extended command returns both the card number and
		// an 8-byte encrypted PIN, so the PIN is staged first.
		CommandReturn ext = call(() -> bcc.Get_ExtConOperator(3, null, "100".getBytes(), null, 10));
		assertEquals(CARD.pan, new String(ext.Return_CardNo));
		assertEquals(8, ext.Return_PSAMPIN.length);
		// The retransmitted answer carries command bytes 02 88 and the same PIN block as the
		// answer it repeats.
		CommandReturn again = call(() -> bcc.Get_CommReTrans(3));
		assertArrayEquals(new byte[] {0x02, (byte) 0x88}, again.Return_Cmd);
		assertArrayEquals(ext.Return_PSAMPIN, again.Return_PSAMPIN);
		bcc.releaseDevice();
	}

	@Test
	public void theSwipedCardStaysOutOfTheLog() {
		BluetoothCommandController bcc = openedBcc();
		reader.firmware.handCard(CARD);
		assertArrayEquals(bcd(CARD.track2), call(() -> bcc.Get_CardTrack(10)).Return_Track2);
		// After the swipe, no log message may contain the card's PAN.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains(CARD.pan));
		bcc.releaseDevice();
	}

	@Test
	public void theSecondPrintPageWaitsForTheFirst() {
		BluetoothCommandController bcc = openedBcc();
		// Two lines of 252 characters, each beginning "00", given to Set_PtrData in one call.
		char[] line = new char[250];
		Arrays.fill(line, 'A');
		String[] lines = {"00" + new String(line), "00" + new String(line)};
		// corruptNextReply spoils the answer to the first page.
		reader.corruptNextReply(); // the first page's answer is lost
		// The call ends with TIMEOUT, and the second page is never sent, so only one entry is
		// printed.
		assertEquals(ElvotroReader.TIMEOUT, call(() -> bcc.Set_PtrData(1, lines, 0)).Return_Result);
		assertEquals(1, reader.firmware.printed.size());
		bcc.releaseDevice();
	}

	@Test
	public void aSearchStartedElsewhereLeavesTheReceiverStanding() {
		BluetoothCommandController bcc = new BluetoothCommandController(context, quiet);
		// Discovery is started on the adapter directly, not through the controller.
		BluetoothAdapter.getDefaultAdapter().startDiscovery();
		pumpUntil(() -> false, 300); // the reader answers the search
		// With no assertions, the test passes when releaseDevice completes without throwing.
		bcc.releaseDevice();
	}

	/**
	 * Static, so it is set before any test runs even though it is declared last.
	 */
	private static final Card CARD = new Card("6222021234567890", "2512");
}
