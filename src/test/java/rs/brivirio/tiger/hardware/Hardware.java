package rs.brivirio.tiger.hardware;

import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.DoorController;
import rs.brivirio.tiger.Models.Preference;

/** Test helpers of the LED and door tests: the app's API over HTTP and the device stand-ins' folder. */
final class Hardware {
    private Hardware() {
    }

    /** Points the device stand-ins (device.stub.dir) at a new folder and returns it. */
    static Path stubDir() throws IOException {
        Path dir = Files.createTempDirectory("device-stub");
        System.setProperty("device.stub.dir", dir.toString());
        return dir;
    }

    /** Creates the display's device files (paths as on the device, e.g. /dev/ttyS3) under the stand-ins' folder. */
    static void deviceFiles(Path dir, String... files) throws IOException {
        for (String file : files) {
            Path path = Path.of(dir + file);
            Files.createDirectories(path.getParent());
            Files.createFile(path);
        }
    }

    /** The vendor's system service at the ServiceManager: records the named calls ("method [args]") and answers 0 (success). */
    static <T extends IInterface> List<String> service(String name, Class<T> type, String... recorded) {
        List<String> calls = new CopyOnWriteArrayList<>();
        Binder binder = new Binder();
        T service = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("asBinder")) return binder;
            if (Arrays.asList(recorded).contains(method.getName())) calls.add(method.getName() + " " + Arrays.toString(args));
            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }));
        binder.attachInterface(service, type.getName());
        ShadowServiceManager.addBinderService(name, type, service);
        return calls;
    }

    static String read(Path file) throws IOException {
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim() : null;
    }

    /** POSTs a JSON body to the app's own server; returns "<status> <body>". */
    static String post(String route, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
                + new DeviceInfo().getHttpServerPort() + "/" + route).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Stores a setting as the settings screen does: the device's own row, created if missing. */
    static void pref(String key, String value) {
        PreferenceStore store = new PreferenceStore(App.getContext());
        if (store.get(key) != null) store.updateValue(key, value);
        else Utils.getDatabaseHelper(App.getContext()).getDaoObject(Preference.class)
                .create(new Preference(new DeviceInfo().getDeviceId(), key, value));
    }

    /** Turns the main looper until the file holds the value (or about five seconds pass). */
    static String await(Path file, String value) throws Exception {
        for (int i = 0; i < 100 && !value.equals(read(file)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return read(file);
    }

    /**
     * Clears DeviceInfo's cached brand probes, so a test's Build fields pick the brand anew, and the
     * door controller, whose setup picks the brand's output.
     */
    static void newDevice() throws IllegalAccessException {
        ReflectionHelpers.setStaticField(DoorController.class, "instance", null);
        for (Field field : DeviceInfo.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == Boolean.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
