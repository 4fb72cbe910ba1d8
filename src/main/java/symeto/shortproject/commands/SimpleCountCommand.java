/*
 * Single-number count command that asks the host activity's current control for its picker data,
 * spinner data and value labels, passing the inherited code. If no control can be found, the
 * counter is not created and the other lookups return null or an empty label.
 */
package symeto.shortproject.commands;

import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.common.Debug;
import symeto.shortproject.controls.BaseControl;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.BasicCounterInterface;
import symeto.shortproject.counters.SpinnerData;

public class SimpleCountCommand extends BaseCountCommand {


    /**
     * Looks the control up again on every call. It logs and returns null when the activity is
     * absent, has no current control, or is not a ControlsActivity.
     */
    protected BaseControl getCurrentControl() {
        try {
            ControlsActivity activity = (ControlsActivity) getActivity();
            BaseControl control = activity != null ? activity.getCurrentControl() : null;
            if (control == null) {
                Debug.error("SimpleCountCommand getCurrentControl null");
            }
            return control;
        } catch (ClassCastException e) {
            Debug.error("SingleCountCommand getCurrentCommand ClassCastException " + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    BasicCounterInterface createCounter(int startValue, int previouslySelected) {
        BaseControl control = getCurrentControl();
        if (control != null) {
            int titleId = getArguments().getInt("Key title", 0);
            if (titleId > 0)
                setTvTitleHeader(titleId);
            return super.createCounter(startValue, previouslySelected);
        } else return null;
    }

    @Override
    public String displayedValue(int counterId, int value) {
        BaseControl control = getCurrentControl();
        // An empty label is shown when no control is available.
        return control == null ? "" : control.displayedValue(code, counterId, value);
    }

    @Override
    protected BasicCounterData getPickerData() {
        BaseControl control = getCurrentControl();
        return control == null ? null : control.getCounterData(code, 0);
    }

    @Override
    protected SpinnerData getSpinnerData() {
        BaseControl control = getCurrentControl();
        return control == null ? null : control.getSpinnerData(code, 0);
    }

}
