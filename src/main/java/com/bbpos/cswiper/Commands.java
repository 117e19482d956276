package com.bbpos.cswiper;

/**
 * The commands a session can run against the reader.
 */
final class Commands {

	private Commands() {
	}

	/**
	 * One value per command SwiperSession starts. CommandTask names each on the wire by its
	 * {@link Enum#name()}, so renaming a value changes what the reader is asked.
	 */
	enum CommandType {
		ENABLE_SWIPE,
		ENABLE_SWIPE_WITH_WK,
		ENABLE_SWIPE_WITH_WK_AND_AMOUNT,
		ENABLE_SWIPE_WITH_RANDOM_NUMBER,
		GET_KSN,
		GET_KSN_BY_COMMAND,
		GET_DEVICE_INFO,
		GET_BATTERY_VOLTAGE,
		PIN_ENTRY_BY_COMMAND,
		SEND_PIN_KEY_LOCATION,
		SET_ALLINPAY_MASTER_KEY,
		SET_KEY,
		ENCRYPT_EXTERNAL_DATA,
		EXCHANGE_APDU,
		BATCH_EXCHANGE_APDU,
		EXCHANGE_DATA
	}
}
