/*
 * Contract for presenting a MenuBuilder's items: binding to a menu and context, refreshing the
 * view, handling submenus and action views, and reporting overflow visibility.
 */
package unnamed;

import android.content.Context;

public interface MenuPresenter2 {
    void initForMenu(Context context, MenuBuilder menuBuilder);

    void updateMenuView(MenuBuilder menuBuilder, boolean closing);

    void setCallback(MenuCallback menuCallback);

    boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder);

    void flagActionItems();

    boolean expandItemActionView(MenuItemData menuItemData);

    boolean collapseItemActionView(MenuItemData menuItemData);

    boolean isOverflowMenuShowing();
}
