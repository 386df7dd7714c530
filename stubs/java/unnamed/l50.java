// Stand-in for the Aispeech system service's binder interface (l50 in the vendor framework build),
// which is not served: AispeechManager's constructor takes it; no members are called.
package unnamed;

import android.os.IInterface;

public interface l50 extends IInterface {
}
