/*
 * Implements a Set over two parallel arrays: hashes holds each element's hash code and array holds
 * the element in the same slot, with size slots in use. Lookups go through HashIndex.indexOf,
 * whose result is treated as the slot when found and as the complement of an insertion slot
 * otherwise. add shifts later slots right to insert, and removeAt shifts them left. Capacity grows
 * by half when full and shrinks when under a third is used. Mutators compare a saved size with the
 * field and throw ConcurrentModificationException on mismatch, and nothing is synchronized.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

public final class ObjectArraySet implements Collection, Set, ExtendedSet
{
    /**
     * For every i below size, hashes[i] is the hash code of array[i]. null is stored with hash 0.
     */
    public int[] hashes;
    public Object[] array;
    public int size;

    /**
     * Starts on the shared empty arrays, so the first add allocates capacity 4.
     */
    public ObjectArraySet() {
        hashes = AppLogger.EMPTY_INTS;
        array = AppLogger.EMPTY_OBJECTS;
    }

    @Override
    public final boolean add(Object value) {
        int size = this.size;
        int hashIndex;
        int hashCode = 0;
        // null is looked up with hash 0, the same value contains and remove use for it.
        if(value == null) {
            hashIndex = HashIndex.indexOf(this, null, hashCode);
        } else {
            hashCode = value.hashCode();
            hashIndex = HashIndex.indexOf(this, value, hashCode);
        }
        if(hashIndex >= 0) {
            return false;
        }
        // The complement turns a not-found result into the insertion slot, for example -3 becomes
        // 2.
        hashIndex = ~hashIndex;
        int[] hashes = this.hashes;
        // Growth when full: size below 4 gives 4, size 4 to 7 gives 8, and 8 or more gives size
        // plus half, so 8 becomes 12 and 12 becomes 18.
        if(size >= hashes.length) {
            int capacity;
            if(size >= 8) {
                capacity = size + (size >> 1);
            } else if(size < 4) {
                capacity = 4;
            } else {
                capacity = 8;
            }
            Object[] objArray = this.array;
            this.hashes = new int[capacity];
            array = new Object[capacity];
            // A size that changed while the arrays were being allocated means the set was modified
            // concurrently.
            if(size != this.size) {
                throw new ConcurrentModificationException();
            }
            if(this.hashes.length != 0) {
                ArrayCopies.copyInts(0, 0, hashes.length, hashes, this.hashes);
                ArrayCopies.copyObjectsTrim(objArray, array, 0, objArray.length, 6);
            }
        }
        // Inserting before the end shifts slots hashIndex to size-1 one place right to open the
        // slot.
        if(hashIndex < size) {
            ArrayCopies.copyInts(hashIndex + 1, hashIndex, size, this.hashes, this.hashes);
            ArrayCopies.copyObjects(array, array, hashIndex + 1, hashIndex, size);
        }
        // A last check before the slot is written and size is incremented, so a concurrent change
        // cannot be silently overwritten.
        if(size == this.size) {
            hashes = this.hashes;
            if(hashIndex < hashes.length) {
                hashes[hashIndex] = hashCode;
                array[hashIndex] = value;
                this.size += 1;
                return true;
            }
        }
        throw new ConcurrentModificationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        collection.getClass();
        int oldSize = size;
        // Pre-sizes to the old size plus the incoming count. Adding 10 elements to a 3-element set
        // with capacity 4 allocates 13 slots at once, and any duplicates leave slots unused.
        int newSize = collection.size() + oldSize;
        int size = this.size;
        int[] oldHashes = hashes;
        if(oldHashes.length < newSize) {
            Object[] objArray = this.array;
            hashes = new int[newSize];
            this.array = new Object[newSize];
            if(size > 0) {
                ArrayCopies.copyInts(0, 0, size, oldHashes, hashes);
                ArrayCopies.copyObjectsTrim(objArray, this.array, 0, this.size, 6);
            }
        }
        if(this.size != size) {
            throw new ConcurrentModificationException();
        }
        boolean added = false;
        // Each element still goes through add, which places it and skips duplicates. The result is
        // true if any add changed the set.
        for(Object value : collection) {
            added |= add(value);
        }
        return added;
    }

    @Override
    public final void clear() {
        int size = this.size;
        // Only a non-empty set swaps back to the shared empty arrays, which drops every element
        // reference.
        if(size != 0) {
            size = 0;
            hashes = AppLogger.EMPTY_INTS;
            array = AppLogger.EMPTY_OBJECTS;
            this.size = 0;
        }
        if(size != 0) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean contains(Object value) {
        // A non-negative index means found. null is searched with hash 0.
        return (value == null
                ? HashIndex.indexOf(this, null, 0)
                : HashIndex.indexOf(this, value, value.hashCode())) >= 0;
    }

    @Override
    public final boolean containsAll(Collection values)
    {
        // getClass() forces a NullPointerException for a null collection. An empty collection
        // returns true.
        values.getClass();
        for(Object value : values) {
            if(!contains(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(Object other) {
        // Equal to any Set of the same size that contains every element here. A
        // NullPointerException or ClassCastException from the other set's contains counts as not
        // equal.
        if(this != other) {
            if(!(other instanceof Set) || size != ((Set) other).size()) {
                return false;
            }
            try {
                int size = this.size;
                for(int index = 0; index < size; index += 1) {
                    Object element = array[index];
                    if(!((Set)other).contains(element)) {
                        return false;
                    }
                }
            }
            catch(NullPointerException | ClassCastException ignored) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Sums the stored hash codes, counting null as 0, which matches the Set hashCode contract.
        // Overflow wraps, and hashes 3 and 5 give 8.
        int[] hashes = this.hashes;
        int size = this.size;
        int result = 0;
        for(int i = 0; i < size; i += 1) {
            result += hashes[i];
        }
        return result;
    }

    @Override
    public final boolean isEmpty() {
        return size <= 0;
    }

    @Override
    public final Iterator iterator() {
        return new ElementIterator(this);
    }

    public final Object removeAt(int index) {
        int size = this.size;
        Object[] objArray = array;
        Object removed = objArray[index];
        // Removing the only element delegates to clear, which also releases the arrays.
        if(size <= 1) {
            clear();
            return removed;
        }
        int newSize = size - 1;
        int[] hashes = this.hashes;
        // Shrinks when capacity exceeds 8 and the pre-removal size is under a third of it. The new
        // capacity is size plus half when size is above 8, else 8, so capacity 30 with size 9
        // becomes 13.
        if(hashes.length > 8 && size < hashes.length / 3) {
            int capacity;
            if(size > 8) {
                capacity = size + (size >> 1);
            } else {
                capacity = 8;
            }
            int[] newHashes = this.hashes = new int[capacity];
            array = new Object[capacity];
            // The slots before index are copied as they are, and those after it move one place
            // left, skipping the removed element.
            if(index > 0) {
                ArrayCopies.copyInts(0, 0, index, hashes, newHashes);
                ArrayCopies.copyObjectsTrim(objArray, array, 0, index, 6);
            }
            if(index < newSize) {
                ArrayCopies.copyInts(index, index + 1, size, hashes, this.hashes);
                ArrayCopies.copyObjects(objArray, array, index, index + 1, size);
            }
        } else {
            // Without shrinking, later slots shift left in place and the old last slot is nulled
            // so the removed reference is not retained.
            if(index < newSize) {
                ArrayCopies.copyInts(index, index + 1, size, hashes, hashes);
                objArray = array;
                ArrayCopies.copyObjects(objArray, objArray, index, index + 1, size);
            }
            array[newSize] = null;
        }
        // Size is only committed if no concurrent change happened during the copy.
        if(size != this.size) {
            throw new ConcurrentModificationException();
        } else {
            this.size = newSize;
            return removed;
        }
    }

    @Override
    public final boolean remove(Object value) {
        int index;
        if(value == null) {
            index = HashIndex.indexOf(this, null, 0);
        } else {
            index = HashIndex.indexOf(this, value, value.hashCode());
        }
        // Any non-negative index is a present element, which removeAt then deletes.
        if(index >= 0) {
            removeAt(index);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean removeAll(Collection values)
    {
        values.getClass();
        boolean removed = false;
        // Removes each value once. Returns true if at least one was present.
        for(Object value : values) {
            removed |= remove(value);
        }
        return removed;
    }

    @Override
    public final boolean retainAll(Collection values)
    {
        values.getClass();
        int size = this.size - 1;
        boolean modified = false;
        // Walks from the last slot down, so removeAt's left shift only moves slots that were
        // already checked.
        for(; -1 < size; size -= 1) {
            if(!values.contains(array[size])) {
                removeAt(size);
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final Object[] toArray() {
        return ArrayCopies.copyOfRange(array, 0, size);
    }

    @Override
    public final Object[] toArray(Object[] values)
    {
        values.getClass();
        int count = size;
        // A too-small array is replaced by a new one of the same component type and exactly size
        // length. A longer one gets null right after the last element, so length 5 with 3 elements
        // sets values[3] to null.
        if(values.length < count) {
            values = (Object[])
                    Array.newInstance(values.getClass().getComponentType(), count);
        } else if(values.length > count) {
            values[count] = null;
        }
        ArrayCopies.copyObjects(array, values, 0, 0, size);
        return values;
    }

    @Override
    public final String toString()
    {
        if(isEmpty()) {
            return "{}";
        }
        // Reserves about 14 characters per element. A self-reference prints as "(this Set)" so
        // toString does not recurse into itself.
        StringBuilder builder = new StringBuilder(size * 14);
        builder.append('{');
        int size = this.size;
        for(int i = 0; i < size; i += 1) {
            if(i > 0) {
                builder.append(", ");
            }
            Object element = array[i];
            if(element != this) {
                builder.append(element);
            } else {
                builder.append("(this Set)");
            }
        }
        return builder.append('}').toString();
    }
}
