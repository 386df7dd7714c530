/*
 * Sends notifications from native code into the page in a WebView by evaluating JavaScript that
 * calls a method on window.appComponentReference, and shows a device-info dialog. Each signal
 * method builds a call string and passes it to callFrontEndFunction, which runs it inside that
 * object's zone.run callback.
 */
package rs.brivirio.tiger.Common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import rs.brivirio.tiger.Calendar.icalendar.ICalendarIntentService;

import androidx.appcompat.app.AlertDialog;

public class FrontEndTool {

    private static final String TAG = FrontEndTool.class.getSimpleName();

    public static void callFrontEndFunction(WebView webView, String command) {
        // For "updateSettings()" the script becomes window.appComponentReference.zone.run(() =>
        // {window.appComponentReference.updateSettings();}); the command is inserted verbatim, so
        // it must already be valid JavaScript.
        String js = "window.appComponentReference.zone.run(() => {window.appComponentReference." + command + ";});";
        // The null callback ignores the script's result; evaluateJavascript must be called on the
        // WebView's own thread.
        webView.evaluateJavascript(js, null);
    }

    public static void setOnlineFlag(WebView webView, boolean isOnline) {
        String state = isOnline ? "online" : "offline";
        // For true this yields networkStateChanged("online").
        String command = "networkStateChanged(\"" + state + "\")";
        callFrontEndFunction(webView, command);
    }

    public static void showInfoAlert(final Context context) {
        // Posting to the main looper builds and shows the dialog on the UI thread, whichever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setTitle("Application details");
                alertBuilder.setMessage(Utils.deviceInfo(context, false));
                alertBuilder.setIcon(android.R.drawable.ic_dialog_info);
                alertBuilder.create().show();
            }
        });
    }

    public static void signalAttachedRoomDeleted(WebView webView) {
        callFrontEndFunction(webView, "attachedRoomDeleted()");
    }

    public static void signalAttachedRoomFileLoadError(WebView webView, ICalendarIntentService.ICALENDAR_ERROR_TYPE error, boolean retryScheduled) {
        // The error is inserted as a quoted string from its toString and the flag as a bare true
        // or false literal.
        callFrontEndFunction(webView, "attachedICalRoomFetchFailed(\"" + error + "\", " + retryScheduled + ")");
    }

    public static void signalAttachedRoomRenamed(WebView webView) {
        callFrontEndFunction(webView, "attachedRoomRenamed()");
    }

    public static void signalCalendarAccessChanged(WebView webView, boolean isGranted) {
        callFrontEndFunction(webView, "calendarAccessChanged(" + isGranted + ")");
    }

    public static void signalLanguagesUpdated(WebView webView) {
        callFrontEndFunction(webView, "languagesUpdated()");
    }

    public static void signalReservationsUpdated(WebView webView) {
        callFrontEndFunction(webView, "checkBooked()");
    }

    public static void syncFrontEnd(WebView webView) {
        callFrontEndFunction(webView, "updateSettings()");
    }
}
