// Stand-in for the socket services that displays run on the device itself, which are not here:
// Philips' SICP service (framed bytes: the first byte is the frame length; each frame is answered
// with a SICP ACK frame) and Aurora's command service (one text line per connection, answered with
// the JSON status line the app reads). A TCP server on 127.0.0.1 at the port the app's resources
// name; it keeps every frame (as hex) or line it receives, in order.
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class DeviceSocketStandIn implements AutoCloseable {
    private final ServerSocket server;
    /** Hex frames (SICP) or text lines (Aurora) received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    /** framed: SICP byte frames; otherwise Aurora's text lines. */
    public DeviceSocketStandIn(int port, boolean framed) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    if (framed) {
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        byte[] frame = new byte[in.readUnsignedByte()];
                        frame[0] = (byte) frame.length;
                        in.readFully(frame, 1, frame.length - 1);
                        StringBuilder hex = new StringBuilder();
                        for (byte b : frame) hex.append(String.format("%02X", b));
                        received.add(hex.toString());
                        out.write(new byte[]{0x05, frame[1], frame[2], 0x06, (byte) (0x05 ^ frame[1] ^ frame[2] ^ 0x06)});
                    } else {
                        String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        received.add(line);
                        out.write((new JSONObject().put("status", "SUCCESS").put("error", "0").put("command", line)
                                + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    // a dropped connection or a closed server: take the next one, or end
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
