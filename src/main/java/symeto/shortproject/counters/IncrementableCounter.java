/*
 * Counter whose value moves by signed steps, with a replaceable upper limit and nested day-of-week
 * and month variants. increment adds a delta to BasicCounter's current value. For an over-wheel
 * counter the sum goes through checkMinMax and wraps are reported through onWrapWheel; otherwise
 * the raw sum goes straight to setNewValue. The maximum comes from BasicCounterData at
 * construction and can be replaced later by setMaxCounterValue.
 */
package symeto.shortproject.counters;

import android.view.View;

import symeto.shortproject.R;
import symeto.shortproject.commands.PickNumbersObserver;
import symeto.shortproject.common.MyDateFormat;

public class IncrementableCounter extends BasicCounter {
    private int maxCounterValue;
    private boolean isOverWheel;

    public IncrementableCounter(PickNumbersObserver caller, View mainView, int frameId,
                                BasicCounterData counterData) {
        super(caller, mainView, frameId, counterData);
        isOverWheel = counterData.overWheel;
        maxCounterValue = counterData.maxCounterValue;
    }

    /**
     * Adds value, which may be negative, to the current value. On the over-wheel path nothing is
     * stored when checkMinMax gives back the old value. A wrap is signalled down when the result
     * is below the minimum and up when it is above the maximum.
     */
    public void increment(int value) {
        int oldValue = super.getCurValue();
        value = oldValue + value;

        if (isOverWheel) {
            int newValue = checkMinMax(value);
            if (newValue != oldValue) {
                super.setNewValue(newValue);
                int ecart = Math.abs(super.getCurValue() - oldValue);
                // A wrap is only considered when the stored value jumped by more than one
                // position, so a single step inside the range never reports one.
                if (ecart > 1) {
                    if (newValue < getMinCounterValue())
                        onWrapWheel(false);
                    if (newValue > getMaxCounterValue())
                        onWrapWheel(true);
                }
            }
        }
        else {
            super.setNewValue(value);
        }
    }

    public void singleIncrement(boolean isIncr) {
        if (isIncr) {
            increment(1);
        }
        else {
            increment(-1);
        }
    }

    /**
     * The current value is read before refreshMinMax, so the clamp compares the value held under
     * the old limits. With doClamp, a value of 10 under a new maximum of 7 is set to 7; without
     * it, the value is left as it is.
     */
    void setMaxCounterValue(int maxCounterValue, boolean doClamp) {
        this.maxCounterValue = maxCounterValue;
        int oldValue = getCurValue();
        refreshMinMax();

        if (doClamp) {
            if (oldValue > maxCounterValue) // max value observe upper limit
                setNewValue(maxCounterValue);
        }
    }

    @Override
    int getMaxCounterValue() {
        return maxCounterValue;
    }

    public static class WeekDayCounter extends IncrementableCounter {
        private MyDateFormat df = new MyDateFormat();

        public WeekDayCounter(PickNumbersObserver caller, View v, int frameId, boolean isOverWheel) {
            super(caller, v, frameId, new BasicCounterData(1, 7,
                    R.string.day, isOverWheel));
        }

        @Override
        String reportDisplayedValue(int newVal) {
            String result = "";
            // df is assigned only after the superclass constructor returns, so a call made during
            // that constructor finds it null and shows an empty string.
            if (df != null) {
                result = MyDateFormat.getLongDay(newVal);
            }
            return result;
        }
    }

    public static class MonthCounter extends IncrementableCounter {
        public MonthCounter(PickNumbersObserver caller, View v, int frameId, boolean isOverWheel) {
            super(caller, v, frameId, new BasicCounterData(1, 12,
                    R.string.month, isOverWheel));
        }

        @Override
        String reportDisplayedValue(int newVal) {
            return MyDateFormat.getShortMonth(newVal);
        }
    }
}
