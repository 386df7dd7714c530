/*
 * Base class for the API tests: before each test it starts a JobServer on port 18106 and the app
 * through AppHost, and after each test it stops the JobServer. Tests pick a screen, then send
 * hand-built HTTP/1.1 requests over a socket to the port DeviceInfo reports, and get back the
 * status code and the body. Helpers wrap bodies in the encrypted {"data": ...} envelope and unwrap
 * them. They also unpack gzipped Base64 logs, look for recorded broadcasts and build a settings
 * database from what get_db serves.
 */
package rs.brivirio.tiger.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Helpers.SecurityHelper;
import standin.JobServer;

/** Starts the app and calls its local HTTP API as a client on 127.0.0.1 does. */
abstract class ApiHttp {
    AppHost host;
    JobServer eventLog;

    @Before
    public void startApp() throws Exception {
        eventLog = JobServer.files(18106);
        host = new AppHost().start();
    }

    @After
    public void stop() {
        eventLog.stop();
    }

    /**
     * Answers the screen choice with the positive button, which the tests use to get the booking
     * screen.
     */
    void booking() {
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
    }

    /** status line code and body; the main looper turns meanwhile when turn is set. */
    String[] call(String method, String path, String body, String hostHeader, boolean turn) throws Exception {
        // Connection: close makes the server end the stream, so readAllBytes returns the whole
        // answer. The status code is characters 9 to 11 of the status line: "HTTP/1.1 201 Created"
        // gives "201". The body is everything after the first blank line.
        int port = new DeviceInfo().getHttpServerPort();
        byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        FutureTask<String[]> task = new FutureTask<>(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                OutputStream out = socket.getOutputStream();
                out.write((method + " /" + path + " HTTP/1.1\r\nHost: " + (hostHeader == null ? "127.0.0.1:" + port : hostHeader)
                        + "\r\nContent-Type: application/json\r\nContent-Length: " + content.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(content);
                out.flush();
                String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                int split = answer.indexOf("\r\n\r\n");
                return new String[]{answer.substring(9, 12), answer.substring(split + 4)};
            }
        });
        // The socket runs on its own thread so this thread can turn the main looper every 20 ms,
        // letting handlers that post there produce the answer. Turning stops after 60 s of wall
        // time.
        new Thread(task).start();
        long end = System.currentTimeMillis() + 60000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            if (turn) host.turn();
            Thread.sleep(20);
        }
        return task.get();
    }

    String[] get(String path) throws Exception {
        return call("GET", path, null, null, true);
    }

    String[] post(String path, String body) throws Exception {
        return call("POST", path, body, null, true);
    }

    static String encrypted(JSONObject json) throws Exception {
        return new JSONObject().put("data", new SecurityHelper().encrypt(json.toString())).toString();
    }

    static JSONObject decrypted(String body) throws Exception {
        return new JSONObject(new SecurityHelper().decrypt(new JSONObject(body).getString("data")));
    }

    /**
     * ISO-8859-1 maps each byte to one char, so all log bytes survive as text for contains checks.
     */
    static String gunzip(String base64) throws Exception {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)))) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * True if any broadcast the application has sent so far carries this action; intents without
     * an action never match.
     */
    static boolean broadcast(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    String roomName() throws Exception {
        return new JSONArray(get("get_room?list_unused=true")[1]).getJSONObject(0).getString("name");
    }

    /** The database as get_db serves it, renamed room 1 and the next version: the settings a peer posts. */
    JSONObject settings(String roomName) throws Exception {
        JSONObject db = decrypted(get("get_db")[1]);
        db.getJSONArray("room").getJSONObject(0).put("name", roomName);
        db.getJSONObject("meta").put("version", new DeviceInfo().getDbVersion() + 1);
        return db;
    }

}
