/*
 * Shows and edits one calendar entry, kept as a type, a numeric value and a label that CalData
 * unpacks from the IntString key. The action menu opens either a label editor (dialog id 2) or a
 * value dialog chosen by type (id 10), and onAllCalsOk handles these ids plus 11 for deletion. For
 * a new control the value dialog leads on to the label editor, and the control is added to the
 * activity only once the label arrives. Existing controls refresh the activity's calendar pairs
 * and finish right away. Controls sort by type, then value, then label.
 */
package symeto.shortproject.central;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import symeto.shortproject.R;
import symeto.shortproject.commands.AnnualCommand;
import symeto.shortproject.commands.BaseEditCommand;
import symeto.shortproject.commands.DateCommand;
import symeto.shortproject.commands.EasterDayCommand;
import symeto.shortproject.commands.RankedDayCommand;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Cids;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.IntString;
import symeto.shortproject.common.Shared;
import symeto.shortproject.controls.BaseControl;
import symeto.shortproject.model.CalData;

public class CalControl extends BaseControl implements AllCalsInterface {
    /**
     * calType picks which value dialog updateCount opens and is the first sort key; calValue is
     * the second.
     */
    private int calType, calValue;
    private String label;

    private CalUtil calUtil;

    // Création
    public CalControl(ControlsActivity activity, IntString iString) {
        // The header label comes from the entry's type, and the uid is drawn from a range tied to
        // that type.
        super(false, getUid(activity, iString.key), getHdrId(iString.key));
        calType = CalData.getItemType(iString.key);
        calValue = CalData.getCode(iString.key);
        label = iString.value;
        calUtil = new CalUtil();
    }

    private static int getUid(ControlsActivity activity, int key) {
        int type = CalData.getItemType(key);
        int cid = Cids.getCalCid(type, 0);
        // Passes the activity the calendar cid for this type and a span of 1000, from which it
        // picks the control's uid.
        return activity.nextKeyInRange(cid, 1000);
    }

    // Header
    private static int getHdrId(int key) {
        int type = CalData.getItemType(key);
        return CalUtil.getCalTypeLabelId(type);
    }


    // Get results

    @Override
    public Object getResultObject() {
        // Packs type and current value back into a single key, so changes made through the dialogs
        // show up in the result.
        return new IntString(CalData.getKeyCode(calType, calValue), label);
    }

    /**
     * Returns null after a trace when the control's result is not an IntString.
     */
    public static IntString getResult(BaseControl control) {
        IntString result = null;
        try {
            result = (IntString) control.getResultObject();
        } catch (ClassCastException e) {
            Debug.trace("CalControl getResult ClassCastException " + e.getLocalizedMessage());
        }
        return result;
    }


    // Affichage dans la liste parent

    @Override
    protected CharSequence getText(Context c, boolean expanded) {
       return calUtil.calItemString(calType, calValue, label);
    }

    @Override
    public int getMenuId() {
        return R.menu.cal_menu;
    }

    // Actions

    @Override
    public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
        updateItemVisibility(menu, R.id.item_label, true);
        super.onPrepareActionMenu(activity, menu);
    }

    @Override
    public void executeAction(ControlsActivity activity, int actionId) {
        switch (actionId) {
            case R.id.item_label:
                // Dialog id 2 sends the edited label back to onAllCalsOk case 2.
                showEditCommand(activity, new BaseEditCommand(), 2, label, R.string.label, null);
                break;

            case R.id.item_modify_count:
                updateCount(activity);
                break;

            case R.id.item_delete:
                // Delete posts code 11 with no result, which onAllCalsOk case 11 turns into
                // removal.
                activity.onCommandOk(11, null);
                break;

            default:
                break;
        }
    }

    /**
     * Every value dialog uses id 10. Type 0 is bounded 0 to 364, types 3 and 4 are bounded 0 to
     * 47481, types 1 and 2 get no bounds, and any other type opens nothing.
     */
    private void updateCount (ControlsActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("Value", calValue);
        bundle.putInt("Key title", CalUtil.getCalTypeLabelId(calType));

        int dialogId = 10;

        switch (calType) {
            case 0:
                bundle.putInt("Key min", 0);
                bundle.putInt("Key max", 364);
                showCommandFragment(activity, new AnnualCommand(), dialogId, bundle);
                break;

            case 1:
                showCommandFragment(activity, new RankedDayCommand(), dialogId, bundle);
                break;

            case 2:
                showCommandFragment(activity, new EasterDayCommand(), dialogId, bundle);
                break;

            case 3:
            case 4:
                bundle.putInt("Key min", 0);
                bundle.putInt("Key max", 47481);
                showCommandFragment(activity, new DateCommand(), dialogId, bundle);
                break;
        }

    }

    @Override
    public void onAllCalsOk(CalActivity activity, int dialogId, Object result) {
        Debug.trace("calControl onAllCalsOk code " + dialogId + " isNewControl", isNewControl(activity));
        switch (dialogId) {
            case 10:
                // The result is cast to int. A new control goes on to the label editor, so
                // creating one takes both steps.
                calValue = (int)result;
                if (isNewControl(activity))
                    executeAction(activity, R.id.item_label);
                else finishAction(activity, 2, true);
                break;

            case 2:
                label = (String)result;
                // A new control is added, the pairs are refreshed and the list expands on the line
                // of its type's cid; an existing one just finishes.
                if (isNewControl(activity)) {
                    activity.putNewControl(this);
                    activity.updateCalPairs();
                    activity.finishActionExpanding(this, false, false, true, Cids.getCalTypeCid(calType));
                }
                else finishAction(activity, 2, false);
                break;

            case 11:
                // The control is removed first, then the action finishes with code 3 and calendars
                // flagged as changed.
                activity.removeControlClearing(this);
                finishAction(activity, 3, true);
                break;
        }
    }

    private void finishAction(CalActivity activity, int actionCode, boolean calsChanged) {
        // Calendar pairs are rebuilt before the activity finishes the action.
        activity.updateCalPairs();
        activity.finishAction(actionCode, this, false, calsChanged);
    }

    @Override
    public int compareTo(BaseControl control) {
        // Against any non-calendar control this one always compares as smaller. Between calendar
        // entries, subtraction orders them: types 1 and 3 give -2, so type 1 comes first.
        if (!(control instanceof CalControl))
            return -1;
        CalControl ctrCal = (CalControl)control;
        if (calType != ctrCal.calType)
            return calType - ctrCal.calType;

        if (calValue != ctrCal.calValue)
            return calValue - ctrCal.calValue;

        return Shared.compare(label, ctrCal.label);
    }
}
