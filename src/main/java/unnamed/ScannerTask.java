/*
 * Runnable that, on the given ZebraScannerManager, runs runConnect when mode is 0 and runBeep for
 * any other mode, so one Runnable type carries either action.
 */
package unnamed;

import rs.brivirio.tiger.Helpers.ZebraScannerManager;

public final class ScannerTask implements Runnable {

    public final ZebraScannerManager manager;
    public final byte mode;

    public ScannerTask(ZebraScannerManager manager, byte mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ZebraScannerManager.runConnect(this.manager);
                break;

            default:
                ZebraScannerManager.runBeep(this.manager);
                break;
        }
    }

}
