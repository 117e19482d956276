/*
 * Runs one command sequence (KSN, key renewal, MAC, PIN, card number, card track and exit) through
 * CommandController and through F2FCommandController by wrapping each in the Commands interface,
 * and checks each result against the reader's firmware state. The heardBaud checks show the reader
 * heard 1200 baud from the plain FSK controller and 1000 baud from F2F. Further tests cover the
 * battery reading, a home-screen update sent to a deaf reader, an operator-controlled swipe and an
 * EMV transaction in the older reply layout. Listener calls are recorded by method name through a
 * proxy, and the ringer-mode checks confirm that releasing a controller leaves silent mode in
 * place.
 */
package com.elvotro.protol.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import com.elvotro.cswiper4.ReaderRig;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.elvotro.ElvotroReader;
import standin.elvotro.ElvotroReader.Card;

/** The same command set through CommandController (plain FSK) and F2FCommandController (F2F). */
@RunWith(RobolectricTestRunner.class)
public class AudioControllersTest {

	private final ReaderRig rig = new ReaderRig();
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	/**
	 * The proxy records each listener method's name, which is all the assertions below look for.
	 */
	private final CommandStateChangedListener listener = (CommandStateChangedListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { CommandStateChangedListener.class },
			(proxy, m, args) -> calls.add(m.getName()));
	/**
	 * Each working key is 16 copies of one byte, so expected MACs can be recomputed with tdes.
	 */
	private static final byte[] PIN_KEY = key(0x11), MAC_KEY = key(0x22), DES_KEY = key(0x33);

	private static byte[] key(int b) {
		byte[] k = new byte[16];
		Arrays.fill(k, (byte) b);
		return k;
	}

	@After
	public void tearDown() throws Exception {
		rig.close();
	}

	/** KSN, keys, MAC, PIN, card number and exit, checked against the reader's own state. */
	private void runCommandSet(Commands c) throws Exception {
		ElvotroReader core = rig.reader.firmware;
		CommandReturn ksn = ReaderRig.run(c::psamNo);
		assertEquals(0, ksn.Return_Result);
		// The KSN reply must carry the firmware's psamNo and serialNo, compared as strings.
		assertEquals(new String(core.psamNo), new String(ksn.Return_PSAMNo));
		assertEquals(new String(core.serialNo), new String(ksn.Return_TerSerialNo));

		// renewKey receives the raw keys, and the MAC below is checked directly against MAC_KEY.
		assertEquals(0, ReaderRig.run(() -> c.renewKey(PIN_KEY, MAC_KEY, DES_KEY)).Return_Result);
		byte[] data = "0200 000000001000".getBytes();
		CommandReturn mac = ReaderRig.run(() -> c.mac(data));
		assertArrayEquals(ElvotroReader.tdes(MAC_KEY, com.elvotro.android.ftf.Util.xor(data)), mac.Return_PSAMMAC);

		Card card = new Card("6222020200112233445", "2712");
		CommandReturn pin = ReaderRig.run(() -> c.pin(ElvotroReader.panField(card.pan)));
		// Only the length of the PIN block, 8 bytes, is checked.
		assertEquals(8, pin.Return_PSAMPIN.length);

		// A card is handed to the firmware before each of the two card commands.
		core.handCard(card);
		CommandReturn no = ReaderRig.run(c::cardNo);
		assertEquals(card.pan, new String(no.Return_CardNo));
		core.handCard(card);
		CommandReturn track = ReaderRig.run(c::cardTrack);
		// Track 2 is compared as hex, starting with the PAN, then D, then the expiry 2712.
		assertTrue(com.elvotro.android.ftf.Util.BinToHex(track.Return_Track2, 0, track.Return_Track2.length)
				.startsWith("6222020200112233445D2712"));
		assertArrayEquals(ElvotroReader.panField(card.pan), track.Return_PAN);
		assertEquals(0, ReaderRig.run(c::exit).Return_Result);
	}

	/**
	 * Lets runCommandSet drive either controller; the anonymous classes below map each step to
	 * that controller's own method.
	 */
	interface Commands {
		CommandReturn psamNo();

		CommandReturn renewKey(byte[] p, byte[] m, byte[] d);

		CommandReturn mac(byte[] data);

		CommandReturn pin(byte[] pan);

		CommandReturn cardNo();

		CommandReturn cardTrack();

		CommandReturn exit();
	}

	/** The user's silent mode, which a controller saves before its first command and restores on release. */
	private AudioManager silent() {
		AudioManager audio = rig.context.getSystemService(AudioManager.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		return audio;
	}

	@Test
	public void plainFskControllerRunsTheCommandSet() throws Exception {
		AudioManager audio = silent();
		rig.plugged();
		CommandController c = new CommandController(rig.context, listener);
		ReaderRig.idle();
		assertTrue(calls.contains("OnDevicePlug"));
		rig.reader.firmware.acked.remove(0x0300); // this controller reads the card number as the first reply
		boolean present = ReaderRig.run(c::isDevicePresent);
		assertTrue(present);
		runCommandSet(new Commands() {
			public CommandReturn psamNo() { return c.Get_PsamNo(); }
			public CommandReturn renewKey(byte[] p, byte[] m, byte[] d) { return c.Get_RenewKey(p, m, d); }
			public CommandReturn mac(byte[] data) { return c.Get_MAC(0, 1, null, data); }
			public CommandReturn pin(byte[] pan) { return c.Get_PIN(0, 1, null, null, pan, 20); }
			public CommandReturn cardNo() { return c.Get_CardNo(20); }
			public CommandReturn cardTrack() { return c.Get_CardTrack(20); }
			public CommandReturn exit() { return c.Get_CommExit(); }
		});
		// The reader must have heard 1200 baud, and after ReleaseDevice the ringer mode must still
		// be silent as set before the controller started.
		assertTrue(rig.reader.heardBaud.contains(1200));
		c.ReleaseDevice();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void plainFskControllerReadsTheBatteryWithoutACheckKey() throws Exception {
		rig.plugged();
		CommandController c = new CommandController(rig.context, listener);
		ReaderRig.idle();
		CommandReturn battery = ReaderRig.run(c::Get_CommBattery);
		assertEquals(0, battery.Return_Result);
		// The battery level is the first byte of Return_RecvData.
		assertEquals(rig.reader.firmware.batteryLevel, battery.Return_RecvData[0]);
		c.ReleaseDevice();
	}

	@Test
	public void plainFskControllerReportsAnUnansweredHomeScreenUpdateAsATimeout() throws Exception {
		rig.plugged();
		CommandController c = new CommandController(rig.context, listener);
		ReaderRig.idle();
		rig.reader.firmware.deaf = true;
		// A deaf reader leaves updateHomeScreen with result 1, the same value Get_PsamNo gives a
		// silent reader in AudioErrorPathsTest.
		assertEquals(1, ReaderRig.run(() -> c.updateHomeScreen("Welcome", "01")).Return_Result);
		c.ReleaseDevice();
	}

	/** A new F2FCommandController (it is a singleton) on a plugged reader. */
	private F2FCommandController freshF2f() throws Exception {
		rig.plugged();
		// Clearing m_Instance before GetInstance binds the new controller to this test's listener.
		java.lang.reflect.Field f = F2FCommandController.class.getDeclaredField("m_Instance");
		f.setAccessible(true);
		f.set(null, null);
		F2FCommandController c = F2FCommandController.GetInstance(rig.context, listener);
		ReaderRig.idle();
		return c;
	}

	@Test
	public void f2fControllerRunsTheCommandSet() throws Exception {
		AudioManager audio = silent();
		F2FCommandController c = freshF2f();
		rig.reader.firmware.acked.remove(0x0300); // this controller reads the card number as the first reply
		runCommandSet(new Commands() {
			public CommandReturn psamNo() { return c.Get_PsamNo(); }
			public CommandReturn renewKey(byte[] p, byte[] m, byte[] d) { return c.Get_RenewKey(p, m, d); }
			public CommandReturn mac(byte[] data) { return c.Get_MAC(0, 1, null, data); }
			public CommandReturn pin(byte[] pan) { return c.Get_PIN(0, 1, null, null, pan, 20); }
			public CommandReturn cardNo() { return c.Get_CardNo(20); }
			public CommandReturn cardTrack() { return c.Get_CardTrack(20); }
			public CommandReturn exit() { return c.Get_CommExit(); }
		});
		// 1000 baud here, against 1200 for the plain controller.
		assertTrue(rig.reader.heardBaud.contains(1000));
		c.ReleaseDevice();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void plainFskControllerRunsAnOperatorControlledSwipe() throws Exception {
		rig.plugged();
		CommandController c = new CommandController(rig.context, listener);
		ReaderRig.idle();
		Card card = new Card("6222020200112233445", "2712");
		rig.reader.firmware.handCard(card);
		CommandReturn r = ReaderRig.run(() -> c.Get_ExtCtrlConOperator(0, 1, 1, 1, (byte) 0, null, "100".getBytes(), null, 20));
		assertEquals(0, r.Return_Result);
		assertArrayEquals(rig.reader.firmware.psamNo, r.Return_PSAMNo);
		assertArrayEquals(rig.reader.firmware.serialNo, r.Return_TerSerialNo);
		byte[] track2 = ElvotroReader.bcd(card.track2); // no data key loaded: the track goes out zero-padded
		// copyOf cuts Return_PSAMTrack to the BCD track length, so the padding is not compared.
		assertArrayEquals(track2, Arrays.copyOf(r.Return_PSAMTrack, track2.length));
		// OnWaitingOper shows the controller reported that it was waiting for the operator.
		assertTrue(calls.contains("OnWaitingOper"));
		c.ReleaseDevice();
	}

	@Test
	public void f2fControllerRunsAnEmvTransactionInTheOlderLayout() throws Exception {
		F2FCommandController c = freshF2f();
		rig.reader.firmware.i21 = false; // this controller reads the older layout
		Card chip = Card.chip("6228480012345678", "2711", null);
		rig.reader.firmware.handCard(chip);
		CommandReturn r = ReaderRig.run(() -> c.statEmvSwiper(0, 1, 1, 1, new byte[4], null, "000000000100", null, 20,
				new TransactionInfo()));
		assertEquals(0, r.Return_Result);
		assertEquals(1, r.CardType);
		assertArrayEquals(ElvotroReader.panField(chip.pan), r.Return_PAN);
		assertEquals(chip.expiry, new String(r.cardexpiryDate));
		// The amount 000000000100 appears in emvDataInfo as tag 9F02, length 06 and six BCD bytes
		// 000000000100.
		assertTrue(ElvotroReader.hexOf(r.emvDataInfo).contains("9F0206000000000100"));
		c.ReleaseDevice();
	}
}
