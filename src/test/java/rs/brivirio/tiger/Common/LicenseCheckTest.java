package rs.brivirio.tiger.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Helpers.ApiCacheManager;
import standin.JobServer;

/**
 * The licence loop against the licence server stand-in, which refuses every device: the overlay
 * locks or stays open by the room's kind, and offline it locks once the stored expiry has passed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LicenseCheckTest {
    private JobServer licences;
    private AppHost host;

    @Before
    public void startApp() throws Exception {
        licences = JobServer.licence(18103);
        host = new AppHost().start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
        // The check only runs on a device with a LAN address (a documentation address, never
        // contacted: the licence server is on 127.0.0.1 by its setting).
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress("192.0.2.10/24"));
        // Robolectric returns these properties for the active network from here on.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);
    }

    @After
    public void stop() {
        licences.stop();
    }

    private Intent check() throws Exception {
        // Runs the check on the test thread instead of waiting for the Scheduler's timing; its
        // answer may come later, hence the wait below.
        Jobs.scheduler(host).licenseCheckRunnable.run();
        // Only a toggle carrying the refusal's text ends the wait, so an earlier toggle with other
        // text does not. lastBroadcast scans every recorded intent and keeps the newest match.
        host.until(() -> Jobs.lastBroadcast("ACTION_TOGGLE_LOADING") != null
                && "Invalid License".equals(Jobs.lastBroadcast("ACTION_TOGGLE_LOADING").getStringExtra("text")));
        return Jobs.lastBroadcast("ACTION_TOGGLE_LOADING");
    }

    @Test
    public void refusalLocksABookingScreenWhoseRoomSyncsWithACalendar() throws Exception {
        new PreferenceStore(App.getContext()).updateValue("calendar_type", "exchange");
        // Cached API answers are dropped, so the check reads the calendar_type just written.
        ApiCacheManager.invalidateAll();
        Intent overlay = check();
        assertTrue(overlay.getBooleanExtra("visible", false));
        // The first request to the licence server carries this device's id.
        assertTrue(licences.posts.get(0).contains(new DeviceInfo().getDeviceId()));
    }

    @Test
    public void refusalLeavesALocalRoomOpen() throws Exception {
        new PreferenceStore(App.getContext()).updateValue("calendar_type", "local");
        ApiCacheManager.invalidateAll();
        Intent overlay = check();
        assertFalse(overlay.getBooleanExtra("visible", true));
    }

    @Test
    public void offlineCheckLocksOnceTheStoredExpiryHasPassed() throws Exception {
        // With the server down, the check's request fails and the stored expiry is what is left to
        // decide.
        licences.stop();
        new DeviceInfo().setDeviceLicenseExpire("2020-01-31");
        Jobs.scheduler(host).licenseCheckRunnable.run();
        // Any toggle broadcast ends this wait, because the expected text here is not the
        // refusal's.
        host.until(() -> Jobs.lastBroadcast("ACTION_TOGGLE_LOADING") != null);
        Intent overlay = Jobs.lastBroadcast("ACTION_TOGGLE_LOADING");
        assertEquals("License expired", overlay.getStringExtra("text"));
        assertTrue(overlay.getBooleanExtra("visible", false));
    }
}
