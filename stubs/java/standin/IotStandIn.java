// Stand-in for the IoT devices and clouds the app polls or drives, which are not reachable here:
// a Steinel presence sensor (HTTPS /rest/..., basic auth), a Philips Hue bridge (HTTPS
// /clip/v2/resource/..., hue-application-key), the Tuya cloud (/v1.0/token and /v1.0/devices/...,
// HMAC-SHA256 signed) and a ProDVX PuKK device (POST /api/setLeds..., bearer token). Each keeps
// its state in the fields below and answers from it. HTTPS uses a self-signed key made at start:
// both HTTPS helpers of the app trust any certificate of a device reached by IP.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class IotStandIn {
    // Steinel: credentials and the readings, by the name in the REST path (e.g. "Presence1").
    public volatile String steinelUser = "admin";
    public volatile String steinelPassword = "steinel-pw";
    public final Map<String, Object> steinel = new ConcurrentHashMap<>();

    // Hue: the application key and the motion sensors, id -> readings (name, mac, motion,
    // temperature, light_level, battery).
    public volatile String hueKey = "hue-key";
    public final Map<String, Map<String, Object>> hueSensors = new ConcurrentHashMap<>();

    // Tuya: the project's client id and secret, tokens issued, devices id -> {name, online,
    // status code -> value, scale code -> scale}, and the requests refused for a bad signature.
    public volatile String tuyaClientId = "tuya-client";
    public volatile String tuyaSecret = "tuya-secret";
    public final Set<String> tuyaTokens = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public final Map<String, Map<String, Object>> tuyaDevices = new ConcurrentHashMap<>();
    public final List<String> tuyaBadSignatures = new CopyOnWriteArrayList<>();

    // PuKK: the bearer token it accepts and the commands it was sent.
    public volatile String pukkToken = "tiger-pukk-token";
    public final List<JSONObject> pukkCommands = new CopyOnWriteArrayList<>();

    private final HttpsServer https;
    private final HttpServer http;

    public IotStandIn() throws Exception {
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        https.createContext("/rest/", serve(this::steinel));
        https.createContext("/clip/v2/resource/", serve(this::hue));
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v1.0/", serve(this::tuya));
        http.createContext("/api/", serve(this::pukk));
        http.start();
    }

    /** host:port of the HTTPS devices (Steinel, Hue bridge). */
    public String httpsAddress() {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    /** Base URL of the Tuya cloud. */
    public String tuyaUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * The app posts to the PuKK at http://<its IP>/api/... (port 80): HTTP to 127.0.0.1 without a
     * port is routed here at the network layer, as a proxy.
     */
    public void takePortlessHttp() {
        ProxySelector fallback = ProxySelector.getDefault();
        Proxy here = new Proxy(Proxy.Type.HTTP, http.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("http".equals(uri.getScheme()) && "127.0.0.1".equals(uri.getHost()) && uri.getPort() == -1)
                    return Collections.singletonList(here);
                return fallback.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private static HttpHandler serve(Handler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                send(ex, 500, "{}");
            }
        };
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    private void steinel(HttpExchange ex) throws Exception {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (steinelUser + ":" + steinelPassword).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, "{}");
            return;
        }
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!steinel.containsKey(name)) {
            send(ex, 404, "{}");
            return;
        }
        send(ex, 200, new JSONObject().put(name, steinel.get(name)).toString());
    }

    private void hue(HttpExchange ex) throws Exception {
        if (!hueKey.equals(ex.getRequestHeaders().getFirst("hue-application-key"))) {
            send(ex, 403, new JSONObject().put("errors", new JSONArray().put("unauthorized user")).toString());
            return;
        }
        // The rest of the path is taken as the resource type, so a GET of one resource by id gives
        // 404 here, though the Hue v2 API answers it; each sensor gets every type, with ids made
        // from its key and the type rather than Hue's UUIDs.
        String type = ex.getRequestURI().getPath().substring("/clip/v2/resource/".length());
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Map<String, Object>> e : hueSensors.entrySet()) {
            Map<String, Object> s = e.getValue();
            JSONObject owner = new JSONObject().put("rid", e.getKey()).put("rtype", "device");
            JSONObject r = new JSONObject().put("id", e.getKey() + "-" + type).put("type", type).put("owner", owner);
            switch (type) {
                // Devices here carry no services list linking them to their motion, temperature
                // and other resources, unlike the Hue v2 device resource.
                case "device":
                    r = new JSONObject().put("id", e.getKey()).put("type", "device")
                            .put("metadata", new JSONObject().put("name", s.get("name")))
                            .put("product_data", new JSONObject().put("product_name", "Hue motion sensor"));
                    break;
                case "motion":
                    r.put("enabled", true).put("motion", new JSONObject()
                            .put("motion", s.get("motion")).put("motion_valid", true));
                    break;
                case "temperature":
                    r.put("enabled", true).put("temperature", new JSONObject()
                            .put("temperature", s.get("temperature")).put("temperature_valid", true));
                    break;
                case "light_level":
                    r.put("enabled", true).put("light", new JSONObject()
                            .put("light_level", s.get("light_level")).put("light_level_valid", true));
                    break;
                case "zigbee_connectivity":
                    r.put("status", "connected").put("mac_address", s.get("mac"));
                    break;
                case "device_power":
                    r.put("power_state", new JSONObject().put("battery_level", s.get("battery")));
                    break;
                default:
                    send(ex, 404, "{}");
                    return;
            }
            data.put(r);
        }
        send(ex, 200, new JSONObject().put("errors", new JSONArray()).put("data", data).toString());
    }

    private void tuya(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath()
                + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
        String token = ex.getRequestHeaders().getFirst("access_token");
        boolean tokenCall = path.startsWith("/v1.0/token");
        String t = ex.getRequestHeaders().getFirst("t");
        // The content hash is always taken of an empty body, where Tuya hashes the request body,
        // so a correctly signed request with a body is refused here.
        String stringToSign = ex.getRequestMethod() + "\n" + sha256Hex("") + "\n\n" + path;
        String sign = hmacHex(tuyaClientId + (tokenCall ? "" : String.valueOf(token)) + t + stringToSign, tuyaSecret);
        if (!tuyaClientId.equals(ex.getRequestHeaders().getFirst("client_id"))
                || !sign.equals(ex.getRequestHeaders().getFirst("sign"))) {
            tuyaBadSignatures.add(path);
            send(ex, 200, fail(1004, "sign invalid"));
            return;
        }
        if (tokenCall) {
            String issued = UUID.randomUUID().toString();
            tuyaTokens.add(issued);
            // Only access_token and expire_time are returned, without Tuya's refresh_token and
            // uid, and tokens never expire here although Tuya's do after expire_time seconds.
            send(ex, 200, ok(new JSONObject().put("access_token", issued).put("expire_time", 7200)));
            return;
        }
        if (!tuyaTokens.contains(token)) {
            send(ex, 200, fail(1010, "token invalid"));
            return;
        }
        String[] parts = ex.getRequestURI().getPath().split("/"); // "", v1.0, devices, id[, what]
        Map<String, Object> d = parts.length > 3 ? tuyaDevices.get(parts[3]) : null;
        if (d == null) {
            send(ex, 200, fail(2001, "device is offline or not exist"));
            return;
        }
        @SuppressWarnings("unchecked") Map<String, Object> status = (Map<String, Object>) d.get("status");
        @SuppressWarnings("unchecked") Map<String, Integer> scales = (Map<String, Integer>) d.get("scales");
        String what = parts.length > 4 ? parts[4] : "";
        if (what.equals("status")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Object> e : status.entrySet())
                list.put(new JSONObject().put("code", e.getKey()).put("value", e.getValue()));
            send(ex, 200, ok(list));
        } else if (what.equals("specifications")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Integer> e : scales.entrySet())
                list.put(new JSONObject().put("code", e.getKey()).put("type", "Integer")
                        .put("values", new JSONObject().put("scale", e.getValue()).toString()));
            send(ex, 200, ok(new JSONObject().put("category", "hps").put("status", list)));
        } else {
            send(ex, 200, ok(new JSONObject().put("id", parts[3]).put("name", d.get("name"))
                    .put("online", d.get("online")).put("product_name", "Presence sensor").put("category", "hps")));
        }
    }

    private void pukk(HttpExchange ex) throws Exception {
        if (!("Bearer " + pukkToken).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, "{}");
            return;
        }
        JSONObject command = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        pukkCommands.add(command.put("path", ex.getRequestURI().getPath()));
        send(ex, 200, "{\"result\":\"ok\"}");
    }

    /** The colour the PuKK shows: the last set_leds command's colour, or null when off. */
    public JSONObject pukkColor() {
        if (pukkCommands.isEmpty()) return null;
        JSONObject values = pukkCommands.get(pukkCommands.size() - 1).optJSONObject("led_values");
        return values == null ? null : values.optJSONObject("color");
    }

    private static String ok(Object result) throws Exception {
        return new JSONObject().put("success", true).put("result", result).put("t", System.currentTimeMillis()).toString();
    }

    private static String fail(int code, String msg) throws Exception {
        return new JSONObject().put("success", false).put("code", code).put("msg", msg).toString();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String sha256Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacHex(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static SSLContext selfSigned() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=127.0.0.1");
        cert.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        cert.setIssuerDN(name);
        cert.setSubjectDN(name);
        cert.setNotBefore(new Date(System.currentTimeMillis() - 86_400_000L));
        cert.setNotAfter(new Date(System.currentTimeMillis() + 86_400_000L));
        cert.setPublicKey(pair.getPublic());
        cert.setSignatureAlgorithm("SHA256withRSA");
        X509Certificate certificate = cert.generate(pair.getPrivate());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        char[] password = "standin".toCharArray();
        store.setKeyEntry("device", pair.getPrivate(), password, new X509Certificate[] {certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
