// Stand-in for the system provider of Milesight displays (content://com.ds.system.provider), which
// is not on this machine: it takes the LED calls (set_brightness_custom with the "#RRGGBB" colour,
// set_brightness_close) and keeps the LED state ("#RRGGBB" or "off") in the file milesight_led
// under the folder given by the system property device.stub.dir (default: <tmpdir>/device-stub).
// A test registers it with Robolectric.setupContentProvider(MilesightSystemProvider.class, "com.ds.system.provider").
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MilesightSystemProvider extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String state;
        if ("set_brightness_custom".equals(method)) {
            state = arg;
        } else if ("set_brightness_close".equals(method)) {
            state = "off";
        } else {
            return super.call(method, arg, extras);
        }
        File file = new File(System.getProperty("device.stub.dir", System.getProperty("java.io.tmpdir") + "/device-stub"), "milesight_led");
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), state.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Bundle();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
