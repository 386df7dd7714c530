// Stand-in for the Sunmi TMS SDK, which is not served: the callback TMSApi.connect reports the
// service connection to.
package com.sunmi.tms.api;

public interface TMSServiceConnection {
    void onServiceConnected();

    void onServiceDisconnected();
}
