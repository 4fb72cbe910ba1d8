/*
 * Picks a time of day or a signed duration in minutes, using one of two layouts chosen from the
 * minutes-step preference. Below 30, an hours counter and a stepped minutes counter combine as
 * hours * MINUTES_IN_HOUR + minutes, and a wrap of the minute wheel carries into the hours.
 * Otherwise a single SpinneredCounter holds the whole minute value. This class observes its own
 * counters and relays one combined value to its caller under the minutes counter's id. Durations
 * are shifted by offset so negative values map to non-negative picker positions.
 */
package symeto.shortproject.counters;

import android.content.Context;
import android.view.View;

import symeto.shortproject.R;
import symeto.shortproject.commands.PickNumbersObserver;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.common.Shared;

public class HoursMinsCounter implements BasicCounterInterface, PickNumbersObserver {

    private IncrementableCounter hoursCounter;
    private SteppedCounter minutesCounter;
    private boolean hasTwoCounters;
    private PickNumbersObserver caller;
    private int minutesStep;
    private boolean hasMin;
    private int minValue;
    private boolean hasMax;
    private int maxValue;
    private int offset;
    private int minHours;
    private int maxHours;
    private Context ctx;
    private boolean isDayTime;
    private SpinneredCounter spinObject;

    public HoursMinsCounter(PickNumbersObserver caller, View parentV, boolean isDayTime){
        this.caller = caller;
        this.isDayTime = isDayTime;
        ctx = parentV.getContext();
        // Read once here, so the layout is fixed for this instance. The static hasTwoCounters()
        // rereads the preference.
        minutesStep = getMinutesStep();
        Debug.trace("HoursMinCounter constructeur minutesStep", minutesStep);
        hasTwoCounters = minutesStep < 30;
        if(hasTwoCounters) {
            hoursCounter = new IncrementableCounter(this, parentV, R.id.picker_frame1, getPickerData1());
            BasicCounterData c2data = new BasicCounterData(0, 59, R.string.minutes, true);
            minutesCounter = new SteppedCounter(this, parentV, R.id.picker_frame2, minutesStep, c2data);
        }
        else{
            SpinnerData spdata = minutesStep == 30 ?
                new SpinnerData(0, "TIME", new int[]{30, 60, 120}, new String[]{"30 mn", "1 h", "2 h"}) :
                new SpinnerData(0, "TIME", new int[]{60, 120, 240}, new String[]{"1 h", "2 h", "4 h"});
            spinObject = new SpinneredCounter(this, parentV, getPickerData1(), -1, spdata);
            minutesCounter = spinObject;
        }
    }
    private static int getMinutesStep(){ return Preferences.getPrefs().getMinutesStep(); }
    public static boolean hasTwoCounters(){ return getMinutesStep() < 30; }
    /**
     * Also sets offset as a side effect, so it must run before any value is converted. Only a time
     * of day wraps. In the single-counter layout the range is in minutes, e.g. a time of day runs
     * 0..23 * MINUTES_IN_HOUR + 59.
     */
    private BasicCounterData getPickerData1(){
        offset = isDayTime ? 0 : CalUtil.MAX_DURATION_DAYS * Shared.MINUTES_IN_DAY;
        int max = isDayTime ? 23 : CalUtil.MAX_DURATION_DAYS * 48;
        if(hasTwoCounters)
            return new BasicCounterData(0, max, R.string.hours, isDayTime);
        else
            return new BasicCounterData(0, max * Shared.MINUTES_IN_HOUR + 59, R.string.hours, isDayTime);
    }
    public SpinneredCounter getSpinObject(){ return spinObject; }
    @Override public int getCurValue(){ return getCountersCurValue() - offset; }
    private int getCountersCurValue(){
        return hasTwoCounters ?
               getHoursCurValue() * Shared.MINUTES_IN_HOUR + getMinutesCurValue() :
               getMinutesCurValue();
    }
    private int getHoursCurValue(){ return hoursCounter != null ? hoursCounter.getCurValue() : 0; }
    private int getMinutesCurValue(){ return minutesCounter != null ? minutesCounter.getCurValue() : 0; }
    @Override
    public void setValueMinMax(int newValue, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
        // Limits and value move into picker terms; the lower limit is floored at 0.
        int minValue2 = Math.max(minValue + offset, 0);
        int maxValue2 = maxValue + offset;
        newValue += offset;
        // For example, with step 15, 52 becomes (52 + 7) / 15 * 15 = 45.
        newValue = (newValue + minutesStep / 2) / minutesStep * minutesStep; // newValue rounded to the nearest minutesStep multiple;
        if(hasMin) newValue = Math.max(newValue, minValue2);
        if(hasMax) newValue = Math.min(newValue, maxValue2);
        if(hasTwoCounters)
            updateBiMinMax(true, newValue, hasMin, minValue2, hasMax, maxValue2);
        else
            spinObject.setValueMinMax(newValue, hasMin, minValue2, hasMax, maxValue2);
    }
    /**
     * For example, a minimum of 90 minutes with MINUTES_IN_HOUR 60 gives minHours 1 with 30
     * minutes, and that minute limit binds only while the hour is 1.
     */
    private void updateBiMinMax(boolean withValue, int newValue, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
        this.hasMin = hasMin;
        this.hasMax = hasMax;
        this.minValue = minValue;
        this.maxValue = maxValue;
        int hours = newValue / Shared.MINUTES_IN_HOUR;
        minHours = minValue / Shared.MINUTES_IN_HOUR;
        maxHours = maxValue / Shared.MINUTES_IN_HOUR;
        if(withValue)
            hoursCounter.setValueMinMax(hours, hasMin, minHours, hasMax, maxHours);
        else
            hoursCounter.updateMinMaxValues(hasMin, minHours, hasMax, maxHours);
        updateMinMax2(withValue, newValue, hours);
    }
    /**
     * Minute limits apply only when the hour sits on its limiting hour.
     */
    private void updateMinMax2(boolean withValue, int newValue, int hours) {
        boolean hasMin2 = hasMin && hours == minHours;
        boolean hasMax2 = hasMax && hours == maxHours;
        minutesCounter.setValueMinMax(newValue % Shared.MINUTES_IN_HOUR, hasMin2, minValue % Shared.MINUTES_IN_HOUR, hasMax2, maxValue % Shared.MINUTES_IN_HOUR);
        Debug.trace("HoursMinCounter updateMinMax2 value "+newValue+" hours "+hours+" minValue2 "+minValue%Shared.MINUTES_IN_HOUR+" hasMinMinutes", hasMin2);

    }
    public int getCounterId(){ return minutesCounter.getCounterId(); }
    @Override
    public String displayedValue(int counterId, int value) {
        if(hasTwoCounters) {
            int curValue = getCurValue();
            if (isHoursCounter(counterId)) {
                boolean zeroMinutes = getMinutesCurValue() == 0;
                // A negative total with nonzero minutes is shown as the next hour plus negative
                // minutes. For example, total -30 shows hour 0 and minutes -30.
                int hours = (curValue < 0 && !zeroMinutes) ? value + 1 : value;
                int val = hours - offset / Shared.MINUTES_IN_HOUR;
                return isDayTime ? MyDateFormat.hoursString(ctx, val, false, false) : String.valueOf(val);
            }
            if (value == 0)
                return "0";
            if (curValue > 0 || (curValue == 0 && value == minutesStep))
                return String.valueOf(value);
            // Negative totals show minutes counted down from the hour, value - MINUTES_IN_HOUR.
            return String.valueOf(value - Shared.MINUTES_IN_HOUR);
        }
        else{
            // The value is a minute position; after removing offset, negative durations get a
            // leading "-".
            value -= offset;
            return value >= 0 ?
                    (isDayTime ? MyDateFormat.timeInDayString(value) : MyDateFormat.unRoundedDurationString(value)) :
                    "-" + MyDateFormat.unRoundedDurationString(-value);
        }
    }
    /**
     * An hours change re-limits the minutes. A minutes change re-sets the same hour, so its label,
     * which depends on the minutes, is refreshed. Either way the caller gets the combined value.
     */
    @Override public void onValueChanged(int counterId, int newValue) {
        if(isHoursCounter(counterId))
            updateMinMax2(false, getCountersCurValue(), newValue);
        else if(hasTwoCounters)
            hoursCounter.setNewValue(getHoursCurValue());
        if(caller != null) caller.onValueChanged(getCounterId(), getCurValue());
    }
    /**
     * In the two-counter layout a minute wrap moves the hours by one and reruns the hours-change
     * path; any other wrap is passed to the caller.
     */
    @Override public void onWrapWheel(int counterId, boolean up) {
        if(isMinutesForTwo(counterId)){
            int increment = up ? +1 : -1;
            Debug.trace("HoursMinsCounter onWrapWheel minutes counterId %d  curValue %d increment %d", counterId, getCurValue(), increment);
            hoursCounter.increment(increment);
            onValueChanged(hoursCounter.getCounterId(), hoursCounter.getCurValue());
        }
        else if(caller != null) caller.onWrapWheel(getCounterId(), up);
    }
    private boolean isMinutesForTwo(int counterId){
        return hasTwoCounters && minutesCounter != null &&
                minutesCounter.getCounterId() == counterId;
    }
    private boolean isHoursCounter(int counterId){
        return hasTwoCounters && hoursCounter != null &&
                hoursCounter.getCounterId() == counterId;
    }
}
