// Stand-in for the Aispeech framework's IOnTouchListener callback interface (AIDL), which is not served:
// AispeechManager's register and unregister methods take it; no members are called.
package android.app;

import android.os.IInterface;

public interface IOnTouchListener extends IInterface {
}
