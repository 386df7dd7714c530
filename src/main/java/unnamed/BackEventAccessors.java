package unnamed;

import android.window.BackEvent;

/**
 * Reads the values of a platform BackEvent (API 34 and later) for BackEventCompat.
 */
public final class BackEventAccessors {
    private BackEventAccessors() {
    }

    public static float touchX(BackEvent backEvent) {
        return backEvent.getTouchX();
    }

    public static float touchY(BackEvent backEvent) {
        return backEvent.getTouchY();
    }

    public static float progress(BackEvent backEvent) {
        return backEvent.getProgress();
    }

    public static int swipeEdge(BackEvent backEvent) {
        return backEvent.getSwipeEdge();
    }
}
