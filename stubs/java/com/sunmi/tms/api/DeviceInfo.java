// Stand-in for the Sunmi TMS SDK, which is not served: the device info getters answer from the
// platform's Build values where there is one, else empty.
package com.sunmi.tms.api;

import android.os.Build;

public class DeviceInfo {
    public String getSerialNo() {
        return "";
    }

    public String getSDKVersion() {
        return "";
    }

    public String getManufacture() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAndroidKernelVersion() {
        return "";
    }

    public String getROMVersion() {
        return "";
    }

    public String getFirmwareVersion() {
        return "";
    }

    public String getHardwareVersion() {
        return "";
    }

    public String getMemoryOccupation() {
        return "";
    }

    public String getMac() {
        return "";
    }

    public String getSunmiOsVersion() {
        return "";
    }

    public String getIpAddresses() {
        return "";
    }

    public String getDeviceBluetoothMacAddress() {
        return "";
    }

    public String getGmsFlag() {
        return "";
    }

    public String getSystemBuildDisplayId() {
        return Build.DISPLAY;
    }

    public String getIMSI() {
        return "";
    }

    public String getIMEI() {
        return "";
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public boolean isFinancialDevice() {
        return false;
    }

    public boolean isInnerScannerSupported() {
        return false;
    }

    public boolean isInnerPrinterSupported() {
        return false;
    }
}
