package com.elvotro.protol.android;

/** Customers whose frames differ from the default. */
public enum Customer {
	/** Takes date and time of an EMV swipe from the TransactionInfo instead of the clock. */
	HAN_YIN
}
