/*
 * Indexes lifecycle observer methods. The given map from CachedMethod to LifecycleEvent is kept,
 * and the constructor inverts it into a list of methods per event. dispatch calls each method in a
 * list on the observer object, passing no arguments, the owner, or the owner and the event,
 * according to the method's kind.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ObserverRegistry {

    /**
     * The supplied method-to-event map, kept as given.
     */
    public final HashMap eventByMethod;

    /**
     * Built once in the constructor from eventByMethod.
     */
    public final HashMap methodsByEvent;

    public ObserverRegistry(HashMap map) {
        this.eventByMethod = map;
        this.methodsByEvent = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            LifecycleEvent event = (LifecycleEvent) entry.getValue();
            // A list is created on the first method for its event, so events with no methods have
            // no key.
            List methods = (List) this.methodsByEvent.get(event);
            if (methods == null) {
                methods = new ArrayList();
                this.methodsByEvent.put(event, methods);
            }
            methods.add((CachedMethod) entry.getKey());
        }
    }

    // The method kind tells how many arguments the observer method takes.
    public static void dispatch(List list, LifecycleOwner lifecycleOwner, LifecycleEvent event, Object obj) {
        if (list != null) {
            // Walks the list from last to first.
            for (int size = list.size() - 1; size >= 0; size--) {
                CachedMethod cachedMethod = (CachedMethod) list.get(size);
                Method method = cachedMethod.method;
                try {
                    // Kinds other than 0, 1 and 2 are skipped without a call.
                    byte b = cachedMethod.kind;
                    if (b != 0) {
                        if (b == 1) {
                            method.invoke(obj, lifecycleOwner);
                        } else if (b == 2) {
                            method.invoke(obj, lifecycleOwner, event);
                        }
                    } else {
                        // A null varargs array calls the method with no arguments.
                        method.invoke(obj, null);
                    }
                } catch (InvocationTargetException e) {
                    // The underlying cause goes to the helper, and the return stops the loop, so
                    // later methods are not called.
                    ErrorThrowers.throwRuntimeWithCause("Failed to call observer method", e.getCause());
                    return;
                } catch (IllegalAccessException e2) {
                    ExceptionThrowers.throwRuntime(e2);
                    return;
                }
            }
        }
    }
}
