/*
 * Sends one blocking HTTP or HTTPS request with an optional JSON body and returns the status code
 * with the whole response body as UTF-8 text. Error statuses are read from the error stream, so
 * their bodies are returned rather than thrown. On request, certificate and hostname checks are
 * switched off for that connection through a lazily built, shared socket factory. The connection
 * is disconnected after every call.
 */
package rs.brivirio.tiger.Helpers.IoT;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class IotHttpClient {

    private IotHttpClient() {}

    public static final class Result {
        public final int code;
        public final String body;

        public Result(int code, String body) {
            this.code = code;
            this.body = body;
        }

        /**
         * Only 2xx counts as success: for example, 204 is ok but 304 and 404 are not.
         */
        public boolean isOk() {
            return code >= 200 && code < 300;
        }
    }

    /**
     * Performs an HTTP/HTTPS request and returns the response.
     *
     * @param method              "GET" or "POST"
     * @param url                 Full URL
     * @param headers             Optional headers
     * @param body                Optional body JSON
     * @param timeoutMs           Connect and read timeout in ms
     * @param insecureSelfSigned  Disable SSL cert and hostname checks (device-local self-signed certs)
     */
    public static Result request(String method,
                                 String url,
                                 Map<String, String> headers,
                                 String body,
                                 int timeoutMs,
                                 boolean insecureSelfSigned) throws IOException {
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        try {
            // Only HTTPS connections are changed; for plain http URLs the flag has no effect.
            if (insecureSelfSigned && conn instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) conn;
                https.setSSLSocketFactory(getTrustAllFactory());
                // Together with the trust-all factory, this accepts any certificate and any
                // hostname for this one connection, leaving JVM-wide defaults untouched.
                https.setHostnameVerifier((hostname, session) -> true);
            } // if

            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            // Set before the caller's headers, so a caller-supplied Accept replaces it.
            conn.setRequestProperty("Accept", "application/json");

            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                } // for
            } // if

            if (body != null) {
                conn.setDoOutput(true);
                // Set after the caller's headers, so it replaces any caller Content-Type. The body
                // is written and the stream closed before the response code is requested.
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                } // try
            } // if

            int code = conn.getResponseCode();
            // getInputStream throws for status 400 and above, so the error stream is used there.
            // It may be null, which yields an empty body.
            InputStream is = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();

            String response = (is != null) ? readAll(is) : "";
            return new Result(code, response);

        } finally {
            conn.disconnect();
        } // finally
    } // request

    /**
     * Buffers the whole stream in memory and decodes it once, so multi-byte UTF-8 characters split
     * across 8 KB chunks still decode correctly.
     */
    private static String readAll(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            } // while

            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } // try
    } // readAll

    /**
     * Built at most once and shared by all insecure requests. Being volatile lets the unlocked
     * fast path see a fully built factory.
     */
    private static volatile SSLSocketFactory trustAllFactory;

    /**
     * Double-checked lazy initialisation: after the first build, calls skip the lock, and the
     * second check stops two threads from both building a context.
     */
    private static SSLSocketFactory getTrustAllFactory() throws IOException {
        SSLSocketFactory f = trustAllFactory;
        if (f != null) return f;
        synchronized (IotHttpClient.class) {
            if (trustAllFactory == null) {
                try {
                    TrustManager[] trustAll = new TrustManager[] {
                            new X509TrustManager() {
                                @Override public void checkClientTrusted(X509Certificate[] chain, String t) {}
                                // Returning without throwing is what makes every server chain
                                // accepted.
                                @Override public void checkServerTrusted(X509Certificate[] chain, String t) {}
                                @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
                            }
                    };
                    SSLContext ctx = SSLContext.getInstance("TLS");
                    ctx.init(null, trustAll, new SecureRandom());
                    trustAllFactory = ctx.getSocketFactory();
                } catch (Exception e) {
                    // If setup fails, the field stays null, so the next call tries again.
                    throw new IOException("Could not create SSL context", e);
                } // catch
            } // if
            return trustAllFactory;
        } // synchronized
    } // getTrustAllFactory
} // IotHttpClient
