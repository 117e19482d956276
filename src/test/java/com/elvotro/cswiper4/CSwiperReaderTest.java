package com.elvotro.cswiper4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		assertTrue(rig.calls.contains("onDevicePlugged"));
		String ksn = ReaderRig.run(swiper::getKSN);
		assertEquals(standin.elvotro.ElvotroReaderCore.hex(rig.reader.core.ksn.getBytes()), ksn);
		com.elvotro.protol.android.CommandReturn type = ReaderRig.run(swiper::getTerminalType);
		assertEquals(rig.reader.core.terminalType, type.deviceType);
	}
}
