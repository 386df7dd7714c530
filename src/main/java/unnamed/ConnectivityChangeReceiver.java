/*
 * On each connectivity broadcast, reads whether the device is online, stores that app-wide and
 * passes it to the page in the web view.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.FrontEndTool;
import rs.brivirio.tiger.WebMainActivity;

/**
 * On each connectivity change the app's online state is updated and handed to the front end.
 */
public final class ConnectivityChangeReceiver extends BroadcastReceiver {
    public final WebMainActivity activity;
    public final byte kind;

    public ConnectivityChangeReceiver(WebMainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The state is read fresh from ConnectivityManager rather than from the intent's extras,
        // so it reflects the system at delivery time.
        boolean online = DeviceIdHelper.isOnline(context);
        AppLogger.info("WebMainActivity", "Connectivity changed, online: %b", online);
        App.setIsOnline(online);
        // The web view may not exist yet or may already be gone; the app-wide flag has been set by
        // this point either way.
        if (activity.webView != null) {
            FrontEndTool.setOnlineFlag(activity.webView, online);
        }
    }
}
