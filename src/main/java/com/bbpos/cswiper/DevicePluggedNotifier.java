/*
 * Runnable posted to the session's main-thread handler; when it runs, it calls onDevicePlugged on
 * the session's listener, if one is set.
 */
package com.bbpos.cswiper;

final class DevicePluggedNotifier implements Runnable {
	private SwiperSession session;

	DevicePluggedNotifier(SwiperSession session) {
		this.session = session;
	}

	@Override
	public final void run() {
		if (session.listener != null) {
			session.listener.onDevicePlugged();
		}
	}
}
