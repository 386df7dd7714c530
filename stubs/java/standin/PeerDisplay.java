// Stand-in for another display on the same network, which is not run here (a second app needs a
// JVM of its own): it holds its own device record, database version, OAuth token and reservations
// per room, announces itself with a device_sync packet as a display's heartbeat does, records the
// packets it hears on the broadcast port, and answers a peer's calls get_info, get_sync_data and
// post_db (reservation_sync / sync) from its state; bodies are wrapped and unwrapped with the
// app's JSONHelper, as a display does.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.brivirio.tiger.Helpers.JSONHelper;

public final class PeerDisplay {
    public final JSONObject device = new JSONObject();
    public final JSONObject reservationPerRoom = new JSONObject();
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> heard = Collections.synchronizedList(new ArrayList<>());
    public volatile long version;
    public volatile JSONObject accessToken;
    public volatile JSONObject database;
    private final HttpServer server;
    private final DatagramSocket listener;

    public PeerDisplay(String id, String address, int broadcastPort) throws Exception {
        server = HttpServer.create(new InetSocketAddress(address, 0), 0);
        server.createContext("/", this::handle);
        server.start();
        device.put("id", id).put("ip_address", address).put("http_server_port", port())
                .put("device_type", "booking-screen").put("status", 1);
        listener = new DatagramSocket(null);
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(broadcastPort));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
                    listener.receive(p);
                    heard.add(new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8))
                            .put("from_port", p.getPort()));
                }
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The peer's heartbeat: its device_sync packet to the broadcast address. */
    public void announce(InetAddress broadcast, int broadcastPort, String brand, int network) throws Exception {
        byte[] bytes = new JSONObject().put("action", "device_sync").put("overview_sync_enabled", true)
                .put("db_version", version).put("http_server_port", port())
                .put("virtual_brand", brand).put("virtual_network", network).toString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(device.getString("ip_address"), 0))) {
            s.setBroadcast(true);
            s.send(new DatagramPacket(bytes, bytes.length, broadcast, broadcastPort));
        }
    }

    public void stop() {
        server.stop(0);
        listener.close();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = String.valueOf(ex.getRequestURI().getQuery());
        calls.add(ex.getRequestMethod() + " " + path + "?" + query);
        String answer;
        int status = 200;
        try {
            if (path.equals("/get_info")) {
                answer = device.toString();
            } else if (path.equals("/get_sync_data")) {
                JSONObject rooms = new JSONObject();
                for (Iterator<String> it = reservationPerRoom.keys(); it.hasNext(); ) {
                    String room = it.next();
                    rooms.put(room, reservationPerRoom.getJSONObject(room).optLong("last_update"));
                }
                JSONObject data = new JSONObject().put("device", device).put("version", version)
                        .put("reservation_per_room_table_last_update", rooms);
                if (accessToken != null) {
                    data.put("access_token", accessToken);
                }
                answer = data.toString();
            } else if (path.equals("/post_db") && ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject json = new JSONHelper().decryptIfNeeded(new JSONObject(body));
                if (query.contains("reservation_sync=true")) {
                    JSONObject posted = json.getJSONObject("reservation_per_room");
                    for (Iterator<String> it = posted.keys(); it.hasNext(); ) {
                        String room = it.next();
                        reservationPerRoom.put(room, posted.getJSONObject(room));
                    }
                    answer = "{}";
                } else {
                    database = json;
                    version = json.getJSONObject("meta").getLong("version");
                    answer = new JSONHelper().encryptIfNeeded(
                            new JSONObject().put("device", new JSONArray().put(device))).toString();
                }
            } else {
                status = 404;
                answer = "{}";
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
