/*
 * Wraps a NumberPicker found inside a frame view, formats its values as text and forwards changes
 * to a PickNumbersObserver. Limits are optional. With overWheel the picker keeps the full counter
 * range and the limits are enforced here: positions outside them show blank, and a move past a
 * limit snaps back to it. Jumps across the wrap are reported through onWrapWheel. Without
 * overWheel the limits become the picker's own bounds.
 */
package symeto.shortproject.counters;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;

import symeto.shortproject.R;
import symeto.shortproject.commands.PickNumbersObserver;
import symeto.shortproject.common.Debug;

public class BasicCounter implements BasicCounterInterface {
    private NumberPicker picker1;
    private BasicCounterData data;
    private final PickNumbersObserver caller;
    private boolean hasMin;
    private int minValue;
    private boolean hasMax;
    private int maxValue;

    /**
     * The frame must contain numberPicker1 and textView_picker1.
     */
    public BasicCounter(PickNumbersObserver caller, View parentV, int frameId, BasicCounterData data){
        this.data = data;
        this.caller = caller;
        View frame = parentV.findViewById(frameId);
        picker1 = (NumberPicker) frame.findViewById(R.id.numberPicker1);
        picker1.setFormatter(new NumberPicker.Formatter() {
            @Override public String format(int value) { return displayedValue(value); }
        });
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                onValueChanged(oldValue, newValue);
           }
        });
        correctPickerBug(picker1);
        TextView titleView = (TextView) frame.findViewById(R.id.textView_picker1);
        titleView.setText(data.titleId);
    }

    /**
     * Shows blank only when overWheel limits are active and the position is outside them.
     */
    private String displayedValue(int value) {
        int curValue = getCurCounterValue();
        if(isUnderMin(curValue, value) || isOverMax(curValue, value))
            return "";
        else
            return reportDisplayedValue(value);
    }
    String reportDisplayedValue(int value){
        return caller != null ?
                caller.displayedValue(getCounterId(), value) :
                String.valueOf(value);
    }
    /**
     * The caller hears of the wrap first and only then of the new current value.
     */
    final void onWrapWheel(boolean up) {
        if(caller != null) caller.onWrapWheel(getCounterId(), up);
        reportValueChanged(getCurCounterValue());
    }
    void reportValueChanged(int newValue) {
        if(caller != null) caller.onValueChanged(getCounterId(), newValue);
    }
    private boolean isUnderMin(int oldV, int newV){
        return hasMin && data.overWheel &&
               notOverWheeledValue(oldV, newV) < minValue;
    }
    private boolean isOverMax(int oldV, int newV){
        return hasMax && data.overWheel &&
               notOverWheeledValue(oldV, newV) > maxValue;
    }
    /**
     * A jump across the wrap counts as one step past the edge. For example, with range 0..59,
     * going from 59 to 0 gives 60, and going from 0 to 59 gives -1.
     */
    private int notOverWheeledValue(int oldV, int newV){
        if(oldV == getMaxCounterValue() && newV == getMinCounterValue())
            return oldV + 1;
        if(oldV == getMinCounterValue() && newV == getMaxCounterValue())
            return oldV - 1;
        return newV;
    }
    /**
     * Limits are checked before wraps, so a wrap that crosses a limit snaps back instead of being
     * reported.
     */
    private void onValueChanged(int oldV, int newV){
        if(data.overWheel){
            if(isUnderMin(oldV, newV))
                setNewValue(minValue);
             else if(isOverMax(oldV, newV))
                setNewValue(maxValue);
            else if(oldV == getMinCounterValue() && newV == getMaxCounterValue())
                onWrapWheel(false);
            else if(oldV == getMaxCounterValue() && newV == getMinCounterValue())
                onWrapWheel(true);
            else
                reportValueChanged(newV);
        }
        else
            reportValueChanged(newV);
    }
    /**
     * The fields keep the requested limits. The reassignments below change only the parameters,
     * giving the picker the full counter range when it wraps or when a limit is absent.
     */
    void updateMinMaxValues(boolean hasMin, int minValue, boolean hasMax, int maxValue){
        this.hasMin = hasMin;
        this.hasMax = hasMax;
        this.minValue = minValue;
        this.maxValue = maxValue;
        if(data.overWheel || !hasMin)
            minValue = getMinCounterValue();
        if(data.overWheel || !hasMax)
            maxValue = getMaxCounterValue();

        picker1.setMinValue(minValue);
        picker1.setMaxValue(maxValue);
        Debug.trace("BasicCounter "+getCounterId()+" updateMinMaxValues  minCounter "+minValue+"  maxCounter "+maxValue+" overWheel", data.overWheel);
        boolean overWheel = data.overWheel;
        try {
            // If enabling the wrap throws, the exception is logged and the picker falls back to no
            // wrapping.
            picker1.setWrapSelectorWheel(overWheel);
        }
        catch (Exception e){
            Debug.noTiltError("BasicCounter wrapWheel exception "+e.getLocalizedMessage());
            picker1.setWrapSelectorWheel(false);
        }
    }
    /**
     * Reapplies the stored limits to the picker.
     */
    void refreshMinMax(){
        updateMinMaxValues(hasMin, minValue, hasMax, maxValue);
    }
    public int getCounterId(){ return data.getCounterId(); }
    int getMinCounterValue(){ return data.minCounterValue; }
    int getMaxCounterValue(){ return data.maxCounterValue; }
    /**
     * When the target equals the current value, the picker is first moved to a neighbour so it
     * goes through a real value change.
     */
    void setNewValue(int newV) {
        if(newV == getCurCounterValue())
            picker1.setValue(nextValue(newV));
        picker1.setValue(newV);
    }
    /**
     * For example, with max 59, newV 20 gives 21 and newV 59 gives 58.
     */
    private int nextValue(int newV) {
        int max = hasMax ? maxValue : data.maxCounterValue;
        return newV < max ? newV+1 : max - 1;
    }

    public void setValueMinMax(int newValue, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
        updateMinMaxValues(hasMin, minValue, hasMax, maxValue);
        setNewValue(newValue);
    }
    private int getCurCounterValue(){ return  picker1.getValue(); }

    public int getCurValue(){ return getCurCounterValue(); }

    /**
     * For example, with limits 10..50, an input of 60 gives 50 and 5 gives 10.
     */
    final int checkMinMax(int newValue){
        if(hasMin) newValue = Math.max(newValue, minValue);
        return hasMax ? Math.min(newValue, maxValue) : newValue;
    }

    /**
     * Any failure to reach the field is only logged, and the picker is left unchanged.
     */
    private void correctPickerBug(NumberPicker picker){
        try {
            Field inputTextField = NumberPicker.class.getDeclaredField("mInputText");
            inputTextField.setAccessible(true);
            // removes the input filters of the picker's internal text field
            EditText inputText = (EditText) inputTextField.get(picker);
            if(inputText != null)
                inputText.setFilters(new InputFilter[0]);
            else
                Debug.error("PickSingleNumber correctPickerBug inputText null");
        }catch (NoSuchFieldException nsf){
            Debug.error("PickSingleNumber correctPickerBug NoSuchFieldException");
        }catch (IllegalAccessException iae){
            Debug.error("PickSingleNumber correctPickerBug IllegalAccessException");
        }
    }
}
