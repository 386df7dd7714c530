/*
 * Handles boot, quick-boot power-on, package-replaced and main broadcasts. For the two boot
 * actions, onReceive first records a JSON event, then autoStart posts delayed runnables on the
 * main thread. For the other two, autoStart marks the App as system-ready and starts the package's
 * launch activity as a home screen. autoStart is public static, so it can also be called without a
 * broadcast.
 */
package rs.brivirio.tiger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Common.EventLogger;

import unnamed.ContextRunnable;
import unnamed.AppLogger;

public class BootReceiver extends BroadcastReceiver {
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * The action must be non-null because equals is called on it. Boot actions only schedule work
     * and return. Every other action, such as MY_PACKAGE_REPLACED or MAIN, sets system-ready and
     * starts the activity at once.
     */
    public static void autoStart(Context context, String action) {
        AppLogger.info("BootReceiver", "Auto starting application");
        if (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("android.intent.action.QUICKBOOT_POWERON")) {
            int i;
            // The handler is bound to the main looper, so the runnables run on the UI thread after
            // onReceive has returned.
            Handler handler = new Handler(Looper.getMainLooper());
            // After a boot, schedule three attempts at 5, 10 and 20 seconds
            for (i = 0; i < 3; i++) {
                handler.postDelayed(new ContextRunnable(context, (byte) 2), (int) (Math.pow(2.0d, (double) i) * 5000.0d));
            }
            return;
        }
		else {
            ((App) context.getApplicationContext()).setSystemReady(true);
            // The package manager's launch intent already carries NEW_TASK. The explicit
            // MainActivity fallback needs it added, because the activity is started from a
            // receiver context rather than an Activity.
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage("rs.brivirio.tiger");
            if (appIntent == null) {
                appIntent = new Intent(context, MainActivity.class);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // With SINGLE_TOP, an existing top instance receives the intent instead of a new copy
            // being stacked. The MAIN action and HOME category let it match a home activity.
            appIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            appIntent.addCategory("android.intent.category.HOME");
            appIntent.setAction("android.intent.action.MAIN");
            appIntent.addCategory("android.intent.category.LAUNCHER");
            appIntent.addCategory("android.intent.category.DEFAULT");
            context.startActivity(appIntent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // switch on a null String would throw NullPointerException, so actionless intents are
        // ignored here.
        if (intent.getAction() != null) {
            AppLogger.info("BootReceiver", "659 : ACTION_RECEIVED." + intent.getAction());
            JSONObject messageJSONObject;
            // Actions not listed fall through the switch and do nothing.
            switch (intent.getAction()) {
                case "android.intent.action.MY_PACKAGE_REPLACED":
                    autoStart(context, intent.getAction());
                    return;

                case "android.intent.action.MAIN":
                    AppLogger.info("BootReceiver", "ACTION_MAIN received.");
                    autoStart(context, intent.getAction());
					break;

                case "android.intent.action.QUICKBOOT_POWERON":
                    AppLogger.info("BootReceiver", "QUICKBOOT_POWERON received.");
                    // A JSON failure is only logged, and autoStart still runs afterwards.
                    try {
                        messageJSONObject = new JSONObject();
                        messageJSONObject.put("message", "Quick Boot(PowerOn)");
                        EventLogger.writeEvent("quick-boot", messageJSONObject.toString());
                    } catch (JSONException e) {
                        AppLogger.error("BootReceiver", "Quick boot event log error: %s", e.getMessage());
                    }
                    autoStart(context, intent.getAction());
					break;

                case "android.intent.action.BOOT_COMPLETED":
                    AppLogger.info("BootReceiver", "ACTION_BOOT_COMPLETED received.");
                    try {
                        messageJSONObject = new JSONObject();
                        messageJSONObject.put("message", "boot");
                        EventLogger.writeEvent("boot", messageJSONObject.toString());
                    } catch (JSONException e) {
                        AppLogger.error("BootReceiver", "Boot event log error: %s", e.getMessage());
                    }
                    autoStart(context, intent.getAction());
                    break;
            }
        }
    }
}
