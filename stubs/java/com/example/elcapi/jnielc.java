// Stand-in for the jnielc LED JNI library, which is not served: between seekstart and seekstop it
// collects what it was told ("off" or "<code>:<brightness>" lines) and seekstop writes them to the
// file "jnielc" under the folder given by the system property device.stub.dir (default:
// <tmpdir>/device-stub).
package com.example.elcapi;

import java.io.File;
import java.nio.file.Files;

public class jnielc {
    private final StringBuilder state = new StringBuilder();

    public int seekstart() {
        state.setLength(0);
        return 0;
    }

    public int ledoff() {
        state.append("off\n");
        return 0;
    }

    public int ledseek(int code, int brightness) {
        state.append(code).append(':').append(brightness).append('\n');
        return 0;
    }

    public int seekstop() {
        try {
            File file = new File(System.getProperty("device.stub.dir", System.getProperty("java.io.tmpdir") + "/device-stub"), "jnielc");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), state.toString().getBytes());
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
