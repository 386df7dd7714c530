/*
 * Handles activity results for WebMainActivity; the byte given to the constructor picks the
 * handler. Value 0 handles the overlay permission result, going on to requestRequiredPermissions
 * when granted or exiting the process on RESULT_CANCELED. Any other value handles a second
 * permission result, going on to initWebView when granted.
 */
package unnamed;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.WebMainActivity;

public final class PermissionCallback implements ActivityResultCallback<ActivityResult> {

    public final byte handleResult;
    public final WebMainActivity activity;

    public PermissionCallback(WebMainActivity webMainActivity, byte handleResult) {
        this.handleResult = handleResult;
        this.activity = webMainActivity;
    }

    @Override
    public final void onActivityResult(ActivityResult obj) {
        WebMainActivity webMainActivity = this.activity;
        ActivityResult activityResult = obj;
        switch (this.handleResult) {
            case 0:
                // On these device types the result code is ignored and the permission counts as
                // granted. RESULT_OK counts as granted on all devices.
                if (!DeviceInfo.isAurora() && !DeviceInfo.isGloryStar() && !DeviceInfo.isBecotT2() && !DeviceInfo.isTV() && !DeviceInfo.isDroidLogic() && !DeviceInfo.isMilesight()) {
                    if (activityResult.getResultCode() != Activity.RESULT_OK) {
                        // Only RESULT_CANCELED closes the app; any other code leaves it
                        // waiting without going on.
                        if (activityResult.getResultCode() == Activity.RESULT_CANCELED) {
                            AppLogger.logInfo("WebMainActivity", "Overlay permission denied");
                            // finishAffinity closes this activity and those below it in its task
                            // before System.exit ends the whole process.
                            webMainActivity.finishAffinity();
                            System.exit(0);
                            return;
                        }
                        return;
                    }
                }
                AppLogger.logInfo("WebMainActivity", "Overlay permission granted");
                webMainActivity.requestRequiredPermissions();
                return;
            default:
                // Unlike case 0, DroidLogic devices are not exempt here, so on them this result
                // needs RESULT_OK to reach initWebView; a refusal only logs and stops.
                if (!DeviceInfo.isAurora() && !DeviceInfo.isGloryStar() && !DeviceInfo.isBecotT2() && !DeviceInfo.isTV() && !DeviceInfo.isMilesight() && activityResult.getResultCode() != Activity.RESULT_OK) {
                    AppLogger.logWarning("WebMainActivity", "Unknown permission denied");
                    return;
                }
                // Logged at warning level even though the permission counts as granted.
                AppLogger.logWarning("WebMainActivity", "Unknown permission granted");
                webMainActivity.initWebView();
                return;
        }
    }
}
