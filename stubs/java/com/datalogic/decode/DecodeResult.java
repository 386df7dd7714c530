// Stand-in for the Datalogic SDK, which is not served: one decoded barcode.
package com.datalogic.decode;

public class DecodeResult {
    private final String text;
    private final BarcodeID barcodeID;

    DecodeResult(String text, BarcodeID barcodeID) {
        this.text = text;
        this.barcodeID = barcodeID;
    }

    public String getText() {
        return text;
    }

    public BarcodeID getBarcodeID() {
        return barcodeID;
    }
}
