/*
 * Base for rows that hold one integer edited in a picker. The modify action calls the subclass's
 * showCounter, which opens a command with request code 1; onCommandOk stores the result through
 * updateField and then tells the activity, adding the row as new when isNewControl says so.
 * RatioControl edits a task's realization ratio from 0 to 100 percent, can be deleted to reset it
 * to 0, and supplies counter and spinner data. LineHeightControl edits the line height kept in
 * Preferences, shows it in inches and asks the activity to apply the new height.
 */
package symeto.shortproject.controls;

import android.content.Context;
import android.os.Bundle;

import symeto.shortproject.R;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.commands.LineHeightCommand;
import symeto.shortproject.commands.SimpleCountCommand;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.SpinnerData;
import symeto.shortproject.model.Task;

public abstract class SingleCountControl extends BaseControl {

    SingleCountControl(int uid, int headerId) {
        super(true, uid, headerId);
    }

    /**
     * Builds the integer arguments with getBaseExtraArgs and opens a SimpleCountCommand. The
     * requestCode must be 1 for onCommandOk to act on the result.
     */
    void showCounter(ControlsActivity activity, int requestCode, int value, int min, int max, int titleId) {
        Bundle args = getBaseExtraArgs(value, min, max, titleId); // Int arguments
        showCommandFragment(activity, new SimpleCountCommand(), requestCode, args);
    }

    @Override
    public void executeAction(ControlsActivity activity,int itemId) {
        if (itemId == R.id.item_modify_count) {
            showCounter(activity);
        }
    }

    @Override
    public void onCommandOk(ControlsActivity activity, int requestCode, Object resultObj) {
        // Results with any other request code are ignored.
        if (requestCode == 1) {
            int newValue = (Integer)resultObj;
            updateField(activity, newValue);
            if (isNewControl(activity)) {
                activity.finishActionAddingNew(this, false);
            } else {
                activity.finishAction(2, this, false, false);
            }
        }
    }

    protected abstract void showCounter(ControlsActivity activity);
    protected abstract void updateField(ControlsActivity activity, int newValue);

    public static class RatioControl extends SingleCountControl {

        private Task item;

        public RatioControl(Task pItem) {
            super(14, R.string.realiz_ratio);
            item = pItem;
        }

        @Override
        public CharSequence getText(Context pContext, boolean pSelected) {
            return "" + item.getRatio()  + " %";
        }

        @Override
        protected void updateField(ControlsActivity activity, int newValue) {
            item.setRatio(newValue);
        }

        @Override
        protected void showCounter(ControlsActivity activity) {
            showCounter(activity, 1, item.getRatio(), 0, 100, R.string.percentage);
        }

        @Override
        public void executeAction(ControlsActivity activity, int itemId) {
            // Delete skips the picker and sets the ratio to 0 at once; other ids go to the base
            // modify handling.
            if (itemId == R.id.item_delete) {
                item.setRatio(0);
                activity.finishAction(4, this, true, false);
            } else {
                super.executeAction(activity, itemId);
            }
        }

        @Override
        public BasicCounterData getCounterData(int cid, int value) {
            // Bounds match the picker opened by showCounter: 0 to 100 under the percentage title.
            return new BasicCounterData(0, 100, R.string.percentage, false);
        }

        @Override
        public SpinnerData getSpinnerData(int cid, int value) {
            // defaultIndex 1 selects the 5 % step.
            int defaultIndex = 1;
            // The arrays are parallel, so increments[i] is shown with the label labels[i].
            int [] increments = new int [] {1,5,10};
            String [] labels = new String [] {"1 %","5 %","10 %"};
            return new SpinnerData(defaultIndex, "RATIO", increments, labels);
        }

        @Override
        boolean canDelete() {
            return true;
        }

        @Override
        public int getActionTitle() {
            return R.string.ratio;
        }

    }

    public static class LineHeightControl extends SingleCountControl {

        Preferences prefs = Preferences.getPrefs();

        public LineHeightControl() {
            super(2, R.string.line_height_text);
        }

        @Override
        public CharSequence getText(Context pContext, boolean pSelected) {
            int height = prefs.getLineHeight();
            // The stored height is divided by 160 to give inches; for example, 80 gives 0.500 when
            // printed with three decimals.
            float inches = height / 160f;
            String unit = pContext.getString(R.string.inches);
            // String.format without a locale uses the default one, so the decimal separator
            // follows the device settings.
            return String.format("%.3f %s", inches, unit);
        }

        @Override
        protected void updateField(ControlsActivity activity, int newValue) {
            prefs.setLineHeight(newValue);
            // The preference is saved first, and then the activity applies the new height.
            activity.setNewLineHeight();
        }

        @Override
        protected void showCounter(ControlsActivity activity) {
            int height = prefs.getLineHeight();
            int requestCode = 1;
            // Uses showNumberCommand with LineHeightCommand instead of the base
            // SimpleCountCommand, still with request code 1 so onCommandOk accepts the result.
            showNumberCommand(activity, new LineHeightCommand(), requestCode, height);
        }
    }

}
