// Stand-in for the Rockchip gpio JNI library (com.sys.gpio), which is not served: ioctl_gpio with
// IO_SET (0) writes the value it was told to the file "gpio<n>" under the folder given by the
// system property device.stub.dir (default: <tmpdir>/device-stub); IO_GET (1) reads it back.
package com.sys.gpio;

import java.io.File;
import java.nio.file.Files;

public class gpioJni {
    public static int ioctl_gpio(int gpio, int cmd, int value) {
        try {
            File file = new File(System.getProperty("device.stub.dir", System.getProperty("java.io.tmpdir") + "/device-stub"), "gpio" + gpio);
            if (cmd == 0) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), String.valueOf(value).getBytes());
                return 0;
            }
            return file.exists() ? Integer.parseInt(new String(Files.readAllBytes(file.toPath())).trim()) : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
