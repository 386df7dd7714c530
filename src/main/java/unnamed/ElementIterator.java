/*
 * Iterates by index from 0 up to a size captured at construction. It reads the keys (kind 0) or
 * values (kind 1) of an IndexedCollection, or the elements of an ObjectArraySet (any other kind;
 * its own constructor sets 2). remove deletes the entry that next returned last and adjusts index
 * and size, so iteration continues with the following element.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ElementIterator implements Iterator, ExtendedSet {
    public int index;
    public boolean canRemove;
    /**
     * Copied from the source when the iterator is built and lowered only by remove, so changes
     * that other code makes to the source are not seen.
     */
    public int size;
    public byte kind;
    public Object source;
    public ElementIterator(IndexedCollection collection, byte kind) {
        this(collection.size);
        this.kind = kind;
        this.source = collection;
    }
    public ElementIterator(int size) {
        this.size = size;
    }
    @Override
    public final boolean hasNext() {
        return index < size;
    }
    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int index = this.index;
        Object source = this.source;
        Object e;
        switch(kind) {
            case 0:
                e = ((IndexedCollection) source).keyAt(index);
                break;
            case 1:
                e = ((IndexedCollection) source).valueAt(index);
                break;
            default:
                e = ((ObjectArraySet) source).array[index];
                break;
        }
        this.index ++;
        canRemove = true;
        return e;
    }
    @Override
    public final void remove() {
        if (!canRemove) {
            Checks.throwIllegalState("Call next() before removing an element.");
            return;
        }
        // Stepping back makes index point at the removed slot, which now holds the next element.
        // Example: size 3 after two next calls gives index 2; remove makes index 1 and size 2, and
        // the next call returns the former third element.
        index--;
        Object source = this.source;
        switch(kind) {
            case 0:
                ((IndexedCollection) source).removeAt(index);
                break;
            case 1:
                ((IndexedCollection) source).removeAt(index);
                break;
            default:
                ((ObjectArraySet) source).removeAt(index);
                break;
        }
        size--;
        // Cleared so that a second remove without a next call in between fails.
        canRemove = false;
    }
    public ElementIterator(ObjectArraySet objectArraySet) {
        this(objectArraySet.size);
        kind = 2;
        source = objectArraySet;
    }
}
