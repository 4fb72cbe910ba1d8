/*
 * Shows one predecessor link of an item as a row: the predecessor's type icon and the link
 * description from getTrailedName(55). Delete removes that predecessor from the current item.
 * Modify opens HoursMinCommand on the link's current delay, and onCommandOk writes the picked
 * minutes back through updateDelay. The picker's lower bound and title depend on group membership
 * and on whether the link is a worked delay.
 */
package symeto.shortproject.controls;

import android.content.Context;
import android.os.Bundle;

import symeto.shortproject.R;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.commands.HoursMinCommand;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Cids;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.Shared;
import symeto.shortproject.model.Item;
import symeto.shortproject.root.Global;

public class LinkControl extends BaseControl {

    private Item predItem;
    private Item curItem;
    private ItemUtil itemUtil;

    public LinkControl(Item pItem, Item pPred) {
        // The uid is computed by a static helper because the super call needs it before curItem
        // and predItem are assigned.
        super(false, getUid(pItem, pPred), 0);
        curItem = pItem;
        predItem = pPred;
        itemUtil = new ItemUtil(curItem, false);
    }

    /**
     * Builds the link cid from the predecessor uid together with the worked-delay flag, so the
     * link kind is part of the cid.
     */
    private static int getUid(Item pItem, Item pPred) {
        int predUid = pPred.getUid();
        boolean isDelay = pItem.isPredWorkedDelay(predUid);
        return Cids.getLinkCid(predUid, isDelay);
    }

    @Override
    protected int getLineIconId(boolean pSelected) {
        return ItemUtil.getItemTypeIconId(predItem);
    }

    @Override
    protected CharSequence getText(Context pContext, boolean pSelected) {
        ItemUtil.LinkDesc linkDesc = itemUtil.getLinkDesc(predItem.getUid());
        return linkDesc.getTrailedName(55);
    }

    @Override
    public int getActionTitle() {
        return R.string.link;
    }

    @Override
    public void executeAction(ControlsActivity activity,int itemId) {
        switch (itemId) {
        case R.id.item_delete:
            curItem.deletePredecessor(predItem.getUid());
            activity.finishAction(4, this, true, true);
            break;
        case R.id.item_modify_count:
            // The link kind read here only picks the picker's title, delay or elapse.
            boolean isDelay = curItem.isPredWorkedDelay(predItem.getUid());
            int delay = curItem.getPredDelay(predItem.getUid());
            pickDelay(activity, delay, isDelay);
        default:
            break;
        }
    }

    private boolean isNotMemberOfPredGroup() {
        return !Global.getProject().isMemberOfGroup(curItem.getUid(), predItem.getUid());
    }

    /**
     * When isMemberOfGroup(current, predecessor) is false, the delay may go as low as minus
     * MAX_DURATION_DAYS days in minutes; otherwise the minimum is 0.
     */
    private int getMinDelayLink() {
        return isNotMemberOfPredGroup() ? -CalUtil.MAX_DURATION_DAYS * Shared.MINUTES_IN_DAY : 0;
    }

    private void pickDelay(ControlsActivity activity, int delay, boolean pIsDelay) {
        Bundle args = new Bundle();
        args.putInt("Value", delay);
        args.putInt("Key min", getMinDelayLink());
        args.putInt("Key max", CalUtil.MAX_DURATION_DAYS * Shared.MINUTES_IN_DAY);
        args.putInt("Key title", pIsDelay ? R.string.delay : R.string.elapse);
        // onCommandOk does not check request code 0 and treats any result as the new delay.
        showCommandFragment(activity, new HoursMinCommand(), 0, args);
    }

    @Override
    public void onCommandOk(ControlsActivity activity, int requestCode, Object result) {
        int delay = ((Integer)result).intValue();
        curItem.updateDelay(predItem.getUid(), delay);
        activity.finishAction(2, this, false, true);
    }

}
