package android.os.yx.Utils;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Build and kernel versions of the Yuxian device API.
 */
public class VersionUtils {

    public static String getAndroidModle() {
        return Build.MODEL;
    }

    public static String getSystemVersionInfo() {
        return Build.DISPLAY;
    }

    /**
     * The firmware build time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getFirmwareDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(Build.TIME));
    }

    /**
     * The first line of /proc/version, or the JVM's os.version when it cannot be read.
     */
    public static String getKernelVersion() {
        String version = Utils.readString("/proc/version");
        return version.isEmpty() ? System.getProperty("os.version") : version.split("\n")[0];
    }
}
