package rs.brivirio.tiger.Common.Sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.HeartBeat.HeartBeatTask;
import rs.brivirio.tiger.Models.Device;
import standin.PeerDisplay;
import unnamed.CalendarDefaults;
import unnamed.DeviceIdHelper;

/** Discovery: the heartbeat's device_sync packet, and a peer learnt from its packet and stored. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PeerDiscoveryTest {
    @Test
    public void heartbeatIsBroadcastAndAnnouncedPeerIsStored() throws Exception {
        AppHost host = Peers.startApp();
        DeviceInfo info = new DeviceInfo();
        PeerDisplay peer = new PeerDisplay("peer-display", "127.0.0.1", Peers.broadcastPort());
        try {
            // Sends one heartbeat now instead of waiting for the scheduled one.
            new HeartBeatTask().run();
            Peers.turnUntil(host, () -> !peer.heard.isEmpty());
            JSONObject packet = peer.heard.get(0);
            assertEquals("device_sync", packet.getString("action"));
            assertEquals(info.getHttpServerPort(), packet.getInt("http_server_port"));
            // from_port is the configured sending port, not the port the packet was sent to.
            assertEquals((int) App.getIntFromValues(CalendarDefaults.BROADCAST_SENDING_PORT), packet.getInt("from_port"));

            // Uses this app's own brand and network, so its filters accept the announcement.
            peer.announce(DeviceIdHelper.getBroadcastAddress(), Peers.broadcastPort(), info.getVirtualBrand(), info.getVirtualNetwork());
            Peers.turnUntil(host, () -> Peers.storedDevice("peer-display") != null);
            Device stored = Peers.storedDevice("peer-display");
            assertNotNull(stored);
            assertEquals(peer.port(), (int) stored.getHttpServerPort());
            assertEquals(Device.DEVICE_STATUS_ONLINE, (int) stored.getStatus());
        } finally {
            peer.stop();
        }
    }
}
