// Stand-in for the Zebra Scanner Control SDK, which is not served: the description of an attached scanner.
package com.zebra.scannercontrol;

public class DCSScannerInfo {
    private final int scannerID;
    private final String scannerName;
    private final String scannerModel;

    public DCSScannerInfo(int scannerID, String scannerName, String scannerModel) {
        this.scannerID = scannerID;
        this.scannerName = scannerName;
        this.scannerModel = scannerModel;
    }

    public int getScannerID() {
        return scannerID;
    }

    public String getScannerName() {
        return scannerName;
    }

    public String getScannerModel() {
        return scannerModel;
    }
}
