// Stand-in for the Datalogic SDK, which is not served: the power manager records the kind of
// reboot it is told in the file "datalogic_reboot" under the folder given by the system property
// device.stub.dir (default: <tmpdir>/device-stub).
package com.datalogic.device.power;

import com.datalogic.device.BootType;
import com.datalogic.device.DeviceException;

import java.io.File;
import java.nio.file.Files;

public class PowerManager {
    public void reboot(BootType type) throws DeviceException {
        try {
            File file = new File(System.getProperty("device.stub.dir", System.getProperty("java.io.tmpdir") + "/device-stub"), "datalogic_reboot");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), type.name().getBytes());
        } catch (Exception e) {
            throw new DeviceException(e.getMessage());
        }
    }
}
