package rs.brivirio.tiger.hardware;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

/**
 * The test device's resource strings: a device path (/dev/..., /sys/...) names the same path under
 * the device stand-ins' folder (system property device.stub.dir), so detection and ports find files there.
 */
@Implements(Resources.class)
public class DevicePaths extends ShadowResources {
    @RealObject
    private Resources resources;

    @Implementation
    protected String getString(int id) {
        String value = resources.getText(id).toString();
        return value.startsWith("/dev/") || value.startsWith("/sys/") ? System.getProperty("device.stub.dir") + value : value;
    }
}
