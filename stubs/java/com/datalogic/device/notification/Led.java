// Stand-in for the Datalogic SDK, which is not served: the device's LEDs.
package com.datalogic.device.notification;

public enum Led {
    LED_SCANNER,
    LED_NOTIFICATION
}
