/*
 * Lets the user pick a day within a year on one month-day wheel. The year itself changes only when
 * that wheel wraps past either end. createCounter fixes the year and leap status from the start
 * value, setInitialValues sets the title and the wheel limits, and onWrapWheel steps curYear and
 * re-applies the limits. The picked result is rebuilt by combining curYear with the wheel's
 * position through CalUtil.
 */
package symeto.shortproject.commands;

import symeto.shortproject.R;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.BasicCounterInterface;
import symeto.shortproject.counters.MonthDayCounter;

public class AnnualCommand extends BaseCountCommand {

    private MyDateFormat df;
    private int curYear;
    private boolean isLeapYear;
    private boolean hasMin;
    private boolean hasMax;
    private int maxValue;
    private int minValue;

    /**
     * The only counter; its value is the position within curYear, not a full date, so getCurValue
     * must add the year back.
     */
    private MonthDayCounter rangeCounter;

    @Override
    BasicCounterInterface createCounter(int startValue, int noSpinner) {
        df = new MyDateFormat();
        curYear = CalUtil.getYear(startValue);
        isLeapYear = CalUtil.isLeapYear(curYear);

        // The third argument is false only when the start year is 1970; that same year also
        // switches onValueChanged to a day-month title.
        rangeCounter = new MonthDayCounter(this, frame, curYear != 1970, isLeapYear);
        Debug.trace("AnnualCommand createCounter curYear %d startvalue %d", curYear, startValue);
        return rangeCounter;
    }

    @Override
    void setInitialValues(int startValue, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
        this.hasMax = hasMax;
        this.hasMin = hasMin;
        this.maxValue = maxValue;
        this.minValue = minValue;

        int startRange = CalUtil.getRangeForDate(startValue);
        onValueChanged(0, startRange);
        setRangeMinMax(startRange);
    }

    /**
     * Set range min and max values for the passed start range.
     * @param startRange passed range, for a given year
     */
    private void setRangeMinMax(int startRange) {
        int minYear = CalUtil.getYear(minValue);
        int maxYear = CalUtil.getYear(maxValue);
        // Limits bind only when the shown year is the year of the min or max date; in any other
        // year the wheel runs without them.
        boolean hasMinRange = hasMin && (curYear == minYear);
        boolean hasMaxRange = hasMax && (curYear == maxYear);

        int minRange = CalUtil.getRangeForDate(minValue);
        int maxRange = CalUtil.getRangeForDate(maxValue);
        Debug.trace("AnnualCommand setRanhgeMinMax startRange %d minRange %d maxRange %d",
                startRange, minRange, maxRange);

        rangeCounter.setValuesForNewYear(isLeapYear , startRange, hasMinRange, minRange, hasMaxRange,
                maxRange);
    }

    @Override
    int getCurValue() {
        int curRange = rangeCounter.getCurValue();
        return CalUtil.getDateForYearAndRange(curYear, curRange);
    }

    @Override
    public void onValueChanged(int counterId, int value) {
        if (curYear == 1970)
            setTitle(MyDateFormat.dayMonthString(value));
        else {
            int fullDate = CalUtil.getDateForYearAndRange(curYear, value);
            String sDate = MyDateFormat.shortStringDate(fullDate);
            setTitle(sDate);
        }
    }


    @Override
    public void onWrapWheel(int counterId, boolean incrementation) {
        // A wrap moves the year by one. Positions above 58 shift by one between leap and non-leap
        // years, so the current position is nudged to follow. For example, going from a leap year
        // to a normal one turns position 100 into 99, while position 40 stays 40. The counter's
        // own leap flag is compared here, so it must still describe the old year.
        if (incrementation) {
            curYear++;
        } else {
            curYear--;
        }
        isLeapYear = CalUtil.isLeapYear(curYear);
        int newRange = rangeCounter.getCurValue();
        if (isLeapYear != rangeCounter.isCurLeapYear() && newRange > 58) {
            if (isLeapYear) {
                newRange++;
            } else {
                newRange--;
            }
        }
        setRangeMinMax(newRange);
        Debug.trace("AnnualCommand onWrapWheel incrementation année curYear",curYear);
    }

    @Override
    protected  int getLayoutId() {
        return R.layout.command_two_pickers;
    }

    @Override
    protected BasicCounterData getPickerData() {
        return null;
    }
}
