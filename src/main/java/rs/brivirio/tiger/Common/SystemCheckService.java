package rs.brivirio.tiger.Common;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.MainActivity;

import unnamed.AppLogger;
import unnamed.DelayedCloseTask;
import unnamed.ServiceRegistry;

/**
 * SystemCheckService waits until the system services are initialized,
 * then notifies the Application class and starts the main activity.
*/
public class SystemCheckService extends Service {

    private static final String TAG = SystemCheckService.class.getSimpleName();
    private static final int MAX_RETRIES = 5; // Maximum retry attempts
    private static final int INITIAL_DELAY_MS = 5000; // Initial delay: 5 seconds
    private HandlerThread handlerThread;
    private Handler backgroundHandler;


    /**
     * Runs the whole check, including its sleeps, on the calling thread, so it must not be called
     * from the main thread.
     */
    public static void runSystemCheck(SystemCheckService service) {
        service.performSystemCheck();
    }

    /**
     * Initializes ServiceRegistry on every call, retries included, and returns true only once the
     * storage service reports ready.
     */
    public static boolean checkSystemServices(Context context) {
        ServiceRegistry.initialize(context);

        // Check if system Storage service already has been set and made available
        if (!Utils.isStorageServiceReady()) {
            return false;
        }

        return true;

    }

    private void performSystemCheck() {
        boolean isServiceInitialized = checkSystemServices(this);

        // Retry with exponential backoff until the services are ready
        int attempts = 0;
        while (!isServiceInitialized && attempts < MAX_RETRIES) {
            try {
                AppLogger.info(TAG, "Waiting for system initialization");

                // The int cast applies to the power before the multiply. Attempts 0 to 4 wait 5,
                // 10, 20, 40 and 80 seconds, so at most 155 seconds pass before the last check.
                int delayMs = (int) Math.pow(2.0, (double) attempts) * INITIAL_DELAY_MS;
                Thread.sleep(delayMs);

                attempts++;

                // Re-check initialization status...
                isServiceInitialized = checkSystemServices(this);

            } catch (InterruptedException e) {
                AppLogger.error(TAG, "InterruptedException: %s", e.getMessage());

                // Restores the interrupt flag for the thread's owner. Leaving the loop keeps
                // isServiceInitialized false, so the failure branch runs.
                Thread.currentThread().interrupt();
                break; // Exit the loop on interruption
            }
        }   // End of while loop

        if (isServiceInitialized) {
            AppLogger.info(TAG, "System ready");
            // Notify the Application class that initialization is complete
            ((App) getApplicationContext()).setSystemReady(true);
            Log.i(TAG, "System services are ready. Signaling Application class.");

            // And start MainActivity...
            startMainActivity();
        } else {
            // Initialization failed after retries
            Log.e(TAG, "System services not ready after retries");
        }

        Log.i(TAG, "System services are ready. Stopping System Check service.");
        // Reached on both outcomes, so the service stops itself whether or not the system became
        // ready.
        stopSelf();
    }

    private void startMainActivity() {
        final String MY_APP = "rs.brivirio.tiger";

        Application app = getApplication(); // Get the application instance

        PackageManager pm = app.getPackageManager();
        // Returns null when the package has no launcher activity, hence the fallback below.
        Intent i = pm.getLaunchIntentForPackage(MY_APP);

        AppLogger.info(TAG, "Launching from system check service");
        if (i == null) {
            // Fallback: launch MainActivity directly
            i = new Intent(getApplicationContext(), MainActivity.class);
        }

        // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
        // replaces any existing task of the app.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        getApplicationContext().startActivity(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLogger.info(TAG, "Created system check service for system initialization");

        // Start a new thread
        handlerThread = new HandlerThread("BackgroundServiceThread");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();

        // Create a Handler attached to the HandlerThread's Looper
        backgroundHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handlerThread != null) {
            // quitSafely lets messages that are already due finish but drops ones scheduled for
            // later.
            handlerThread.quitSafely(); // Stop the HandlerThread when the service is destroyed
        }
    }

    /**
     * Posting to the background looper keeps the blocking work off the main thread, so
     * onStartCommand returns at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Run the system check on the background handler
        backgroundHandler.post(new DelayedCloseTask(this, (byte) 17));

        // Return START_STICKY to indicate the service should be restarted if killed
        return START_STICKY;
    }

}
