/*
 * Decodes HPACK input from a byte source: prefix-coded integers, plain or Huffman-coded string
 * literals, and header lookups into the static table yx.a followed by a dynamic table. The dynamic
 * table array fills from its end toward index 0, so the newest entry sits at headIndex + 1 and the
 * oldest at the last slot. insertEntry evicts before storing so that tableSize stays within
 * maxTableSize, and getHeader maps indices past the static table onto that array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

public final class HpackReader {
    public final gi0 source;
    /**
     * Byte budget for the dynamic table; an entry whose size c exceeds it empties the table
     * instead of being stored.
     */
    public int maxTableSize = 4096;
    /**
     * Receives every inserted entry, including oversized ones that never reach dynamicTable;
     * nothing here removes from it.
     */
    public final ArrayList entries = new ArrayList();
    public ex[] dynamicTable = new ex[8];
    /**
     * Next free slot; starts at the last index of the 8-slot array.
     */
    public int headIndex = 7;
    public int tableSize = 0;
    public int entryCount = 0;

    public HpackReader(oz source) {
        Logger logger = mc0.a;
        this.source = new gi0(source);
    }

    /**
     * Removes the oldest entries, walking down from the array end, until at least i bytes are
     * freed, then slides the survivors right so they again end at the last slot. Example with
     * length 8, entries in 5..7 and headIndex 4: freeing one entry drops slot 7, copies 5..6 to
     * 6..7 and sets headIndex to 5. Returns the count removed; zero when i is not positive.
     */
    public final int evict(int i) {
        int i2 = 0;
        if (i > 0) {
            int length = this.dynamicTable.length;
            while (true) {
                length--;
                if (length < this.headIndex || i <= 0) {
                    break;
                }
                int i3 = this.dynamicTable[length].c;
                i -= i3;
                this.tableSize -= i3;
                this.entryCount--;
                i2++;
            }
            ex[] headerEntryArr = this.dynamicTable;
            int i4 = this.headIndex;
            System.arraycopy(headerEntryArr, i4 + 1, headerEntryArr, i4 + 1 + i2, this.entryCount);
            this.headIndex += i2;
        }
        return i2;
    }

    public final ce getHeader(int i) {
        ex entry;
        if (i >= 0 && i <= yx.a.length - 1) {
            entry = yx.a[i];
        } else {
            int length = yx.a.length;
            int i2 = this.headIndex;
            // With L static entries, index L gives headIndex + 1, the newest dynamic entry, and L
            // + 1 the one before it.
            int length2 = (i - length) + i2 + 1;
            if (length2 < 0 || length2 >= this.dynamicTable.length) {
                ExceptionThrowers.throwIoWithInt(i + 1, "Header index too large ");
                return null;
            }
            entry = this.dynamicTable[length2];
        }
        return entry.a;
    }

    public final void insertEntry(ex headerEntry) {
        this.entries.add(headerEntry);
        int i = headerEntry.c;
        int i2 = this.maxTableSize;
        if (i > i2) {
            Arrays.fill(this.dynamicTable, (Object) null);
            this.headIndex = this.dynamicTable.length - 1;
            this.entryCount = 0;
            this.tableSize = 0;
            return;
        }
        // Frees only the overflow; a non-positive argument evicts nothing.
        evict((this.tableSize + i) - i2);
        int i3 = this.entryCount + 1;
        ex[] headerEntryArr = this.dynamicTable;
        // Growing doubles the array and copies the old contents into its upper half, so entries
        // still end at the last slot and headIndex becomes the old length minus one.
        if (i3 > headerEntryArr.length) {
            ex[] headerEntryArr2 = new ex[headerEntryArr.length * 2];
            System.arraycopy(headerEntryArr, 0, headerEntryArr2, headerEntryArr.length, headerEntryArr.length);
            this.headIndex = this.dynamicTable.length - 1;
            this.dynamicTable = headerEntryArr2;
        }
        int i4 = this.headIndex;
        this.headIndex = i4 - 1;
        this.dynamicTable[i4] = headerEntry;
        this.entryCount++;
        this.tableSize += i;
    }

    public final ce readByteString() {
        gi0 hpackSource = this.source;
        byte first = hpackSource.n();
        // The high bit of the first byte flags Huffman coding and the low 7 bits start the length;
        // 0x8A gives Huffman with length 10.
        boolean huffmanEncoded = (first & 128) == 128;
        int readInt = readInt(first & 255, 127);
        if (!huffmanEncoded) {
            return hpackSource.o(readInt);
        }
        // Huffman-decode the literal bit by bit through the code tree.
        i00 huffman = i00.d;
        long length = readInt;
        hpackSource.u(length);
        byte[] bytes = hpackSource.d.p(length);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        hj root = huffman.a;
        int current = 0;
        int bitCount = 0;
        hj node = root;
        for (byte b : bytes) {
            current = (current << 8) | (b & 255);
            bitCount += 8;
            while (bitCount >= 8) {
                // Each node holds 256 children indexed by the next 8 bits: a leaf emits symbol a
                // and consumes only its code length b, while an inner node consumes all 8 bits and
                // becomes the new node.
                hj child = ((hj[]) node.c)[(current >>> (bitCount - 8)) & 255];
                if (((hj[]) child.c) == null) {
                    byteArrayOutputStream.write(child.a);
                    bitCount -= child.b;
                    node = root;
                } else {
                    bitCount -= 8;
                    node = child;
                }
            }
        }
        // Leftover bits are left-aligned into 8 for one more lookup; decoding stops at an inner
        // node or at a code longer than the bits left, so those bits count as padding.
        while (bitCount > 0) {
            hj child = ((hj[]) node.c)[(current << (8 - bitCount)) & 255];
            if (((hj[]) child.c) != null || child.b > bitCount) {
                break;
            }
            byteArrayOutputStream.write(child.a);
            bitCount -= child.b;
            node = root;
        }
        return ce.f(byteArrayOutputStream.toByteArray());
    }

    // Reads a prefix-encoded integer continued in 7-bit groups.
    public final int readInt(int i, int i2) {
        // i2 is the prefix mask, and a value below it is complete. Example with mask 127: bytes
        // 0x81 then 0x01 give 127 + 1 + (1 << 7) = 256.
        int i3 = i & i2;
        if (i3 < i2) {
            return i3;
        }
        int shift = 0;
        while (true) {
            byte next = this.source.n();
            if ((next & 128) == 0) {
                return (next << shift) + i2;
            }
            i2 += (next & Byte.MAX_VALUE) << shift;
            shift += 7;
        }
    }
}
