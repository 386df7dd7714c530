package com.jalmetro.library.gen5;

import android.os.Bundle;

/**
 * One VCP feature report of the panel, as DdcciManager.getVcpFeature reads it from the DDC/CI
 * service: the VCP code, its type (0 = set parameter, 1 = momentary), maximum and current value.
 * A key missing from the bundle reads as -1.
 */
public class VCPFeature {
    public final int vcpCode;
    public final int type;
    public final int maxValue;
    public final int currentValue;

    public VCPFeature(Bundle bundle) {
        this.vcpCode = bundle.getInt("vcp_code", -1);
        this.type = bundle.getInt("type", -1);
        this.maxValue = bundle.getInt("max_value", -1);
        this.currentValue = bundle.getInt("current_value", -1);
    }
}
