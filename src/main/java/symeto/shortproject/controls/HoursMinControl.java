/*
 * Shows and edits either a task's duration or its workload in minutes, as chosen by isDuration at
 * construction. The value is cached in dayMinutes and sent to HoursMinCommand as the Value
 * argument when modify is picked. onCommandOk writes the result back to the task and then tells
 * the activity the action is done, adding the row as new when isNewControl says so. Only the
 * workload form can be deleted, which sets both the cache and the task's workload to zero.
 */
package symeto.shortproject.controls;

import android.content.Context;
import android.os.Bundle;

import symeto.shortproject.R;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.commands.HoursMinCommand;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.Shared;
import symeto.shortproject.model.Task;

public class HoursMinControl extends BaseControl {

    private Task task;
    private int dayMinutes;
    private boolean isDuration;
    private MyDateFormat df;
    private Bundle args;

    @Override
    boolean canDelete() {
        return !isDuration;
    }

    public HoursMinControl(Task task, boolean isDuration) {
        // Duration and workload use different uids, 3 and 15, and different header strings.
        super(true, isDuration ? 3 : 15, isDuration ? R.string.duration : R.string.workload);
        this.task = task;
        this.isDuration = isDuration;
        args = new Bundle();
        args.putInt("Key title", getHeaderId());
        // A duration may not go below 1 minute, while a workload may be 0. Both are capped at
        // MAX_DURATION_DAYS whole days expressed in minutes.
        args.putInt("Key min", isDuration ? 1 : 0);
        args.putInt("Key max", CalUtil.MAX_DURATION_DAYS * Shared.MINUTES_IN_DAY);
        // In this class the cached minutes change only in onCommandOk and in delete.
        dayMinutes = isDuration ? task.getDuration() : task.getWorkload();
        df = new MyDateFormat();
    }

    @Override
    public int getActionTitle() {
        return isDuration ? R.string.duration : R.string.workload_for_column;
    }

    @Override
    public CharSequence getText(Context pContext, boolean selected) {
        return MyDateFormat.unRoundedDurationString(dayMinutes);
    }

    @Override
    public void executeAction(ControlsActivity activity, int itemId) {
        if (itemId == R.id.item_modify_count) {
            // Value is set on every call so the picker opens on the current minutes. The other
            // keys were put once in the constructor.
            args.putInt("Value", dayMinutes);
            showCommandFragment(activity,new HoursMinCommand(), getUid(), args);
        } else if (itemId == R.id.item_delete) {
            dayMinutes = 0;
            // canDelete returns false for the duration form, which is why only the workload is
            // reset here.
            task.setWorkload(0);
            Debug.trace("HoursMinControl executeAction delete");
            activity.finishAction(4, this, true, false);
        }
    }

    @Override
    public void onCommandOk(ControlsActivity activity, int requestCode, Object resultObj) {
        dayMinutes = (Integer) resultObj;
        if (isDuration) {
            // Duration goes through updateDuration, while workload uses a plain setter.
            task.updateDuration(dayMinutes);
        } else {
            task.setWorkload(dayMinutes);
        }
        if (isNewControl(activity)) {
            activity.finishActionAddingNew(this, isDuration);
        } else {
            activity.finishAction(2, this, false, isDuration);
        }
    }

}
