package com.elvotro.cswiper4;

/**
 * One card read or KSN answer of the audio-jack reader, as CSwiper parses it.
 */
public class CardBean {

	public String formatID = "";
	public String ksn;
	public String encTracks;
	public byte[] encTrack;
	public int track1Length;
	public int track2Length;
	public int track3Length;
	public byte[] random;
	public String randomNumber;
	public String maskedPAN;
	public String expiryDate;
	public String cardHolderName = "";
	public byte[] Card_MAC;
	/** Terminal serial number (KSN bytes). */
	public byte[] Card_terserilNo;
	private byte[] version;

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public void setEncTracks(String encTracks) {
		this.encTracks = encTracks;
	}

	public void setEncTrack(byte[] encTrack) {
		this.encTrack = encTrack;
	}

	/** Track lengths arrive as single bytes, 0..255. */
	public void setTrack1Length(byte length) {
		this.track1Length = length & 0xFF;
	}

	public void setTrack2Length(byte length) {
		this.track2Length = length & 0xFF;
	}

	public void setTrack3Length(byte length) {
		this.track3Length = length & 0xFF;
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}

	public void setRandomNumber(String randomNumber) {
		this.randomNumber = randomNumber;
	}

	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setCardMAC(byte[] mac) {
		this.Card_MAC = mac;
	}

	public void setCardterNo(byte[] cardterNo) {
		this.Card_terserilNo = cardterNo;
	}

	public void SetterVersion(byte[] version) {
		this.version = version;
	}

	public byte[] GetterVersion() {
		return version;
	}
}
