package com.brivetor.android.extension.zbcr;

/**
 * Helpers that write a scan parameter pair into a profile.
 */
public abstract class ScanProfileUtils {
    /**
     * Writes two entries: context under the key paramName, and pickListRawValue under the key
     * paramValue.
     */
    public static void putScanParams(int context, com.brivetor.android.extension.zbcr.ScanProfile target,
            String paramName, int pickListRawValue, String paramValue) {
        target.put(paramName, context);
        target.put(paramValue, pickListRawValue);
    }

    /**
     * Same two writes as putScanParams, on the gen5 ScanProfile type.
     */
    public static void putGen5ScanParams(int context, com.jalmetro.library.gen5.ScanProfile target,
            String paramName, int pickListRawValue, String paramValue) {
        target.put(paramName, context);
        target.put(paramValue, pickListRawValue);
    }
}
