/*
 * Supplies an EWS service whose HTTP client uses plain sockets for "http" and TLS for "https",
 * with the TLS side checking certificates through the platform's X509 trust manager and the
 * default HTTPS hostname verifier. The registry method first looks up the trust manager and then
 * builds both socket factories. If a GeneralSecurityException arises, it is logged, passed to
 * Checks.reportFailure, and null is returned in place of a registry.
 */
package rs.brivirio.tiger.Calendar.Exchange;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import microsoft.exchange.webservices.data.core.EwsSSLProtocolSocketFactory;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import unnamed.AppLogger;
import unnamed.Checks;

public class CustomExchangeService extends ExchangeService {
    private static final String TAG = "CustomExchangeService";

    public CustomExchangeService(ExchangeVersion version) {
        super(version);
    }

    @Override
    public Registry<ConnectionSocketFactory> createConnectionSocketFactoryRegistry() {

        try {
            AppLogger.debug(TAG, "Initializing ConnectionSocketFactory instances for HttpClientConnectionManager");

            // Validates server certificates against the platform's default trust store
            final X509TrustManager trustManager = getDefaultTrustManager();

            // Only the "http" and "https" schemes get an entry, so a URL with any other scheme has
            // no socket factory in this registry.
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", new PlainConnectionSocketFactory())
                    .register("https", EwsSSLProtocolSocketFactory.build(trustManager, HttpsURLConnection.getDefaultHostnameVerifier())).build();

            AppLogger.debug(TAG, "Initialized ConnectionSocketFactory instances for HttpClientConnectionManager");
            return registry;
        } catch (GeneralSecurityException e) {
            String exceptionMessage = "Could not initialize ConnectionSocketFactory instances for " +
                    "HttpClientConnectionManager " + e.getMessage();

            AppLogger.error(TAG, "RuntimeException : %s ", exceptionMessage);
            Checks.reportFailure(exceptionMessage);
            // Callers get null instead of a registry whenever Checks.reportFailure returns
            // normally.
            return null;
        }
    }

    private static X509TrustManager getDefaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory load the JVM's default trust material instead
        // of a custom store.
        factory.init((KeyStore) null);
        // The first X509 manager in the array is returned; an array with none falls through to the
        // exception below.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager available");
    }
}
