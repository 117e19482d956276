/*
 * Runnable that reports ERROR_FAIL_TO_START with an empty message to the session's listener, if
 * set; startTask posts it when handed a null task.
 */
package com.bbpos.cswiper;

final class ErrorNotifier implements Runnable {
	private SwiperSession session;

	ErrorNotifier(SwiperSession session) {
		this.session = session;
	}

	@Override
	public final void run() {
		if (session.listener != null) {
			session.listener.onError(CSwiperController.ERROR_FAIL_TO_START, "");
		}
	}
}
