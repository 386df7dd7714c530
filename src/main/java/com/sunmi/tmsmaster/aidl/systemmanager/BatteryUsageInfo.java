/*
 * Bundles a list of per-app battery usage records with overall percent and power totals. It
 * parcels the list for transfer between processes. The list is written with writeTypedList and
 * rebuilt with createTypedArrayList using AppBatteryUsageInfo.CREATOR, so each element goes
 * through that class's own write and read order.
 */
package com.sunmi.tmsmaster.aidl.systemmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BatteryUsageInfo implements Parcelable {
    private List<AppBatteryUsageInfo> appBatteryUsageInfos;
    private double totalUsagePercent;
    private double totalUsagePower;

    /**
     * Returns the stored list itself, so changes made to it show through this object.
     */
    public List<AppBatteryUsageInfo> getAppBatteryUsageInfos() {
        return appBatteryUsageInfos;
    }

    public double getTotalUsagePercent() {
        return totalUsagePercent;
    }

    public double getTotalUsagePower() {
        return totalUsagePower;
    }

    public void setAppBatteryUsageInfos(List<AppBatteryUsageInfo> appBatteryUsageInfos) {
        this.appBatteryUsageInfos = appBatteryUsageInfos;
    }

    public void setTotalUsagePercent(double totalUsagePercent) {
        this.totalUsagePercent = totalUsagePercent;
    }

    public void setTotalUsagePower(double totalUsagePower) {
        this.totalUsagePower = totalUsagePower;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null list is written as a length of -1, which createTypedArrayList reads back as null
     * rather than as an empty list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the per-app list is parcelled; the totals are not transferred
        dest.writeTypedList(this.appBatteryUsageInfos);
    }

    public BatteryUsageInfo() {}

    public BatteryUsageInfo(Parcel in) {
        // Both totals stay 0.0 on the receiving side because nothing is read for them; set them
        // again after unparcelling if they are needed.
        this.appBatteryUsageInfos = in.createTypedArrayList(AppBatteryUsageInfo.CREATOR);
    }

    public static final Parcelable.Creator<BatteryUsageInfo> CREATOR = new Parcelable.Creator<BatteryUsageInfo>() {
        @Override
        public BatteryUsageInfo createFromParcel(Parcel source) {
            return new BatteryUsageInfo(source);
        }

        @Override
        public BatteryUsageInfo[] newArray(int size) {
            return new BatteryUsageInfo[size];
        }
    };
}
