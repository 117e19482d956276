/*
 * Runs each CSwiper job against the plugged reader and checks the results against the firmware's
 * own fields. The jobs covered are detection and KSN, magstripe and chip transactions, key loading
 * with MAC, DES and PIN results, time, parameters and list storage, stopping a swipe and the chip
 * slot test. Blocking calls go through ReaderRig.run so the main looper keeps delivering
 * broadcasts, while swipes that wait for a card run on their own thread and are released by
 * handCard once the rig has seen onWaitingForCardSwipe. Expected cryptograms are recomputed with
 * ElvotroReader.tdes from the same keys the test loads.
 */
package com.elvotro.cswiper4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvotro.protol.android.CommandReturn;

import standin.elvotro.ElvotroReader;
import standin.elvotro.ElvotroReader.Card;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CSwiper's jobs through the audio-jack reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CSwiperReaderTest {

	private final ReaderRig rig = new ReaderRig();

	@After
	public void tearDown() throws Exception {
		rig.close();
	}

	@Test
	public void detectsTheReaderAndReadsKsnAndTerminalType() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		// The reader is plugged before swiper() builds the instance, and onDevicePlugged must
		// already be recorded when swiper() returns.
		assertTrue(rig.calls.contains("onDevicePlugged"));
		assertTrue(swiper.isDevicePresent());
		String ksn = ReaderRig.run(swiper::getKSN);
		assertEquals(standin.elvotro.ElvotroReader.hexOf(rig.reader.firmware.ksn), ksn);
		com.elvotro.protol.android.CommandReturn type = ReaderRig.run(swiper::getTerminalType);
		assertEquals(rig.reader.firmware.terminalType, type.deviceType);
		assertArrayEquals(rig.reader.firmware.ksn, type.ksn);
	}

	private static final Card CARD = new Card("6222020200112233445", "2712");

	@Test
	public void swipesAMagstripeCard() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		Thread t = new Thread(() -> swiper.startCSwiper(0x04, null, null, 20));
		t.start();
		rig.await("onWaitingForCardSwipe");
		// The card is handed over only after the wait callback, so the swipe is known to be
		// waiting for it.
		rig.reader.firmware.handCard(CARD);
		String done = rig.await("onDecodeCompleted");
		t.join(2000);
		assertTrue(done, done.contains("maskedPAN=6222020200112233445"));
		assertTrue(done, done.contains("expiry=2712"));
		assertTrue(done, done.contains("ksn=" + ElvotroReader.hexOf(rig.reader.firmware.ksn)));
		// Exactly one onDecodeCompleted is allowed for one swipe.
		assertEquals(1, rig.count("onDecodeCompleted"));
	}

	@Test
	public void readsTheCardNumber() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		// Here the card is in place before getCardNo, so no wait callback is needed; afterwards
		// the controller must be back in STATE_IDLE.
		rig.reader.firmware.handCard(CARD);
		assertEquals(CARD.pan, ReaderRig.run(() -> swiper.getCardNo(20)));
		assertEquals(com.bbpos.cswiper.CSwiperController.CSwiperControllerState.STATE_IDLE, swiper.getCSwiperState());
	}

	@Test
	public void loadsKeysThenMacsEncryptsAndPins() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		// The master key is 16 bytes: eight zero bytes followed by 1 to 8.
		byte[] tmk = ElvotroReader.cat(new byte[8], new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		assertTrue(ReaderRig.run(() -> swiper.loadMasterKey(tmk)));
		byte[] pinKey = new byte[16], macKey = new byte[16], desKey = new byte[16];
		java.util.Arrays.fill(pinKey, (byte) 0x11);
		java.util.Arrays.fill(macKey, (byte) 0x22);
		java.util.Arrays.fill(desKey, (byte) 0x33);
		// working keys travel under the master key
		assertTrue(ReaderRig.run(() -> swiper.loadWorkingKey(ElvotroReader.tdes(tmk, pinKey),
				ElvotroReader.tdes(tmk, macKey), ElvotroReader.tdes(tmk, desKey))));
		assertArrayEquals(tmk, rig.reader.firmware.tmk);

		byte[] data = "0200 000000001000".getBytes();
		CommandReturn mac = ReaderRig.run(() -> swiper.calculateMac(0, 1, null, data));
		// The expected MAC is tdes under the MAC key of Util.xor applied to the data.
		assertArrayEquals(ElvotroReader.tdes(macKey, com.elvotro.android.ftf.Util.xor(data)), mac.Return_PSAMMAC);

		byte[] plain = "12345678ABCDEFGH".getBytes();
		// psamDESDEC returns tdes of plain under the data key, and psamDESENC turns that result
		// back into plain.
		byte[] enc = ReaderRig.run(() -> swiper.psamDESDEC(3, null, plain));
		assertArrayEquals(ElvotroReader.tdes(desKey, plain), enc);
		assertArrayEquals(plain, ReaderRig.run(() -> swiper.psamDESENC(3, null, enc)));

		byte[] pinBlock = { 0x06, 0x12, 0x34, 0x56, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		CommandReturn pin = ReaderRig.run(() -> swiper.transPin(pinBlock, pinKey));
		assertArrayEquals(ElvotroReader.tdes(pinKey, pinBlock), pin.transPin);
	}

	@Test
	public void macsWithARandom() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		byte[] macKey = new byte[16];
		java.util.Arrays.fill(macKey, (byte) 0x22);
		// The MAC key is set directly on the firmware, so no key loading precedes this MAC.
		rig.reader.firmware.macKey = macKey;
		byte[] data = "0200 000000001000".getBytes();
		CommandReturn mac = ReaderRig.run(() -> swiper.Get_MAC(0, 1, new byte[] { 1, 2, 3, 4 }, null, data));
		assertArrayEquals(ElvotroReader.tdes(macKey, com.elvotro.android.ftf.Util.xor(data)), mac.Return_PSAMMAC);
	}

	@Test
	public void keepsTimeParametersAndListData() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		java.util.Calendar c = java.util.Calendar.getInstance();
		// Calendar months are zero-based, so month 0 shows up as 01 in the BCD digits; only the
		// first 11 hex digits are compared, which leaves out the last minute digit and the
		// seconds.
		c.set(2030, 0, 2, 3, 4, 5);
		assertEquals(0, ReaderRig.run(() -> swiper.syncTime(c.getTime())).Return_Result);
		CommandReturn time = ReaderRig.run(swiper::getTerminalTime);
		assertEquals("20300102030", com.elvotro.android.ftf.Util.BinToHex(time.terminalTime, 0, 7).substring(0, 11));

		byte[] params = { 0x00, 0x03, 0x01, 0x02, 0x03 }; // length, then the parameters
		assertTrue(ReaderRig.run(() -> swiper.saveParameters(params)));
		CommandReturn got = ReaderRig.run(() -> swiper.getTerminalParameters(new byte[] { 0x00, 0x00 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, got.terminalParameters);

		byte[] key = "LISTKEY1".getBytes();
		// The length 13 counts the eight-byte key plus the five-byte value.
		byte[] entry = ElvotroReader.cat(new byte[] { 0, 13 }, key, "value".getBytes()); // length first
		assertEquals(0, ReaderRig.run(() -> swiper.saveListData(entry)).Return_Result);
		// A lookup sends the two-byte length 8 followed by the key alone.
		CommandReturn list = ReaderRig.run(() -> swiper.getListData(ElvotroReader.cat(new byte[] { 0, 8 }, key)));
		assertArrayEquals("value".getBytes(), list.yeepayValue);
		assertEquals(0, ReaderRig.run(swiper::initStore).Return_Result); // clears the list data
		list = ReaderRig.run(() -> swiper.getListData(ElvotroReader.cat(new byte[] { 0, 8 }, key)));
		// After initStore the same lookup is answered with ElvotroReader.REFUSED, so the stored
		// entry is gone.
		assertEquals(ElvotroReader.REFUSED, list.Return_Result);
	}

	@Test
	public void runsAnEmvTransactionWithAChipCard() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		// ic55 is a single TLV, tag 9F26 with two value bytes, and it must come back unchanged in
		// emvDataInfo.
		byte[] ic55 = { (byte) 0x9F, 0x26, 0x02, 0x12, 0x34 };
		rig.reader.firmware.handCard(Card.chip(CARD.pan, CARD.expiry, ic55));
		byte[] flag = { 0x00, 0x00, 0x00, 0x00 };
		CommandReturn r = ReaderRig.run(() -> swiper.statEmvSwiper((byte) 0, flag, null, "000000001000", null, 20,
				new com.elvotro.protol.android.TransactionInfo()));
		String done = rig.await("onDecodeCompleted");
		assertEquals(0, r.Return_Result);
		assertEquals(CARD.pan, new String(r.Return_CardNo));
		assertArrayEquals(ic55, r.emvDataInfo);
		// The chip card is reported in the decode callback with cardType=1.
		assertTrue(done, done.contains("cardType=1"));
	}

	@Test
	public void stopEndsAWaitingSwipe() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		Thread t = new Thread(() -> swiper.startCSwiper(0x04, null, null, 20));
		t.start();
		rig.await("onWaitingForCardSwipe");
		// stopCSwiper goes through run so broadcasts keep being delivered while it waits.
		ReaderRig.run(() -> {
			swiper.stopCSwiper();
			return null;
		});
		t.join(3000);
		rig.await("onInterrupted");
		// The reader must have heard "0907", the swipe thread ends with onInterrupted, and the
		// state returns to STATE_IDLE.
		assertTrue(rig.reader.firmware.heard.contains("0907"));
		assertEquals(com.bbpos.cswiper.CSwiperController.CSwiperControllerState.STATE_IDLE, swiper.getCSwiperState());
	}

	@Test
	public void testsTheChipCardInTheSlot() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		Card chip = Card.chip("6228480012345678", "2711", null);
		rig.reader.firmware.handCard(chip);
		String reply = ReaderRig.run(swiper::getICTest);
		// 000A is ten: the two serial bytes plus the eight BCD bytes of the 16-digit PAN.
		assertTrue(reply, reply.contains("0950" + "00" + "000A" + "0101" + chip.pan)); // result, length, serial, PAN
	}
}
