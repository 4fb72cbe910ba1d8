/*
 * Base for tree rows that can be selected: isSelectable returns true and the row uses the
 * selectable_line layout. The menu id, action title and saved state default to 0 or null for
 * subclasses to override. The helpers change the visibility and title of menu items and skip any
 * item that the lookup does not find.
 */
package symeto.shortproject.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import symeto.shortproject.R;

public abstract class TreeSelectable extends TreeBase {
    public TreeSelectable(boolean level1, int uid) {
        super(level1,uid);
    }
    public int getMenuId() {
        return 0;
    }
    public Bundle getSavedState() {
        return null;
    }
    @Override
    protected int getLayoutLine(Context context, int listWidth, boolean isExpanded) {
        return R.layout.selectable_line;
    }

    public int getActionTitle() {
        return 0;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * findItem returns null when the menu has no item with that id, so the update is skipped
     * instead of failing.
     */
    protected void updateItemVisibility(Menu menu, int idMenu, boolean isVisible) {
        MenuItem item = menu.findItem(idMenu);
        if (item!=null) {
            item.setVisible(isVisible);
        }
    }
    protected void updateMenuItem(Menu menu, int idMenu, boolean isVisible, String title) {
        MenuItem item = menu.findItem(idMenu);
        if (item!=null) {
            item.setVisible(isVisible);
            item.setTitle(title);
        }
    }
    /**
     * Here index is a position in the menu, not an item id as in the two helpers above.
     */
    protected void updateMenuItemForIndex(int index, Menu menu, boolean isVisible, String title) {
        MenuItem item = menu.getItem(index);
        if (item!=null) {
            item.setVisible(isVisible);
            item.setTitle(title);
        }
    }
}
