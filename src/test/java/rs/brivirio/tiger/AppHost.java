package rs.brivirio.tiger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import rs.brivirio.tiger.Common.DeviceInfo;

/**
 * The host's part of running the app in Robolectric, as a device does it: storage mounted, the
 * permissions a device owner grants, a loopback network, MainActivity launched, and each activity
 * and service the app starts brought up while the main looper turns. Everything else is the app.
 */
public final class AppHost {
    /** The display's shell (stubs/bin/su) records each command it is given here, one per line. */
    private static final Path SHELL_LOG = Paths.get(System.getenv().getOrDefault("DEVICE_SHELL_LOG", "/tmp/device-shell.log"));
    public final List<Activity> activities = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private final Application app;

    /** Needs @LazyApplication(ON), so that the device is set up before App is created. */
    public AppHost() {
        this(Environment.MEDIA_MOUNTED);
    }

    /** A device whose external storage is in the given state when the app starts. */
    public AppHost(String storageState) {
        ShadowEnvironment.setExternalStorageState(storageState);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // Robolectric keeps the system features statically; a device reports at least its GL ES
        // version (an entry without a name).
        FeatureInfo glEs = new FeatureInfo();
        glEs.reqGlEsVersion = 0x00030002;
        new ShadowPackageManager().addSystemAvailableFeature(glEs);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = new LinkProperties();
        // The device's address: loopback, or the one -Ddevice.address gives (e.g. in a network
        // namespace of its own, README).
        properties.addLinkAddress(new LinkAddress(System.getProperty("device.address", "127.0.0.1/8")));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);
    }

    /** Launches MainActivity as the launcher does and turns until the app settles. */
    public AppHost start() {
        activities.add(Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
        turn();
        return this;
    }

    /**
     * The person's part at the first start: picks a screen type in the booking/overview dialog
     * (DialogInterface.BUTTON_POSITIVE for booking, BUTTON_NEUTRAL for overview), if it shows.
     */
    public void chooseScreen(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(button).performClick();
            turn();
        }
    }

    /** A mark in the device shell's log (its size now), for shellSince. */
    public static long shellMark() throws IOException {
        return Files.exists(SHELL_LOG) ? Files.size(SHELL_LOG) : 0;
    }

    /** The device-shell commands recorded since the mark (0: all of them). */
    public static String shellSince(long mark) throws IOException {
        return Files.exists(SHELL_LOG) ? new String(Files.readAllBytes(SHELL_LOG), StandardCharsets.UTF_8).substring((int) mark) : "";
    }

    /** Runs posted work, then brings up each activity and service the app asked for. */
    public void turn() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            activities.add(Robolectric.buildActivity(activityClass(intent), intent).setup().get());
            shadowOf(Looper.getMainLooper()).idle();
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = Robolectric.buildService(serviceClass(intent), intent).create().startCommand(0, 1).get();
            services.add(service);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Turns the app until the condition holds, at most 20 s (Volley answers and worker threads need real time). */
    public void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            turn();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A call to the app's own HTTP server, as the web front end makes it, off the main thread; answers the body. */
    public String call(String method, String route, String body) throws Exception {
        String[] answer = new String[1];
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                        + new DeviceInfo().getHttpServerPort() + "/" + route).openConnection();
                connection.setRequestMethod(method);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                        : connection.getErrorStream()) {
                    answer[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        until(() -> !thread.isAlive());
        if (failure[0] != null) {
            throw failure[0];
        }
        return answer[0];
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        return (Class<? extends Activity>) load(intent.getComponent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        return (Class<? extends Service>) load(intent.getComponent());
    }

    private static Class<?> load(ComponentName component) {
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
