/*
 * Checks when BootReceiver opens MainActivity. After a boot-completed broadcast, no activity
 * starts until the main looper has run five more seconds. A package-replaced broadcast starts it
 * at once. Each test builds an AppHost, calls onReceive directly and reads started activities from
 * Robolectric's application shadow.
 */
package rs.brivirio.tiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Boot actions: a boot starts the launcher after a delay, a package update at once. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BootReceiverTest {

    @Test
    public void bootStartsTheLauncherAfterFiveSeconds() {
        new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs only the tasks already due, so a start posted with a delay stays queued and the
        // next assertion finds no started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Advances the main looper's clock by five seconds, which lets the delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void packageReplacedStartsTheLauncherAtOnce() {
        new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
