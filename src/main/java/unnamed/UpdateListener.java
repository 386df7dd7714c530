/*
 * Marker interface with no methods of its own, extending EventListener.
 */
package unnamed;

import java.util.EventListener;

public interface UpdateListener extends EventListener {
}
