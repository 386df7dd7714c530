/*
 * Forwards menu mode changes to owner.b. When owner.a.a.o() is true it reports panel 108 closed;
 * otherwise it opens panel 108 only if onPreparePanel(0, null, menu) returns true.
 */
package unnamed;

import android.view.MenuItem;

public final class MenuCallbackAdapter implements mt0, v70 {
  public final pt0 delegate;

  public MenuCallbackAdapter(pt0 owner) {
    this.delegate = owner;
  }

  public final void onMenuModeChange(x70 menu) {
    pt0 owner = this.delegate;
    if (owner.a.a.o()) {
      owner.b.onPanelClosed(108, menu);
    } else if (owner.b.onPreparePanel(0, null, menu)) {
      owner.b.onMenuOpened(108, menu);
    }
  }

  public final boolean onMenuItemSelected(x70 menu, MenuItem menuItem) {
    return false;
  }
}
