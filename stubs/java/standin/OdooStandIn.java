// Stand-in for an Odoo server's JSON-RPC endpoint (/jsonrpc), which is not served: "common"
// authenticate checks database, login and password and answers the user's id; "object" execute_kw
// on calendar.event runs search_read (domain terms with >=, <=, in), create, write and unlink
// over a small in-memory event table.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OdooStandIn {
    /** Event id to its stored fields. */
    public final Map<Integer, JSONObject> events = new TreeMap<>();
    public final AtomicInteger authentications = new AtomicInteger();
    private final HttpServer server;
    private final String db;
    private final String login;
    private final String password;
    private final int uid = 7;
    private int nextId = 100;

    public OdooStandIn(String db, String login, String password) throws IOException {
        this.db = db;
        this.login = login;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/jsonrpc", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject call = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject params = call.getJSONObject("params");
            JSONArray args = params.getJSONArray("args");
            reply.put("jsonrpc", "2.0").put("id", call.get("id"));
            if ("common".equals(params.getString("service")) && "authenticate".equals(params.getString("method"))) {
                authentications.incrementAndGet();
                boolean known = db.equals(args.getString(0)) && login.equals(args.getString(1)) && password.equals(args.getString(2));
                reply.put("result", known ? (Object) uid : Boolean.FALSE);
            } else if (!db.equals(args.getString(0)) || args.getInt(1) != uid || !password.equals(args.getString(2))) {
                reply.put("error", new JSONObject().put("code", 100).put("message", "Odoo Session Expired"));
            } else {
                reply.put("result", execute(args.getString(3), args.getString(4), args.getJSONArray(5), args.getJSONObject(6)));
            }
        } catch (JSONException | RuntimeException e) {
            try {
                reply.put("error", new JSONObject().put("code", 200).put("message", String.valueOf(e.getMessage())));
            } catch (JSONException ignored) {
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object execute(String model, String method, JSONArray args, JSONObject kwargs) throws JSONException {
        if (!"calendar.event".equals(model)) {
            throw new IllegalArgumentException("Object " + model + " doesn't exist");
        }
        switch (method) {
            case "search_read":
                JSONArray found = new JSONArray();
                // Rows hold only the named fields, so id is absent unless asked for and a missing
                // fields list gives empty rows, unlike Odoo, which always adds id and returns
                // every field when none are named; an unknown field name answers false here where
                // Odoo raises.
                for (JSONObject event : events.values()) {
                    if (matches(event, args.getJSONArray(0))) {
                        found.put(fields(event, kwargs.optJSONArray("fields")));
                    }
                }
                return found;
            case "create":
                JSONArray ids = new JSONArray();
                JSONArray list = args.getJSONArray(0);
                for (int i = 0; i < list.length(); i++) {
                    int id = nextId++;
                    // user_id is stored as [uid, login], whereas Odoo reads a many2one as [id,
                    // display name].
                    JSONObject event = new JSONObject(list.getJSONObject(i).toString()).put("id", id)
                            .put("user_id", new JSONArray().put(uid).put(login));
                    // (4, id) commands link partners; the stored field is the list of their ids
                    JSONArray commands = event.optJSONArray("partner_ids");
                    JSONArray partners = new JSONArray();
                    // Only element 1 of each command is read, so partner commands other than (4,
                    // id) are not applied as Odoo applies them; write stores values as sent, with
                    // no command handling at all.
                    for (int c = 0; commands != null && c < commands.length(); c++) {
                        partners.put(commands.getJSONArray(c).getInt(1));
                    }
                    events.put(id, event.put("partner_ids", partners));
                    ids.put(id);
                }
                return ids;
            case "write":
                for (int id : ids(args.getJSONArray(0))) {
                    JSONObject values = args.getJSONObject(1);
                    for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        events.get(id).put(key, values.get(key));
                    }
                }
                return true;
            case "unlink":
                for (int id : ids(args.getJSONArray(0))) {
                    events.remove(id);
                }
                return true;
            default:
                throw new IllegalArgumentException("Method " + method + " not handled");
        }
    }

    private int[] ids(JSONArray array) throws JSONException {
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getInt(i);
            if (!events.containsKey(ids[i])) {
                throw new IllegalArgumentException("Record does not exist or has been deleted: " + ids[i]);
            }
        }
        return ids;
    }

    private static boolean matches(JSONObject event, JSONArray domain) throws JSONException {
        for (int i = 0; i < domain.length(); i++) {
            JSONArray term = domain.getJSONArray(i);
            String value = event.optString(term.getString(0));
            // Terms compare as strings, only >=, <= and in are accepted, and a prefix operator
            // such as "|" fails at getJSONArray, whereas Odoo takes many more operators and
            // compares typed values.
            switch (term.getString(1)) {
                case ">=":
                    if (value.compareTo(term.getString(2)) < 0) return false;
                    break;
                case "<=":
                    if (value.compareTo(term.getString(2)) > 0) return false;
                    break;
                case "in":
                    if (!contains(event.getJSONArray(term.getString(0)), term.getJSONArray(2))) return false;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid operator " + term.getString(1));
            }
        }
        return true;
    }

    private static boolean contains(JSONArray values, JSONArray wanted) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            for (int j = 0; j < wanted.length(); j++) {
                if (values.getInt(i) == wanted.getInt(j)) return true;
            }
        }
        return false;
    }

    private static JSONObject fields(JSONObject event, JSONArray names) throws JSONException {
        JSONObject row = new JSONObject();
        for (int i = 0; names != null && i < names.length(); i++) {
            row.put(names.getString(i), event.has(names.getString(i)) ? event.get(names.getString(i)) : Boolean.FALSE);
        }
        return row;
    }
}
