package com.elvotro.protol.android;

/** Frame layouts of the swipe answer. */
public enum ProtocolType {
	PROTOCOL_32
}
