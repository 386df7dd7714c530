// Stand-in for the Datalogic SDK, which is not served: the device manager.
package com.datalogic.device;

public class DeviceManager {
    private static DeviceManager instance;

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }
}
