/*
 * Holds an ArrayList and an index. Tag 1 sets the index to 0 explicitly, and other tags leave it
 * at its default of 0.
 */
package unnamed;

import java.util.ArrayList;

public final class ListCursor {
  public final ArrayList items;
  public int index;

  public ListCursor(ArrayList arrayList, byte tag) {
    switch (tag) {
      case 1:
        this.items = arrayList;
        this.index = 0;
        return;
      default:
        this.items = arrayList;
        return;
    }
  }
}
