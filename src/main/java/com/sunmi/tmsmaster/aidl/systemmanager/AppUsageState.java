/*
 * Holds one package's usage statistics over a window and moves them across processes as a
 * Parcelable. The statistics are the window's begin and end stamps, last use time, total
 * foreground time, launch count and a last event code. writeToParcel writes the data, and either
 * the Parcel constructor (used by CREATOR) or readFromParcel (which refills an existing instance)
 * reads it back. All three walk the same seven fields in the same order, so a change to one must
 * be made to the other two. toString prints every field for logging.
 */
package com.sunmi.tmsmaster.aidl.systemmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用使用情况
 */
public class AppUsageState implements Parcelable {
    private String packageName; //进程的包名称
    /**
     * Start of the period the figures cover; endTimeStamp closes it.
     */
    private long beginTimeStamp;
    private long endTimeStamp;
    private long lastTimeUsed; //上次使用时间
    private long totalTimeInForeground; //总时长
    private int launchCount; //打开次数
    /**
     * Stored and parcelled as a plain int; no meaning is applied to it here.
     */
    private int lastEvent;

    public long getBeginTimeStamp() {
        return beginTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public int getLastEvent() {
        return lastEvent;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTotalTimeInForeground() {
        return totalTimeInForeground;
    }

    /**
     * Overwrites every field of this instance, starting at the parcel's current read position.
     * This lets an existing object be refilled instead of a new one being built through CREATOR.
     */
    public void readFromParcel(Parcel parcel) {
        this.packageName = parcel.readString();
        this.beginTimeStamp = parcel.readLong();
        this.endTimeStamp = parcel.readLong();
        this.lastTimeUsed = parcel.readLong();
        this.totalTimeInForeground = parcel.readLong();
        this.launchCount = parcel.readInt();
        this.lastEvent = parcel.readInt();
    }

    public void setBeginTimeStamp(long beginTimeStamp) {
        this.beginTimeStamp = beginTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setLastEvent(int lastEvent) {
        this.lastEvent = lastEvent;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTotalTimeInForeground(long totalTimeInForeground) {
        this.totalTimeInForeground = totalTimeInForeground;
    }

    @Override
    public String toString() {
        return "AppUsageState{" +
                "packageName='" + packageName + '\'' +
                ", beginTimeStamp=" + beginTimeStamp +
                ", endTimeStamp=" + endTimeStamp +
                ", lastTimeUsed=" + lastTimeUsed +
                ", totalTimeInForeground=" + totalTimeInForeground +
                ", launchCount=" + launchCount +
                ", lastEvent=" + lastEvent +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is string, four longs, two ints, and both readers depend on it, since the parcel
        // carries no field names.
        dest.writeString(this.packageName);
        dest.writeLong(this.beginTimeStamp);
        dest.writeLong(this.endTimeStamp);
        dest.writeLong(this.lastTimeUsed);
        dest.writeLong(this.totalTimeInForeground);
        dest.writeInt(this.launchCount);
        dest.writeInt(this.lastEvent);
    }

    public AppUsageState() {}

    /**
     * Same read sequence as readFromParcel; keep the two in step with writeToParcel.
     */
    public AppUsageState(Parcel in) {
        this.packageName = in.readString();
        this.beginTimeStamp = in.readLong();
        this.endTimeStamp = in.readLong();
        this.lastTimeUsed = in.readLong();
        this.totalTimeInForeground = in.readLong();
        this.launchCount = in.readInt();
        this.lastEvent = in.readInt();
    }

    public static final Parcelable.Creator<AppUsageState> CREATOR = new Parcelable.Creator<AppUsageState>() {
        @Override
        public AppUsageState createFromParcel(Parcel source) {
            return new AppUsageState(source);
        }

        @Override
        public AppUsageState[] newArray(int size) {
            return new AppUsageState[size];
        }
    };
}
