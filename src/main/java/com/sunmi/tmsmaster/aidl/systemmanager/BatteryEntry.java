/*
 * Describes one power-drain entry and parcels it for transfer between processes: a user id, the
 * power it used in mAh and the kind of drain. The drain kind travels as the enum's ordinal. The
 * reader turns it back into a constant by indexing DrainType.values(), so both sides must share
 * the same enum order.
 */
package com.sunmi.tmsmaster.aidl.systemmanager;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryEntry implements Parcelable {
    private static final String TAG = "BatteryEntry";
    public int userId;
    public double totalPowerMah;
    public BatteryEntry.DrainType drainType;

    public BatteryEntry() {
    }

    public BatteryEntry(Parcel in) {
        userId = in.readInt();
        totalPowerMah = in.readDouble();
        // Maps the ordinal back by position, e.g. 3 gives WIFI; a value outside 0 to 11 throws
        // ArrayIndexOutOfBoundsException.
        drainType = DrainType.values()[in.readInt()];
    }

    @Override
    public String toString() {
        return "BatteryEntry{" +
                "userId=" + userId +
                ", totalPowerMah=" + totalPowerMah +
                ", drainType=" + drainType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeDouble(totalPowerMah);
        // drainType must be set before writing, because ordinal() is called on it.
        dest.writeInt(drainType.ordinal());
    }

    public static final Creator<BatteryEntry> CREATOR = new Creator<BatteryEntry>() {
        @Override
        public BatteryEntry createFromParcel(Parcel in) {
            return new BatteryEntry(in);
        }

        @Override
        public BatteryEntry[] newArray(int size) {
            return new BatteryEntry[size];
        }
    };


    /**
     * Constants are matched by position, so inserting or reordering them changes what already-sent
     * ordinals decode to; new ones belong at the end.
     */
    public enum DrainType {
        IDLE,
        CELL,
        PHONE,
        WIFI,
        BLUETOOTH,
        FLASHLIGHT,
        SCREEN,
        APP,
        USER,
        UNACCOUNTED,
        OVERCOUNTED,
        CAMERA;
    }
}
