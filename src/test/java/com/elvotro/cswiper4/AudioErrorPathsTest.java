/*
 * Drives CSwiper and CommandController through failure cases using ReaderRig and two reader
 * switches: deaf keeps the reader silent, and corruptNextReply damages one answer. Each failure is
 * expected to show up as a return value plus a listener callback, and the last test checks that
 * tuning with getAdap stores a phone row holding the speed and sample rate the reader accepted.
 * The rig is closed after each test, so the next one starts with an empty jack.
 */
package com.elvotro.cswiper4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvotro.android.db.DBManager;
import com.elvotro.android.db.DBParameter;
import com.elvotro.protol.android.CommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommandStateChangedListener;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import standin.elvotro.ElvotroReader;
import standin.elvotro.ElvotroReader.Card;

/** No reader, timeout, bad checksum, busy link; and phone tuning (getAdap). */
@RunWith(RobolectricTestRunner.class)
public class AudioErrorPathsTest {

	private final ReaderRig rig = new ReaderRig();

	@After
	public void tearDown() throws Exception {
		rig.close();
	}

	@Test
	public void noReaderTimesOut() throws Exception {
		CSwiper swiper = rig.swiper();
		// Without a call to plugged the jack is empty, so getKSN returns an empty string and
		// onTimeout follows.
		assertTrue(!swiper.isDevicePresent());
		assertEquals("", ReaderRig.run(swiper::getKSN));
		rig.await("onTimeout");
	}

	@Test
	public void silentReaderTimesOutAndBadChecksumIsReported() throws Exception {
		rig.plugged();
		List<String> calls = new CopyOnWriteArrayList<String>();
		// A dynamic proxy records the name of every listener method called, so the test can look
		// for OnTimeout and OnCheckCRCErr without implementing the interface.
		CommandController c = new CommandController(rig.context, (CommandStateChangedListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { CommandStateChangedListener.class },
				(proxy, m, args) -> calls.add(m.getName())));
		rig.reader.firmware.deaf = true;
		CommandReturn r = ReaderRig.run(c::Get_PsamNo);
		assertEquals(0x01, r.Return_Result);
		assertTrue(calls.contains("OnTimeout"));
		rig.reader.firmware.deaf = false;
		rig.reader.corruptNextReply();
		r = ReaderRig.run(c::Get_PsamNo);
		// After the damaged reply the result is 0xFF taken as a byte, which differs from the 0x01
		// the silent reader produced.
		assertEquals((byte) 0xFF, r.Return_Result);
		assertTrue(calls.contains("OnCheckCRCErr"));
		c.ReleaseDevice();
	}

	@Test
	public void aCorruptOrMissingReplyFailsTheCallWithoutACrash() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		rig.reader.corruptNextReply();
		assertFalse(ReaderRig.run(() -> swiper.loadMasterKey(new byte[16])));
		rig.reader.firmware.deaf = true;
		assertNull(ReaderRig.run(() -> swiper.secondIssuance("01", new byte[] { 1 })).Return_RecvData);
		rig.await("onTimeout");
	}

	@Test
	public void cardNumberSurvivesACorruptAcknowledgement() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		rig.reader.corruptNextReply();
		String[] no = new String[1];
		Thread t = new Thread(() -> no[0] = swiper.getCardNo(20));
		t.start();
		rig.await("onWaitingForCardSwipe");
		rig.reader.firmware.handCard(new Card("6222020200112233445", "2712"));
		t.join(5000);
		assertEquals("6222020200112233445", no[0]);
		// The command heard as "0300" appears twice, so it was sent again after the damaged reply
		// and the card number still came through.
		assertEquals(2, java.util.Collections.frequency(rig.reader.firmware.heard, "0300"));
	}

	@Test
	public void aBusyLinkIsReported() throws Exception {
		rig.plugged();
		CSwiper swiper = rig.swiper();
		Thread t = new Thread(() -> swiper.startCSwiper(0x04, null, null, 20));
		t.start();
		rig.await("onWaitingForCardSwipe");
		Thread.sleep(50);
		// The swipe thread holds the link, so a second command from another thread is refused with
		// an empty KSN and an onError with code 1.
		assertEquals("", ReaderRig.run(swiper::getKSN));
		rig.await("onError 1 通信线路使用中");
		// Handing a card lets the waiting swipe finish, so its thread can be joined.
		rig.reader.firmware.handCard(new Card("6222020200112233445", "2712"));
		t.join(3000);
	}

	@Test
	public void tuningFindsTheReadersRateAndRewritesThePhoneRow() throws Exception {
		// The manufacturer and model combine into the key "SONY L36H" under which the tuned row is
		// looked up below.
		ShadowBuild.setManufacturer("SONY");
		ShadowBuild.setModel("L36H");
		rig.plugged();
		// With maxSpeed 3 the stored row is expected to hold sendspeed 3 and sample rate 44100,
		// and exactly one row must exist for the model.
		rig.reader.maxSpeed = 3;
		CSwiper swiper = rig.swiper();
		String ksn = ReaderRig.run(swiper::getAdap);
		assertEquals(ElvotroReader.hexOf(rig.reader.firmware.ksn), ksn);
		List<DBParameter> rows = DBManager.GetInstance(rig.context)
				.queryDBParameterList(Collections.singletonMap("modelnumber=", "SONY L36H"));
		assertEquals(1, rows.size());
		assertEquals("3", rows.get(0).getSendspeed());
		assertEquals("44100", rows.get(0).getInSampleF());
	}
}
