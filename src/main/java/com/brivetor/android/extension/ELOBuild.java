package com.brivetor.android.extension;

import android.os.Build;

/**
 * Hardware model of the Elo device and the model names to compare it with, in the form the
 * Series-5 names take ("15in-I-Series-5").
 */
public class ELOBuild {

    /**
     * The hardware model name the device reports.
     */
    public static final String HWMODEL = Build.MODEL;

    public static final String MODEL_MPOS_PAYMENT_WIFI = "M-Series-Payment-WiFi";
    public static final String MODEL_MPOS_PAYMENT_CELL = "M-Series-Payment-Cell";
    public static final String MODEL_MPOS_PAYMENT_CELLNA = "M-Series-Payment-Cell-NA";
    public static final String MODEL_MPOS_NONPAYMENT_WIFI = "M-Series-WiFi";
    public static final String MODEL_MPOS_NONPAYMENT_CELL = "M-Series-Cell";
    public static final String MODEL_MPOS_NONPAYMENT_CELLNA = "M-Series-Cell-NA";
    public static final String MODEL_POS_I40_IN15_TYPEC = "15in-I-Series-4-USB-C";
    public static final String MODEL_POS_I40_IN15_STD = "15in-I-Series-4";
    public static final String MODEL_POS_I40_IN10_STD = "10in-I-Series-4";
    public static final String MODEL_POS_I40_IN22_STD = "22in-I-Series-4";
    public static final String MODEL_POS_I40_IN15_MUNDY = "15in-I-Series-4-Mundy";
    public static final String MODEL_POS_I40_BPACK = "Backpack-4";

    /**
     * The payment models carry the PCI-certified payment stack.
     */
    public static final boolean PCI_FLAG_ON = HWMODEL != null && HWMODEL.contains("-Payment");
}
