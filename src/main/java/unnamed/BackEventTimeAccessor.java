package unnamed;

import android.window.BackEvent;

/**
 * Reads BackEvent.getFrameTimeMillis, which exists from API 36 on; the build's API 35 jar lacks
 * it, so the call goes through reflection.
 */
public final class BackEventTimeAccessor {
    private BackEventTimeAccessor() {
    }

    public static long frameTimeMillis(BackEvent backEvent) {
        try {
            return (Long) BackEvent.class.getMethod("getFrameTimeMillis").invoke(backEvent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
