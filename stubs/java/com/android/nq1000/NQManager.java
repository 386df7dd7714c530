// Stand-in for the NQuire framework's com.android.nq1000.NQManager, which is not served (the app
// reaches it by reflection): each input and output level it is told is kept in a file
// ("nq_inputA" ... "nq_outputB", "1" or "0") under the folder given by the system property
// device.stub.dir (default: <tmpdir>/device-stub), and the getters read it back.
package com.android.nq1000;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

public class NQManager {
    private static NQManager instance;

    public static synchronized NQManager get(Context context) {
        if (instance == null) {
            instance = new NQManager();
        }
        return instance;
    }

    private static File file(String name) {
        return new File(System.getProperty("device.stub.dir", System.getProperty("java.io.tmpdir") + "/device-stub"), "nq_" + name);
    }

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(file(name).toPath())).trim();
        } catch (Exception e) {
            return "0";
        }
    }

    private static boolean write(String name, boolean enable) {
        try {
            file(name).getParentFile().mkdirs();
            Files.write(file(name).toPath(), (enable ? "1" : "0").getBytes());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getInputA() {
        return read("inputA");
    }

    public String getInputB() {
        return read("inputB");
    }

    public String getOutputA() {
        return read("outputA");
    }

    public String getOutputB() {
        return read("outputB");
    }

    public boolean setInputA(boolean enable) {
        return write("inputA", enable);
    }

    public boolean setInputB(boolean enable) {
        return write("inputB", enable);
    }

    public boolean setOutputA(boolean enable) {
        return write("outputA", enable);
    }

    public boolean setOutputB(boolean enable) {
        return write("outputB", enable);
    }
}
