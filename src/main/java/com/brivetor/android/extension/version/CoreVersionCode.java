package com.brivetor.android.extension.version;

import android.util.Log;

public class CoreVersionCode {
    private static final String TAG = "CoreVersionCode";
    /*
    * update rules: fill in this note
    * v1.0.001:
    * */
    private static final String VERSION = "1.0.001"; // format : main.major.minor

    public static String getVersion() {
        return VERSION;
    }

    /**
     * get this version int,
     * format:   x  x    xxx
     *         main major minor
     * @return
     */
    public static int getVersionInt() {
        String[] SplitVar = VERSION.split("\\.");
        int versionMain = 0;
        int versionMinor = 0;
        int versionMajor = 0;

        // A VERSION with fewer than three dot-separated parts throws
        // ArrayIndexOutOfBoundsException, which is not caught. A non-numeric part leaves that
        // field and every later one at 0.
        try {
            versionMain = Integer.parseInt(SplitVar[0].trim());
            versionMajor = Integer.parseInt(SplitVar[1].trim());
            versionMinor = Integer.parseInt(SplitVar[2].trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "version format invalid");
        }

        // "1.0.001" gives 1*10000 + 0*1000 + 1 = 10001. Major must stay within 0-9 and minor
        // within 0-999, or a field spills into the next: "1.10.0" and "2.0.0" both give 20000.
        return versionMain * 10000 + versionMajor * 1000 + versionMinor;
    }

    /**
     * print version
     */
    public static void printVerson() {
        Log.d(TAG, "SDK API CORE layer version:" + VERSION);
    }
}
