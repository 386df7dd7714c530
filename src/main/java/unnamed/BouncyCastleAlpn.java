/*
 * Adapts Bouncy Castle JSSE sockets for ALPN. Support is decided once, at class load, by whether
 * the provider class can be found. Protocol names are written into the socket's parameters, and
 * the negotiated protocol is read back, with null or empty mapped to null.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.bouncycastle.jsse.BCSSLParameters;
import org.bouncycastle.jsse.BCSSLSocket;

public final class BouncyCastleAlpn implements AlpnSocketAdapter {
    public static final boolean bcAvailable;
    public static final BcJsseHelper helper;

    static {
        BcJsseHelper bcJsseHelper = new BcJsseHelper();
        boolean available = true;
        helper = bcJsseHelper;
        try {
            // With initialize set to false, forName only checks that the class is present and does
            // not run its static setup.
            Class.forName("org.bouncycastle.jsse.provider.BouncyCastleJsseProvider", false, AppLogger.class.getClassLoader());
        } catch (ClassNotFoundException unused) {
            available = false;
        }
        bcAvailable = available;
    }

    @Override
    public final boolean isSupported() {
        return bcAvailable;
    }

    @Override
    public final boolean matchesSocket(SSLSocket socket) {
        return false;
    }

    @Override
    public final void configureProtocols(SSLSocket socket, String host, List list, TlsOptions options) {
        // The protocol list is written only when matchesSocket accepts the socket.
        if (matchesSocket(socket)) {
            BCSSLSocket bcSocket = (BCSSLSocket) socket;
            BCSSLParameters parameters = bcSocket.getParameters();
            PlatformLogger platformLogger = PlatformLogger.instance;
            // protocolNames turns the given list into the name strings set as the application
            // protocols.
            parameters.setApplicationProtocols((String[]) DeviceIdHelper.protocolNames(list).toArray(new String[0]));
            bcSocket.setParameters(parameters);
        }
    }

    @Override
    public final String getSelectedProtocol(SSLSocket socket) {
        String applicationProtocol = ((BCSSLSocket) socket).getApplicationProtocol();
        // Both null and an empty string are reported as no protocol selected.
        if (applicationProtocol == null || applicationProtocol.equals("")) {
            return null;
        }
        return applicationProtocol;
    }
}
