package unnamed;

import android.view.MotionEvent;
import android.view.View;

import rs.brivirio.tiger.WebMainActivity;

/**
 * Touches on the page (0) hold the screen saver back: its timer is cancelled and re-armed 1 s
 * after the last touch. A touch on the playing screen saver (1) stops it and shows the page again.
 */
public final class WebViewTouchListener implements View.OnTouchListener {
    public static final int IDLE_DELAY_MS = 1000;

    public final WebMainActivity activity;
    public final byte kind;

    public WebViewTouchListener(WebMainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        WebMainActivity a = this.activity;
        if (kind == 1) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                AppLogger.info("WebMainActivity", "Screen saver touched, stopping it.");
                a.screenSaverActive = false;
                a.idleHandler.removeCallbacks(a.idleCheckRunnable);
                a.setupScreenSaver();
            }
            // The touch that stops the screen saver does not reach the page.
            return true;
        }
        a.cancelScreenSaverTimer();
        a.idleHandler.removeCallbacks(a.idleRunnable);
        a.idleHandler.postDelayed(a.idleRunnable, IDLE_DELAY_MS);
        // The page still gets the touch.
        return false;
    }
}
