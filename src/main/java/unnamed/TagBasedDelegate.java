/*
 * Serves many unrelated interfaces from one class. The tag byte given to the constructor selects
 * behaviour in d, finalize, lookup and toString. The static helpers build be objects from hex
 * text, UTF-8 text or a byte array, and keep jg objects by name in the static map jg.d. Instance
 * methods inspect SSL socket classes, resolve host names through InetAddress, read package
 * signatures and build p60 or lv objects.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.SystemClock;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.android.internal.os.BinderInternal;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLSocket;

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface;

public class TagBasedDelegate implements kn, m80, gm, v0, kb, zt0, tf0, uy0, yz0 {
  public static TagBasedDelegate instance;
  /**
   * Shared instances for tags 0 to 9. d() uses TAG_5 for any instance whose tag is not 5.
   */
  public static final TagBasedDelegate TAG_0 = new TagBasedDelegate((byte) 0);
  public static final TagBasedDelegate TAG_1 = new TagBasedDelegate((byte) 1);
  public static final TagBasedDelegate TAG_2 = new TagBasedDelegate((byte) 2);
  public static final TagBasedDelegate TAG_3 = new TagBasedDelegate((byte) 3);
  public static final TagBasedDelegate TAG_4 = new TagBasedDelegate((byte) 4);
  public static final TagBasedDelegate TAG_5 = new TagBasedDelegate((byte) 5);
  public static final TagBasedDelegate TAG_6 = new TagBasedDelegate((byte) 6);
  public static final TagBasedDelegate TAG_7 = new TagBasedDelegate((byte) 7);
  public static final TagBasedDelegate TAG_8 = new TagBasedDelegate((byte) 8);
  public static final TagBasedDelegate TAG_9 = new TagBasedDelegate((byte) 9);
  public final byte kind;

  public TagBasedDelegate(byte tag) {
    this.kind = tag;
  }

  /**
   * Each pair of characters becomes one byte: the fn0.h value of the first is shifted left 4 and
   * the fn0.h value of the second is added. Values 1 and 15 give 31. An odd-length string is
   * passed to t5.n, and the method then returns null.
   */
  public static be decodeHex(String str) {
    if (str.length() % 2 == 0) {
      int length = str.length() / 2;
      byte[] bytes = new byte[length];
      for (int i = 0; i < length; i++) {
        int pos = i << 1;
        bytes[i] = (byte) ((fn0.h(str.charAt(pos)) << 4) + fn0.h(str.charAt(pos + 1)));
      }
      return new be(bytes);
    }
    t5.n("Unexpected hex string: ".concat(str));
    return null;
  }

  /**
   * The result keeps both the bytes from str.getBytes(of.a) and the original string in its field
   * f.
   */
  public static be encodeUtf8(String str) {
    str.getClass();
    be byteString =
        new be(Objects.requireNonNull(str.getBytes(of.a)));
    byteString.f = str;
    return byteString;
  }

  /**
   * Replaces any jg already stored under str in jg.d.
   */
  public static jg register(String str) {
    jg cipherSuite;
    cipherSuite = new jg(str);
    jg.d.put(str, cipherSuite);
    return cipherSuite;
  }

  public static be of(byte[] bytes) {
    be byteString = be.g;
    int length = bytes.length;
    // cx0.b receives the length, offset 0 and byte count before pa.I(0, length, bytes) supplies
    // the array for the new be.
    cx0.b((long) bytes.length, 0L, length);
    return new be(pa.I(0, length, bytes));
  }

  public final void a(x70 menu, boolean z) {}

  public final boolean b(SSLSocket socket) {
    return kq0.P(socket.getClass().getName(), "com.google.android.gms.org.conscrypt.",
        false);
  }

  public final sy0 c(Class cls) {
    return new lv(true);
  }

  /**
   * Tag 5 passes itself as the second p60 argument. Other tags first read hf0.a and then pass
   * TAG_5, so both branches hand p60 a tag-5 instance.
   */
  public final p60 d(jn input) {
    switch (this.kind) {
      case 5:
        return new p60(xr0.l, this, input);
      default:
        hf0 platformLogger = hf0.a;
        hf0.a.getClass();
        TagBasedDelegate tag5 = TagBasedDelegate.TAG_5;
        return new p60(xr0.l, tag5, input);
    }
  }

  /**
   * Every class maps to new lv(true), and h reaches this method through holder.a.
   */
  public final sy0 e(Class cls, ua0 extras) {
    return c(cls);
  }

  public final CharSequence f(Preference preference) {
    // The preference must be an EditTextPreference, or this cast throws ClassCastException.
    return ((EditTextPreference) preference).d.getString(2131689683);
  }

  public final void finalize() throws Throwable {
    // For tag 14, each finalization calls BinderInternal.handleGc. It copies BinderInternal.a into
    // BinderInternal.b while holding the list's lock and runs every non-null entry. Finally it
    // creates another tag-14 instance held only by a WeakReference. A later collection can
    // therefore finalize that instance and repeat these steps. Other tags defer to
    // Object.finalize.
    switch (this.kind) {
      case 14:
        BinderInternal.handleGc();
        SystemClock.uptimeMillis();
        ArrayList callbacks = BinderInternal.a;
        synchronized (callbacks) {
          // toArray may reuse the existing array and leave null slots, hence the null check below.
          BinderInternal.b = (Runnable[]) callbacks.toArray(BinderInternal.b);
        }
        int i = 0;
        while (true) {
          Runnable[] pending = BinderInternal.b;
          if (i >= pending.length) {
            break;
          }
          if (pending[i] != null) {
            pending[i].run();
          }
          i++;
        }
        new WeakReference(new TagBasedDelegate((byte) 14));
        return;
      default:
        super.finalize();
        return;
    }
  }

  public final pj0 g(il0 first, sk0 second) {
    return null;
  }

  public final DropDataContentProviderBoundaryInterface getDropDataProvider() {
    throw new UnsupportedOperationException(
        "This should never happen, if this method was called it means we're trying to reach into"
            + " WebView APK code on an incompatible device. This most likely means the current"
            + " method is being called too early, or is being called on start-up rather than"
            + " lazily");
  }

  public final sy0 h(mg holder, ua0 extras) {
    return e(holder.a, extras);
  }

  /**
   * Walks up from the socket's class to the first superclass whose simple name is
   * OpenSSLSocketImpl and wraps it in b4. When the hierarchy runs out, the socket's class goes to
   * t5.e and null is returned.
   */
  public final vo0 i(SSLSocket socket) throws NoSuchMethodException {
    Class<?> socketClass;
    socketClass = socket.getClass();
    Class<?> current = socketClass;
    while (!current.getSimpleName().equals("OpenSSLSocketImpl")) {
      current = current.getSuperclass();
      if (current == null) {
        t5.e(km0.c(socketClass, "No OpenSSLSocketImpl superclass of socket of type "));
        return null;
      }
    }
    return new b4(current);
  }

  /**
   * Checks the exact name in jg.d first, then the same suffix with TLS_ and SSL_ swapped, and
   * otherwise creates a new jg. The result is stored under the requested name. If TLS_X is missing
   * but SSL_X exists, TLS_X then maps to SSL_X's jg.
   */
  public final synchronized jg getCipherSuite(String str) {
    jg cipherSuite;
    str.getClass();
    cipherSuite = (jg) jg.d.get(str);
    if (cipherSuite == null) {
      String str2 = null;
      if (kq0.P(str, "TLS_", false)) {
        str2 = "SSL_".concat(str.substring(4));
      } else if (kq0.P(str, "SSL_", false)) {
        str2 = "TLS_".concat(str.substring(4));
      }
      jg cipherSuite2 = str2 != null ? (jg) jg.d.get(str2) : null;
      cipherSuite = cipherSuite2 != null ? cipherSuite2 : new jg(str);
      jg.d.put(str, cipherSuite);
    }
    return cipherSuite;
  }

  /**
   * Both branches resolve through InetAddress.getAllByName and convert the array with pa.O. Tags
   * other than 5 first read hf0.a. A NullPointerException from the lookup becomes an
   * UnknownHostException with it as the cause. The UnknownHostException is rethrown through
   * sneakyThrow, although lookup declares no checked exceptions.
   */
  public final List lookup(String str) {
    switch (this.kind) {
      case 5:
        str.getClass();
        try {
          InetAddress[] allByName = InetAddress.getAllByName(str);
          allByName.getClass();
          return pa.O(allByName);
        } catch (NullPointerException e) {
          UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(str));
          unknownHostException.initCause(e);
          throw sneakyThrow(unknownHostException);
        } catch (UnknownHostException e) {
          throw sneakyThrow(e);
        }
      default:
        str.getClass();
        hf0 platformLogger = hf0.a;
        hf0.a.getClass();
        try {
          InetAddress[] allByName = InetAddress.getAllByName(str);
          allByName.getClass();
          return pa.O(allByName);
        } catch (NullPointerException e) {
          UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(str));
          unknownHostException.initCause(e);
          throw sneakyThrow(unknownHostException);
        } catch (UnknownHostException e) {
          throw sneakyThrow(e);
        }
    }
  }

  public final boolean m(x70 menu) {
    return false;
  }

  public Signature[] getSignatures(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
    // Throws NameNotFoundException when no package named str is installed.
    return packageManager.getPackageInfo(str, PackageManager.GET_SIGNATURES).signatures;
  }

  /**
   * Tags 3, 9 and 19 return fixed strings, and other tags use Object.toString.
   */
  public final String toString() {
    switch (this.kind) {
      case 3:
        return "{}";
      case 9:
        return "kotlin.Unit";
      case 19:
        return "Dns.SYSTEM";
      default:
        return super.toString();
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
