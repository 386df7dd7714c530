package unnamed;

import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Implemented by views that show one MenuItemImpl, supplied through initialize.
 */
public interface MenuItemView {
    void initialize(MenuItemImpl itemData);
    MenuItemImpl getItemData();
}
