// Stand-in for the Datalogic SDK, which is not served: the LED manager records what it is told,
// "<on|off> <argb colour>" in a file named after the LED under the folder given by the system
// property device.stub.dir (default: <tmpdir>/device-stub).
package com.datalogic.device.notification;

import com.datalogic.device.DeviceException;

import java.io.File;
import java.nio.file.Files;

public class LedManager {
    private int lastColor;

    public int setLed(Led led, boolean enable, int color) throws DeviceException {
        lastColor = color;
        return setLed(led, enable);
    }

    public int setLed(Led led, boolean enable) throws DeviceException {
        try {
            File file = new File(System.getProperty("device.stub.dir", System.getProperty("java.io.tmpdir") + "/device-stub"), "datalogic_" + led.name());
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), ((enable ? "on " : "off ") + Integer.toHexString(lastColor)).getBytes());
            return 0;
        } catch (Exception e) {
            throw new DeviceException(e.getMessage());
        }
    }
}
