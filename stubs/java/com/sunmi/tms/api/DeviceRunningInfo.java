// Stand-in for the Sunmi TMS SDK, which is not served: the running info getters answer from the
// JVM's runtime where there is a value, else 0.
package com.sunmi.tms.api;

public class DeviceRunningInfo {
    public long getBatteryCapacity() {
        return 0;
    }

    public long getRamTotalSize() {
        return Runtime.getRuntime().totalMemory();
    }

    public long getRamUsedSize() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public long getRomTotalSize() {
        return 0;
    }

    public long getRomUsedSize() {
        return 0;
    }

    public long getCpuUsage() {
        return 0;
    }

    public long getTurnOnMills() {
        return 0;
    }
}
