/*
 * Read-only iterator over one of three sources picked by the constructor: an IndexedList or an
 * array read by index, or a SourceCollection's item iterator whose first skipCount items are
 * dropped. For the first two, position is the next index to read; for the third, it counts items
 * still to skip, and skipping happens lazily on the first hasNext or next call. remove always
 * throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class SkippingIterator implements Iterator, ExtendedSet {
    // 0: indexed list, 1: array, 2: iterator with a prefix to skip
    public final byte kind;
    public final Object source;
    public int position;

    public SkippingIterator(SourceCollection sourceCollection) {
        this.kind = (byte) 2;
        this.source = sourceCollection.items.iterator();
        this.position = sourceCollection.skipCount;
    }

    @Override
    public final boolean hasNext() {
        byte b = this.kind;
        boolean z = false;
        Object obj = this.source;
        switch (b) {
            case 0:
                // With size 3, positions 0, 1 and 2 give true and 3 gives false.
                if (this.position < ((IndexedList) obj).getSize()) {
                    z = true;
                }
                return z;
            case 1:
                if (this.position < ((Object[]) obj).length) {
                    z = true;
                }
                return z;
            default:
                Iterator it = (Iterator) obj;
                // With skipCount 2 over a, b, c, the first call consumes a and b and leaves
                // position 0, so next returns c; with fewer items than skipCount, skipping stops
                // at the end and this returns false.
                while (this.position > 0 && it.hasNext()) {
                    it.next();
                    this.position--;
                }
                return it.hasNext();
        }
    }

    @Override
    public final Object next() {
        byte b = this.kind;
        Object obj = this.source;
        switch (b) {
            case 0:
                // Checking hasNext first makes reading past the end throw NoSuchElementException,
                // not the list's own exception.
                if (hasNext()) {
                    IndexedList indexedList = (IndexedList) obj;
                    int i = this.position;
                    this.position = i + 1;
                    return indexedList.get(i);
                }
                throw new NoSuchElementException();
            case 1:
                // Reads without a bound check; on length 2, a third call moves position to 3,
                // fails, and is stepped back to 2, so every later call fails the same way with
                // NoSuchElementException.
                try {
                    Object[] objArr = (Object[]) obj;
                    int i2 = this.position;
                    this.position = i2 + 1;
                    return objArr[i2];
                } catch (ArrayIndexOutOfBoundsException e) {
                    this.position--;
                    throw new NoSuchElementException(e.getMessage());
                }
            default:
                Iterator it = (Iterator) obj;
                while (this.position > 0 && it.hasNext()) {
                    it.next();
                    this.position--;
                }
                return it.next();
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 1:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public SkippingIterator(Object[] array) {
        this.kind = (byte) 1;
        // Fails with NullPointerException at construction when the array is null, rather than
        // later in next.
        array.getClass();
        this.source = array;
    }

    public SkippingIterator(IndexedList indexedList) {
        this.kind = (byte) 0;
        this.source = indexedList;
    }
}
