/*
 * Counter over the days of a year on a wrapping wheel, with positions 0..364, or 0..365 in a leap
 * year. Each position is shown as the day that CalUtil.getDayForRange returns for the current leap
 * flag. setValuesForNewYear switches the year length and then reapplies the limits and value.
 */
package symeto.shortproject.counters;

import android.view.View;

import symeto.shortproject.R;
import symeto.shortproject.commands.PickNumbersObserver;
import symeto.shortproject.common.CalUtil;

public class AnnualRangeCounter extends IncrementableCounter {

    private boolean isLeapYear;

    public AnnualRangeCounter(PickNumbersObserver caller,
                              View parentV, int frameId, boolean isLeapYear){
        super(caller, parentV, frameId, getCounterData(isLeapYear));
        this.isLeapYear = isLeapYear;
    }
    private static BasicCounterData getCounterData(boolean isLeapYear){
        return new BasicCounterData(0, isLeapYear ? 365 : 364, R.string.day, true);
    }
    @Override String reportDisplayedValue(int value){
        return String.valueOf(CalUtil.getDayForRange(value, isLeapYear));
    }
    public void setValuesForNewYear(boolean isLeapYear,
                          int newValue,
                          boolean hasMin, int minValue, boolean hasMax, int maxValue){
        this.isLeapYear = isLeapYear;
        // The range must change before setValueMinMax so the new value and limits apply to the new
        // year length.
        setMaxCounterValue(isLeapYear ? 365 : 364, false);
        setValueMinMax(newValue, hasMin, minValue, hasMax, maxValue);
    }
}
