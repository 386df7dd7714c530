/*
 * Loads a message bundle for the default locale once, when the class is initialized, and looks up
 * texts by key. The bundle comes from BundleLoader run under AccessController.doPrivileged; any
 * other failure is printed and leaves messages null.
 */
package unnamed;

import java.security.AccessController;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class MessageBundle {
    public static ResourceBundle messages;
    static {
        try {
            Locale locale = Locale.getDefault();
            BundleLoader action = new BundleLoader(locale, (byte) 1);
            ResourceBundle resourceBundle = null;
            try {
                resourceBundle = (ResourceBundle) AccessController.doPrivileged(action);
            } catch (MissingResourceException ex) {
                // No bundle available; messages fall back to their keys.
            }
            messages = resourceBundle;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    public static String getMessage(String key) {
        ResourceBundle resourceBundle = MessageBundle.messages;
        if (resourceBundle == null) {
            return key;
        }
        try {
            return resourceBundle.getString(key);
        } catch (MissingResourceException ex) {
            // A bundle that exists but lacks the key yields a marker instead of an exception: key
            // x gives Missing message: x.
            return "Missing message: ".concat(key);
        }
    }
}
