/*
 * Drives BLECommandController against the reader at BluetoothReader.ADDRESS, one reader job per
 * test: search, connect and close, terminal info, swipes, EMV transactions, PIN, MAC, encryption,
 * key loading, parameters and display. Each test takes a connected controller from connectedBle.
 * It stages the card, PIN or flag on reader.firmware first, runs the command through call, and
 * compares the reply fields with what the firmware holds. Callbacks land in the base class's heard
 * list, which some tests poll with pumpUntil. Where a command must still be waiting while the test
 * acts on the reader, the command runs on a FutureTask thread.
 */
package com.elvotro.protol.android;

import static com.elvotro.standin.BluetoothReader.call;
import static com.elvotro.standin.BluetoothReader.pumpUntil;
import static standin.elvotro.ElvotroReader.bcd;
import static standin.elvotro.ElvotroReader.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvotro.android.bluetooth.DeviceInfo;
import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.ftf.Util;
import com.elvotro.standin.BluetoothReader;
import standin.elvotro.ElvotroReader;
import standin.elvotro.ElvotroReader.Card;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

/** The Bluetooth reader's jobs through BLECommandController and the reader stand-in. */
public class BLECommandControllerTest extends BluetoothReaderTestBase {

	/**
	 * A magnetic card given as PAN and expiry; its pan and track2 fields supply the expected
	 * values in the swipe tests.
	 */
	private static final Card CARD = new Card("6222021234567890", "2512");
	/**
	 * Built with Card.chip, so handCard presents it as a chip card; the EMV test expects CardType
	 * 1 and the IC waiting callback for it.
	 */
	private static final Card CHIP = Card.chip("6228480012345678", "2711", null);

	@Test
	public void searchFindsTheReaderThenCompletes() {
		// GetInstance is called directly rather than through connectedBle, because the search
		// comes before any open.
		BLECommandController ble = BLECommandController.GetInstance(context, listener);
		final List<String> found = new ArrayList<String>();
		ble.searchDevices(new DeviceSearchListener() {
			public void discoverOneDevice(DeviceInfo d) { found.add(d.name + "@" + d.identifier); }
			public void discoverComplete() { found.add("complete"); }
			public void disConnected() { found.add("disconnected"); }
		});
		// Results come back through the listener, so the test pumps for up to 3000 ms until
		// completion is reported.
		assertTrue(pumpUntil(() -> found.contains("complete"), 3000));
		// The reader is the only device expected before completion, and no disconnect may be
		// reported during the search.
		assertEquals(Arrays.asList(reader.firmware.btName + "@" + BluetoothReader.ADDRESS, "complete"), found);
	}

	@Test
	public void connectsAndCloses() {
		BLECommandController ble = connectedBle();
		assertTrue(ble.isConnected());
		// closeDevice returns nothing, so the lambda returns null to fit call.
		call(() -> { ble.closeDevice(); return null; });
		// Closing is reported through onError with code -2; the test waits for that callback
		// before checking isConnected.
		assertTrue(pumpUntil(() -> heard.contains("error -2"), 3000));
		assertFalse(ble.isConnected());
	}

	@Test
	public void readsTerminalTypeKsnAndIds() {
		BLECommandController ble = connectedBle();
		// One reply carries the KSN in terminalNum, the PSAM number, the version text and four key
		// flags, all of which must be set.
		CommandReturn info = call(() -> ble.getTerminalTypeReNew());
		assertEquals(0, info.Return_Result);
		assertArrayEquals(reader.firmware.ksn, info.terminalNum);
		assertArrayEquals(reader.firmware.psamNo, info.Return_PSAMNo);
		assertEquals(reader.firmware.version, new String(info.versionNum));
		assertTrue(info.TMK && info.PINkey && info.MACkey && info.DESkey);
		// getTerminalType yields only an int result, 0 here, and getKsnI21 must return the same
		// KSN bytes as terminalNum.
		assertEquals(0, (int) call(() -> ble.getTerminalType()));
		assertArrayEquals(reader.firmware.ksn, call(() -> ble.getKsnI21()).ksn);
		CommandReturn ids = call(() -> ble.Get_VendorTerID());
		assertArrayEquals(reader.firmware.terminalId, ids.Return_TerID);
		// The IDs are read before renewing, so they match the original firmware value; after
		// renewal reader.firmware.terminalId holds the second argument, "T2".
		assertEquals(0, call(() -> ble.Get_RenewVendorTerID("ACQ".getBytes(), "T2".getBytes())).Return_Result);
		assertEquals("T2", new String(reader.firmware.terminalId));
	}

	@Test
	public void swipesTrackEncryptedTrackAndCardNumber() {
		BLECommandController ble = connectedBle();
		// The card is handed to the reader before the swipe command starts.
		reader.firmware.handCard(CARD);
		CommandReturn track = call(() -> ble.Get_CardTrack(10));
		// Track 2 and PAN come back BCD-packed, so they are compared with bcd() of the card's
		// strings.
		assertArrayEquals(bcd(CARD.track2), track.Return_Track2);
		assertArrayEquals(bcd("6222021234567890"), track.Return_PAN);
		// The encrypted track decrypts under reader.firmware.desKey, and only its first 17 bytes
		// are compared with the BCD track.
		CommandReturn enc = call(() -> ble.Get_EncTrack(2, 1, null, 10));
		assertArrayEquals(bcd(CARD.track2), Arrays.copyOf(
				ElvotroReader.tdesDecrypt(reader.firmware.desKey, enc.Return_PSAMTrack), 17));
		assertEquals(CARD.pan, new String(call(() -> ble.Get_CardNo(10)).Return_CardNo));
		// At least one of the three commands raised onWaitingcard.
		assertTrue(heard.contains("waiting card"));
	}

	@Test
	public void emvTransactionWithChipCard() {
		BLECommandController ble = connectedBle();
		reader.firmware.handCard(CHIP);
		// The amount "000000000100" must reappear in the EMV data as tag 9F02, length 06, value
		// 000000000100.
		CommandReturn r = call(() -> ble.statEmvSwiper(0, 1, 1, 1, new byte[4], null, "000000000100",
				null, 20, new TransactionInfo()));
		assertEquals(0, r.Return_Result);
		assertEquals(1, r.CardType);
		assertArrayEquals(bcd("6228480012345678"), r.Return_PAN);
		assertEquals("2711", new String(r.cardexpiryDate));
		assertArrayEquals(reader.firmware.psamNo, r.Return_PSAMNo);
		assertTrue(ElvotroReader.hexOf(r.emvDataInfo).contains("9F0206000000000100"));
		// Three length entries, of which only the middle one is set, to track 2's character count.
		assertArrayEquals(new byte[] {0, (byte) CHIP.track2.length(), 0}, r.orignalTrackLenghts);
		// The whole callback list is compared, so a chip card raises the operator wait and then
		// the IC wait, and no onWaitingcard.
		assertEquals(Arrays.asList("waiting oper", "ic waiting"), heard);
	}

	@Test
	public void emvTransactionI21AndItsVariant() {
		BLECommandController ble = connectedBle();
		// The I21 commands in this test run against a reader whose i21 flag is set.
		reader.firmware.i21 = true;
		reader.firmware.handCard(CARD);
		CommandReturn r = call(() -> ble.statEmvSwiperI21((byte) 0, new byte[4], null, "100", null, 20,
				new TransactionInfo()));
		assertEquals(0, r.Return_Result);
		// In this reply Return_PSAMNo carries the KSN, not the PSAM number.
		assertArrayEquals(reader.firmware.ksn, r.Return_PSAMNo);
		// The card number comes back masked: the first six and last four digits are kept and the
		// middle six shown as asterisks.
		assertEquals("622202******7890", new String(r.Return_CardNo));
		// The first call returns a 24-byte encrypted track and an 8-byte random; the variant below
		// returns a 4-byte random.
		assertEquals(24, r.encTrack.length);
		assertEquals(8, r.Return_PSAMRandom.length);
		TransactionInfo info = new TransactionInfo();
		// The variant takes its date and time from the TransactionInfo set here.
		info.setDateTime(new TransactionInfo.DateTime("20261217"));
		info.setTime(new TransactionInfo.Time("101500"));
		// The variant also takes a 4-byte array and a 4-byte hex value, and reports track 2's
		// length at index 1 of orignalTrackLengths.
		CommandReturn h = call(() -> ble.statEmvSwiperI21ForHanxin((byte) 0, new byte[] {1, 0, 0, 0}, hex("11223344"),
				"100", null, 20, info));
		assertEquals(4, h.Return_PSAMRandom.length);
		assertEquals(CARD.track2.length(), h.orignalTrackLengths[1]);
	}

	@Test
	public void holderCancelsTheI21TransactionOnTheReader() {
		BLECommandController ble = connectedBle();
		reader.firmware.i21 = true;
		// The transaction blocks until the reader answers, so it runs on its own thread while the
		// test thread presses cancel.
		FutureTask<CommandReturn> emv = new FutureTask<CommandReturn>(() -> ble.statEmvSwiperI21((byte) 0,
				new byte[4], null, "100", null, 20, new TransactionInfo()));
		new Thread(emv).start();
		// Cancel is pressed only after the operator-wait callback, when the reader is already in
		// the transaction.
		assertTrue(pumpUntil(() -> heard.contains("waiting oper"), 3000));
		reader.firmware.pressCancel();
		assertTrue(pumpUntil(emv::isDone, 3000));
		// A cancel from the holder on the reader comes back as Return_Result 1.
		assertEquals(1, call(emv::get).Return_Result);
	}

	@Test
	public void pinEntryAndTransactionPin() {
		BLECommandController ble = connectedBle();
		// The PIN digits are staged before Get_PIN is sent.
		reader.firmware.enterPin("123456");
		CommandReturn pin = call(() -> ble.Get_PIN(1, 1, "100".getBytes(), null, bcd("0000123456789012"), 20));
		// The PIN key decrypts the reply into a block that is XOR-combined with the account block
		// 0000123456789012. Folding the 16 bytes to 8 gives 06, the PIN length, then 123456, then
		// F padding, the ISO 9564 format 0 layout.
		byte[] block = ElvotroReader.tdesDecrypt(reader.firmware.pinKey, pin.Return_PSAMPIN);
		assertArrayEquals(hex("06123456FFFFFFFF"), Util.xor(ElvotroReader.cat(block, bcd("0000123456789012"))));
		// transPin returns 16 bytes for an 8-byte input and a six-digit PIN.
		CommandReturn trans = call(() -> ble.transPin(hex("0102030405060708"), "123456".getBytes()));
		assertEquals(0, trans.Return_Result);
		assertEquals(16, trans.transPin.length);
	}

	@Test
	public void macCalculatedAndChecked() {
		BLECommandController ble = connectedBle();
		byte[] data = "0200 payment message".getBytes();
		CommandReturn mac = call(() -> ble.Get_MAC(0, 1, null, data));
		assertEquals(8, mac.Return_PSAMMAC.length);
		// calculateMac over the same data must give byte for byte the 8-byte MAC that Get_MAC
		// gave.
		assertArrayEquals(mac.Return_PSAMMAC, call(() -> ble.calculateMac(0, 0, 1, null, null, data)).Return_PSAMMAC);
		// The message with its MAC appended is accepted with 0; after one bit of the first data
		// byte is flipped, the reader returns REFUSED.
		byte[] signed = ElvotroReader.cat(data, mac.Return_PSAMMAC);
		assertEquals(0, call(() -> ble.Get_CheckMAC(0, 1, null, signed)).Return_Result);
		signed[0] ^= 1;
		assertEquals(ElvotroReader.REFUSED, call(() -> ble.Get_CheckMAC(0, 1, null, signed)).Return_Result);
	}

	@Test
	public void dataEncryptionAndRandom() {
		BLECommandController ble = connectedBle();
		byte[] plain = hex("00112233445566778899AABBCCDDEEFF");
		// The output of Get_DataEnc decrypts under reader.firmware.desKey back to the 16 plain
		// bytes.
		CommandReturn enc = call(() -> ble.Get_DataEnc(2, 1, null, plain));
		assertArrayEquals(plain, ElvotroReader.tdesDecrypt(reader.firmware.desKey, enc.Return_DataEnc));
		CommandReturn random = call(() -> ble.Get_PsamRandom(8));
		// Get_PsamRandom returns exactly the random the reader generated last.
		assertArrayEquals(reader.firmware.lastRandom, random.Return_PSAMRandom);
	}

	@Test
	public void loadsKeysParametersAndSecondIssuance() {
		BLECommandController ble = connectedBle();
		byte[] tmk = hex("0123456789ABCDEFFEDCBA9876543210");
		// The 16-byte TMK is stored in the reader as sent.
		assertEquals(0, call(() -> ble.Get_TMK(tmk)).Return_Result);
		assertArrayEquals(tmk, reader.firmware.tmk);
		byte[] pinKey = hex("89ABCDEF01234567");
		// The working key is sent wrapped under the TMK, the same value for all three slots, and
		// the reader's pinKey ends up as the unwrapped key.
		byte[] wrapped = ElvotroReader.tdes(tmk, pinKey);
		assertEquals(0, call(() -> ble.Get_RenewKey(wrapped, wrapped, wrapped)).Return_Result);
		assertArrayEquals(pinKey, reader.firmware.pinKey);
		// The first publickeyRepair leaves two IC parameter entries, and the second appends more,
		// so entry 2 repeats entry 0.
		assertEquals(0, call(() -> ble.publickeyRepair()).intValue());
		assertEquals(2, reader.firmware.icParameters.size());
		assertEquals(0, call(() -> ble.publickeyRepair()).intValue());
		assertArrayEquals(reader.firmware.icParameters.get(0), reader.firmware.icParameters.get(2));
		reader.firmware.handCard(CHIP);
		// The chip card is given a 72 issuer script holding tag 9F18; resultIC 0 and the status
		// word 9000 come back.
		CommandReturn issued = call(() -> ble.secondIssuanceRe("01", hex("72069F180400000001")));
		assertEquals(0, issued.resultIC);
		assertArrayEquals(hex("9000"), issued.resuiltScriptIC);
	}

	@Test
	public void terminalTimeParametersListDataAndScreens() throws Exception {
		BLECommandController ble = connectedBle();
		java.util.Date date = new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse("20301231235900");
		// syncTime sets the reader clock, and getTerminalTime returns it BCD-packed, so the first
		// eight hex digits are the date digits.
		assertEquals(0, call(() -> ble.syncTime(date)).Return_Result);
		assertEquals("20301231", ElvotroReader.hexOf(call(() -> ble.getTerminalTime()).terminalTime).substring(0, 8));
		// The parameter block starts with a two-byte length, 0006, covering 01 02 AABB and 02 00.
		// Requesting tag 01 with 000101 returns that entry whole, 0102AABB.
		assertEquals(0, call(() -> ble.saveParameters(hex("0006" + "0102AABB" + "0200"))).Return_Result);
		assertArrayEquals(hex("0102AABB"), call(() -> ble.getTerminalParameters(hex("000101"))).terminalParameters);
		byte[] keyAndValue = hex("1122334455667788A1B2C3D4");
		// 000D counts the 13 bytes that follow, 01 plus 12 bytes; the read with 000102 splits
		// those 12 into an 8-byte key and a 4-byte value.
		assertEquals(0, call(() -> ble.saveListData(ElvotroReader.cat(hex("000D01"), keyAndValue))).Return_Result);
		CommandReturn list = call(() -> ble.getListData(hex("000102")));
		assertArrayEquals(hex("1122334455667788"), list.yeepayKey);
		assertArrayEquals(hex("A1B2C3D4"), list.yeepayValue);
		// initStore clears the stored list data in the reader.
		assertEquals(0, call(() -> ble.initStore()).Return_Result);
		assertNull(reader.firmware.listData);
		// updateHomeScreen names its standby slot as the string "01", while Get_UpdataStandby
		// takes the slot as an int.
		assertEquals(0, call(() -> ble.updateHomeScreen("Welcome", "01")).Return_Result);
		assertEquals("Welcome", reader.firmware.standby.get(1));
		assertEquals(0, call(() -> ble.Get_UpdataStandby(2, "Idle".getBytes(), 5)).Return_Result);
		assertEquals("Idle", reader.firmware.standby.get(2));
		assertEquals(0, call(() -> ble.Cmd_Display("Pay 1.00".getBytes(), 5)).Return_Result);
		assertEquals("Pay 1.00", reader.firmware.display);
		// setShowMsg expects a two-byte length prefix, 0005 for the five bytes of "Hello".
		assertEquals(0, call(() -> ble.setShowMsg(ElvotroReader.cat(hex("0005"), "Hello".getBytes()))).Return_Result);
		assertEquals("Hello", reader.firmware.display);
		// A single line yields exactly one printed entry.
		assertEquals(0, call(() -> ble.Set_PtrData(1, new String[] {"11Total 1.00"}, 5)).Return_Result);
		assertEquals(1, reader.firmware.printed.size());
	}

	@Test
	public void cancelEndsAWaitingSwipe() {
		BLECommandController ble = connectedBle();
		// No card is handed over, so the swipe keeps waiting on its own thread while the test
		// thread sends the exit.
		FutureTask<CommandReturn> swipe = new FutureTask<CommandReturn>(() -> ble.Get_CardTrack(20));
		new Thread(swipe).start();
		assertTrue(pumpUntil(() -> heard.contains("waiting card"), 3000));
		// After the waiting-card callback, a further 200 ms pass before Get_CommExit is sent.
		pumpUntil(() -> false, 200);
		assertEquals(0, call(() -> ble.Get_CommExit()).Return_Result);
		assertTrue(pumpUntil(swipe::isDone, 3000));
		// A swipe ended by Get_CommExit reports RESULT_TIMEOUT.
		assertEquals(CommandAnalyze.RESULT_TIMEOUT, call(swipe::get).Return_Result);
	}

	@Test
	public void passThroughOrderComesBackWithItsNumber() {
		BLECommandController ble = connectedBle();
		// The order number 7 comes back in Return_Order, and the data comes back in
		// Return_ThroughDate.
		CommandReturn r = call(() -> ble.Get_ThroughOrders(1, 7, "AT+VER".getBytes(), 5));
		assertEquals(0, r.Return_Result);
		assertEquals(7, r.Return_Order);
		assertEquals("AT+VER", new String(r.Return_ThroughDate));
	}
}
