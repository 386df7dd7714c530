/*
 * Pairs a reflected Method with a kind byte and makes the method accessible when constructed.
 * Equality and hashing use only the kind and the method name, so overloads sharing a name and kind
 * compare equal.
 */
package unnamed;

import java.lang.reflect.Method;

public final class CachedMethod {
    public final Method method;
    public final byte kind;

    public CachedMethod(Method method, int kind) {
        // Narrowing keeps only the low 8 bits, so a kind of 257 is stored as 1.
        this.kind = (byte)kind;
        this.method = method;
        method.setAccessible(true);
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        return other instanceof CachedMethod
                && kind == ((CachedMethod) other).kind
                && this.method.getName().equals(((CachedMethod) other).method.getName());
    }

    @Override
    public final int hashCode() {
        return kind * 31 + method.getName().hashCode();
    }
}
