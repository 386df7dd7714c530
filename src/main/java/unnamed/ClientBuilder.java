/*
 * Holds the default client configuration filled in by the constructor. It sets a new route
 * registry and connection pool, empty application and network interceptor lists, the default
 * cookie strategy, the platform default SocketFactory, the default connection specs and protocols,
 * and an empty certificate pinner. dispatcher is not set here and stays null until it is assigned.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.net.SocketFactory;

public final class ClientBuilder {
    public MultiDelegate dispatcher;
    public final ErrorThrowers connectionPool;
    public final RouteRegistry routeDatabase;
    public final ArrayList interceptors;
    public final ArrayList networkInterceptors;
    public CookieStrategy cookieJar;
    public final SocketFactory socketFactory;
    public final List connectionSpecs;
    public final List protocols;
    public final TrustSet certificatePinner;

    public ClientBuilder() {
        routeDatabase = new RouteRegistry((byte) 0);
        interceptors = new ArrayList();
        networkInterceptors = new ArrayList();
        // Reading these static fields makes sure their classes are initialized.
        TimeZone timeZone = Util.TIME_ZONE;
        connectionPool = new ErrorThrowers();
        cookieJar = CookieStrategy.DEFAULT;
        PlatformLogger platformLogger = PlatformLogger.INSTANCE;
        // getClass on INSTANCE throws NullPointerException if the logger is unset, which makes
        // construction fail early.
        PlatformLogger.INSTANCE.getClass();
        SocketFactory socketFactoryDefault = SocketFactory.getDefault();
        socketFactoryDefault.getClass();
        socketFactory = socketFactoryDefault;
        connectionSpecs = ClientDefaults.DEFAULT_CONNECTION_SPECS;
        protocols = ClientDefaults.DEFAULT_PROTOCOLS;
        certificatePinner = TrustSet.EMPTY;
    }
}
