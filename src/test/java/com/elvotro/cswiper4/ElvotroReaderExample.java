package com.elvotro.cswiper4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.elvotro.ElvotroReader.Card;

/** The elvotro SDK in short: find the audio-jack reader, read its KSN, swipe a card. */
@RunWith(RobolectricTestRunner.class)
public class ElvotroReaderExample {

	@Test
	public void findReadKsnAndSwipe() throws Exception {
		ReaderRig rig = new ReaderRig().plugged(); // the reader stand-in in the headset jack
		try {
			CSwiper swiper = rig.swiper();
			System.out.println("plugged: " + rig.calls);
			System.out.println("KSN: " + ReaderRig.run(swiper::getKSN));
			Thread swipe = new Thread(() -> swiper.startCSwiper(0x04, null, null, 20));
			swipe.start();
			rig.await("onWaitingForCardSwipe");
			rig.reader.firmware.handCard(new Card("6222020200112233445", "2712"));
			System.out.println(rig.await("onDecodeCompleted"));
			swipe.join(2000);
		} finally {
			rig.close();
		}
	}
}
