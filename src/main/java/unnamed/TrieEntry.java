package unnamed;

/**
 * A value stored in a SparseTreeNode trie: gives the int key of each level of its path.
 */
public interface TrieEntry {
    int keyAt(int index);
}
