/*
 * Sends one text message as a UDP broadcast in the background. The constructor rejects a null
 * address or port. doInBackground binds a socket on sendingPort, enables broadcast and sends the
 * first parameter to broadcastAddress at port. The Boolean result is true only after a send
 * completes; every exception is logged and turned into false.
 */
package unnamed;

import android.os.AsyncTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class BroadcastSenderTask extends AsyncTask<String, Void, Boolean> {
    public final InetAddress broadcastAddress;
    public final Integer port;
    public final Integer sendingPort;
    /**
     * Each null argument raises the exception built by Messages.error instead of being stored, so
     * a constructed task holds all three values.
     */
    public BroadcastSenderTask(InetAddress address, Integer port, Integer sendingPort) {
        if (address == null) {
            throw Messages.error("p50", "Broadcast sender task failed : Broadcast is null", new Object[0], "Broadcast is null");
        }
        if (port == null) {
            throw Messages.error("p50", "Broadcast sender task failed : Broadcast port is not specified", new Object[0], "Broadcast port is not specified");
        }
        if (sendingPort == null) {
            throw Messages.error("p50", "Broadcast sender task failed : Broadcast sending port is not specified", new Object[0], "Broadcast sending port is not specified");
        }
        broadcastAddress = address;
        this.port = port;
        this.sendingPort = sendingPort;
    }
    @Override
    public final Boolean doInBackground(String... params) {
        final String[] args = params;
        final String LOG_TAG = "p50";
        Integer port = this.port;
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket(sendingPort);
            datagramSocket.setBroadcast(true);
            // An empty params array throws ArrayIndexOutOfBoundsException here, and the catch
            // below turns it into false.
            String message = args[0];
            if (message == null) {
                AppLogger.logError(LOG_TAG, "Broadcast sending task failed: %s", "Message parameter is missing");
                // This exception is caught just below, so a null message is logged twice and the
                // task returns false.
                throw new IllegalArgumentException("Message parameter at array position 0 is missing");
            } else {
                // getBytes uses the platform default charset, so the bytes sent depend on the
                // device setting.
                byte[] bytes = message.getBytes();
                datagramSocket.send(new DatagramPacket(bytes, bytes.length, broadcastAddress, port));
                AppLogger.logInfo(LOG_TAG, "Broadcast sent [%d] %s", port, args[0]);
                datagramSocket.close();
            }
        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, "Broadcast sending task failed: %s", e.getMessage());
            return false;
        } finally {
            // Closes the socket on every path, including failures after it was bound; after the
            // close in the try block, this second close has no effect.
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
        return true;
    }
}
