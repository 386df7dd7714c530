// Stand-in for the Honeywell AIDC SDK, which is not served: one decoded barcode.
package com.honeywell.aidc;

import java.util.EventObject;

public final class BarcodeReadEvent extends EventObject {
    private final String barcodeData;

    BarcodeReadEvent(Object source, String barcodeData) {
        super(source);
        this.barcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return barcodeData;
    }
}
