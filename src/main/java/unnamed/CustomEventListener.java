/*
 * Marker interface with no members that is a java.util.EventListener.
 */
package unnamed;

import java.util.EventListener;

public interface CustomEventListener extends EventListener {
}
