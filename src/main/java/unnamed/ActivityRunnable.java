package unnamed;

import android.view.View;

import rs.brivirio.tiger.BaseActivity;
import rs.brivirio.tiger.WebMainActivity;

/**
 * WebMainActivity's timed jobs; the byte picks the job:
 * 0 starts the screen saver when its timer runs out,
 * 1 re-arms the screen saver timer once touches have stopped (idle),
 * 2 checks, every 10 s while the screen saver plays, that the screen-on interval still holds and
 * turns the screen black when it does not.
 */
public final class ActivityRunnable implements Runnable {
    private static final String TAG = "WebMainActivity";
    public static final int IDLE_CHECK_DELAY_MS = 10 * 1000;

    public final WebMainActivity activity;
    public final byte kind;

    public ActivityRunnable(WebMainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        WebMainActivity a = this.activity;
        switch (kind) {
            case 0:
                // The screensaver_disable route keeps the screen on; a black screen stays black.
                if (BaseActivity.keepScreenOn || a.screenSaverView == null || a.webView == null
                        || (a.blackScreenView != null && a.blackScreenView.getVisibility() == View.VISIBLE)) {
                    return;
                }
                AppLogger.info(TAG, "Starting screen saver.");
                a.screenSaverView.setOnTouchListener(new WebViewTouchListener(a, (byte) 1));
                a.screenSaverView.setVisibility(View.VISIBLE);
                a.screenSaverView.bringToFront();
                a.webView.setVisibility(View.GONE);
                WebMainActivity.startScreenSaver(a.screenSaverView);
                a.screenSaverActive = true;
                a.idleHandler.removeCallbacks(a.idleCheckRunnable);
                a.idleHandler.postDelayed(a.idleCheckRunnable, IDLE_CHECK_DELAY_MS);
                return;
            case 1:
                a.setupScreenSaver();
                return;
            case 2:
                if (!a.screenSaverActive) {
                    return;
                }
                if (!WebMainActivity.isWithinScreenOnInterval()) {
                    AppLogger.info(TAG, "Outside the screen-on interval, turning the screen black.");
                    a.screenSaverActive = false;
                    a.showBlackScreen();
                    return;
                }
                a.idleHandler.postDelayed(this, IDLE_CHECK_DELAY_MS);
                return;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
