/*
 * Shows a date-and-time picker whose single value is a count of minutes, split into a day wheel
 * and an hours/minutes counter. The combined value is day times MINUTES_IN_DAY plus the minute of
 * the day, so 2900 becomes day 2 at minute 20. An overall minimum and maximum in minutes is split
 * the same way. The day wheel is bounded by the days of the limits. The time is bounded only on
 * the limit days themselves. Changing the day or wrapping the time wheel recomputes these bounds
 * and refreshes the title.
 */
package symeto.shortproject.commands;

import symeto.shortproject.R;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.Shared;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.BasicCounterInterface;
import symeto.shortproject.counters.HoursMinsCounter;
import symeto.shortproject.counters.IncrementableCounter;

public class DayTimeCommand extends BaseCountCommand {

    /**
     * Day part of the value, counted in whole days of MINUTES_IN_DAY minutes.
     */
    private IncrementableCounter dateCounter;

    /**
     * Minute-of-day part, whose bounds depend on which day is selected.
     */
    private HoursMinsCounter timeCounter;
    private MyDateFormat df;
    /**
     * Whole-day parts of minValue and maxValue, recomputed by setDateMinMax.
     */
    private int minDate, maxDate;
    private boolean hasMin, hasMax;
    /**
     * Overall limits in minutes, as passed to setValueMinMax; the day and time bounds are derived
     * from these.
     */
    private int minValue, maxValue;

    public DayTimeCommand() {
    }

    @Override
    protected int getLayoutId() {
        // Uses the three-picker layout when the time needs two counters, leaving a third picker
        // for the day.
        return HoursMinsCounter.hasTwoCounters() ? R.layout.command_three_pickers : R.layout.command_two_pickers_spinned;
    }

    @Override
    protected BasicCounterData getPickerData() {
        return new BasicCounterData(0, 47481, R.string.days, false);
    }

    @Override
    BasicCounterInterface createCounter(int startValue, int previouslySelected) {

        df = new MyDateFormat();
        // Builds both inner counters in the base frame and returns a composite that combines them.
        dateCounter = new IncrementableCounter(this, frame, R.id.picker_frame0, getPickerData());

        timeCounter = new HoursMinsCounter(this, frame, true);
        return new DayTimeCounter();
    }

    /**
     * Must run before setDateMinMax and setTimeMinMax, which read these fields.
     */
    private void setMinMax(boolean has_min, int min_value, boolean has_max, int max_value) {
        hasMin = has_min;
        minValue = min_value;
        hasMax = has_max;
        maxValue = max_value;

    }

    // values are in minutes, 1440 minutes per day
    private void setDateMinMax(int curDate) {
        // Example: minValue 3000 gives minDate 2, because 3000 / 1440 is 2.
        minDate = minValue / Shared.MINUTES_IN_DAY;
        maxDate = maxValue / Shared.MINUTES_IN_DAY;
        dateCounter.setValueMinMax(curDate, hasMin, minDate, hasMax, maxDate);
        Debug.trace("DayTimeCommand setDateMinMax minDate " + minDate + " hasMin", hasMin);
    }

    /**
     * The time limits apply only on the day that holds the limit. With minValue 3000, day 2 cannot
     * go below minute 120, while day 3 has no lower bound. Relies on minDate and maxDate having
     * already been set by setDateMinMax.
     */
    private void setTimeMinMax(int curDate, int newTime) {
        int time_min = minValue % Shared.MINUTES_IN_DAY;
        int time_max = maxValue % Shared.MINUTES_IN_DAY;
        boolean minHasDate = hasMin && curDate == minDate;
        boolean maxHasDate = hasMax && curDate == maxDate;
        timeCounter.setValueMinMax(newTime, minHasDate, time_min, maxHasDate, time_max);
    }

    @Override
    public void onValueChanged(int counterId, int newValue) {
        // Only a day change can move the time bounds, so only then is the time counter re-bounded.
        // The title is refreshed for any counter.
        if (counterId == dateCounter.getCounterId()) {
            int newDate = newValue;
            int oldTime = timeCounter.getCurValue();
            setTimeMinMax(newDate, oldTime);
            Debug.trace("DayTimeCommand onValueChanged chgmt date date", newDate);
        }
        String text = MyDateFormat.unroundedFullTimeString(getCurValue(), false);
        setTitle(text);
    }

    @Override
    public void onWrapWheel(int counterId, boolean isIncreasing) {
        int newDate = dateCounter.getCurValue();
        if (isIncreasing) {
            newDate++;
        } else {
            newDate--;
        }

        setDateMinMax(newDate);
        int oldTime = timeCounter.getCurValue();
        setTimeMinMax(newDate, oldTime);
        Debug.trace("DayTimeCommand onWrapWheel time  newDate " + newDate + " isIncreasing", isIncreasing);
    }

    @Override
    public String displayedValue(int counterId, int value) {
        // Shows day values through CalUtil.getDay. Other counters, or any call made before
        // createCounter builds dateCounter, use the base formatting.
        if (dateCounter != null && counterId == dateCounter.getCounterId())
            return Integer.toString(CalUtil.getDay(value));
        else return super.displayedValue(counterId, value);
    }

    /**
     * Joins the two inner counters into the single minute value the base command works with.
     */
    private class DayTimeCounter implements BasicCounterInterface {

        @Override
        public int getCurValue() {
            return dateCounter.getCurValue() * Shared.MINUTES_IN_DAY
                    + timeCounter.getCurValue();
        }

        @Override
        public void setValueMinMax(int value, boolean has_min, int min_value, boolean has_max, int max_value) {
            setTvTitleHeader(R.string.date);
            setMinMax(has_min, min_value, has_max, max_value);
            int curDate = value / Shared.MINUTES_IN_DAY;
            setDateMinMax(curDate);
            int curTime = value % Shared.MINUTES_IN_DAY;
            setTimeMinMax(curDate, curTime);

            onValueChanged(0, value);
        }
    }

}
