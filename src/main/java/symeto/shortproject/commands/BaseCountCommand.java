/*
 * Base for commands whose value comes from a number counter, optionally paired with a spinner.
 * processCreateView takes the start value from saved state or from the arguments. It builds the
 * counter through createCounter and passes the optional "Key min" and "Key max" limits to
 * setInitialValues; subclasses override these steps. Ok reports the boxed counter value, and the
 * current value and spinner index are saved across recreation.
 */
package symeto.shortproject.commands;

import android.os.Bundle;
import android.widget.TextView;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.counters.BasicCounter;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.BasicCounterInterface;
import symeto.shortproject.counters.SpinnerData;
import symeto.shortproject.counters.SpinneredCounter;
import symeto.shortproject.counters.SpinneredInterface;

/**
 *  Base class for commands with counters
 */
public abstract class BaseCountCommand extends BaseCommand implements PickNumbersObserver {
    /**
     * Counter returned by createCounter; getCurValue reads it and gives 0 while it is null.
     */
    private BasicCounterInterface pickNumber;
    private TextView tvTitle;
    private TextView tvTitleHeader;
    /**
     * Set only when a spinnered counter is built, and null otherwise.
     */
    private SpinneredInterface spinObject = null;
    @Override
    protected int getLayoutId() {
        // The layout must match createCounter: the spinner layout is used exactly when
        // getSpinnerData is not null.
        SpinnerData spinnerData = getSpinnerData();
        return (spinnerData != null) ? R.layout.command_spinnered_picker : R.layout.command_single_picker;
    }

    protected void processCreateView(Bundle savedInstanceState, Bundle startArgs){
        int startValue;
        int previouslySelectedIndex;
        // On a fresh start the value comes from "Value" and there is no prior spinner choice (-1).
        // After recreation both come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            startValue = getInitialStartValue(startArgs);
            previouslySelectedIndex = -1;
        }
        else {
            startValue = savedInstanceState.getInt("Key cur value");
            previouslySelectedIndex = savedInstanceState.getInt("Key cur spin");
        }

        tvTitle = (TextView)frame.findViewById(R.id.textView_title);
        tvTitleHeader = (TextView)frame.findViewById(R.id.textView_title_header);
        pickNumber = createCounter(startValue, previouslySelectedIndex);
        Debug.trace("BaseCountCommand processCreareView startValue", startValue);
        // A limit counts only when its key is present; a missing key reads as 0 from getInt but is
        // flagged as absent.
        boolean hasMin = startArgs.containsKey("Key min");
        boolean hasMax = startArgs.containsKey("Key max");
        setInitialValues(startValue, hasMin, startArgs.getInt("Key min"), hasMax,
                startArgs.getInt("Key max"));
    }

    int getInitialStartValue(Bundle startArgs) {
        return startArgs.getInt("Value");
    }

    void setInitialValues(int startValue, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
        if (pickNumber != null) {
            pickNumber.setValueMinMax(startValue, hasMin, minValue, hasMax, maxValue);
        }
    }

    @Override
    protected Object getCurData() {
        // The counter value is boxed; it is a date or any other counted value.
        return getCurValue();
    }

    int getCurValue() {
        return  (pickNumber == null) ? 0 : pickNumber.getCurValue();
    }

    void setTitle(int titleId) {
        if (tvTitle != null && titleId > 0)
          tvTitle.setText(titleId);
    }

    void setTitle(CharSequence title) {
        if (tvTitle!= null)
            tvTitle.setText(title);
    }

    void setTvTitleHeader(int titleId) {
        if (tvTitleHeader != null && titleId > 0)
            tvTitleHeader.setText(titleId);
    }

    void setSpinObject(SpinneredInterface spinObject) {
        this.spinObject = spinObject;
    }

    BasicCounterInterface createCounter(int startValue, int previouslySelected) {
        SpinnerData spinnerData = getSpinnerData();
        BasicCounterData pickerData = getPickerData();
        if (spinnerData != null) {
            SpinneredCounter counter = new SpinneredCounter(this, frame, pickerData, previouslySelected, spinnerData);
            setSpinObject(counter);
            return counter;
        }
        else {
            // Without picker data, a plain counter falls back to the default counter data from
            // BasicCounterData.
            BasicCounterData cd = (pickerData != null) ? pickerData :  BasicCounterData.getDefaultCounterData(0);
            return new BasicCounter(this, frame, R.id.picker_frame1 , cd);
        }
    }


    abstract  protected  BasicCounterData getPickerData();

    protected SpinnerData getSpinnerData() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the counter exists; a restore then reads 0 for both keys.
        if (pickNumber != null) {
            outState.putInt("Key cur value", getCurValue());
            if  (spinObject != null)
                outState.putInt("Key cur spin", spinObject.getCurrentSpinnerIndex());
        }
    }

    @Override
    protected void onOk(Object obj) {
        if (spinObject != null) {
            // The spinner index is stored before the base class reports and dismisses.
            spinObject.saveCurrentSpinnerIndex();
        }
        super.onOk(obj);
    }

    BasicCounterData getYearData() {
        // Year range 1970 to 2099, used for year wheels such as the one in DateCommand.
        return new BasicCounterData(1970, 2099, R.string.year, false);
    }

    @Override
    public String displayedValue(int counterId, int value) {
        // Default wheel labels show the plain number.
        return String.valueOf(value);
    }

    @Override
    public void onValueChanged(int counterId, int value) {}

    @Override
    public void onWrapWheel(int counterId, boolean increment) {}
}
