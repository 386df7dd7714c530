package rs.brivirio.tiger.Helpers;

import android.app.AispeechManager;
import android.content.Context;

import rs.brivirio.tiger.App;

import unnamed.AppLogger;
import unnamed.Checks;

public class AispeechHelper {

  private static final String TAG = AispeechHelper.class.getSimpleName();

  private static AispeechManager instance = null;
  private static Context context = null;

  private AispeechHelper() {
  }

  /**
   * The context is loaded from App on first use. Returns the "aispeech" system service, or null
   * when the device has none; errors from getSystemService are logged, not thrown.
   */
  public static synchronized AispeechManager getAispeechManager() {
    if (context == null) {
      initialize(App.getContext());
    }
    try {
      Object manager = context.getSystemService("aispeech");
      if (manager != null) {
        instance = (AispeechManager) manager;
        return instance;
      } else {
        AppLogger.warn(TAG, "AispeechManager service not found.");
      }
    } catch (Exception e) {
      AppLogger.warn(TAG, "Error getting AispeechManager: " + e.getMessage());
    }
    return null;
  }

  public static void initialize(Context context) {
    if (context != null) {
      // Only the first non-null context is kept, as its application context. Later calls with
      // another context have no effect.
      if (AispeechHelper.context == null) {
        AispeechHelper.context = context.getApplicationContext();
      }
    } else {
      Checks.requireNotNull("Context must not be null.");
    }
  }
}
