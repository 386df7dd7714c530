package unnamed;

import android.media.MediaPlayer;

import rs.brivirio.tiger.WebMainActivity;

/**
 * A video that cannot play ends the screen saver and shows the page again.
 */
public final class ScreenSaverErrorListener implements MediaPlayer.OnErrorListener {
    public final WebMainActivity activity;

    public ScreenSaverErrorListener(WebMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        AppLogger.error("WebMainActivity", "Screen saver video error what=%d extra=%d", what, extra);
        activity.screenSaverActive = false;
        activity.stopScreenSaverVideo();
        // Handled here, so VideoView shows no error dialog.
        return true;
    }
}
