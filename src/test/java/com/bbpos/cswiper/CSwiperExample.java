/*
 * Reads the KSN from a CSwiperController, starts the swiper, feeds one swipe through the
 * plugged-in reader, and polls the main looper until a decoded card map reaches the
 * RecordingListener; the results are printed, not asserted.
 */
package com.bbpos.cswiper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bbpos.cswiper.reader.SwiperReaderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reads the KSN and swipes a card through the reader stand-in, printing what comes back. */
@RunWith(RobolectricTestRunner.class)
public class CSwiperExample {

	@Test
	public void swipeACardAndReadTheKsn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// plugIn returns the reader itself, so the plugged reader is kept for the swipe below, and
		// it is plugged in before createInstance runs.
		SwiperReaderStandIn reader = new SwiperReaderStandIn(app).plugIn();
		RecordingListener listener = new RecordingListener();
		CSwiperController swiper = CSwiperController.createInstance(app, listener);

		// The KSN is read before startCSwiper, while the swiper is not yet waiting for a card.
		System.out.println("KSN: " + swiper.getCSwiperKsnInBlockMode());

		swiper.startCSwiper();
		reader.swipe("%B6222021234567890^ZHANG/SAN^2512101000000?", ";6222021234567890=2512101000000?");
		// Polls at most 1000 times with a 5 ms sleep, about five seconds plus idle time, and stops
		// once onDecodeCompleted has stored a map; on timeout decoded stays null and null is
		// printed.
		for (int i = 0; i < 1000 && listener.decoded == null; i++) {
			shadowOf(Looper.getMainLooper()).idle(); // callbacks arrive on the main thread
			Thread.sleep(5);
		}
		System.out.println("Callbacks: " + listener.events);
		System.out.println("Card: " + listener.decoded);
		// The controller is released only after the prints, so any late callbacks still land in
		// the listener.
		swiper.deleteCSwiper();
	}
}
