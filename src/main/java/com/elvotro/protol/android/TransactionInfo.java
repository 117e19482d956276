package com.elvotro.protol.android;

import com.elvotro.android.ftf.Util;

/**
 * Transaction data handed to an EMV swipe command: the info block that goes into the frame
 * (led by its length byte) and, for customers that supply them, the date and time.
 */
public class TransactionInfo {

	/** Date of the transaction as yyyyMMdd. */
	public static class DateTime {
		private final String dateTime;

		public DateTime(String dateTime) {
			this.dateTime = dateTime;
		}

		public String getDateTime() {
			return dateTime;
		}
	}

	/** Time of the transaction as HHmmss. */
	public static class Time {
		private final String time;

		public Time(String time) {
			this.time = time;
		}

		public String getTime() {
			return time;
		}
	}

	private byte[] data = new byte[0];
	private DateTime dateTime;
	private Time time;

	public TransactionInfo() {
	}

	public TransactionInfo(byte[] data) {
		this.data = data == null ? new byte[0] : data;
	}

	/** Length in bytes of the info block. */
	public int getLength() {
		return data.length;
	}

	/** The info block as hex, two digits per byte. */
	public String getAllData() {
		return Util.BinToHex(data, 0, data.length);
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}
}
