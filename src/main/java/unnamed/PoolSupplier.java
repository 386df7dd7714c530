/*
 * Supplier that builds a fresh Jackson recycler pool on every get(), choosing the pool type from
 * the mode fixed at construction.
 */
package unnamed;

import com.fasterxml.jackson.core.util.JsonRecyclerPools;

import java.util.function.Supplier;

/**
 * Mode 0 supplies ConcurrentDequePool.construct(); any other mode supplies LockFreePool.construct().
 */
public final class PoolSupplier implements Supplier {
    public final byte mode;

    public PoolSupplier(byte mode) {
        this.mode = mode;
    }

    @Override
    public final Object get() {
        switch (mode) {
            case 0:
                return JsonRecyclerPools.ConcurrentDequePool.construct();
            default:
                return JsonRecyclerPools.LockFreePool.construct();
        }
    }
}
