// Stand-in for the Sunmi TMS SDK, which is not served: the software manager records the package it
// is told to install.
package com.sunmi.tms.api;

public class SoftwareManager {
    public void installAppV2(String path, boolean launch, Object callback) {
        TMSApi.record("sunmi_installApp", path);
    }
}
