package unnamed;

import android.media.MediaPlayer;

/**
 * The screen saver video plays in a loop, without sound.
 */
public final class ScreenSaverPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0f, 0f);
    }
}
