/*
 * Starts the app through AppHost before each test, answers the screen-type dialog with the
 * positive button and keeps the local server's base URL. The tests then check the WebView's first
 * page, the server's answers to missing files and to paths that climb out of the served folder,
 * broadcasts reaching WebMainActivity, and closing a screen while its dialog is still showing.
 */
package rs.brivirio.tiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.SharedPrefs;
import unnamed.AssetHttpServer;

/** The start: App, MainActivity, WebMainActivity and the local server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {
    private AppHost host;
    private String base;

    @Before
    public void startApp() {
        host = new AppHost().start();
        // The positive button gives the booking-screen device type the first test asserts.
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
        base = "http://127.0.0.1:" + new DeviceInfo().getHttpServerPort();
    }

    private WebMainActivity screen() {
        // The newest activity must be the web screen; the instanceof assertion makes a wrong start
        // fail here rather than in the cast.
        Activity last = host.activities.get(host.activities.size() - 1);
        assertTrue(last instanceof WebMainActivity);
        return (WebMainActivity) last;
    }

    static int status(String url) throws Exception {
        // Only the status code is read, so 403 and 404 come back as numbers rather than
        // exceptions.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    static String get(String url) throws Exception {
        // openStream throws for an error status, so this is only used for pages expected to exist.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void startShowsTheWebViewOnTheLocalServer() throws Exception {
        WebView webView = screen().findViewById(R.id.webview);
        // The WebView loads the server root itself, with nothing after the port.
        assertEquals(base, shadowOf(webView).getLastLoadedUrl());
        assertEquals("booking-screen", new DeviceInfo().getDeviceType());
        assertTrue(get(base + "/test").contains("Tiger API status: OK"));
        assertTrue(get(base + "/").contains("<html"));
    }

    @Test
    public void aScreenClosedWhileItAsksForTheScreenTypeClosesCleanly() {
        // Without a stored device_type, a new WebMainActivity asks for the screen type again.
        new SharedPrefs().remove("device_type");
        ActivityController<WebMainActivity> asking = Robolectric.buildActivity(WebMainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Destroying while the dialog is showing must not throw.
        asking.destroy();
    }

    @Test
    public void serverAnswersMissingFilesWith404AndEscapesWith403() throws Exception {
        assertEquals(404, status(base + "/no-such-page.html"));
        File theme = new File(App.getThemeFolderPath(), "1");
        // mkdirs returns false when the folder already exists, so isDirectory covers that case.
        assertTrue(theme.mkdirs() || theme.isDirectory());
        try (FileWriter writer = new FileWriter(new File(theme, "page.html"))) {
            writer.write("<p>theme</p>");
        }
        // Both static flags are cleared before the request, since the page is expected from the
        // folder just written.
        AssetHttpServer.themeBroken = false;
        AssetHttpServer.useBackupTheme = false;
        assertEquals("<p>theme</p>", get(base + "/page.html"));
        // Each %2e%2e is an encoded .., so the path climbs out of the served folder toward
        // shared_prefs; the server answers 403, not 404.
        assertEquals(403, status(base + "/%2e%2e/%2e%2e/shared_prefs/x.xml"));
    }

    @Test
    public void receiverActionsReachTheScreen() {
        WebMainActivity activity = screen();
        // Sent only to the app's own package; visible true, duration 0 and the text ask for the
        // loading layout showing Syncing.
        activity.sendBroadcast(new Intent("ACTION_TOGGLE_LOADING").setPackage(activity.getPackageName())
                .putExtra("visible", true).putExtra("duration", 0).putExtra("text", "Syncing"));
        // Runs pending work so the receiver has handled the broadcast before the views are read.
        host.turn();
        assertEquals("Syncing", activity.loadingTextView.getText().toString());
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());

        activity.sendBroadcast(new Intent("ACTION_SYNC_NEEDED").setPackage(activity.getPackageName()));
        host.turn();
        // The sync broadcast shows up as the last JavaScript the WebView evaluated, which must
        // call updateSettings().
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("updateSettings()"));
    }
}
