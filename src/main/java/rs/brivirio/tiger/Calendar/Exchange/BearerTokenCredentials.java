/*
 * Supplies Exchange requests with an OAuth bearer token and keeps the token state that refreshes
 * need. An instance only stamps its own fixed token into each request's Authorization header. The
 * static side holds the shared token pair, client id and secret and the expiry, all read and
 * written under the class lock. setParams loads them, isAccessTokenExpired tells when refreshToken
 * must run, and refreshToken replaces the held token and expiry. An existing instance keeps the
 * token it was built with, so a refreshed token reaches requests only through a new instance.
 */
package rs.brivirio.tiger.Calendar.Exchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import microsoft.exchange.webservices.data.core.request.HttpWebRequest;
import microsoft.exchange.webservices.data.credential.ExchangeCredentials;

import org.json.JSONObject;

import rs.brivirio.tiger.App;

import unnamed.AppLogger;
import unnamed.ResourceIds;

/**
 * Exchange credentials that send an OAuth access token as "Authorization: Bearer". The current
 * token pair and the client that refreshes it are held statically, as the service sets them.
 */
public class BearerTokenCredentials extends ExchangeCredentials {

    private static final String TAG = BearerTokenCredentials.class.getSimpleName();

    private static String accessToken;
    private static String refreshToken;
    private static String clientId;
    private static String clientSecret;
    /**
     * Expiry of the access token in milliseconds; 0 while unknown, which counts as expired.
     */
    private static long accessTokenExpiresAt;

    private final String token;

    public BearerTokenCredentials(String token) {
        this.token = token;
    }

    @Override
    public void prepareWebRequest(HttpWebRequest request) throws URISyntaxException {
        request.getHeaders().put("Authorization", "Bearer " + token);
    }

    /**
     * A different access token than the one held makes its expiry unknown again.
     */
    public static synchronized void setParams(String newAccessToken, String newRefreshToken, String newClientId, String newClientSecret) {
        // Example: calling setParams("abc", ...) again after a refresh that produced "abc" keeps
        // that expiry. Any other token, or null, resets the expiry to 0, so isAccessTokenExpired
        // stays true until the next refresh.
        if (newAccessToken == null || !newAccessToken.equals(accessToken)) {
            accessTokenExpiresAt = 0;
        }
        accessToken = newAccessToken;
        refreshToken = newRefreshToken;
        clientId = newClientId;
        clientSecret = newClientSecret;
    }

    public static synchronized String getAccessToken() {
        return accessToken;
    }

    public static synchronized String getRefreshToken() {
        return refreshToken;
    }

    public static synchronized boolean checkOauthActive() {
        // An empty token counts as inactive, the same as null.
        return accessToken != null && !accessToken.equals("");
    }

    public static synchronized boolean isAccessTokenExpired() {
        return System.currentTimeMillis() >= accessTokenExpiresAt;
    }

    /**
     * Trades the refresh token for a new access token at the Office 365 token URL. The refresh
     * token is kept when the answer carries no new one.
     */
    public static synchronized void refreshToken() throws Exception {
        // encode turns a null client id, secret or refresh token into an empty form field, so the
        // request is still sent and the server decides.
        String form = "grant_type=" + encode(App.getStringFromValues(ResourceIds.OFFICE365_GRANT_TYPE))
                + "&client_id=" + encode(clientId)
                + "&client_secret=" + encode(clientSecret)
                + "&refresh_token=" + encode(refreshToken)
                + "&redirect_uri=" + encode(App.getStringFromValues(ResourceIds.OFFICE365_REDIRECT_URI))
                + "&scope=" + encode(App.getStringFromValues(ResourceIds.OFFICE365_SCOPE));

        // The URL, grant type, redirect URI and scope all come from app string resources, not from
        // setParams.
        HttpURLConnection connection = (HttpURLConnection) new URL(App.getStringFromValues(ResourceIds.OFFICE365_REFRESH_TOKEN_URL)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Below 400 the body is read from the normal stream, otherwise from the error stream.
            // That stream may be null, and read then returns "".
            String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            // Any other status, including a 2xx other than 200, throws before any field is
            // assigned, so all held values stay as they were.
            if (code != HttpURLConnection.HTTP_OK) {
                AppLogger.error(TAG, "Token refresh failed : [%d] [%s]", code, body);
                throw new Exception("Token refresh failed with HTTP " + code);
            }
            JSONObject json = new JSONObject(body);
            long now = System.currentTimeMillis();
            // getString throws if access_token is missing. A malformed answer therefore also
            // leaves the old state untouched, because this is the first assignment.
            accessToken = json.getString("access_token");
            refreshToken = json.optString("refresh_token", refreshToken);
            // Example: expires_in 3600 gives now + 3,600,000 ms. A missing expires_in gives now,
            // so the new token already counts as expired.
            accessTokenExpiresAt = now + json.optLong("expires_in", 0) * 1000L;
            AppLogger.info(TAG, "Access token refreshed");
        } finally {
            // finally disconnects on every path, including both thrown failures above.
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Closes the stream it is given and decodes all of its bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString(StandardCharsets.UTF_8.name());
        }
    }
}
