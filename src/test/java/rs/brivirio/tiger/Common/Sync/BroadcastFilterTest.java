/*
 * Sends four announcements at the app's sync listener, three of which one of its filters should
 * drop. It then checks that only the last one led to a get_info request.
 */
package rs.brivirio.tiger.Common.Sync;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.DeviceInfo;
import standin.PeerDisplay;
import unnamed.DeviceIdHelper;

/** DeviceSyncBroadcastHandler's filters: a locked database, a foreign brand or network asks no get_info. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BroadcastFilterTest {
    @Test
    public void onlyOwnBrandOnOwnNetworkWithFreeDatabaseIsAsked() throws Exception {
        AppHost host = Peers.startApp();
        DeviceInfo info = new DeviceInfo();
        // Network 3 is set here, so each announcement below either matches it or, with 5, does
        // not.
        info.setVirtualNetwork(3);
        String brand = info.getVirtualBrand();
        InetAddress broadcast = DeviceIdHelper.getBroadcastAddress();
        int port = Peers.broadcastPort();
        PeerDisplay peer = new PeerDisplay("peer-display", "127.0.0.1", port);
        try {
            App.lockDatabase("BroadcastFilterTest");
            peer.announce(broadcast, port, brand, 3);
            // Gives the listener time to handle this packet while the database is still locked.
            Thread.sleep(500);
            App.unlockDatabase("BroadcastFilterTest");
            peer.announce(broadcast, port, "OtherBrand", 3);
            peer.announce(broadcast, port, brand, 5);
            // The listener handles packets in order: the one accepted packet comes last.
            peer.announce(broadcast, port, brand, 3);
            Peers.turnUntil(host, () -> Peers.storedDevice("peer-display") != null);
            // A further wait, so that a late get_info from an earlier packet would still show up
            // in calls.
            Thread.sleep(500);
            // Exactly one request: the one from the accepted announcement.
            assertEquals(1, peer.calls.size());
            assertEquals("GET /get_info?overview_sync_enabled=true", peer.calls.get(0));
        } finally {
            peer.stop();
        }
    }
}
