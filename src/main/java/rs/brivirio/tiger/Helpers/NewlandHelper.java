/*
 * Wraps device features: a lazily fetched NQManager, a broadcast that switches the barcode scanner
 * to API broadcast output, and nqLOGO, which reduces a hex color to one of a few logo light
 * settings. nqLOGO sends that setting as nested quick-setting JSON in an intent addressed to one
 * explicit receiver component.
 */
package rs.brivirio.tiger.Helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.elmeno.nquire.NQManager;

import rs.brivirio.tiger.App;

import unnamed.AppLogger;

public class NewlandHelper {
    /*
     * Helper class for Newland device operations.
     * Provides functionality to control Newland-specific features.
     */

    private static final String TAG = NewlandHelper.class.getSimpleName();

    private static NQManager nqManager;


    /**
     * Fetched once from the application context and reused on later calls.
     */
    public static NQManager getNqManager() {
        if (nqManager == null) {
            nqManager = NQManager.get(App.getContext());
        }
        return nqManager;
    }

    public static void setScannerApiOutputMode(Context context) {
        Intent intent = new Intent("ACTION_BAR_SCANCFG");
        // Output mode 3 = API broadcast
        intent.putExtra("EXTRA_SCAN_MODE", 3);
        // Implicit broadcast: any receiver registered for this action gets it, and the debug line
        // is logged whether or not one does.
        context.sendBroadcast(intent);
        AppLogger.debug(TAG, "Scanner output mode set to API broadcast.");
    }
    @JavascriptInterface
    public static void nqLOGO(String color) {

        // Map the HEX color to a supported LOGO value
        int r = Integer.parseInt(color.substring(0, 2), 16);
        // Expects six hex digits with no '#'; shorter or non-hex input throws before any intent is
        // built.
        int g = Integer.parseInt(color.substring(2, 4), 16);
        int b = Integer.parseInt(color.substring(4, 6), 16);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));

        // Branch order matters: near-white is tested first, and a color matching no branch keeps
        // "rgb". Example: "FF2020" has max 255 and min 32, fails the white and off tests, and
        // yields "red". "E0C000" fails the red test (224 is not above 192+40) but passes the next
        // one and yields "red_breathing". A green-dominant color yields "off".
        String logoValue = "rgb";
        if (max > 220 && min > 200) {
            logoValue = "rgb";
        } else if (max < 30) {
            logoValue = "off";
        } else if (r > g + 40 && r > b + 40 && r > 100) {
            logoValue = "red";
        } else if (r > 180 && g > 180 && b < 80 && r > g + 20) {
            logoValue = "red_breathing";
        } else if (g > r + 40 && g > b + 40 && g > 100) {
            logoValue = "off";
        } else if (b > r + 40 && b > g + 40 && b > 100) {
            logoValue = "blue";
        }

        // An explicit component means only that receiver class gets this broadcast.
        Intent intent = new Intent("com.elmeno.action.backuprecovery");
        intent.setComponent(new ComponentName(
                "com.elmeno.nlsbackuprecovery",
                "com.elmeno.nlsbackuprecovery.receiver.DataReceiver"
        ));

        intent.putExtra("silence", true);

        // The logo value sits inside a JSON array that is stored as an escaped string under
        // "quick_setting", so the receiver has to parse two levels; toLowerCase leaves the values
        // here unchanged because they are already lowercase.
        String quickSettingJson = "{\n" +
                "\t\"quick_setting\": \"[{\\\"quick_setting\\\":[{\\\"LOGO.OPTION.VALUE\\\":\\\"" + logoValue.toLowerCase() + "\\\"}],\\\"set_data_diff_flag\\\":\\\"0\\\"}]\"\n" +
                "}";

        intent.putExtra("set", quickSettingJson);
        App.getContext().sendBroadcast(intent);
        AppLogger.debug(TAG, "Nquire LOGO color set to: %s", logoValue);
    }


}
