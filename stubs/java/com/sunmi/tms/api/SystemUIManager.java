// Stand-in for the Sunmi TMS SDK, which is not served: the system UI manager records the bar
// visibility it is told.
package com.sunmi.tms.api;

public class SystemUIManager {
    public void showNavigationBar(boolean show) {
        TMSApi.record("sunmi_navigationBar", show);
    }

    public void showStatusBar(boolean show) {
        TMSApi.record("sunmi_statusBar", show);
    }
}
