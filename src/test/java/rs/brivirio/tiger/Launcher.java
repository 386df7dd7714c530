package rs.brivirio.tiger;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import rs.brivirio.tiger.Common.DeviceInfo;

/**
 * Not a test: starts the app in Robolectric and keeps it running (README, "Start the app").
 * mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dlauncher.seconds=N]
 * [-Dlauncher.screen=booking|overview]: the answer to the first start's screen-type dialog.
 * [-Dlauncher.manufacturer=M -Dlauncher.model=N]: the display's brand (Build fields), for its LEDs and door.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {
    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        ShadowBuild.setManufacturer(System.getProperty("launcher.manufacturer", android.os.Build.MANUFACTURER));
        ShadowBuild.setModel(System.getProperty("launcher.model", android.os.Build.MODEL));
        AppHost host = new AppHost().start();
        host.chooseScreen("overview".equals(System.getProperty("launcher.screen"))
                ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE);
        System.out.println("App server: http://127.0.0.1:" + new DeviceInfo().getHttpServerPort());
        long end = System.currentTimeMillis() + Long.getLong("launcher.seconds", 3600) * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // The device's clock moves on with real time, so delayed and periodic work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            host.turn();
        }
    }
}
