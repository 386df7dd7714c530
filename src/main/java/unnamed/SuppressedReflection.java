/*
 * Finds Throwable's public addSuppressed method that takes a single Throwable by reflection, once
 * at class load. It stores that method in addSuppressedMethod, which stays null if no such method
 * is found.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Objects;

public abstract class SuppressedReflection {
    /**
     * Null when the lookup fails, so callers must check for null before invoking it.
     */
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        Method method = null;
        for (Method candidate : methods) {
            if (Objects.equals(candidate.getName(), "addSuppressed")) {
                Class[] parameterTypes = candidate.getParameterTypes();
                Object parameterType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                // Only the single Throwable argument overload is accepted.
                if (Objects.equals(parameterType, Throwable.class)) {
                    method = candidate;
                    break;
                }
            }
        }
        addSuppressedMethod = method;
        // Looks up getSuppressed; the result is not kept.
        int i = 0;
        while (i < methods.length && !Objects.equals(methods[i].getName(), "getSuppressed")) {
            i++;
        }
    }
}
