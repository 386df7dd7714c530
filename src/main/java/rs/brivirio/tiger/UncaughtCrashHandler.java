/*
 * Process-wide handler for uncaught exceptions. It logs the throwable and records an
 * "application-crash" event with its text. If the package has a launch intent, it starts it as the
 * launcher's main activity and exits with status 0; otherwise it only logs and returns.
 */
package rs.brivirio.tiger;

import android.content.Intent;

import org.json.JSONObject;

import rs.brivirio.tiger.Common.EventLogger;

import unnamed.AppLogger;

public final class UncaughtCrashHandler implements Thread.UncaughtExceptionHandler {

    public final App app;

    public UncaughtCrashHandler(App app) {
        this.app = app;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        AppLogger.error(App.getTag(), " Crash from UncaughtExceptionHandler :" + ex);
        // Failures while building or writing the event are caught, so the relaunch step below
        // still runs.
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("message", "Application Crashed with Error: " + ex.toString());

            EventLogger.writeEvent("application-crash", jsonObject.toString());
        } catch (Exception e) {
            AppLogger.error(App.getTag(), "Application Start Up event log error: %s", e.getMessage());
        }

        // getLaunchIntentForPackage returns null when the package declares no launcher entry,
        // which is the else case below.
        Intent i = app.getBaseContext().getPackageManager().getLaunchIntentForPackage(app.getBaseContext().getPackageName());
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            app.startActivity(i);
            AppLogger.info(App.getTag(), "UncaughtExceptionHandler intent start called");
            // Exit comes after startActivity, so the relaunch request is made before this process
            // ends.
            System.exit(0);
        } else {
            AppLogger.info(App.getTag(), "UncaughtExceptionHandler found null intent:");
        }
    }
}
