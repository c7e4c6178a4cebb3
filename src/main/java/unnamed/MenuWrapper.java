/*
 * Caches one MenuItemWrapper per ExtendedMenuItem in an ItemMap keyed by the original item, so
 * repeated wrapMenuItem calls return the same wrapper. removeGroup, removeItem and clear drop
 * cached entries to keep the cache in line with the menu.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

public abstract class MenuWrapper {
    public final Context context;
    public ItemMap menuItems;
    public ItemMap subMenuItems;

    public MenuWrapper(Context context) {
        this.context = context;
    }

    /**
     * Other MenuItem types pass through unwrapped. The map is created only when the first extended
     * item arrives.
     */
    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof ExtendedMenuItem) {
            ExtendedMenuItem item = (ExtendedMenuItem) menuItem;
            if (this.menuItems == null) {
                this.menuItems = new ItemMap();
            }

            MenuItem wrapped = (MenuItem) this.menuItems.get(item);
            if (wrapped == null) {
                wrapped = new MenuItemWrapper(this.context, item);
                this.menuItems.put(item, wrapped);
            }
            return wrapped;
        }

        return menuItem;
    }

    /**
     * Sub-menus are returned as is; subMenuItems is only ever cleared.
     */
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        return subMenu;
    }

    public final void clear() {
        if (this.menuItems != null) {
            this.menuItems.clear();
        }

        if (this.subMenuItems != null) {
            this.subMenuItems.clear();
        }

    }

    public final void removeGroup(int groupId) {
        if (this.menuItems != null) {
            for (int index = 0; index < this.menuItems.size(); ++index) {
                if (((ExtendedMenuItem) this.menuItems.keyAt(index)).getGroupId() == groupId) {
                    this.menuItems.removeAt(index);
                    // Stepping back re-checks the entry that shifted into the removed slot; for
                    // example, matches at 0 and 1 are both removed.
                    --index;
                }
            }

        }
    }

    public final void removeItem(int itemId) {
        if (this.menuItems != null) {
            for (int index = 0; index < this.menuItems.size(); ++index) {
                if (((ExtendedMenuItem) this.menuItems.keyAt(index)).getItemId() == itemId) {
                    this.menuItems.removeAt(index);
                    // Stops at the first match, so only one entry goes even if several share the
                    // id.
                    break;
                }
            }

        }
    }
}
