/*
 * Runs the two cache cleaner tasks directly against files made in the app's cache and calendar
 * folders. CacheCleanerTask must remove the image folder but keep the NanoHTTPD-upload file.
 * IcalCacheCleanerTask must keep the feed named 1, matching the host's room 1, and delete the one
 * named 99. Both tasks take the Scheduler service found among the running host's services.
 */
package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.CacheClean.CacheCleanerTask;
import rs.brivirio.tiger.Common.CacheClean.IcalCacheCleanerTask;
import rs.brivirio.tiger.Common.Scheduler;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CacheCleanerTest {

    @Test
    public void cleanersKeepTheServerCacheAndTheFeedsOfRoomsInUse() throws Exception {
        CalendarHost app = new CalendarHost();
        Scheduler scheduler = null;
        // Keeps the last Scheduler among the host's services, and stays null if there is none.
        for (Service service : app.host.services) if (service instanceof Scheduler) scheduler = (Scheduler) service;
        File cached = new File(App.getContext().getCacheDir(), "img/a.png");
        File server = new File(App.getContext().getCacheDir(), "NanoHTTPD-upload");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile() && server.createNewFile());
        new CacheCleanerTask(scheduler).run();
        assertFalse(cached.getParentFile().exists());
        assertTrue(server.exists());

        // The calendar folder must exist before createNewFile can make the two feed files inside
        // it.
        new File(App.getICalendarFolderPath()).mkdirs();
        File used = new File(App.getICalendarFolderPath(), "1");
        File stale = new File(App.getICalendarFolderPath(), "99");
        assertTrue(used.createNewFile() && stale.createNewFile());
        App.dbResetDone = false;
        new IcalCacheCleanerTask(scheduler).run();
        assertTrue(used.exists());
        assertFalse(stale.exists());
    }
}
