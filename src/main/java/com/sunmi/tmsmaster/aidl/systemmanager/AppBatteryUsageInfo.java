/*
 * Carries one app's battery usage figures across processes as a Parcelable: uid, type, package and
 * display name, usage percent, power drawn in mAh, a hide flag and usage time in milliseconds.
 * writeToParcel and the Parcel constructor walk the fields in the same fixed order. CREATOR hands
 * that constructor to the framework, so BatteryUsageInfo can rebuild a whole list of these on the
 * receiving side.
 */
package com.sunmi.tmsmaster.aidl.systemmanager;

import android.os.Parcel;
import android.os.Parcelable;

public class AppBatteryUsageInfo implements Parcelable {
    private int uid;
    private String appType;
    private String packageName;
    private String appName;
    private int usagePercent;
    private double totalPowerMah;
    private int shouldHide;
    private long usageTimeMs;

    public String getAppName() {
        return appName;
    }

    public String getAppType() {
        return appType;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getShouldHide() {
        return shouldHide;
    }

    public double getTotalPowerMah() {
        return totalPowerMah;
    }

    public int getUid() {
        return uid;
    }

    public int getUsagePercent() {
        return usagePercent;
    }

    public long getUsageTimeMs() {
        return usageTimeMs;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setShouldHide(int shouldHide) {
        this.shouldHide = shouldHide;
    }

    public void setTotalPowerMah(double totalPowerMah) {
        this.totalPowerMah = totalPowerMah;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsagePercent(int usagePercent) {
        this.usagePercent = usagePercent;
    }

    public void setUsageTimeMs(long usageTimeMs) {
        this.usageTimeMs = usageTimeMs;
    }

    @Override
    public int describeContents() {
        // Returns no content flags, as none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes int, three strings, int, double, int, long, and the Parcel constructor must read
        // in exactly this order. A parcel holds values without field names, so swapping two writes
        // shifts every later read.
        dest.writeInt(this.uid);
        dest.writeString(this.appType);
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeInt(this.usagePercent);
        dest.writeDouble(this.totalPowerMah);
        dest.writeInt(this.shouldHide);
        dest.writeLong(this.usageTimeMs);
    }

    public AppBatteryUsageInfo() {}

    /**
     * Mirrors writeToParcel step by step, so adding a field means adding it at the same position
     * in both places.
     */
    public AppBatteryUsageInfo(Parcel in) {
        this.uid = in.readInt();
        this.appType = in.readString();
        this.packageName = in.readString();
        this.appName = in.readString();
        this.usagePercent = in.readInt();
        this.totalPowerMah = in.readDouble();
        this.shouldHide = in.readInt();
        this.usageTimeMs = in.readLong();
    }

    /**
     * Passed to Parcel.createTypedArrayList by BatteryUsageInfo to rebuild each element of its
     * list.
     */
    public static final Parcelable.Creator<AppBatteryUsageInfo> CREATOR = new Parcelable.Creator<AppBatteryUsageInfo>() {
        @Override
        public AppBatteryUsageInfo createFromParcel(Parcel source) {
            return new AppBatteryUsageInfo(source);
        }

        @Override
        public AppBatteryUsageInfo[] newArray(int size) {
            return new AppBatteryUsageInfo[size];
        }
    };
}
