package android.os.yx.Utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * Memory and storage sizes of the Yuxian device API, in GB with one decimal.
 */
public class StorageUtils {

    /**
     * Total RAM from /proc/meminfo, or "" when it cannot be read.
     */
    public static String getRealMeoSize() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    long kb = Long.parseLong(line.replaceAll("\\D+", ""));
                    return toGb(kb * 1024);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Total size of the internal data partition.
     */
    public static String getRealSizeOfNand() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return toGb(statFs.getTotalBytes());
    }

    private static String toGb(long bytes) {
        return String.format(Locale.US, "%.1fGB", bytes / (1024.0 * 1024.0 * 1024.0));
    }
}
