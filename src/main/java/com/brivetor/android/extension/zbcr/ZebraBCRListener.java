/*
 * Listener base whose decode, error and event callbacks do nothing until a subclass overrides
 * them.
 */
package com.brivetor.android.extension.zbcr;

public abstract class ZebraBCRListener {

	public void onDecodeComplete(int scannerID, int error, byte[] barcodeData) {
		
	}

	public void onError(int scanId) {
	}
	
	public void onEvent(int scanId, int eventId, byte[] NotUsed) {
	}

}
