/*
 * Rebuilds a presented certificate chain into an ordered path that starts at the leaf and climbs
 * toward a certificate held by trustRootIndex. clean copies the input into a deque. It then asks
 * the index for a trusted issuer of the newest certificate in the path, or searches the remaining
 * presented certificates for its signer, and tests each link with verifySignedBy. Equality and
 * hash code depend only on trustRootIndex.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BasicCertificateChainCleaner extends AppLogger {
    public final TrustRootIndex trustRootIndex;
    public BasicCertificateChainCleaner(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }
    /**
     * A link holds only when the issuer name matches the CA's subject name, the CA's basic
     * constraints allow depth intermediates below it, and the signature verifies with the CA's
     * key. getBasicConstraints is -1 for a non-CA, which fails any depth of 0 or more, and any
     * GeneralSecurityException counts as no link.
     */
    public static boolean verifySignedBy(X509Certificate currentCert, X509Certificate caCert, int depth) {
        if (!BundleUtils.areEqual(currentCert.getIssuerDN(), caCert.getSubjectDN())) {
            return false;
        }
        if (caCert.getBasicConstraints() < depth) {
            return false;
        }
        try {
            currentCert.verify(caCert.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof BasicCertificateChainCleaner) {
            BasicCertificateChainCleaner other = (BasicCertificateChainCleaner) obj;
            return BundleUtils.areEqual(other.trustRootIndex, trustRootIndex);
        }
        return false;
    }
    @Override
    public final List clean(String hostname, List chain) {
        chain.getClass();
        hostname.getClass();
        // Working on a copy leaves the caller's list untouched; each signer that is found is
        // removed from the deque, so no presented certificate is used twice.
        ArrayDeque deque = new ArrayDeque<>(chain);
        ArrayList result = new ArrayList();
        Object first = deque.removeFirst();
        first.getClass();
        result.add(first);
        boolean foundTrustedCertificate = false;
        // At most nine steps are taken; a path that has not ended by then is reported as too long.
        for (int i = 0; i < 9; i++) {
            Object last = result.get(result.size() - 1);
            last.getClass();
            X509Certificate element = (X509Certificate) last;
            X509Certificate trustedCert = trustRootIndex.findByIssuerAndSignature(element);
            if (trustedCert != null) {
                // When the leaf alone is itself the trusted certificate, it is not appended a
                // second time.
                if (result.size() > 1 || !element.equals(trustedCert)) {
                    result.add(trustedCert);
                }
                // A self-signed trusted certificate ends the path. The depth counts the
                // certificates between it and the leaf: for [leaf, root], size 2 gives depth 0.
                if ((verifySignedBy(trustedCert, trustedCert, result.size() - 2))) {
                    return result;
                }
                foundTrustedCertificate = true;
            } else {
                Iterator iterator = deque.iterator();
                iterator.getClass();
                X509Certificate signingCert = null;
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    obj.getClass();
                    X509Certificate ca = (X509Certificate) obj;
                    // The depth is the number of intermediates the candidate would have below it:
                    // 0 when it signs the leaf, and 1 when it signs the second certificate.
                    if (verifySignedBy(element, ca, result.size() - 1)) {
                        signingCert = ca;
                        break;
                    }
                }
                if (signingCert == null) {
                    // A path that already reached a trusted certificate but cannot be extended is
                    // returned as far as it got; without any trusted certificate, the missing
                    // signer is reported.
                    if (foundTrustedCertificate) {
                        return result;
                    }
                    Checks.throwUnverified(element, "Failed to find a trusted cert that signed ");
                    return null;
                }
                iterator.remove();
                result.add(signingCert);
            }
        }
        Checks.throwUnverified(result, "Certificate chain too long: ");
        return null;
    }
    @Override
    public final int hashCode() {
        return trustRootIndex.hashCode();
    }
}
