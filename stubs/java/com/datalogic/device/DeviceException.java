// Stand-in for the Datalogic SDK, which is not served: the exception the device calls throw.
package com.datalogic.device;

public class DeviceException extends Exception {
    public DeviceException(String message) {
        super(message);
    }
}
