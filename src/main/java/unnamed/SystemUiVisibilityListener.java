package unnamed;

import android.view.View;

import rs.brivirio.tiger.WebMainActivity;

/**
 * When the system bars come back (the fullscreen flag is cleared), they are hidden again.
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final WebMainActivity activity;
    public final View decorView;

    public SystemUiVisibilityListener(WebMainActivity activity, View decorView) {
        this.activity = activity;
        this.decorView = decorView;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            activity.hideNavigationBar(decorView);
        }
    }
}
