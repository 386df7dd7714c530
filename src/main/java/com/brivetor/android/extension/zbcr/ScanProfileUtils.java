package com.brivetor.android.extension.zbcr;

import java.util.Map;

/**
 * Helpers that write a scan parameter pair into a code-type map.
 */
public abstract class ScanProfileUtils {
    /**
     * Writes two entries: context under the key paramName, and pickListRawValue under the key
     * paramValue.
     */
    public static void putScanParams(int context, Map<String, Integer> target,
            String paramName, int pickListRawValue, String paramValue) {
        target.put(paramName, context);
        target.put(paramValue, pickListRawValue);
    }

    /**
     * Same two writes as putScanParams, as the gen5 ScanProfile calls it.
     */
    public static void putPair(int context, Map<String, Integer> target,
            String paramName, int pickListRawValue, String paramValue) {
        target.put(paramName, context);
        target.put(paramValue, pickListRawValue);
    }
}
