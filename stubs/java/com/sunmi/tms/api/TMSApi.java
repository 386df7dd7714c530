// Stand-in for the Sunmi TMS SDK, which is not served: connect reports the connection at once and
// the managers record what they are told in files under the folder given by the system property
// device.stub.dir (default: <tmpdir>/device-stub).
package com.sunmi.tms.api;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

public class TMSApi {
    private final DeviceManager deviceManager = new DeviceManager();
    private final SystemUIManager systemUIManager = new SystemUIManager();
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final DeviceRunningInfo deviceRunningInfo = new DeviceRunningInfo();
    private final SoftwareManager softwareManager = new SoftwareManager();

    static void record(String name, Object value) {
        try {
            File file = new File(System.getProperty("device.stub.dir", System.getProperty("java.io.tmpdir") + "/device-stub"), name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), String.valueOf(value).getBytes());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void connect(Context context, TMSServiceConnection connection) {
        connection.onServiceConnected();
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public SystemUIManager getSystemUIManager() {
        return systemUIManager;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DeviceRunningInfo getDeviceRunningInfo() {
        return deviceRunningInfo;
    }

    public SoftwareManager getSoftwareManager() {
        return softwareManager;
    }
}
