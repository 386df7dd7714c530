/*
 * Adapts an X509TrustManager to OkHttp's TrustRootIndex. findByIssuerAndSignature reflectively
 * calls the supplied method on the trust manager with the certificate and returns the trusted
 * certificate of the TrustAnchor it yields. Equality and hashing use both the trust manager and
 * the method, so indexes built from the same pair compare equal.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.TrustRootIndex;

/** A {@link TrustRootIndex} that looks up trust anchors through a reflective trust manager method. */
public final class CustomTrustRootIndex implements TrustRootIndex {
    public final X509TrustManager trustManager;
    public final Method findByIssuerAndSignatureMethod;
  
    public CustomTrustRootIndex(X509TrustManager trustManager,
                                Method findByIssuerAndSignatureMethod) {
      this.trustManager = trustManager;
      this.findByIssuerAndSignatureMethod = findByIssuerAndSignatureMethod;
    }
  
    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
      try {
        // A null anchor means no trusted issuer was found. If the invoked method itself throws,
        // that also yields null, while an inaccessible method is raised as AssertionError.
        TrustAnchor trustAnchor = (TrustAnchor)
            findByIssuerAndSignatureMethod.invoke(trustManager, cert);
        return trustAnchor != null
            ? trustAnchor.getTrustedCert()
            : null;
      } catch (IllegalAccessException e) {
        throw new AssertionError("unable to get issues and signature", e);
      } catch (InvocationTargetException e) {
        return null;
      }
    }
  
    @Override public boolean equals(Object o) {
      if (this == o) return true;
      return o instanceof CustomTrustRootIndex
          && trustManager.equals(((CustomTrustRootIndex) o).trustManager)
          && findByIssuerAndSignatureMethod.equals(((CustomTrustRootIndex) o).findByIssuerAndSignatureMethod);
    }
  
    @Override public int hashCode() {
      int result = trustManager.hashCode();
      // Standard 31-multiplier combination over the same two fields that equals compares.
      result = 31 * result + findByIssuerAndSignatureMethod.hashCode();
      return result;
    }

	@Override
	public String toString() {
		return "CustomTrustRootIndex(trustManager=" + trustManager + ", findByIssuerAndSignatureMethod="
				+ findByIssuerAndSignatureMethod + ")";
	}
  
  }
