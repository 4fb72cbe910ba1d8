/*
 * Picks a ranked weekday in a month with three wheels: month, week rank 1 to 5, and weekday. The
 * combination is encoded through CalData.getRankCode. None of the wheels has a minimum or maximum.
 * The title is rebuilt from the current code after each change.
 */
package symeto.shortproject.commands;

import symeto.shortproject.R;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.counters.BasicCounter;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.BasicCounterInterface;
import symeto.shortproject.counters.IncrementableCounter;
import symeto.shortproject.model.CalData;

public class RankedDayCommand extends BaseCountCommand {

    private BasicCounter monthsCounter, weeksCounter, daysCounter;
    private CalUtil calUtil;

    @Override
    BasicCounterInterface createCounter(int startValue, int previouslySelected) {
        calUtil = new CalUtil();
        setTvTitleHeader(R.string.day);

        monthsCounter = new IncrementableCounter.MonthCounter(this, frame, R.id.picker_frame0, true);
        weeksCounter = new BasicCounter(this, frame, R.id.picker_frame1, getPickerData());
        daysCounter = new IncrementableCounter.WeekDayCounter(this, frame, R.id.picker_frame2, true);
        return new RankedCounter();
    }

    private class RankedCounter implements BasicCounterInterface {
        @Override
        public int getCurValue() {
            // Encodes the three wheel values through CalData into one rank code.
            return CalData.getRankCode(monthsCounter.getCurValue(),
                    weeksCounter.getCurValue(), daysCounter.getCurValue());
        }

        // rank code: 35 ranks per month (5 weeks of 7 days)
        @Override
        public void setValueMinMax(int value, boolean has_min, int min_value, boolean has_max, int max_value) {
            // Example: value 80 gives month 80/35+1 = 3, week (80%35)/7+1 = 2 and day 80%7+1 = 4.
            int month = value / 35 + 1,
                    week = (value % 35) / 7 + 1,
                    day = value % 7 + 1;
            monthsCounter.setValueMinMax(month, false, 0, false, 0);
            weeksCounter.setValueMinMax(week, false, 0, false, 0);
            daysCounter.setValueMinMax(day, false, 0, false, 0);
            // The arguments are not used by onValueChanged. This call only refreshes the title
            // from the new wheel values.
            onValueChanged(0, 0);

        }
    }

    protected BasicCounterData getPickerData() {
        // Week ranks 1 to 5. The last rank is labeled differently by displayedValue.
        return new BasicCounterData(1, 5, R.string.week, true);
    }

    private void updateTitle() {
        int newValue = getCurValue();
        String text = calUtil.rankString(true, newValue);
        setTitle(text);
    }

    @Override
    public String displayedValue(int counterId, int value) {
        // Values 1 to 4 are shown as numbers. A value of 5 or more shows the "last" string.
        if (value < 5)
            return String.valueOf(value);
        else
            return ctx.getString(R.string.last_min);
    }

    @Override
    public void onValueChanged(int counterId, int newValue) {
        updateTitle();
    }

    @Override
    protected int getLayoutId()  {
        return R.layout.command_three_pickers;
    }

}
