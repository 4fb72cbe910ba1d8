/*
 * Couples a month counter with a day-of-year counter so a date can be picked either by day or by
 * month. Both child counters report to this object. A day-of-year move that crosses a month
 * boundary steps the month counter by one. A change of month shifts the day of year by the right
 * number of days, keeping the day of month where it fits. Only the day-of-year counter's id, value
 * and wraps reach the caller.
 */
package symeto.shortproject.counters;

import android.view.View;

import symeto.shortproject.R;
import symeto.shortproject.commands.PickNumbersObserver;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Debug;

public class MonthDayCounter implements PickNumbersObserver, BasicCounterInterface {

    private PickNumbersObserver caller;
    private MonthCounter monthCounter;
    private AnnualRangeCounter rangeCounter;
    private boolean isLeapYear;
    /**
     * Updated before either child counter is stepped, so a reentrant callback from the other
     * counter finds no change and does not step again.
     */
    private int curMonth; // 1 à 12

    public MonthDayCounter(PickNumbersObserver caller, View mainView, boolean isOverWheel, boolean isLeapYear) {
        this.caller = caller;
        this.isLeapYear = isLeapYear;
        this.monthCounter = new MonthCounter(this, mainView, R.id.picker_frame1, isOverWheel);
        this.rangeCounter = new AnnualRangeCounter(this, mainView, R.id.picker_frame2,
                isLeapYear);
    }

    private boolean isRangeCounter(int counterId) {
        return counterId == rangeCounter.getCounterId();
    }

    @Override // entre 1 et 365 (366)
    public int getCurValue() {
        return rangeCounter.getCurValue();
    }

    public boolean isCurLeapYear() {
        return isLeapYear;
    }

    // choix du mois à initialiser dans la Dialog
    public void setValuesForNewYear(boolean isLeapYear, int rangeVal,
                                    boolean hasMin, int minRangeVal,
                                    boolean hasMax, int maxRangeVal) {
        // The leap flag is stored first because every month and day lookup in setValueMinMax and
        // in the callbacks depends on it.
        this.isLeapYear = isLeapYear;
        setValueMinMax(rangeVal, hasMin, minRangeVal, hasMax, maxRangeVal);
    }

    @Override
    public void setValueMinMax(int rangeVal,
                               boolean hasMin, int minRangeVal,
                               boolean hasMax, int maxRangeVal) {
        curMonth = CalUtil.getMonthForRange(rangeVal, isLeapYear);
        int minMonth = CalUtil.getMonthForRange(minRangeVal, isLeapYear);
        int maxMonth = CalUtil.getMonthForRange(maxRangeVal,isLeapYear);
        monthCounter.setValueMinMax(curMonth, hasMin, minMonth, hasMax, maxMonth);
        rangeCounter.setValuesForNewYear(isLeapYear, rangeVal, hasMin, minRangeVal, hasMax,
                maxRangeVal);
    }

    // rangeCounter est la seule instance qui appellera le caller
    public int getCounterId() {
        return rangeCounter.getCounterId();
    }

    @Override
    public String displayedValue( int counterId, int rangeVal) {
        // Shows the day of month for the range value rather than the day of year; counterId is not
        // consulted.
        int day = CalUtil.getDayForRange(rangeVal, isLeapYear);
        return String.valueOf(day);
    }

    @Override
    public void onValueChanged(int counterId, int rangeVal) {
        int oldMonth = curMonth;
        // Callbacks are told apart by id: the range counter's id means a day-of-year change, and
        // any other id is treated as a month from monthCounter.
        if (isRangeCounter(counterId)) {
            curMonth = CalUtil.getMonthForRange(rangeVal, isLeapYear);
            if (curMonth != oldMonth) {
                int nextMonth = getNextMonth(oldMonth);
                // A move to the next month (12 wraps to 1) steps monthCounter forward, and a move
                // to the preceding month steps it back. Any larger jump is only logged, and
                // monthCounter stays where it was.
                if (nextMonth == curMonth) {
                    monthCounter.increment(1);  // callback de monthCounter -> reentrance de ce callback de rangeCounter
                }
                else {
                    nextMonth = getPrecedingMonth(oldMonth);
                    if (nextMonth == curMonth) {
                        monthCounter.increment(-1);  // callback de monthCounter -> reentrance de ce callback de rangeCounter
                    }
                    else {
                        Debug.error("MonthDayCounter onValueChanged " +
                                "écart chgmt mois par range inattendu oldMonth %d curMonth %d",
                                oldMonth, curMonth);
                    }
                }
            }
            if (caller != null)
                caller.onValueChanged(counterId, rangeVal);
        }
        else { // monthCounter callback
            // Here rangeVal is the new month number, not a day of year.
            int newMonth = rangeVal;
            if (newMonth != oldMonth) {
                curMonth = newMonth;
                int nextMonth = getNextMonth(oldMonth);
                if (nextMonth == curMonth) { // next month -> increase range
                    processChangeMonth(true, oldMonth, curMonth);
                }
                else {
                    nextMonth = getPrecedingMonth(oldMonth);
                    if (nextMonth == curMonth) { // preceding month -> decrease range
                        processChangeMonth(false, oldMonth, curMonth);
                    }
                    else {
                        Debug.error("MonthDayCounter onValueChanged " +
                                "écart chgmt mois par opérateur inattendu oldMonth %d curMonth %d",
                                oldMonth, curMonth);
                    }
                }
                // The caller always receives the range counter's id and day-of-year value, never
                // the month counter's own.
                if (caller != null)
                    caller.onValueChanged(getCounterId(), getCurValue());
            }
        }
    }

    /**
     * Shifts the day of year so the new month shows the same day of month, or its last day when
     * the new month is shorter. Forward from January 31 in a common year: incr = 31 + (28 - 31) =
     * 28, giving day 59, February 28. Back from March 31, day 90: 31 exceeds February's 28, so
     * incr = -31, again giving 59.
     */
    private void processChangeMonth(boolean isNext, int oldMonth, int curMonth) {
        int rangeVal = rangeCounter.getCurValue();
        int day = CalUtil.getDayForRange(rangeVal, isLeapYear);
        int incr = CalUtil.getMonthDaysNumber(oldMonth, isLeapYear);
        int daysNewMonth = CalUtil.getMonthDaysNumber(curMonth, isLeapYear);
        if (isNext) { // next month -> increase range
            if (day > daysNewMonth)
                incr += (daysNewMonth - day);
        }
        else { // preceding month -> decrease range
            incr = -daysNewMonth;
            if (day > daysNewMonth)
                incr = -day;
        }
        String txt = "MonthDayCounter processChangeMonth old " + oldMonth +
                " cur " + curMonth + " incr " + incr + " isNext";
        Debug.trace(txt, isNext);
        rangeCounter.increment(incr);
    }

    @Override
    public void onWrapWheel(int counterId, boolean isUp) {
        // Wraps of the month counter are dropped; only the day-of-year counter's wraps reach the
        // caller.
        if (isRangeCounter(counterId)) {
            if (caller != null)
                caller.onWrapWheel(counterId, isUp);
        }
    }

    private int getNextMonth(int monthNumber) {
        return (monthNumber == 12) ? 1 : monthNumber+1;
    }

    private int getPrecedingMonth(int monthNumber) {
        return (monthNumber == 1) ? 12 : monthNumber-1;
    }
}
