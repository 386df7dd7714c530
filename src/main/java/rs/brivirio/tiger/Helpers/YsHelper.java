/*
 * Gives access to one MyManager kept in a static field, and runs root shell commands through it.
 */
package rs.brivirio.tiger.Helpers;

import androidx.annotation.NonNull;

import com.ys.rkapi.MyManager;

import rs.brivirio.tiger.App;

import unnamed.AppLogger;

public class YsHelper {
    private static final String TAG = YsHelper.class.getSimpleName();
    private static MyManager ysManager = null;

    @NonNull
    public static MyManager getYsManager() {
        // The first call creates the manager and binds its AIDL service; later calls return the
        // cached instance without binding again.
        if (ysManager == null) {
            // Get MyManager instance
            ysManager = MyManager.getInstance(App.getContext());
            // Bind AidlService
            ysManager.bindAIDLService(App.getContext());
            AppLogger.i(TAG, "YsManager initialized successfully.");
        }
        return ysManager;
    }

    public boolean execSuCmd(String cmd) {
        // Returns true when execSuCmd throws nothing; otherwise it logs the exception message and
        // returns false.
        try {
            getYsManager().execSuCmd(cmd);
            return true;
        } catch (Exception e) {
            AppLogger.e(TAG, "Error executing su command: %s", e.getMessage());
            return false;
        }
    }
}
