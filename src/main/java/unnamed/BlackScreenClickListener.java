package unnamed;

import android.view.View;

import rs.brivirio.tiger.WebMainActivity;

/**
 * Taps on the black screen are consumed, so they do not reach the page behind it.
 */
public final class BlackScreenClickListener implements View.OnClickListener {
    public final WebMainActivity activity;

    public BlackScreenClickListener(WebMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.preventClicks(view);
    }
}
