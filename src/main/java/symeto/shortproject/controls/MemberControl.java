/*
 * Shows the name of the group holding the current item and lets the user detach the item through
 * the detach menu. The row is selectable only when the project's isGroupLastMember returns true
 * for the item.
 */
package symeto.shortproject.controls;

import android.content.Context;

import symeto.shortproject.R;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.model.Base;
import symeto.shortproject.model.Item;
import symeto.shortproject.root.Global;

public class MemberControl extends BaseControl {

    private Item curItem;

    public MemberControl(Item curItem) {
        super(true, 17, R.string.member_group);
        this.curItem = curItem;
    }
    
    @Override
    public String getText(Context pContext, boolean pSelected) {
        int uid = curItem.getUid();
        Base g = Global.getProject().getGroupForMember(uid);
        // Falls back to "?" when the project finds no group for the uid.
        return (g != null) ? g.getName() : "?";
    }

    @Override
    public boolean isSelectable() {
        return Global.getProject().isGroupLastMember(curItem);
    }

    @Override
    public void executeAction(ControlsActivity activity,int itemId) {
        if (itemId == R.id.item_detach) {
            // Passing false to updateGroupAttachment takes the item out of its group before the
            // activity finishes the action.
            Global.getProject().updateGroupAttachment(false, curItem);
            activity.finishAction(4, this, true, true);
        }
    }

    @Override
    public int getMenuId() {
        return R.menu.detach_menu;
    }

}
