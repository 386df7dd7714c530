/*
 * Wraps a Sequence so that only the first iterator call gets it.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.sequences.Sequence;

public final class OnceSequence implements Sequence {
    public final AtomicReference source;

    public OnceSequence(Sequence sequence) {
        source = new AtomicReference(sequence);
    }

    @Override
    public final Iterator iterator() {
        // getAndSet swaps in null atomically, so two concurrent callers cannot both receive the
        // wrapped sequence.
        Object sequence = source.getAndSet(null);
        if (sequence != null) {
            return ((Sequence) sequence).iterator();
        }
        Checks.failState("This sequence can be consumed only once.");
        return null;
    }
}
