package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

/**
 * Receive loop of the UDP device-sync broadcast: listens on the broadcast port and hands each
 * packet to the handler, until the thread is interrupted or the socket fails.
 */
public final class BroadcastListenerTask implements Runnable {
    private static final String TAG = "BroadcastListenerTask";
    private static final int MAX_PACKET_SIZE = 4096;

    public final int port;
    public final DeviceSyncBroadcastHandler handler;
    public final byte kind;

    public BroadcastListenerTask(int port, DeviceSyncBroadcastHandler handler, byte kind) {
        this.port = port;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        DatagramSocket socket = null;
        try {
            // Bound to the wildcard address, so packets sent to a broadcast address reach it.
            socket = DatagramChannel.open().socket();
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            socket.bind(new InetSocketAddress(port));
            AppLogger.info(TAG, "Listening for broadcasts on port %d", port);
            while (!Thread.currentThread().isInterrupted()) {
                DatagramPacket packet = new DatagramPacket(new byte[MAX_PACKET_SIZE], MAX_PACKET_SIZE);
                socket.receive(packet);
                handler.handlePacket(packet);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Broadcast listener stopped: %s", e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
