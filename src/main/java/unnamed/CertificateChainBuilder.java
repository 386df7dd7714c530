package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Articulates the steps needed to build a chain to a trusted root. */
public final class CertificateChainBuilder extends ShellExecutor {
  /** Maximum number of signing certificates to search for when building a certificate chain. */
  private static final int MAX_SIGNERS = 9;

  public final TrustAnchorIndex anchorFinder;

  public CertificateChainBuilder(TrustAnchorIndex anchorFinder) {
    this.anchorFinder = anchorFinder;
  }

  @Override public final boolean equals(Object other) {
    if (other == this) return true;
    return other instanceof CertificateChainBuilder
        && ((CertificateChainBuilder) other).anchorFinder.equals(this.anchorFinder);
  }

  @Override public final int hashCode() {
    return anchorFinder.hashCode();
  }

  /**
   * Returns a list of X.509 certificates starting with the first certificate of {@code chain}
   * and ending with a trusted CA certificate, or null when no such chain is found.
   *
   * @param hostname Not used.
   * @param chain A non-empty initial chain to build off.
   */
  @Override public final List buildCertificateChain(String hostname, List chain) {
    // The copy lets signers be removed without touching the caller's list. An empty chain throws
    // NoSuchElementException here.
    ArrayDeque queue = new ArrayDeque<>(chain);
    List result = new ArrayList<>();
    result.add(queue.removeFirst());
    boolean foundChain = false;
    // Each pass adds at most one certificate. If no self-signed anchor ends the chain within
    // MAX_SIGNERS passes, the chain is reported as too long.
    for (int c = 0; c < MAX_SIGNERS; c++) {
      X509Certificate certificate = (X509Certificate) result.get(result.size() - 1);
      // Look for a trust anchor that signed the last certificate in the chain.
      X509Certificate trustedCert = anchorFinder.findTrustedIssuer(certificate);
      if (trustedCert != null) {
        // Don't add the anchor again when the chain is only the anchor itself.
        if (result.size() > 1 || !certificate.equals(trustedCert)) {
          result.add(trustedCert);
        }
        // A self-signed trust anchor ends the chain.
        if (trustedCert.getIssuerDN().equals(trustedCert.getSubjectDN())) {
          // If the self-signature does not verify, the loop goes on and searches for the next
          // issuer from this anchor.
          try {
            trustedCert.verify(trustedCert.getPublicKey());
            return result;
          } catch (GeneralSecurityException ve) {
          }
        }
        // Once any anchor has been reached, a later dead end returns the chain built so far
        // instead of failing.
        foundChain = true;
        continue;
      }

      // Search for a certificate in the chain that signs the last certificate in the chain.
      boolean foundSigner = false;
      for (Iterator i = queue.iterator(); i.hasNext(); ) {
        X509Certificate signingCertificate = (X509Certificate) i.next();
        // A matching issuer name alone is not enough; the signature must also verify, otherwise
        // the next candidate is tried.
        if (certificate.getIssuerDN().equals(signingCertificate.getSubjectDN())) {
          try {
            certificate.verify(signingCertificate.getPublicKey());
          } catch (GeneralSecurityException ve) {
            continue;
          }
          // Removing the used signer stops it from being matched again, so the same certificates
          // cannot cycle.
          i.remove();
          result.add(signingCertificate);
          foundSigner = true;
          break;
        }
      }
      if (!foundSigner) {
        if (foundChain) {
          return result;
        }
        Checks.fail(certificate, "Failed to find a trusted cert that signed ");
        // This is reached only if Checks.fail returns; no anchor was ever found.
        return null;
      }
    }
    Checks.fail(result, "Certificate chain too long: ");
    return null;
  }
}
