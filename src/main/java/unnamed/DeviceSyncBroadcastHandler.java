/*
 * Parses one UDP broadcast as JSON and, if it passes every check, asks the DeviceSyncHelper to
 * fetch device info from the sender's address and HTTP port. The checks run in a fixed order:
 * database locked or sync disabled, missing action, unknown action, foreign brand, foreign
 * network. Every exit except a missing action records exactly one received-broadcast stat, true
 * only on success. Parse errors and other exceptions are caught, logged and counted as false.
 */
package unnamed;

import java.net.DatagramPacket;

import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Helpers.ApiStatsManager;

/**
 * Handles a single UDP broadcast packet: validates network/brand, then triggers a device info request.
 */
public final class DeviceSyncBroadcastHandler {

    public final DeviceSyncHelper syncHelper;

    public DeviceSyncBroadcastHandler(DeviceSyncHelper syncHelper) {
        this.syncHelper = syncHelper;
    }

    public final void handlePacket(DatagramPacket packet) {
        // Only the first getLength bytes belong to this packet, so decoding stops there; the bytes
        // are decoded with the platform default charset.
        String packetText = new String(packet.getData(), 0, packet.getLength()).trim();
        AppLogger.debug("nb0", "Broadcast got [%s:%d] %s", packet.getAddress().getHostAddress(), Integer.valueOf(packet.getPort()), packetText);
        try {
            DeviceInfo deviceInfo = new DeviceInfo();
            int currentNetwork = deviceInfo.getVirtualNetwork();
            String currentBrand = deviceInfo.getVirtualBrand();
            Integer virtualNetwork = App.getIntFromValues(CalendarDefaults.DEFAULT_VIRTUAL_NETWORK);
            int defaultNetwork = virtualNetwork.intValue();

            String defaultBrand = App.getStringFromValues(ResourceIds.DEFAULT_VIRTUAL_BRAND);

            JSONObject json = new JSONObject(packetText);
            String action = json.optString("action", null);
            boolean overviewSyncEnabled = json.optBoolean("overview_sync_enabled", false);
            // Missing fields fall back to app defaults, so a packet carrying only action and
            // overview_sync_enabled still passes. The port falls back to the old HTTP server port
            // value.
            int httpPort = json.optInt("http_server_port", App.getIntFromValues(CalendarDefaults.HTTP_SERVER_PORT_OLD).intValue());
            int incomingNetwork = json.optInt("virtual_network", defaultNetwork);
            String incomingBrand = json.optString("virtual_brand", defaultBrand);
            String hostAddress = packet.getAddress().getHostAddress();

            if (App.isDatabaseLocked() || !overviewSyncEnabled) {
                AppLogger.debug("nb0", "Broadcast action skipped, db locked");
                ApiStatsManager.recordBroadcastReceived(false);
                return;
            }
            // A packet without an action returns here without recording any stat.
            if (action == null) {
                return;
            }
            if (!action.equals("device_sync")) {
                AppLogger.warn("nb0", "Unrecognized action in broadcast %s", action);
                ApiStatsManager.recordBroadcastReceived(false);
                // Returning here keeps this packet at a single not-received stat.
                return;
            }
            // The brand must match the device's own brand exactly; the default brand only fills in
            // when the packet has no brand field.
            if (!incomingBrand.equals(currentBrand)) {
                AppLogger.debug("nb0", "Heartbeat from a foreign brand, skipping update for [%s:%d] [%d,%s] accepting [%d or %d,%s]", hostAddress, Integer.valueOf(httpPort), Integer.valueOf(incomingNetwork), incomingBrand, virtualNetwork, Integer.valueOf(currentNetwork), currentBrand);
                ApiStatsManager.recordBroadcastReceived(false);
                return;
            }
            // Either the device's own network or the default one is accepted. For example, with
            // current network 3 and default 1, a packet with network 1 or 3 passes and one with
            // network 2 is skipped.
            if (incomingNetwork != currentNetwork && incomingNetwork != defaultNetwork) {
                AppLogger.debug("nb0", "Heartbeat from a foreign network, skipping update for [%s:%d] [%d,%s] accepting [%d or %d,%s]", hostAddress, Integer.valueOf(httpPort), Integer.valueOf(incomingNetwork), incomingBrand, virtualNetwork, Integer.valueOf(currentNetwork), currentBrand);
                ApiStatsManager.recordBroadcastReceived(false);
                return;
            }
            AppLogger.debug("nb0", "Action found in broadcast %s [%s:%d] [%d,%s] accepting [%d or %d,%s]", action, hostAddress, Integer.valueOf(httpPort), Integer.valueOf(incomingNetwork), incomingBrand, virtualNetwork, Integer.valueOf(currentNetwork), currentBrand);
            this.syncHelper.requestDeviceInfo(httpPort, packet.getAddress().getHostAddress());
            ApiStatsManager.recordBroadcastReceived(true);
        } catch (Exception e) {
            AppLogger.warn("nb0", "Broadcast action error: %s", e.getMessage());
            ApiStatsManager.recordBroadcastReceived(false);
        }
    }
}
