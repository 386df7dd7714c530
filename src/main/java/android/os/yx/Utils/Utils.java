package android.os.yx.Utils;

import java.io.File;
import java.nio.file.Files;

/**
 * File and root shell helpers of the Yuxian device API.
 */
public class Utils {

    /**
     * Returns the file's content without surrounding white space, or "" when it cannot be read.
     */
    public static String readString(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath())).trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isRoot() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /**
     * Runs the command through "su -c" and waits for it to end.
     */
    public static void execFor7(String command) {
        try {
            Runtime.getRuntime().exec(new String[]{"su", "-c", command}).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
