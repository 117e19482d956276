package com.elvotro.cswiper4;

import com.bbpos.cswiper.CSwiperController.DecodeResult;

/**
 * Implementations receive every reader event through these callbacks. onDecodeCompleted passes the
 * parsed card fields together with the raw tracks and their lengths.
 */
public interface CSwiperStateChangedListener {

	/** 
	 * Invoke when connect device
	 */
	void onWaitingForDevice();
	
	/**
	 * Invoke when open CardReader
	 */
	void onWaitingForCardSwipe();

	/** 
	 * Invoke when decode start
	 */
	void onDecodingStart() ;

	/**
	 * EmvOperationWaitiing is the only method declared explicitly public; in an interface that
	 * changes nothing, since all members are public anyway.
	 */
	public void EmvOperationWaitiing();
	
	
	/** 
	 * Invoke when decode complete
	 */
	void onDecodeCompleted(String formatID, String ksn, String encTracks,
						   int track1Length, int track2Length, int track3Length,
						   String randomNumber, String maskedPAN,
						   String pan, String expiryDate, String cardHolderName,
						   String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data) ;

	/** 
	 * Invoke when decodeError occurs
	 * @param result
	 */
    void onDecodeError(DecodeResult result);

    /** 
	 * Invoke when waiting for a card swipe times out
	 */
    void onTimeout();
    
    
    /**
     * Invoke when Swiper an IC card
     */
    void onICResponse(int countid,byte[] rtdata,byte[] backcode);

	/**
	 * Invoke when Swiper is off
	 */
	void onInterrupted();

	/**
	 * Invoke when Swiper is on
	 */
	void onCardSwipeDetected();

	/**
	 * Invoke when NO device is detect
	 */
	void onNoDeviceDetected();

	/**
	 * Invoke when device is plugged
	 */
	void onDevicePlugged();

	/**
	 * Invoke when device is unplugged
	 */
	void onDeviceUnplugged();
	
	/**
	 * Invoke when an error occurs
	 * @param errorCode
	 * @param errorMsg
	 */
	void onError(int errorCode, String errorMsg);
	
	
}
