/*
 * Runnable posted to the session's main-thread handler; when it runs, it calls onDeviceUnplugged
 * on the session's listener, if one is set.
 */
package com.bbpos.cswiper;

final class DeviceUnpluggedNotifier implements Runnable {
	private SwiperSession session;

	DeviceUnpluggedNotifier(SwiperSession session) {
		this.session = session;
	}

	@Override
	public final void run() {
		if (session.listener != null) {
			session.listener.onDeviceUnplugged();
		}
	}
}
