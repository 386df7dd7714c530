/*
 * Wraps a target object as a no-argument callable: executing it calls onEventTimeWaited on the
 * target, cast to BilledTransferHeader, and returns TagBasedDelegate.TAG_9. Equality compares
 * arity, target and the class from getReflectionClass. hashCode uses only that class and fixed
 * constants, so references to different targets can share a hash. cachedSelf is filled lazily by
 * toString and is transient, so it is not serialized.
 */
package unnamed;

import java.io.Serializable;

public final class CallbackReference implements ExecutableFunction, Serializable, ReflectiveFunction {

    public transient CallbackReference cachedSelf;
    public final int arity;
    public final Object target;
    public final boolean isNative;
    public final byte kind;

    /**
     * The constructor always sets arity to 0 and isNative to false, so getReflectionClass takes
     * the BilledTransferHeader branch.
     */
    public CallbackReference(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
        this.arity = 0;
        this.isNative = false;
    }

    @Override
    public final Object execute() {
        byte b = this.kind;
        Object obj = this.target;
        if (b != 0) {
            ((BilledTransferHeader) obj).onEventTimeWaited();
        } else {
            ((BilledTransferHeader) obj).onEventTimeWaited();
        }
        return TagBasedDelegate.TAG_9;
    }

    public final DeclarationContainer getReflectionClass() {
        if (this.isNative) {
            ReflectionSupport.factory.getClass();
            return new ModuleReference();
        }
        return ReflectionSupport.classFor(BilledTransferHeader.class);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof CallbackReference) {
            CallbackReference other = (CallbackReference) obj;
            return this.arity == other.arity && this.target.equals(other.target) && getReflectionClass().equals(other.getReflectionClass());
        } else if (obj instanceof CallbackReference) {
            CallbackReference cacheSelf = this.cachedSelf;
            if (cacheSelf == null) {
                ReflectionSupport.factory.getClass();
                this.cachedSelf = this;
                cacheSelf = this;
            }
            return obj.equals(cacheSelf);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        getReflectionClass();
        // Equal references have equal reflection classes and so equal hashes. The target is left
        // out of the hash, so its own hashCode is never consulted here.
        return (getReflectionClass().hashCode() * 31 + 986734966) * 31 + 1065238079;
    }

    @Override
    public final String toString() {
        CallbackReference cacheSelf = this.cachedSelf;
        if (cacheSelf == null) {
            ReflectionSupport.factory.getClass();
            this.cachedSelf = this;
            cacheSelf = this;
        }
        if (cacheSelf != this) {
            return cacheSelf.toString();
        }
        return "function updateEnabledCallbacks (Kotlin reflection is not available)";
    }
}
