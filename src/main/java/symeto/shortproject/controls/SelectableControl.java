/*
 * Offers another item as a candidate predecessor of the current item. A worked link is added at
 * once with delay 0. An elapse or delay link first opens HoursMinCommand starting at 0, with
 * request code 1 for delay and 2 for elapse, and onCommandOk turns that code back into the link
 * kind. Adding a link stores the predecessor on the current item, puts a new LinkControl in the
 * activity and finishes by expanding the links group for that kind; the main command is the delay
 * link.
 */
package symeto.shortproject.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import symeto.shortproject.R;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.commands.HoursMinCommand;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Cids;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.Shared;
import symeto.shortproject.model.Item;
import symeto.shortproject.root.Global;

public class SelectableControl extends BaseControl {

    private Item curItem;
    private Item selItem;
    
    public SelectableControl(Item pItem, Item pSelectable) {
        // The row is not selectable and has header 0. Its uid is derived from the candidate's uid
        // through Cids.
        super(false, getUid(pSelectable), 0);
        curItem = pItem;
        selItem = pSelectable;
    }

    private static int getUid(Item pSelectable) {
        return Cids.getSelectableCidForUid(pSelectable.getUid());
    }
    
    @Override
    protected CharSequence getText(Context pContext, boolean pSelected) {
        return ItemUtil.getLimitedName(selItem, 55);
    }

    @Override
    protected int getLineIconId(boolean pSelected) {
        return ItemUtil.getItemTypeIconId(selItem);
    }

    @Override
    public int getActionTitle() {
        return R.string.sel_for_links;
    }

    @Override
    public int getMenuId() {
        return R.menu.selectables_menu;
    }

    @Override
    public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
        // All three link kinds are always shown for a candidate.
        updateItemVisibility(menu, R.id.item_wkd_link, true);
        updateItemVisibility(menu, R.id.item_elps_link, true);
        updateItemVisibility(menu, R.id.item_link_delay, true);
    }

    @Override
    public void executeAction(ControlsActivity activity,int itemId) {
        switch (itemId) {
        case R.id.item_wkd_link:
            // The worked link skips the picker and passes true as pIsDelay, delay 0 and modified
            // true.
            addLink(activity, true, 0, true);
            break;
        case R.id.item_elps_link:
            pickDelay(activity, false);
            break;
        case R.id.item_link_delay:
            pickDelay(activity, true);
            break;
        default:
            break;
        }
    }

    @Override
    public void executeMainCommand(ControlsActivity activity) {
        executeAction(activity, R.id.item_link_delay);
    }

    private void addLink(ControlsActivity activity, boolean pIsDelay, int delay, boolean modified) {
        // The link is stored on the model before the LinkControl is built, because that
        // constructor reads isPredWorkedDelay to form its uid.
        curItem.addPredecessor(selItem.getUid(), pIsDelay, delay);
        activity.putControl(new LinkControl(curItem, selItem), false);
        // The group to expand is picked by link kind through getLinksCid.
        int linksCid = Cids.getLinksCid(pIsDelay);
        activity.finishActionExpanding(this, true,
        		modified, true, linksCid);
    }

    @Override
    boolean canDelete() {
        return false;
    }

    private boolean isNotMemberOfPredGroup() {
        return !Global.getProject().isMemberOfGroup(curItem.getUid(), selItem.getUid());
    }
    
    /**
     * Same bound as in LinkControl: negative delays down to minus MAX_DURATION_DAYS days of
     * minutes are allowed only when isMemberOfGroup returns false.
     */
    private int getMinDelayLink() {
        return isNotMemberOfPredGroup() ? -CalUtil.MAX_DURATION_DAYS * Shared.MINUTES_IN_DAY : 0;
    }

    private void pickDelay(ControlsActivity activity, boolean pIsDelay) {
        Bundle args = new Bundle();
        // Key new is set to true, and the picker starts from a value of 0.
        args.putBoolean("Key new", true);
        args.putInt("Value", 0);
        args.putInt("Key min", getMinDelayLink());
        args.putInt("Key max", CalUtil.MAX_DURATION_DAYS * Shared.MINUTES_IN_DAY);
        args.putInt("Key title", pIsDelay ? R.string.delay : R.string.elapse);
        // The request code carries the link kind through the picker: 1 for delay, 2 for elapse.
        int requestCode = pIsDelay ? 1 : 2;
        showCommandFragment(activity, new HoursMinCommand(), requestCode, args);
    }

    @Override
    public void onCommandOk(ControlsActivity activity, int requestCode, Object resultObj) {
        int delay = ((Integer)resultObj).intValue();
        // Any code other than 1, including 2, gives an elapse link.
        boolean isDelay = requestCode == 1;
        // Links made through the picker pass modified false, unlike the direct worked link.
        addLink(activity, isDelay, delay, false);
    }

}
