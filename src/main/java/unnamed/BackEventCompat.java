/*
 * Copies the touch position, progress and swipe edge out of a platform BackEvent into immutable
 * fields, plus the frame time on API level 36 and later, so callers read one fixed snapshot
 * instead of the platform object. toString prints all five values.
 */
package unnamed;

import android.os.Build;
import android.window.BackEvent;

public final class BackEventCompat {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;
    public final long frameTimeMillis;

    public BackEventCompat(BackEvent backEvent) {
        float touchX = BackEventAccessors.touchX(backEvent);
        float touchY = BackEventAccessors.touchY(backEvent);
        float progress = BackEventAccessors.progress(backEvent);
        int swipeEdge = BackEventAccessors.swipeEdge(backEvent);
        long frameTimeMillis = 0;
        // Below API level 36 the frame time is never read from the event and stays 0.
        if(Build.VERSION.SDK_INT >= 36) {
            frameTimeMillis = BackEventTimeAccessor.frameTimeMillis(backEvent);
        }
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
        this.frameTimeMillis = frameTimeMillis;
    }

    @Override
    public final String toString() {
        return "BackEventCompat{"
                + "touchX=" + touchX
                + ", touchY=" + touchY
                + ", progress=" + progress
                + ", swipeEdge=" + swipeEdge
                + ", frameTimeMillis=" + frameTimeMillis
                + "}";
    }
}
