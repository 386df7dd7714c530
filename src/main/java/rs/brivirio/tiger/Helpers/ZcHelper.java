/*
 * Keeps a lazily created ZcGpioApi, checks whether any activity can handle an intent action, and
 * sends shell commands to the device as broadcasts.
 */
package rs.brivirio.tiger.Helpers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;

import java.util.List;

import rs.brivirio.tiger.App;

import unnamed.AppLogger;
import unnamed.ZcGpioApi;

public class ZcHelper {
    private static final String TAG = ZcHelper.class.getSimpleName();
    private static ZcGpioApi zcApi = null;

    @NonNull
    public static ZcGpioApi getZcApi() {
        if (zcApi == null) {
            zcApi = new ZcGpioApi();
        }
        return zcApi;
    }

    public static boolean hasIntent(String intentName) {
        final Intent intent1 = new Intent(intentName);
        // True when at least one activity matches the action under MATCH_DEFAULT_ONLY, meaning it
        // accepts the default category.
        final List<ResolveInfo> list = App.getContext().getPackageManager().queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY);
        return !list.isEmpty();
    }

    public boolean execSuCmd(String cmd) {
        try {
            // Creates the ZcGpioApi if needed before broadcasting; the returned instance is not
            // used here.
            getZcApi();
            // The command goes out as the "cmd" extra of a com.zc.zcCmd broadcast, so true only
            // means that sending did not throw.
            App.getContext().sendBroadcast(new Intent("com.zc.zcCmd").putExtra("cmd", cmd));
            return true;
        } catch (Exception e) {
            AppLogger.e(TAG, "Error executing su command: %s", e.getMessage());
            return false;
        }
    }
}
