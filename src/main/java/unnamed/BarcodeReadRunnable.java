package unnamed;

import rs.brivirio.tiger.Common.Validation;

/**
 * Hands a scanned code to Validation on the thread that runs it; WebMainActivity posts it to the
 * UI thread. Kind 2 is a barcode scan (scanner_open_door, the default action).
 */
public final class BarcodeReadRunnable implements Runnable {
    public final String data;
    public final byte kind;

    public BarcodeReadRunnable(String data, byte kind) {
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                Validation.processScannerData(data, "");
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
