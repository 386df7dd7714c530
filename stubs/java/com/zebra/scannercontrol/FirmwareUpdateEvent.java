// Stand-in for the Zebra Scanner Control SDK, which is not served: a firmware update progress event.
package com.zebra.scannercontrol;

public class FirmwareUpdateEvent {
    private final DCSScannerInfo scannerInfo;

    public FirmwareUpdateEvent(DCSScannerInfo scannerInfo) {
        this.scannerInfo = scannerInfo;
    }

    public DCSScannerInfo getScannerInfo() {
        return scannerInfo;
    }
}
