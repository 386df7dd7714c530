/*
 * Builds the proxy list for an address's URL at construction and keeps a cursor into it plus a
 * list of deferred routes; hasNextProxy reports whether either source still has entries.
 */
package unnamed;

import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class ProxySelection {
    public final Address address;
    public final Transmitter transmitter;
    public final Client client;
    public final boolean forWebSocket;
    public List proxies;
    public int nextProxyIndex;
    public final ArrayList deferredRoutes;

    public ProxySelection(Address address, Transmitter transmitter, Client client, boolean forWebSocket) {
        transmitter.getClass();
        this.address = address;
        this.transmitter = transmitter;
        this.client = client;
        this.forWebSocket = forWebSocket;
        this.proxies = Collections2.EMPTY;
        this.deferredRoutes = new ArrayList();
        HttpUrl httpUrl = address.url;
        client.eventListener.getClass();
        URI uri = httpUrl.toUri();
        List proxies = null;
        // A hostless URI skips the selector and yields a single NO_PROXY entry.
        if (uri.getHost() == null) {
            proxies = Util.immutableListOf(new Proxy[]{Proxy.NO_PROXY});
        } else {
            try {
                proxies = address.proxySelector.select(uri);
            } catch (IllegalArgumentException ignored) {
            }
            if (proxies == null || proxies.isEmpty()) {
                proxies = Util.immutableListOf(new Proxy[]{Proxy.NO_PROXY});
            } else {
                proxies = Util.toImmutableList(proxies);
            }
        }
        this.proxies = proxies;
        this.nextProxyIndex = 0;
        this.client.eventListener.getClass();
        this.proxies.getClass();
    }

    public final boolean hasNextProxy() {
        // With two proxies, the index at 2 and no deferred routes, this returns false.
        return nextProxyIndex < proxies.size() || !deferredRoutes.isEmpty();
    }
}
