/*
 * Collects a one-shot snapshot of device metrics when constructed and turns it into JSON with
 * toJson. The constructor fills each field as a string, using ActivityManager memory info,
 * /proc/stat, /proc/net/dev, the cpufreq and thermal sysfs files, the data partition and vendor
 * helpers for ambient sensors. Each static reader catches and logs its own I/O failures and falls
 * back to "0" or zero counters. When event logging is disabled in settings, nothing is read and
 * every field stays an empty string. getCpuUsageLatestDevices stands apart and keeps static state
 * between calls.
 */
package rs.brivirio.tiger.Models;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Helpers.AispeechHelper;
import rs.brivirio.tiger.Helpers.EventHelper;
import rs.brivirio.tiger.Helpers.ShimetaHelper;

import unnamed.SettingKeys;
import unnamed.AppLogger;

/**
 * Fields start as empty strings, so toJson emits "" for any metric the constructor skips or fails
 * to fill.
 */
class HardwareStatistics {
    private static final String TAG = "HardwareStatistics";

    private String cpuUsage = "";

    private String freeMemory = "";

    private String totalMemory = "";

    private String usedMemory = "";

    private String networkSend = "";

    private String networkRecived = "";

    private String freeStorage = "";

    private String totalStorage = "";

    private String usedStorage = "";

    private String upTime = "";

    private String cpuTemperature = "";

    private String cpuFrequency = "";

    private String ambTemperature = "";

    private String ambHumidity = "";

    public HardwareStatistics() {
        if (!App.getBoolFromValues(SettingKeys.EVENT_LOG_ENABLED)) {
            return;
        }
        // Free, total and used memory come from a single getMemoryInfo call, so they agree with
        // each other. Each is divided by 1024, turning bytes into KiB, e.g. 4,194,304,000 bytes
        // total becomes "4096000".
        ActivityManager manager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);

        DeviceInfo deviceInfo = new DeviceInfo();

        cpuUsage = getCpuUsage();
        freeMemory = Long.toString(memoryInfo.availMem / 1024);
        totalMemory = Long.toString(memoryInfo.totalMem / 1024);
        usedMemory = Long.toString((memoryInfo.totalMem - memoryInfo.availMem) / 1024);
        // getNetworkUsage is called once for each field, so /proc/net/dev is read twice and the
        // received and sent totals come from separate reads.
        networkRecived = Long.toString(getNetworkUsage()[0]);
        networkSend = Long.toString(getNetworkUsage()[1]);

        // Storage figures stay in bytes, unlike memory, and used storage is total minus free taken
        // from separate calls.
        freeStorage = Long.toString(Environment.getDataDirectory().getFreeSpace());
        totalStorage = Long.toString(Environment.getDataDirectory().getTotalSpace());
        usedStorage = Long.toString(Environment.getDataDirectory().getTotalSpace() - Environment.getDataDirectory().getFreeSpace());
        // Uptime is elapsedRealtime milliseconds minus App.appStartTime, so it is only meaningful
        // if that start time was taken from the same clock.
        upTime = Long.toString(SystemClock.elapsedRealtime() - App.appStartTime);

        cpuTemperature = getCpuTemperature();
        cpuFrequency = getCpuCurrentFrequency();

        // One try covers all vendor branches: an exception in any of them is logged and leaves the
        // ambient fields at their last assigned value, usually "".
        try {
            // Aispeech devices take this branch and never reach the Shimeta check below, because
            // throwing null raises a NullPointerException that goes straight to the catch.
            if (DeviceInfo.isAispeech() || DeviceInfo.isAispeechRGB()) {
                AispeechHelper.getAispeechManager();
                // no environment values are read for these devices; the thrown exception is logged below
                throw null;
            } else if (DeviceInfo.isRockchip_jnielcRGB()) {
                // The third element of each input device's last event is divided by 100 and
                // formatted to two decimals, e.g. 2345 gives "23.45", using the default locale's
                // decimal separator. A negative value leaves the field empty.
                int[] ambTemperatureEvent = EventHelper.getLastEvent("/dev/input/event7", 1000L);
                if (ambTemperatureEvent[2] >= 0)
                    ambTemperature = String.format("%.2f", ambTemperatureEvent[2] / 100.0);
                int[] ambHumidityEvent = EventHelper.getLastEvent("/dev/input/event8", 1000L);
                if (ambHumidityEvent[2] >= 0)
                    ambHumidity = String.format("%.2f", ambHumidityEvent[2] / 100.0);
            }
            // This is a separate if, not an else-if, so on a device matching both Rockchip and
            // Shimeta the Shimeta reading overwrites ambTemperature.
            if (DeviceInfo.isShimeta()) {
                ambTemperature = String.format("%.2f", ShimetaHelper.getSmdt().info_getDeviceTemperature());
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception  : " + e);
        }
    }

    /**
     * Averages the current frequency of the cores in MHz. scaling_cur_freq holds kHz, so 1800000
     * and 1200000 give 1800 + 1200 = 3000, then 3000 / 2 = "1500", truncated by integer division.
     * If a core's file fails, the loop stops and the average covers only the cores read before it.
     * With none read, it returns "0".
     */
    private static String getCpuCurrentFrequency() {
        Integer total = 0;
        Integer count = 0;
        try {
            int numCores = Runtime.getRuntime().availableProcessors();
            for (int i = 0; i < numCores; i++) {
                RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu" + String.valueOf(i) + "/cpufreq/scaling_cur_freq", "r");
                total += Integer.valueOf(reader.readLine()) / 1000;
                count++;
                reader.close();
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception  : " + e);
        }

        return (count != 0) ? String.valueOf(total / count) : "0";
    }

    /**
     * Reads thermal_zone1 only, whose value is in millidegrees Celsius, and integer-divides by
     * 1000, e.g. 45300 becomes "45". Any failure returns "0".
     */
    private static String getCpuTemperature() {
        String cpuTemperature = "0";
        try {
            RandomAccessFile reader = new RandomAccessFile("/sys/class/thermal/thermal_zone1/temp", "r");
            cpuTemperature = String.valueOf(Integer.valueOf(reader.readLine()) / 1000);
            reader.close();
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception  : " + e);
        }

        return cpuTemperature;
    }

    /**
     * Samples the aggregate cpu line of /proc/stat twice, 360 ms apart, and returns busy time over
     * busy plus idle time as a percentage. The line starts with "cpu" and two spaces, so split("
     * ") leaves an empty token at index 1. Index 5 is idle, and indexes 2, 3, 4, 6, 7 and 8 are
     * user, nice, system, iowait, irq and softirq.
     */
    private static String getCpuUsage() {
        String cpuUsage = "0";
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();

            String[] toks = load.split(" ");

            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            try {
                Thread.sleep(360);
            } catch (Exception e) {
                AppLogger.error(TAG, "Exception  : " + e.getMessage());
            }

            // Seeking to 0 and reading again picks up the updated counters, since /proc/stat
            // content is regenerated on each read.
            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks = load.split(" ");

            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            // Example: busy time grows by 90 ticks and idle by 210, so 90 / 300 * 100 gives
            // "30.0". Only IOException is caught, so a parse error propagates to the constructor.
            cpuUsage = Float.toString(((float) (cpu2 - cpu1) / (float) ((cpu2 + idle2) - (cpu1 + idle1))) * 100);

        } catch (IOException e) {
            AppLogger.error(TAG, "Exception  : " + e.getMessage());
        }
        return cpuUsage;
    }

    /**
     * Static, so these samples are shared by every caller of getCpuUsageLatestDevices; a zero time
     * means no earlier sample exists.
     */
    private static long prevElapsedCpuTime = 0;
    private static long prevElapsedTime = 0;

    /**
     * Returns this process's CPU time divided by the wall time since the previous call, as a
     * fraction rather than a percentage: 200 ms of CPU over 1000 ms gives "0.2". The first call
     * only records the sample and returns "0.0".
     */
    public static String getCpuUsageLatestDevices() {
        long elapsedTime;

        elapsedTime = SystemClock.elapsedRealtime();
        long elapsedCpuTime = Process.getElapsedCpuTime();
        float cpuUsage = 0;
        if (prevElapsedTime > 0) {
            cpuUsage = (float) (elapsedCpuTime - prevElapsedCpuTime) / (elapsedTime - prevElapsedTime);
        }
        prevElapsedTime = elapsedTime;
        prevElapsedCpuTime = elapsedCpuTime;

        return Float.toString(cpuUsage);
    }

    /**
     * Sums the cumulative receive and transmit byte counters of every interface line containing
     * "eth" or "wlan"; index 0 holds bytes received and index 1 bytes sent. After trim and split,
     * sp[0] is the interface name with its colon, sp[1] is bytes received and sp[9] is bytes sent.
     * On a read failure, whatever was summed so far is returned.
     */
    private static long[] getNetworkUsage() {
        long[] networkUsage = new long[2];
        try {
            String DeviceDetailsPath = "/proc/net/dev";

            BufferedReader bufferedReader = new BufferedReader(new FileReader(DeviceDetailsPath));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("eth") || line.contains("wlan")) {
                    String[] sp = line.trim().split("\\s+");
                    long rB = Long.parseLong(sp[1]);//Bytes receive
                    long sB = Long.parseLong(sp[9]);//Bytes send
                    networkUsage[0] += rB;
                    networkUsage[1] += sB;
                }
            }
            bufferedReader.close();
        } catch (FileNotFoundException ret) {
            AppLogger.error(TAG, "Exception  : " + ret.getMessage());
        } catch (IOException ret) {
            AppLogger.error(TAG, "Exception  : " + ret.getMessage());
        }

        long R = networkUsage[0];
        long S = networkUsage[1];
        networkUsage[0] = R;
        networkUsage[1] = S;

        return networkUsage;
    }

    /**
     * Every value goes in as a string, so numeric metrics reach the JSON as text.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("cpu_usage", cpuUsage);
        jsonObject.put("free_memory", freeMemory);
        jsonObject.put("total_memory", totalMemory);
        jsonObject.put("used_memory", usedMemory);
        jsonObject.put("network_send", networkSend);
        jsonObject.put("network_recived", networkRecived);
        jsonObject.put("free_storage", freeStorage);
        jsonObject.put("total_storage", totalStorage);
        jsonObject.put("used_storage", usedStorage);
        jsonObject.put("up_time", upTime);
        jsonObject.put("cpu_temperature", cpuTemperature);
        jsonObject.put("cpu_frequency", cpuFrequency);
        jsonObject.put("amb_temperature", ambTemperature);
        jsonObject.put("amb_humidity", ambHumidity);

        return jsonObject;
    }
}
