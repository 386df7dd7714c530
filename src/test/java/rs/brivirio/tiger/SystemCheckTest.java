/*
 * Builds the app with external storage unmounted and checks that SystemCheckService is started and
 * no log folder exists yet. Storage is then mounted and the test waits up to 15 seconds for
 * MainActivity to be started, after which the log folder must hold at least one file.
 */
package rs.brivirio.tiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import rs.brivirio.tiger.Common.SystemCheckService;

/** Without storage at start, SystemCheckService waits for it, then readies the app and starts the launcher. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SystemCheckTest {

    @Test
    public void appWaitsForStorageThenStarts() throws Exception {
        AppHost host = new AppHost(Environment.MEDIA_UNMOUNTED);
        // The first service the app started must be the system check.
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(SystemCheckService.class.getName(), check.getComponent().getClassName());
        File logs = new File(App.getLogFolderPath());
        // No log folder yet: nothing has written logs while storage is missing.
        assertFalse(logs.exists());

        host.turn();
        // Mounting happens only after a turn, so the app first runs with storage still missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = null;
        // Polls every 100 ms for up to 15 s; if nothing starts, launch stays null and the next
        // assertion throws a NullPointerException.
        for (long end = System.currentTimeMillis() + 15000; launch == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Ready: the deferred start-up ran and file logging writes today's log.
        assertTrue(logs.list().length > 0);
    }
}
