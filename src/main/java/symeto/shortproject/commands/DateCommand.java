/*
 * Picks a full date with a year wheel and a month-day wheel, joined by the inner DateCounter that
 * BaseCountCommand uses as its counter. DateCounter.setValueMinMax clamps the start date into the
 * limits and sets both wheels. After that, a year change runs updateRange to keep the day position
 * valid for the new year. A year change comes from the year wheel or from the month-day wheel
 * wrapping. The result combines both wheels through CalUtil.
 */
package symeto.shortproject.commands;

import symeto.shortproject.R;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.BasicCounterInterface;
import symeto.shortproject.counters.IncrementableCounter;
import symeto.shortproject.counters.MonthDayCounter;

/**
 * Command to pick a date
 */
public class DateCommand extends BaseCountCommand {

    private int maxValue;
    private int minValue;
    private int maxYear;
    private int minYear;

    private IncrementableCounter yearCounter;
    private MonthDayCounter monthDayCounter;

    @Override
    BasicCounterInterface createCounter(int startValue, int noSpinner) {
        yearCounter = new IncrementableCounter(this, frame, R.id.picker_frame0, getYearData());
        // Its leap flag starts false; setMonthDayMinMax sets the real value for the start year.
        monthDayCounter = new MonthDayCounter(this, frame,  true, false);

        return new DateCounter();
    }

    private void setMonthDayMinMax(int curYear, int curRange) {

        int minRange = CalUtil.getRangeForDate(minValue);
        int maxRange = CalUtil.getRangeForDate(maxValue);
        // Day limits bind only in the min or max year. hasMin is not checked because absent limits
        // already default to 0 and 47481 in setValueMinMax.
        boolean hasMinRange = curYear == minYear;
        boolean hasMaxRange = curYear == maxYear;
        boolean isLeapYear = CalUtil.isLeapYear(curYear);

        monthDayCounter.setValuesForNewYear(isLeapYear , curRange, hasMinRange, minRange, hasMaxRange,
                maxRange);
    }

    /** new year -> set month day min & max
     */
    private void updateRange(int newYear) {
        int oldRange = monthDayCounter.getCurValue();
        boolean newLeapYear = CalUtil.isLeapYear(newYear);

        // Positions above 58 shift by one between leap and non-leap years, so the position follows
        // the change; the wheel's stored leap flag still describes the old year at this point.
        if (newLeapYear != monthDayCounter.isCurLeapYear() && oldRange > 58) {
            if (newLeapYear) {
                oldRange++;
            } else {
                oldRange--;
            }
        }

        int updateValue = CalUtil.getDateForYearAndRange(newYear, oldRange);
        // The rebuilt date is clamped, so a date past maxValue becomes maxValue. Its position
        // within the year is then taken from the clamped date.
        int newValue = Math.max(Math.min(updateValue, maxValue), minValue);

        int newRange = CalUtil.getRangeForDate(newValue);
        Debug.trace("DateCommand updateRange newYear %d curRage %d curValue %d newRange %d",
                newYear, oldRange, newValue, newRange);
        setMonthDayMinMax(newYear, newRange);
    }


    // ----------------------------- PickNumbersObserver ----------------------------
    @Override
    public void onValueChanged(int counterId, int value) {
        if (counterId == yearCounter.getCounterId())
            updateRange(value);
        setTitle(MyDateFormat.shortStringDate(getCurValue()));
    }

    @Override
    public void onWrapWheel(int counterId, boolean incrementation) {
        // A wrap of the month-day wheel moves the year wheel one step and is then handled like a
        // year pick, so the day limits follow.
        yearCounter.singleIncrement(incrementation);
        int newYear = yearCounter.getCurValue();
        Debug.trace("DateCommand onWrapWheel newYear " + newYear, incrementation);
        onValueChanged(yearCounter.getCounterId(), newYear);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.command_three_pickers;
    }

    @Override
    protected BasicCounterData getPickerData() {
        return null;
    } // year and day month


    private class DateCounter implements BasicCounterInterface {
        @Override
        public int getCurValue() {
            int curYear = yearCounter.getCurValue();
            int curRange = monthDayCounter.getCurValue();
            return CalUtil.getDateForYearAndRange(curYear, curRange);
        }

        @Override
        public void setValueMinMax(int startValue, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
            android.os.Bundle args = getArguments();
            // The header defaults to the date string when "Key title" is absent.
            int titlePickerId = args.getInt("Key title", R.string.date);
            setTvTitleHeader(titlePickerId);

            // Missing limits become 0 and 47481, so the later clamping and the year limits always
            // have bounds.
            DateCommand.this.minValue = hasMin ? minValue : 0;
            DateCommand.this.maxValue = hasMax ? maxValue : 47481;
            startValue = Math.max(Math.min(startValue, DateCommand.this.maxValue), DateCommand.this.minValue);
            Debug.trace("DateCommand DateCounter setValueMinMax value %d minValue %d maxValue %d",
                    startValue, DateCommand.this.minValue, DateCommand.this.maxValue);

            int curYear = CalUtil.getYear(startValue);

            minYear = CalUtil.getYear(DateCommand.this.minValue);
            maxYear = CalUtil.getYear(DateCommand.this.maxValue);
            yearCounter.setValueMinMax(curYear, true, DateCommand.this.minYear, true, DateCommand.this.maxYear);
            int curRange = CalUtil.getRangeForDate(startValue);
            setMonthDayMinMax(curYear, curRange);
            // Refreshes the title for the start date; updateRange runs here only if 0 equals the
            // year counter's id.
            DateCommand.this.onValueChanged(0, startValue);
        }
    }
}
