// Stand-in for the Datalogic SDK, which is not served: the silent package installer.
// The device installs through its package manager; the stand-in runs "pm install -r <apk>" through the
// device shell (stubs/bin on PATH records it) on a worker thread and reports the exit status as the result.
package com.datalogic.device.app;

import android.content.Context;

import java.util.Collections;

public class PackageInstaller {
    public PackageInstaller(Context context) {
    }

    public void upgrade(String apkFilePath, PackageInstallerListener listener) {
        new Thread(() -> {
            int result;
            try {
                result = new ProcessBuilder("pm", "install", "-r", apkFilePath).inheritIO().start().waitFor();
            } catch (Exception e) {
                result = -1;
            }
            if (listener != null) {
                listener.onResult(Collections.singletonList(new PackageInstallerResult(result)));
            }
        }).start();
    }
}
