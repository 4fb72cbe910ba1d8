/*
 * Rows that flip a two-way setting. The row text comes from the subclass's getTextId and the
 * invert menu is prepared by its updateInvertItem, while any chosen action simply negates the
 * current value. TypeControl flips an item's essential flag and is selectable only when
 * canChangeType allows it. NewPrjArea flips the private flag for new projects kept in Preferences.
 * The main command does nothing, so changes come only through the menu.
 */
package symeto.shortproject.controls;

import android.content.Context;
import android.view.Menu;

import symeto.shortproject.R;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.ItemHelper;

// Choice between two values.
// Two implementations : Type (essential/ancillary item) or new project area (private/public).

public abstract class MiscInvertControl extends BaseControl {

    protected Preferences prefs = Preferences.getPrefs();
    private int actionTitleId;

    /**
     * The action title may differ from the header; for NewPrjArea the header is new_project_area
     * and the title is area.
     */
    protected MiscInvertControl(int uid, int headerId, int actionTitleId) {
        super(true, uid, headerId);
        this.actionTitleId = actionTitleId;
    }

    @Override
    public int getActionTitle() {
        return actionTitleId;
    }

    @Override
    protected CharSequence getText(Context pContext, boolean pSelected) {
        return pContext.getString(getTextId());
    }

    @Override
    public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
        updateInvertItem(menu);
    }
    
    @Override
    public void executeMainCommand(ControlsActivity activity) {
    }

    @Override
    public int getMenuId() {
        return R.menu.invert_menu;
    }

    abstract int getTextId();
    abstract void updateInvertItem(Menu menu);

    public static class TypeControl extends MiscInvertControl {
        private Item curItem;
        private ItemUtil itemUtil;

        public TypeControl(Item pItem) {
            super(6, R.string.type, R.string.type);
            curItem = pItem;
            this.itemUtil = new ItemUtil(curItem, false);
        }

        @Override
        public boolean isSelectable() {
            return canChangeType();
        }

        private boolean canChangeType() {
            // A group with members or a group member may not change type.
            // An essential item may not become ancillary while it has an essential successor.
            // An ancillary item may not become essential while it has an ancillary predecessor.
            if (ItemUtil.isGroupWithMembers(curItem) || curItem.hasGroup()) {
                return false;
            } else {
                ItemHelper itemHelper = new ItemHelper(curItem);
                boolean ess = curItem.isEssential();
                return ess ? !itemHelper.hasEssentialSuccessor() : !itemHelper.hasAncilaryPredecessor();
            }
        }

        @Override
        int getTextId() {
            return itemUtil.getEssCritId();
        }

        @Override
        void updateInvertItem(Menu menu) {
            // Passes the current essential flag, together with the ancillary and essential labels,
            // to the base helper.
            updateInvertItem(menu, curItem.isEssential(), 0,0, R.string.ancillary, R.string.essential);
        }

        @Override
        public void executeAction(ControlsActivity activity, int itemId) {
            // itemId is not examined, so any action id negates the essential flag.
            curItem.setEssential(!curItem.isEssential());
            activity.finishAction(3, this, true, true);
        }
    }

    public static class NewPrjArea extends MiscInvertControl {
        public NewPrjArea() {
            super(109, R.string.new_project_area, R.string.area);
        }

        @Override
        int getTextId() {
            // The label shows the current state, not the one the menu would switch to.
            return prefs.isNewProjectPrivate() ? R.string.private_cmd : R.string.public_cmd;
        }

        @Override
        void updateInvertItem(Menu menu) {
            updateInvertItem(menu, prefs.isNewProjectPrivate(), 0,0, R.string.public_cmd, R.string.private_cmd);
        }

        @Override
        public void executeAction(ControlsActivity activity, int itemId) {
            // Toggles the stored preference; as in TypeControl, the item id is not examined.
            prefs.setNewProjectPrivate(!prefs.isNewProjectPrivate());
            activity.finishAction(2, this, true, false);
        }
    }

}
