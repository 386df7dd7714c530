/*
 * Holds the defaults for building HTTP connections: empty interceptor lists, the shared default
 * connection specs and protocols from HttpClient, and a proxy selector, socket factory, cookie jar
 * and dispatcher set in the constructor. Only timeout can be reassigned; the list fields are final
 * but their contents can still change.
 */
package unnamed;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;

/**
 * Default settings used when creating HTTP connections.
 */
public final class ClientConfig {
  public final ArrayList interceptors = new ArrayList<>();
  public final ArrayList networkInterceptors = new ArrayList<>();
  public final ConnectionPoolConfig connectionPool = new ConnectionPoolConfig((byte) 1);
  public final List connectionSpecs = HttpClient.DEFAULT_CONNECTION_SPECS;
  public final List protocols = HttpClient.DEFAULT_PROTOCOLS;
  public final RequestDefaults requestDefaults = new RequestDefaults();
  public final ProxySelector proxySelector;
  public final SocketFactory socketFactory;
  public final CookieHandling cookieJar;
  public final MultiDelegate dispatcher;

  public int timeout;

  public ClientConfig() {
    ProxySelector selector = ProxySelector.getDefault();
    // ProxySelector.getDefault can return null, so a FallbackProxySelector stands in and
    // proxySelector is never null.
    if (selector == null) selector = new FallbackProxySelector((byte) 1);
    proxySelector = selector;
    socketFactory = SocketFactory.getDefault();
    cookieJar = CookieHandling.DEFAULT;
    dispatcher = new MultiDelegate((byte) 8);
    timeout = 0;
  }
}
