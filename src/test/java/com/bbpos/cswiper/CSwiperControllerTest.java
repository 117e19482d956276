/*
 * Robolectric tests that drive CSwiperController against a SwiperReaderStandIn reader and record
 * its callbacks in a RecordingListener. Each test gets a fresh plugged-in reader and a new
 * controller. It waits for results by running the main looper until an event with a given prefix
 * appears, and awaitIdle waits for STATE_IDLE before the next command is sent. The first tests
 * cover swipes, PIN entry, keys, APDU and data exchange; the later ones cover stop, delete, a
 * missing device, timeout and decode errors.
 */
package com.bbpos.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bbpos.cswiper.CSwiperController.CSwiperControllerState;
import com.bbpos.cswiper.CSwiperController.PINKeyLocation;
import com.bbpos.cswiper.reader.SwiperReaderStandIn;

import java.util.HashMap;
import java.util.Random;

import standin.elvotro.ElvotroReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bbpos reader's jobs through the reader stand-in, then the error paths. */
@RunWith(RobolectricTestRunner.class)
public class CSwiperControllerTest {

	/**
	 * Track 1 carries PAN 6222021234567890 and the name ZHANG/SAN between the ^ separators. After
	 * the PAN, both tracks give expiry 2512 and service code 101.
	 */
	static final String TRACK1 = "%B6222021234567890^ZHANG/SAN^2512101000000?";
	static final String TRACK2 = ";6222021234567890=2512101000000?";

	private Application app;
	private SwiperReaderStandIn reader;
	private RecordingListener events;
	private CSwiperController swiper;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		reader = new SwiperReaderStandIn(app).plugIn();
		events = new RecordingListener();
		// A later createInstance replaces the instance that getInstance returns, as stopAndDelete
		// checks.
		swiper = CSwiperController.createInstance(app, events);
		// Runs any main-looper work queued during setup before a test starts.
		idle();
	}

	/** Runs the main looper until the event shows (or 10 s pass). */
	private String await(String prefix) throws InterruptedException {
		// Polls every 2 ms. idle runs callbacks queued on the main looper, so events posted there
		// reach the listener during the wait.
		long end = System.currentTimeMillis() + 10000;
		while (!events.has(prefix) && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(2);
		}
		// One more idle after the event shows, so that callbacks queued right behind it are
		// recorded before the assertions.
		idle();
		assertTrue("no " + prefix + " in " + events.events, events.has(prefix));
		// Returns the recorded event with its prefix, for example "ksn:" followed by the KSN.
		return events.get(prefix);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void awaitIdle() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (swiper.getCSwiperState() != CSwiperControllerState.STATE_IDLE
				&& System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(2);
		}
		// The 10 s limit turns a stuck controller into a failure instead of a hang.
		assertEquals(CSwiperControllerState.STATE_IDLE, swiper.getCSwiperState());
	}

	@Test
	public void swipeCards() throws Exception {
		swiper.startCSwiper();
		await("waitingForCard");
		reader.swipe(TRACK1, TRACK2);
		await("decoded:");
		assertTrue(events.has("cardSwiped"));
		// Masking keeps the first 6 and last 4 of the 16 PAN digits: 622202, then six stars, then
		// 7890.
		assertEquals("622202******7890", events.decoded.get("maskedPAN"));
		assertEquals("ZHANG/SAN", events.decoded.get("cardholderName"));
		assertEquals(reader.ksn(), events.decoded.get("ksn"));
		// Tracks from the first swipe, saved to compare against the run with working keys.
		String plainTracks = events.decoded.get("encTracks");
		awaitIdle();

		// with working keys sent under the master key
		String[] data = reader.wrapUnderMasterKey("11111111111111112222222222222222");
		String[] pin = reader.wrapUnderMasterKey("33333333333333334444444444444444");
		reader.swipe(TRACK1, TRACK2); // already in the slot: answered at once
		events.events.clear();
		// The two wrapped results are split by index: element 0 of each goes in the first array
		// and element 1 in the second.
		swiper.startCSwiper(2, new String[] { data[0], pin[0] }, new String[] { data[1], pin[1] });
		await("decoded:");
		assertFalse(plainTracks.equals(events.decoded.get("encTracks")));
		awaitIdle();

		events.events.clear();
		swiper.startCSwiperWithRandomNumber("0102030405060708");
		// Track 1 is left null, and track 2 alone must still decode.
		reader.swipe(null, TRACK2);
		await("decoded:");
		assertEquals("0102030405060708", events.decoded.get("randomNumber"));
		awaitIdle();

		events.events.clear();
		swiper.startCSwiper("12.50", 0, 16, null, null);
		reader.swipe(TRACK1, TRACK2); // service code 101: no PIN needed
		await("decoded:");
		assertEquals("12.50", events.decoded.get("amount"));
		assertEquals("0", events.decoded.get("pinRequired"));
	}

	@Test
	public void ksnByCallback() throws Exception {
		swiper.getCSwiperKsn();
		assertEquals("ksn:" + reader.ksn(), await("ksn:"));
	}

	@Test
	public void deviceInfoBatteryAndKsnBlockingBackToBack() throws Exception {
		assertTrue(swiper.isDeviceHere());
		assertEquals("5.1.0", swiper.getFirmwareVersion());
		// 3.7 V is reported with two decimals, as "3.70".
		reader.setBatteryVolts(3.7);
		assertEquals("3.70", swiper.getBatteryVoltage());
		assertEquals(reader.ksn(), swiper.getCSwiperKsnInBlockMode());
		swiper.startCSwiper();
		idle(); // nothing left from the blocking calls may end the swipe
		// The swipe still waits for a card after the blocking calls.
		assertEquals(CSwiperControllerState.STATE_RECORDING, swiper.getCSwiperState());
		reader.swipe(TRACK1, TRACK2);
		await("decoded:");
	}

	@Test
	public void pinEntryByKeyLocations() throws Exception {
		swiper.startCSwiper();
		reader.swipe(TRACK1, TRACK2);
		await("decoded:");
		awaitIdle();
		events.events.clear();

		swiper.startPinEntry(CSwiperController.PINMode.PIN_CODE);
		await("waitingForPin");
		PINKeyLocation[] places = { PINKeyLocation.LOCATION_1, PINKeyLocation.LOCATION_5,
				PINKeyLocation.LOCATION_9, PINKeyLocation.LOCATION_0 };
		StringBuilder digits = new StringBuilder();
		for (PINKeyLocation p : places) {
			swiper.sendPINKeyLocation(p);
			// The expected PIN is built from the digit the reader shows at each place, not from
			// the location names. LOCATION_0 is the tenth place, index 9, and the others use their
			// enum ordinal.
			digits.append(reader.digitAt(p == PINKeyLocation.LOCATION_0 ? 9 : p.ordinal()));
		}
		swiper.sendPINKeyLocation(PINKeyLocation.LOCATION_E);
		await("decoded:");
		assertTrue(events.has("epbDetected"));
		assertTrue(events.has("pinKey:KEY_ENTER"));
		// The EPB must match one built from the pressed digits and the swiped PAN.
		assertEquals(reader.expectedEpb(digits.toString(), "6222021234567890"), events.decoded.get("epb"));
	}

	@Test
	public void masterKeyAndKeySelection() throws Exception {
		swiper.setMasterKey("00112233445566778899AABBCCDDEEFF", 16);
		assertEquals("masterKey:true", await("masterKey:"));
		// setKey is a second command, so the controller must be idle before it is sent.
		awaitIdle();
		events.events.clear();
		swiper.setKey(1);
		assertEquals("masterKey:true", await("masterKey:"));
	}

	@Test
	public void apduAndDataExchange() throws Exception {
		swiper.exchangeAPDU("00A4040005A000000333");
		assertEquals("apdu:9000", await("apdu:"));
		awaitIdle();

		HashMap<Integer, String[]> batch = new HashMap<Integer, String[]>();
		batch.put(1, new String[] { "00A4040005A000000333", "00A40000023F00", "00B0000000" });
		swiper.batchExchangeAPDU(batch);
		// The batch result maps key 1 to one string, here the reader's KSN followed by status
		// 9000.
		assertEquals("batch:{1=" + reader.ksn() + "9000}", await("batch:"));
		awaitIdle();

		byte[] data = new byte[250]; // the reply takes about 2.7 s of audio, longer than the timeout
		// Seed 14 gives the same 250 bytes on every run, so a failure reproduces.
		new Random(14).nextBytes(data);
		swiper.exchangeData(data);
		// The echoed data must come back whole and in order, as hex.
		assertEquals("data:" + HexUtils.bytesToHex(data), await("data:"));
	}

	@Test
	public void encryptDataGivesDataKsnAndKeyInOrder() throws Exception {
		String master = "00112233445566778899AABBCCDDEEFF";
		swiper.setMasterKey(master, 16);
		await("masterKey:");
		awaitIdle();
		String data = "0102030405060708090A0B0C0D0E0F10";
		swiper.encryptData(data);
		// The event carries three comma-separated hex values after the prefix: data, KSN and key.
		String[] args = await("encrypted:").substring("encrypted:".length()).split(",");
		assertEquals(reader.ksn(), args[1]);
		// the third is the working key under the master key; the first, the data under it
		byte[] key = ElvotroReader.tdesDecrypt(HexUtils.hexToBytes(master), HexUtils.hexToBytes(args[2]));
		// Decrypting the key with the master key, and then the data with that key, must give back
		// the input, which proves the order of the three values.
		assertEquals(data, HexUtils.bytesToHex(ElvotroReader.tdesDecrypt(key, HexUtils.hexToBytes(args[0]))));
	}

	@Test
	public void pinPadMappingAndEpbFromSecondReader() throws Exception {
		swiper.getPinPadMappingFromViPOS();
		StringBuilder layout = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			// Each digit is written with a leading 0, so digits 3 and 7 at the first two places
			// give "0307".
			layout.append("0").append(reader.digitAt(i));
		}
		assertEquals("mapping:" + layout, await("mapping:"));
		awaitIdle();
		// places 1..4; no card swiped, so the random stands in the PIN block where a PAN field
		// would: that of PAN 1234567890120
		swiper.getEPBFromViPOS("00010203", "0000123456789012");
		// Places 00, 01, 02 and 03 in the first argument pick the digits at indexes 0 to 3.
		String pin = "" + reader.digitAt(0) + reader.digitAt(1) + reader.digitAt(2) + reader.digitAt(3);
		assertEquals("epb:" + reader.expectedEpb(pin, "1234567890120"), await("epb:"));
	}

	@Test
	public void plugAndUnplugCallbacks() throws Exception {
		// Plug and unplug callbacks are expected only after detection is turned on here.
		swiper.setDetectDeviceChange(true);
		reader.unplug();
		await("unplugged");
		assertFalse(swiper.isDevicePresent());
		reader.plugIn();
		await("plugged");
		assertTrue(swiper.isDevicePresent());
	}

	@Test
	public void stopAndDelete() throws Exception {
		swiper.startCSwiper();
		await("waitingForCard");
		assertEquals(CSwiperControllerState.STATE_RECORDING, swiper.getCSwiperState());
		swiper.stopCSwiper();
		// The state is already idle when stopCSwiper returns, without a looper run.
		assertEquals(CSwiperControllerState.STATE_IDLE, swiper.getCSwiperState());
		reader.swipe(TRACK1, TRACK2);
		// Gives a late answer time to arrive; none may be decoded after the stop.
		Thread.sleep(50);
		idle();
		assertFalse(events.has("decoded:"));
		swiper.deleteCSwiper();
		try {
			// After delete, getInstance throws IllegalStateException until createInstance runs
			// again.
			CSwiperController.getInstance();
			throw new AssertionError("instance still there");
		} catch (IllegalStateException expected) {
		}
		// deleting a controller that createInstance has since replaced leaves the new one
		CSwiperController newer = CSwiperController.createInstance(app, events);
		swiper.deleteCSwiper();
		assertSame(newer, CSwiperController.getInstance());
	}

	@Test
	public void noDevice() throws Exception {
		reader.unplug();
		SwiperReaderStandIn.plugHeadphones(app); // a plug without a microphone is no reader
		swiper.startCSwiper();
		await("noDevice");
		// After noDevice the controller is idle again and ready for the next attempt.
		assertEquals(CSwiperControllerState.STATE_IDLE, swiper.getCSwiperState());

		events.events.clear();
		reader.plugIn();
		reader.setSilent(true); // a headset with a microphone, but no reader answering
		// A fast clock makes the wait for an answer end inside await's 10 s limit.
		reader.setClockFast(true);
		swiper.startCSwiper();
		await("noDevice");
		awaitIdle();
		swiper.getCSwiperKsn();
		// With the reader silent, the KSN request ends in an error event with code -3 and an empty
		// message.
		assertEquals("error:-3:", await("error:"));
	}

	@Test
	public void timeoutWhenNoCardIsSwiped() throws Exception {
		reader.setClockFast(true);
		swiper.startCSwiper();
		// With no swipe, timeout arrives after waitingForCard, and no decoded event is recorded.
		await("timeout");
		assertTrue(events.has("waitingForCard"));
		assertFalse(events.has("decoded:"));
	}

	@Test
	public void decodeFailures() throws Exception {
		// Only the next reply is corrupted; the second start below is answered normally.
		reader.garbleNextReply();
		swiper.startCSwiper();
		assertEquals("decodeError:DECODE_COMM_ERROR", await("decodeError:"));
		awaitIdle();

		events.events.clear();
		swiper.startCSwiper();
		// A track 2 with an 8-digit PAN and only "25" after the separator must fail with
		// DECODE_TRACK2_ERROR.
		reader.swipe(null, ";62220212=25?");
		assertEquals("decodeError:DECODE_TRACK2_ERROR", await("decodeError:"));
	}
}
