package com.brivetor.android.extension.usb;

import android.os.Message;

/**
 * This class provides some definitions for USB port switcher.
 * The USB port switcher is located in framework, app can manage them like power, data transfer.
 *
 * DO NOT ADD VARIABLE IN THIS CLASS.
 */
public interface UsbPortSwitcher {
    /** Role flag for port switch: used to control data */
    public static final int ROLE_FLAG_DATA = 1;
    /** Role flag for port switch: used to control power */
    public static final int ROLE_FLAG_POWER = 2;
    /** Role flag for port switch: used to control data and power */
    public static final int ROLE_FLAG_DATA_POWER = 3;

    /////////////////////////////////////////////////////////////////////////////////////
    // DEFINITION FOR HUB
    ////////////////////////////////////////////////////////////////////////////////////
    /** none external Hub */
    public static final int HUB_BUILT_IN = 0x1;
    /**
     * External hub type ids run 0x02-0x06 after HUB_BUILT_IN (0x1). Each id must stay distinct,
     * because a single int selects the hub type in getUsbPortStatus.
     */
    public static final int HUB_EXT_POS_HUB = 0x02;
    public static final int HUB_EXT_IO_HUB = 0x03;
    public static final int HUB_EXT_POS_STAND_CFD = 0x04;
    public static final int HUB_EXT_POS_STAND_NO_CFD = 0x05;

    public static final int HUB_EXT_FLIP_STAND_NO_CFD = 0x06;

    /** Built-in HUB types.
     * Please note: this is just type identity for app, not for the controller HUB Pid.
     * */
    public static final int HUB_BUILT_IN_I5_SERIES        = 0x08;
    /**
     * Built-in types continue at 0x08-0x0A, leaving 0x07 unassigned.
     */
    public static final int HUB_BUILT_IN_I5_BACKUP        = 0x09;
    public static final int HUB_BUILT_IN_I5_SERIES_TYPEC  = 0x0A;

    /** referenced to Z20 Port Switch PRD */
    public static final int EXT_HUB_TYPE_Z30_GEN2_15_WITH_CFD = 0x0B;
    /**
     * Ids 0x0B-0x12 are consecutive, so a new type needs a value outside this run.
     */
    public static final int EXT_HUB_TYPE_Z30_GEN2_15_NO_CFD = 0x0C;
    public static final int EXT_HUB_TYPE_Z30_GEN2_10_WITH_CFD = 0x0D;
    public static final int EXT_HUB_TYPE_Z30_GEN2_10_NO_CFD = 0x0E;
    public static final int EXT_HUB_TYPE_Z20_GEN2_15 = 0x0F;
    public static final int EXT_HUB_TYPE_Z20_GEN2_10 = 0x10;
    public static final int EXT_HUB_TYPE_Z30_GEN1_WITH_CFD = 0x11;
    public static final int EXT_HUB_TYPE_Z30_GEN1_NO_CFD = 0x12;

    /** Re-use type, BE CAREFUL WHILE U BE USED */
    public static final int EXT_HUB_TYPE_Z20S_COMPATIBLE = 0x1E;
    /**
     * 0x1F and 0x20 follow the re-used 0x1E. Values 0x13-0x1D are unassigned in this interface.
     */
    public static final int EXT_HUB_TYPE_Z21 = 0x1F;
    public static final int EXT_HUB_TYPE_Z30S = 0x20;

    /**
     * get all USB port status includes protect switch status
     */
    public boolean[] getUsbPortStatus(int hubType);

    /**
     * get the status of the USB port
     */
    public boolean isUsbPortEnabled(int usbPortNum, int roleFlag);

    /**
     * enable or disable the USB port
     */
    public void enableUsbPort(int usbPortNum, boolean enable, int roleFlag, Message message);

    /**
     * enable or disable  USB port in ports list.
     */
    public void enableDisableUsbPortList(int[] portList, boolean[] enableList, int roleFlag,
            Message message);

    /**
     * enable or disable all USB port enable
     */
    public void enableAllUsbPorts(boolean enable, int roleFlag, Message message);

}
