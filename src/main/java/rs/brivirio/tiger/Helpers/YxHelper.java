package rs.brivirio.tiger.Helpers;

import android.os.yx.YxDeviceManager;

import androidx.annotation.NonNull;

import rs.brivirio.tiger.App;

public class YxHelper {
    private static final String TAG = YxHelper.class.getSimpleName();
    private static YxDeviceManager yxManager = null;

    @NonNull
    public static YxDeviceManager getYxManager() {
        // Built once with the application context and reused by every later call.
        if (yxManager == null) {
            yxManager = new YxDeviceManager(App.getContext());
        }
        return yxManager;
    }
}
