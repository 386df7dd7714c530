// Stand-in for the Sunmi TMS SDK, which is not served: the device manager; the RGB LED and power
// calls record what they are told ("sunmi_rgbLed" holds the colour index, or "off"). It plays a
// device with RGB LEDs: isSupportRgbLed answers 0, which the app reads as supported.
package com.sunmi.tms.api;

public class DeviceManager {
    public int isSupportRgbLed() {
        return 0;
    }

    public void openRgbLed(int colorIndex, int onTime, int offTime, int count, long duration) {
        TMSApi.record("sunmi_rgbLed", colorIndex);
    }

    public void closeRgbLed() {
        TMSApi.record("sunmi_rgbLed", "off");
    }

    public void factoryReset() {
        TMSApi.record("sunmi_factoryReset", true);
    }

    public void powerReboot() {
        TMSApi.record("sunmi_powerReboot", true);
    }

    public void setTimeZone(String timeZone) {
        TMSApi.record("sunmi_timeZone", timeZone);
    }

    public int getScreenBrightness() {
        return 0;
    }

    public int getMinimumScreenBrightnessSetting() {
        return 0;
    }

    public int getMaximumScreenBrightnessSetting() {
        return 255;
    }

    public boolean isBTModuleEnabled() {
        return false;
    }
}
