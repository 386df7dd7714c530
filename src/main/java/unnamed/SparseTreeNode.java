package unnamed;

import android.util.SparseArray;

/**
 * Trie node keyed by the ints a matcher yields from keyAt; each level consumes one key.
 */
public final class SparseTreeNode {

    public final SparseArray children;

    public Matcher2 value;

    public SparseTreeNode(int i) {
        this.children = new SparseArray(i);
    }

    // Descends one key per level; the node at the end index holds the matcher.
    public final void insert(Matcher2 matcher, int i, int i2) {
        int key = matcher.keyAt(i);
        SparseArray sparseArray = this.children;
        SparseTreeNode sparseTreeNode = (SparseTreeNode) sparseArray.get(key);
        if (sparseTreeNode == null) {
            // New children start with capacity one. A later insert on the same path overwrites the
            // value.
            sparseTreeNode = new SparseTreeNode(1);
            sparseArray.put(matcher.keyAt(i), sparseTreeNode);
        }
        // Example: insert(m, 0, 2) creates or reuses three nested nodes and stores m on the third.
        if (i2 > i) {
            sparseTreeNode.insert(matcher, i + 1, i2);
        } else {
            sparseTreeNode.value = matcher;
        }
    }
}
