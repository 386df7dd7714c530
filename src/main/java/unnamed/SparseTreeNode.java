/*
 * Trie node keyed by ints in a SparseArray. insert walks a TrieEntry's keys from index to
 * lastIndex, creating missing children, and stores the entry at the deepest node.
 */
package unnamed;

import android.util.SparseArray;

public final class SparseTreeNode {

    /**
     * Child nodes keyed by the entry's key at this level.
     */
    public final SparseArray children;

    /**
     * Entry whose key path ends at this node, or null.
     */
    public TrieEntry value;

    public SparseTreeNode(int capacity) {
        this.children = new SparseArray(capacity);
    }

    // Descends one key per level; the node at the end index holds the matcher.
    public final void insert(TrieEntry matcher, int index, int lastIndex) {
        int key = matcher.keyAt(index);
        SparseArray sparseArray = this.children;
        SparseTreeNode sparseTreeNode = (SparseTreeNode) sparseArray.get(key);
        // Missing children are created with room for one entry.
        if (sparseTreeNode == null) {
            sparseTreeNode = new SparseTreeNode(1);
            sparseArray.put(matcher.keyAt(index), sparseTreeNode);
        }
        // For index 0 and lastIndex 2, this recurses twice using keys 0, 1 and 2, and the
        // third-level node receives the entry, replacing any earlier one.
        if (lastIndex > index) {
            sparseTreeNode.insert(matcher, index + 1, lastIndex);
        } else {
            sparseTreeNode.value = matcher;
        }
    }
}
