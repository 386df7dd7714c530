// Stand-in for the Datalogic SDK, which is not served: the kinds of reboot the device offers.
package com.datalogic.device;

public enum BootType {
    RESET,
    ENTERPRISE_RESET,
    FACTORY_RESET
}
