/*
 * Presents a year-and-month choice as two picker wheels, one for the year and one for the month,
 * and exposes them as a single counter whose value is year * 100 + month. createCounter must run
 * first, because it builds both child counters that every later call reads.
 * YearMonthCounter.setValueMinMax stores the combined bounds, clamps the value and sets the year
 * wheel's range. The month wheel is limited only when the year is the minimum or maximum year. A
 * change on the year wheel recomputes the month bounds, a wheel wrap steps the year, and every
 * change rewrites the title as short month name plus year.
 */
package symeto.shortproject.commands;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.BasicCounterInterface;
import symeto.shortproject.counters.IncrementableCounter;
import symeto.shortproject.counters.MonthCounter;

// sélection d'un mois d'une année : la valeur est codée année * 100 + mois

public class YearMonthCommand extends BaseCountCommand {
    /**
     * Child counters are created in createCounter; the combined value is yearCounter * 100 +
     * monthCounter.
     */
    private MonthCounter monthCounter;
    private IncrementableCounter yearCounter;

    /**
     * Bounds in the combined year * 100 + month form, filled by YearMonthCounter.setValueMinMax;
     * minYear and maxYear are minValue and maxValue divided by 100.
     */
    private int minYear;
    private int maxYear;
    private int minValue;
    private int maxValue;

    @Override
    protected BasicCounterData getPickerData() {
        // No single picker data: each of the two wheels gets its own setup in createCounter.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.command_two_pickers;
    }

    /**
     * startValue and previouslySelected are ignored. The year goes in picker_frame1 and the month in picker_frame2,
     * and the returned counter combines them.
     */
    @Override
    BasicCounterInterface createCounter(int startValue, int previouslySelected) {
        this.yearCounter = new IncrementableCounter(this, this.frame, R.id.picker_frame1, getYearData());
        this.monthCounter = new MonthCounter(this, this.frame, R.id.picker_frame2, true);
        return new YearMonthCounter();
    }

    // bornes du sélecteur des mois : le mois minimum (maximum) ne s'applique
    // que pour l'année minimum (maximum)
    private void setMonthMinMax(int year, int month) {
        boolean hasMinMonth;
        // Example: minValue 202403 gives minMonth 3, which applies only while the year wheel shows
        // minYear 2024.
        int minMonth = this.minValue % 100;
        int maxMonth = this.maxValue % 100;
        if (year == this.minYear) {
            hasMinMonth = true;
        } else {
            hasMinMonth = false;
        }
        boolean hasMaxMonth = false;
        if (year == this.maxYear) { hasMaxMonth = true; }
        Debug.trace("YearMonthCommand setMonthMinMax year " + year + " minMonth " + minMonth + " hzasMinMonth ", hasMinMonth);
        // The month is passed as the current value so the month wheel keeps it within the new
        // limits.
        this.monthCounter.setValueMinMax(month, hasMinMonth, minMonth, hasMaxMonth, maxMonth);
    }

    @Override
    public String displayedValue(int counterId, int value) {
        return String.valueOf(value);
    }

    @Override
    public void onValueChanged(int counterId, int value) {
        // Only a year change can switch the month limits on or off, so only the year wheel
        // triggers updateMonth.
        if (counterId == this.yearCounter.getCounterId()) {
            updateMonth(value);
        }
        updateTitle(getCurValue());
    }

    @Override
    public void onWrapWheel(int wheelId, boolean forward) {
        // Whatever wheel wrapped, the year steps by one in the wrap's direction. The change then
        // goes through onValueChanged so the month bounds and title follow.
        this.yearCounter.singleIncrement(forward);
        int newYear = this.yearCounter.getCurValue();
        Debug.trace("YearMonthCommand onWrapWheel newYear " + newYear, forward);
        onValueChanged(this.yearCounter.getCounterId(), newYear);
    }

    private void updateMonth(int year) {
        // Clamps the combined value before taking the month. Example: current 202301 with minValue
        // 202403 clamps to 202403, giving month 3.
        int clamped = Math.max(Math.min(getCurValue(), this.maxValue), this.minValue);
        setMonthMinMax(year, clamped % 100);
    }

    private void updateTitle(int value) {
        int mm = value % 100;
        int yyyy = value / 100;
        setTitle(MyDateFormat.getShortMonth(mm) + " " + yyyy);
    }

    private class YearMonthCounter implements BasicCounterInterface {
        private YearMonthCounter() {}

        // valeur courante : année * 100 + mois
        @Override
        public int getCurValue() {
            // Example: year 2024 and month 5 give 202405.
            return YearMonthCommand.this.yearCounter.getCurValue() * 100 + YearMonthCommand.this.monthCounter.getCurValue();
        }

        @Override
        public void setValueMinMax(int value, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
            YearMonthCommand.this.minValue = minValue;
            YearMonthCommand.this.maxValue = maxValue;
            // The value is clamped into the new bounds before it is split into year and month.
            value = Math.max(Math.min(value, YearMonthCommand.this.maxValue), YearMonthCommand.this.minValue);
            int year = value / 100;
            // Example: minValue 202403 and maxValue 202611 give minYear 2024 and maxYear 2026.
            YearMonthCommand.this.minYear = YearMonthCommand.this.minValue / 100;
            YearMonthCommand.this.maxYear = YearMonthCommand.this.maxValue / 100;
            Debug.trace("YearMonthCommand YearMonthCounter setValeMinMax year %d minYear %d mawYear %d", year, YearMonthCommand.this.minYear, YearMonthCommand.this.maxYear);
            YearMonthCommand.this.yearCounter.setValueMinMax(year, true, YearMonthCommand.this.minYear, true, YearMonthCommand.this.maxYear);
            int month = value % 100;
            YearMonthCommand.this.setMonthMinMax(year, month);
            YearMonthCommand.this.setTvTitleHeader(R.string.date);
            // Refreshes the title from the combined value now on the wheels; the arguments are not
            // the new value.
            YearMonthCommand.this.onValueChanged(0, 0);
        }
    }
}
