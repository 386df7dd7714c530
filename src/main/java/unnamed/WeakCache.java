/*
 * Process-wide synchronized map whose keys are weakly held.
 */
package unnamed;

import java.util.Collections;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class WeakCache {
    public static final Map cache = Collections.synchronizedMap((Map) new WeakHashMap());
}
