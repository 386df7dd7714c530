// Stand-in for the Office 365 token endpoint (OFFICE365_REFRESH_TOKEN_URL, 127.0.0.1:18109),
// which is not served: a refresh_token grant with the refresh token it knows issues a new access
// and refresh token (expires_in 3600) and forgets the old ones; anything else gets invalid_grant.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Office365TokenStandIn {
    private final HttpServer server;
    private volatile String accessToken;
    private volatile String refreshToken;

    public Office365TokenStandIn(int port, String refreshToken) throws IOException {
        this.refreshToken = refreshToken;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauth2/token", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            int code = 400;
            String body = "{\"error\":\"invalid_grant\"}";
            synchronized (this) {
                // client_id, client_secret and scope are ignored here, while the Microsoft
                // identity platform token endpoint requires a client_id.
                if ("refresh_token".equals(form.get("grant_type")) && this.refreshToken.equals(form.get("refresh_token"))) {
                    accessToken = UUID.randomUUID().toString();
                    this.refreshToken = UUID.randomUUID().toString();
                    code = 200;
                    body = "{\"token_type\":\"Bearer\",\"expires_in\":3600,\"access_token\":\"" + accessToken
                            + "\",\"refresh_token\":\"" + this.refreshToken + "\"}";
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Whether the token is the access token issued last. */
    public boolean issued(String token) {
        return token.equals(accessToken);
    }

    public void stop() {
        server.stop(0);
    }
}
