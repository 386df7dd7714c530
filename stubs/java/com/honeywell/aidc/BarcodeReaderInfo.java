// Stand-in for the Honeywell AIDC SDK, which is not served: the description of a connected reader.
package com.honeywell.aidc;

public final class BarcodeReaderInfo {
    private final String friendlyName;
    private final String scannerId;

    BarcodeReaderInfo(String friendlyName, String scannerId) {
        this.friendlyName = friendlyName;
        this.scannerId = scannerId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getScannerId() {
        return scannerId;
    }
}
