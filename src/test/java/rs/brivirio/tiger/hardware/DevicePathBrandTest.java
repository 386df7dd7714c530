package rs.brivirio.tiger.hardware;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.LedLight;

/** Brands found by a device path: the resource strings name paths under the stand-ins' folder (DevicePaths). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = DevicePaths.class)
public class DevicePathBrandTest {
    private Path dir;

    /** A new device of the brand whose device files exist under the stand-ins' folder. */
    private void device(String manufacturer, String model, String... files) throws Exception {
        dir = Hardware.stubDir();
        for (String file : files) {
            Path path = Path.of(dir + file);
            Files.createDirectories(path.getParent());
            Files.createFile(path);
        }
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        new AppHost();
        Hardware.newDevice();
    }

    @Test
    public void rockchipWithTheJnielcSocketSeeksTheNearestLamp() throws Exception {
        device("rockchip", "rk3288", "/dev/jnielc");
        LedLight.setColor("FF0000", "high", "all");
        assertEquals("177:15", Hardware.read(dir.resolve("jnielc")));
    }
}
