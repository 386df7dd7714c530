package unnamed;

import android.content.Context;

/**
 * Keeps the application context for the system services that start before the app's UI.
 */
public final class ServiceRegistry {
    private static Context appContext;

    private ServiceRegistry() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
