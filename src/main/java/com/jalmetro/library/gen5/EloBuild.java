/*
 * Exposes hardware model name strings and a PCI flag as constants, most copied from same-named
 * fields of ELOBuild in the extension library and five I-Series-5 and Backpack-5 names given here
 * as literals.
 */
package com.jalmetro.library.gen5;

import com.brivetor.android.extension.ELOBuild;

public class EloBuild {

    private static final String TAG = "EloBuild";

    /**
     * Indicating the hardware model name.
     */
    public static final String HWMODEL = ELOBuild.HWMODEL;

    /**
     * Each of these names takes its value from the field of the same name in ELOBuild.
     */
    public static final String MODEL_MPOS_PAYMENT_WIFI = ELOBuild.MODEL_MPOS_PAYMENT_WIFI;
    public static final String MODEL_MPOS_PAYMENT_CELL = ELOBuild.MODEL_MPOS_PAYMENT_CELL;
    public static final String MODEL_MPOS_PAYMENT_CELLNA = ELOBuild.MODEL_MPOS_PAYMENT_CELLNA;
    public static final String MODEL_MPOS_NONPAYMENT_WIFI = ELOBuild.MODEL_MPOS_NONPAYMENT_WIFI;
    public static final String MODEL_MPOS_NONPAYMENT_CELL = ELOBuild.MODEL_MPOS_NONPAYMENT_CELL;
    public static final String MODEL_MPOS_NONPAYMENT_CELLNA = ELOBuild.MODEL_MPOS_NONPAYMENT_CELLNA;
    public static final String MODEL_POS_I40_IN15_TYPEC = ELOBuild.MODEL_POS_I40_IN15_TYPEC;
    public static final String MODEL_POS_I40_IN15_STD = ELOBuild.MODEL_POS_I40_IN15_STD;
    public static final String MODEL_POS_I40_IN10_STD = ELOBuild.MODEL_POS_I40_IN10_STD;
    public static final String MODEL_POS_I40_IN22_STD = ELOBuild.MODEL_POS_I40_IN22_STD;
    /**
     * These I-Series-5 names are literals, not read from ELOBuild, so a change on the extension
     * side does not reach them.
     */
    public static final String MODEL_POS_I5_IN10_STD = "10in-I-Series-5";
    public static final String MODEL_POS_I5_IN15_STD = "15in-I-Series-5";
    public static final String MODEL_POS_I5_IN_USBC = "15in-I-Series-5-USB-C";
    public static final String MODEL_POS_I5_IN22_STD = "22in-I-Series-5";
    public static final String MODEL_POS_I40_IN15_MUNDY = ELOBuild.MODEL_POS_I40_IN15_MUNDY;
    public static final String MODEL_POS_I40_BPACK = ELOBuild.MODEL_POS_I40_BPACK;
    /**
     * Also a literal, unlike MODEL_POS_I40_BPACK above it, which comes from ELOBuild.
     */
    public static final String MODEL_POS_I5_BPACK = "Backpack-5";
    /**
     * Copies ELOBuild's boolean unchanged.
     */
    public static final boolean PCI_FLAG_ON = ELOBuild.PCI_FLAG_ON;
}
