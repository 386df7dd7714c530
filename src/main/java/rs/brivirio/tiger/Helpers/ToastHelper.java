package rs.brivirio.tiger.Helpers;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DelayedCloseTask;

public class ToastHelper {

    /**
     * Resolved once at class load; later lookups all go through this instance.
     */
    private static final TranslationManager translationManager = TranslationManager.getInstance();
    /**
     * A single thread, so translated toasts are looked up and posted in request order.
     */
    private static final ExecutorService databaseExecutor = Executors.newSingleThreadExecutor();

    /**
     * Performs the actual Toast creation and display on the main UI thread.
     */
    private static void showToastNow(Context context, String message, Duration duration, int gravity, int durationMillis) {
        int toastLength = (duration == Duration.LONG) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, message, toastLength);

        // Android ignores setGravity for text toasts from API 30, so it is applied only below
        // that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            toast.setGravity(gravity, 0, 100);
        toast.show();

        // CUSTOM is shown with LENGTH_SHORT and then closed by DelayedCloseTask after
        // durationMillis. durationMillis has no effect for SHORT or LONG.
        if (duration == Duration.CUSTOM) {
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedCloseTask( toast, (byte) 18), durationMillis);
        }
    }

    /**
     * Runs on databaseExecutor, then posts to the main thread through showToast.
     */
    private static void showTranslatedToastNow(String toastReason, Context context, Duration duration, int durationMillis, int gravity) {
        String translatedMessage = translationManager.getTranslation(toastReason);
        showToast(context, translatedMessage, duration, durationMillis, gravity);
    }


    /**
     * Main API method for displaying a regular Toast. The operation is dispatched
     * to the main thread.
     */
    public static void showToast(Context context, String text, Duration duration, int durationMillis, int gravity) {
        // Toast must be created and shown on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> showToastNow(
                context,
                text,
                duration,
                gravity,
                durationMillis
        ));
    }

    /**
     * Main API method for displaying a translated Toast. The translation lookup
     * runs on a background executor before the Toast is dispatched to the main thread.
     */
    public static void showTranslatedToast(Context context, String toastReason, Duration duration, int durationMillis, int gravity) {
        databaseExecutor.execute(() -> showTranslatedToastNow(
                toastReason,
                context,
                duration,
                durationMillis,
                gravity
        ));
    }

    /**
     * Convenience API method for a simple, short translated Toast with default gravity.
     */
    public static void showTranslatedToast(Context context, String toastReason) {
        // The 2000 ms only matters for CUSTOM.
        showTranslatedToast(context, toastReason, Duration.SHORT, 2000, Gravity.BOTTOM);
    }

    /**
     * Convenience API method for a simple, short Toast with default gravity.
     */
    public static void showToast(Context context, String text) {
        showToast(context, text, Duration.SHORT, 2000, Gravity.BOTTOM);
    }

    public enum Duration {
        SHORT, LONG, CUSTOM
    }

}
