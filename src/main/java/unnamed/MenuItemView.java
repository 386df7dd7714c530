package unnamed;

/**
 * Implemented by views that show one MenuItemData, supplied through initialize.
 */
public interface MenuItemView {
    void initialize(MenuItemData itemData);
    MenuItemData getItemData();
}
