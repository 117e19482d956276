package com.elvotro.android.io;

import java.io.IOException;

public class FskInputStream {

	/** Thrown by a read when the user stopped the operation. */
	public static class FskInputStreamUserStop extends IOException {
		public FskInputStreamUserStop() {
			super();
		}

		public FskInputStreamUserStop(String message) {
			super(message);
		}
	}

	/** Thrown by a read when no complete frame arrived in time. */
	public static class FskReadTimeOutException extends IOException {
		public FskReadTimeOutException() {
			super();
		}

		public FskReadTimeOutException(String message) {
			super(message);
		}
	}
}
