/*
 * Hands out the YxDeviceManager, fetched through its static factory with the application context
 * on every call.
 */
package rs.brivirio.tiger.Helpers;

import android.os.yx.YxDeviceManager;

import androidx.annotation.NonNull;

import rs.brivirio.tiger.App;

public class YxHelper {
    private static final String TAG = YxHelper.class.getSimpleName();

    @NonNull
    public static YxDeviceManager getYxManager() {
        return YxDeviceManager.getInstance(App.getContext());
    }
}
