package com.brivetor.android.extension.zbcr;

import java.util.Map;

/**
 * The name under which ScanProfile fills its code-type map; the writes are ScanProfileUtils'.
 */
final class MapUtils {
    private MapUtils() {
    }

    static void putScanParams(int context, Map<String, Integer> target,
            String paramName, int pickListRawValue, String paramValue) {
        ScanProfileUtils.putScanParams(context, target, paramName, pickListRawValue, paramValue);
    }
}
