package unnamed;

import android.os.Handler;

import rs.brivirio.tiger.WebMainActivity;

/**
 * Runs when an app (1) or firmware (0) update has not restarted the app within its timeout: the
 * update overlay is taken away so the page is usable again.
 */
public final class UpdateTimeoutRunnable implements Runnable {
    public final WebMainActivity activity;
    public final Handler handler;
    public final byte kind;

    public UpdateTimeoutRunnable(WebMainActivity activity, Handler handler, byte kind) {
        this.activity = activity;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AppLogger.warn("WebMainActivity", "%s update timed out, hiding the update screen.", kind == 1 ? "App" : "Firmware");
        WebMainActivity.fadeOut(activity.updateLayout, 300);
    }
}
