/*
 * Turns broadcast actions into effects on a WebMainActivity: splash, loading and update overlays
 * fade in or out, front-end signals go to its WebView, and two actions either end the process or
 * clear app data. onReceive first maps the action string to a small code, then switches on that
 * code, reading extras only where an action needs them. Broadcasts with no action or an unmatched
 * action change nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import rs.brivirio.tiger.Calendar.icalendar.ICalendarIntentService;
import rs.brivirio.tiger.Common.FrontEndTool;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.WebMainActivity;

public final class MainActivityReceiver extends BroadcastReceiver {
    /**
     * Target of every effect; fixed at construction.
     */
    public final WebMainActivity activity;

    public MainActivityReceiver(WebMainActivity webMainActivity) {
        this.activity = webMainActivity;
    }

    /**
     * The exit and clear-data branches sleep 500 ms, blocking the calling thread for that time.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null action skips everything, including the debug log.
        if (intent.getAction() != null) {
            // May be null; every branch that reads extras checks this and otherwise does nothing.
            final Bundle extras = intent.getExtras();
            PreferenceStore store = WebMainActivity.preferenceStore;
            // Logged before matching, so unknown actions still appear in the log.
            AppLogger.debug("WebMainActivity", "Broadcast received [%s]", intent.getAction());
            String action = intent.getAction();
            char c = 65535;
            // Matches on the action string. c stays 65535 for unknown actions, which fall to the
            // default case and do nothing. A new action needs both a case here and a branch below.
            switch (action) {
                case "ACTION_EXIT_APPLICATION":
                    if (action.equals("ACTION_EXIT_APPLICATION")) {
                        c = 0;
                        break;
                    }
                    break;
                case "ACTION_SHOW_INFO_WINDOW":
                    if (action.equals("ACTION_SHOW_INFO_WINDOW")) {
                        c = 1;
                        break;
                    }
                    break;
                case "ACTION_APP_UPDATE_STARTED":
                    if (action.equals("ACTION_APP_UPDATE_STARTED")) {
                        c = 2;
                        break;
                    }
                    break;
                case "ACTION_ATTACHED_ICALENDAR_ROOM_FILE_PARSE_FAIL":
                    if (action.equals("ACTION_ATTACHED_ICALENDAR_ROOM_FILE_PARSE_FAIL")) {
                        c = 3;
                        break;
                    }
                    break;
                case "ACTION_TOGGLE_SPLASH":
                    if (action.equals("ACTION_TOGGLE_SPLASH")) {
                        c = 4;
                        break;
                    }
                    break;
                case "ACTION_CALENDAR_ACCESS_CHANGED":
                    if (action.equals("ACTION_CALENDAR_ACCESS_CHANGED")) {
                        c = 5;
                        break;
                    }
                    break;
                case "ACTION_SYNC_NEEDED":
                    if (action.equals("ACTION_SYNC_NEEDED")) {
                        c = 6;
                        break;
                    }
                    break;
                case "ACTION_ATTACHED_ROOM_RENAMED":
                    if (action.equals("ACTION_ATTACHED_ROOM_RENAMED")) {
                        c = 7;
                        break;
                    }
                    break;
                case "ACTION_ATTACHED_ROOM_DELETED":
                    if (action.equals("ACTION_ATTACHED_ROOM_DELETED")) {
                        c = '\b';
                        break;
                    }
                    break;
                case "ACTION_CLEAR_DATA":
                    if (action.equals("ACTION_CLEAR_DATA")) {
                        c = '\t';
                        break;
                    }
                    break;
                case "ACTION_RESERVATIONS_UPDATED":
                    if (action.equals("ACTION_RESERVATIONS_UPDATED")) {
                        c = '\n';
                        break;
                    }
                    break;
                case "ACTION_FW_UPDATE_STARTED":
                    if (action.equals("ACTION_FW_UPDATE_STARTED")) {
                        c = 11;
                        break;
                    }
                    break;
                case "ACTION_TOGGLE_LOADING":
                    if (action.equals("ACTION_TOGGLE_LOADING")) {
                        c = '\f';
                        break;
                    }
                    break;
                case "ACTION_APP_ORIENTATION_UPDATED":
                    if (action.equals("ACTION_APP_ORIENTATION_UPDATED")) {
                        c = '\r';
                        break;
                    }
                    break;
                case "ACTION_APP_THEME_UPDATED":
                    if (action.equals("ACTION_APP_THEME_UPDATED")) {
                        c = 14;
                        break;
                    }
                    break;
                case "ACTION_WEBVIEW_LANGUAGES_UPDATED":
                    if (action.equals("ACTION_WEBVIEW_LANGUAGES_UPDATED")) {
                        c = 15;
                        break;
                    }
                    break;
            }
            // Codes follow the order of the cases above; 13 and 14 share one branch.
            WebMainActivity webMainActivity = this.activity;
            switch (c) {
                case 0:
                    AppLogger.info("WebMainActivity", "Exit application broadcast received. Exiting now.");
                    // Pauses 500 ms, then finishes every activity in the task and ends the process
                    // with status 0; an exception, such as an interrupted sleep, is only logged.
                    try {
                        Thread.sleep(500L);
                        webMainActivity.finishAffinity();
                        System.exit(0);
                        return;
                    } catch (Exception e) {
                        PreferenceStore store2 = WebMainActivity.preferenceStore;
                        AppLogger.error("WebMainActivity", StringBuilderUtils.appendMessage(e, new StringBuilder("Error while exiting application: ")));
                        return;
                    }
                case 1:
                    // Passes webMainActivity.activity, not the receiver's context.
                    FrontEndTool.showInfoAlert(webMainActivity.activity);
                    return;
                case 2:
                    // The timeout in milliseconds comes from an integer resource; title and
                    // description switch to the app-update texts before the overlay fades in over
                    // 300 ms.
                    int integer = webMainActivity.getResources().getInteger(CalendarDefaults.APP_UPDATE_TIMEOUT_INTERVAL);
                    webMainActivity.updateTitleTextView.setText(ResourceIds.update_app);
                    webMainActivity.updateDescriptionTextView.setText(ResourceIds.please_wait);
                    WebMainActivity.fadeIn(webMainActivity.updateLayout, 300);
                    // A main-looper Handler runs the timeout on the UI thread whichever thread
                    // delivered the broadcast.
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Byte 1 selects the app-update variant of UpdateTimeoutRunnable; the firmware
                    // branch passes 0.
                    handler.postDelayed(new UpdateTimeoutRunnable(webMainActivity, handler, (byte) 1), integer);
                    return;
                case 3:
                    if (extras != null) {
                        // ERROR_TYPE must name an ICALENDAR_ERROR_TYPE constant: valueOf throws
                        // IllegalArgumentException for an unknown name and NullPointerException
                        // when the extra is missing. DETACHED_FLAG defaults to false.
                        FrontEndTool.signalAttachedRoomFileLoadError(webMainActivity.webView, ICalendarIntentService.ICALENDAR_ERROR_TYPE.valueOf(extras.getString("ERROR_TYPE")), extras.getBoolean("DETACHED_FLAG"));
                        return;
                    }
                    return;
                case 4:
                    if (extras != null) {
                        // Absent keys default to false and 0, so a bundle without them hides the
                        // splash with a zero-length fade.
                        boolean visible = extras.getBoolean("visible");
                        int duration = extras.getInt("duration");
                        if (visible) {
                            WebMainActivity.fadeIn(webMainActivity.splashLayout, duration);
                            return;
                        } else {
                            WebMainActivity.fadeOut(webMainActivity.splashLayout, duration);
                            return;
                        }
                    }
                    return;
                case 5:
                    if (extras != null) {
                        // ACCESSIBLE reads as false when absent.
                        FrontEndTool.signalCalendarAccessChanged(webMainActivity.webView, extras.getBoolean("ACCESSIBLE"));
                        return;
                    }
                    return;
                // Sync, rename, delete, reservation and language actions read no extras; each only
                // forwards a signal to the WebView.
                case 6:
                    FrontEndTool.syncFrontEnd(webMainActivity.webView);
                    return;
                case 7:
                    FrontEndTool.signalAttachedRoomRenamed(webMainActivity.webView);
                    return;
                case '\b':
                    FrontEndTool.signalAttachedRoomDeleted(webMainActivity.webView);
                    return;
                case '\t':
                    AppLogger.info("WebMainActivity", "Clear data broadcast received. Clearing application data.");
                    try {
                        // Same 500 ms pause as the exit branch, then Utils.clearData on the
                        // activity; a failure is logged and otherwise ignored.
                        Thread.sleep(500L);
                        Utils.clearData(webMainActivity.activity);
                        return;
                    } catch (Exception e2) {
                        PreferenceStore store3 = WebMainActivity.preferenceStore;
                        AppLogger.error("WebMainActivity", StringBuilderUtils.appendMessage(e2, new StringBuilder("Error while clearing data: ")));
                        return;
                    }
                case '\n':
                    FrontEndTool.signalReservationsUpdated(webMainActivity.webView);
                    return;
                case 11:
                    // Firmware variant of the update overlay, with its own timeout resource and
                    // texts and flag 0 for UpdateTimeoutRunnable.
                    int integer2 = webMainActivity.getResources().getInteger(CalendarDefaults.FW_UPDATE_TIMEOUT_INTERVAL);
                    webMainActivity.updateTitleTextView.setText(ResourceIds.update_firmware);
                    webMainActivity.updateDescriptionTextView.setText(ResourceIds.wait_do_not_switch);
                    WebMainActivity.fadeIn(webMainActivity.updateLayout, 300);
                    Handler handler2 = new Handler(Looper.getMainLooper());
                    handler2.postDelayed(new UpdateTimeoutRunnable(webMainActivity, handler2, (byte) 0), integer2);
                    return;
                case '\f':
                    if (extras != null) {
                        boolean loadingVisible = extras.getBoolean("visible");
                        int loadingDuration = extras.getInt("duration");
                        // Text is applied only when showing and non-null, so otherwise the earlier
                        // text stays; hiding ignores it.
                        String string = extras.getString("text");
                        if (loadingVisible) {
                            if (string != null) {
                                webMainActivity.loadingTextView.setText(string);
                            }
                            // Fade length comes from the duration extra, 0 when absent.
                            WebMainActivity.fadeIn(webMainActivity.loadingLayout, loadingDuration);
                            return;
                        } else {
                            WebMainActivity.fadeOut(webMainActivity.loadingLayout, loadingDuration);
                            return;
                        }
                    }
                    return;
                // Orientation and theme changes share one path: fade the WebView in over 7000 ms,
                // reapply the screen orientation, then reload the page.
                case '\r':
                case 14:
                    WebMainActivity.fadeIn(webMainActivity.webView, 7000);
                    WebMainActivity.applyScreenOrientation(webMainActivity);
                    webMainActivity.webView.reload();
                    return;
                case 15:
                    FrontEndTool.signalLanguagesUpdated(webMainActivity.webView);
                    return;
                default:
                    return;
            }
        }
    }
}
