// Stand-in for the Datalogic SDK, which is not served: the device's build facts.
// The stand-in device is a panel with a built-in 2D imager. The fields are not final, as on a device
// whose SDK level lacks some of them, so a host can set what its device reports.
package com.datalogic.device.info;

import com.datalogic.device.BootType;

public final class SYSTEM {
    public static String DEVICE_SDK_VERSION = "1.51";
    public static int DEVICE_SDK_VERSION_INT = 65587;
    public static String SERVICES_VERSION = "1.51";
    public static int SERVICES_VERSION_INT = 65587;
    public static String BARCODE_SCANNER_TYPE = "IMAGER_2D";
    public static String KEYBOARD_TYPE = null;
    public static String WIFI_TYPE = "WIFI_5G";
    public static BootType BOOT_TYPE = BootType.RESET;
    public static String SERIAL_NUMBER = "STANDIN0001";
    public static String PRODUCT_NUMBER = "STANDIN";
    public static String DEVICE_NAME = "Datalogic stand-in";

    private SYSTEM() {
    }
}
