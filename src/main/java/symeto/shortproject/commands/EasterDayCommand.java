/*
 * Picks a day relative to Easter as a week wheel and a weekday wheel, encoding and decoding the
 * pair through CalData codes. The valid range runs from code 0 to code 99. The first and last
 * weeks of that range are truncated, so the weekday bounds depend on the selected week. Changing
 * the week re-bounds the weekday wheel, and every change refreshes the title with CalUtil's text
 * for the code.
 */
package symeto.shortproject.commands;

import symeto.shortproject.R;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.counters.BasicCounter;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.BasicCounterInterface;
import symeto.shortproject.counters.IncrementableCounter;
import symeto.shortproject.model.CalData;

public class EasterDayCommand extends BaseCountCommand {

    /**
     * Week and weekday of the codes 0 and 99, the two ends of the range. They are used to clamp
     * the wheels.
     */
    private final static int
            FIRST_WEEK = CalData.getEasterWeek(0),
            LAST_WEEK = CalData.getEasterWeek(99),
            FIRST_WEEK_MIN_DAY = CalData.getEasterWeekDay(0),
            LAST_WEEK_MAX_DAY = CalData.getEasterWeekDay(99);

    private BasicCounter weeksCounter, daysCounter;
    private CalUtil calUtil;

    @Override
    BasicCounterInterface createCounter(int startValue, int previouslySelected) {
        calUtil = new CalUtil();
        setTvTitleHeader(R.string.day);

        weeksCounter = new BasicCounter(this, frame, R.id.picker_frame1, getPickerData());
        daysCounter = new IncrementableCounter.WeekDayCounter(this, frame, R.id.picker_frame2, false);
        return new EasterDayCounter();
    }

    protected BasicCounterData getPickerData() {
        return new BasicCounterData(FIRST_WEEK, LAST_WEEK, R.string.week, false);
    }

    /**
     * Every middle week allows weekdays 1 to 7. The first week starts at FIRST_WEEK_MIN_DAY and
     * the last week stops at LAST_WEEK_MAX_DAY, so the range can't go past code 0 or code 99.
     */
    protected void setWeekDayMinMax(int week, int day) {
        boolean isFirstWeek = week == FIRST_WEEK,
                isLastWeek = week == LAST_WEEK;
        int minValue = isFirstWeek ? FIRST_WEEK_MIN_DAY : 1,
                maxValue = isLastWeek ? LAST_WEEK_MAX_DAY : 7;
        daysCounter.setValueMinMax(day, true, minValue, true, maxValue);
    }

    @Override
    public void onValueChanged(int counterId, int newValue) {
        // The weekday bounds are reset when the week changes, keeping the current weekday.
        if (counterId == weeksCounter.getCounterId()) {
            int newWeek = newValue,
                    newDay = daysCounter.getCurValue();
            setWeekDayMinMax(newWeek, newDay);
        }
        int newCode = getCurValue();
        updateTitle(newCode);
    }

    private void updateTitle(int newCode) {
        String text = calUtil.getEasterString(newCode);
        setTitle(text);
    }

    @Override
    public String displayedValue(int counterId, int value) {
        // Applies the same formatting to every counter id.
        return calUtil.getEasterWeek(value);
    }

    @Override
     protected int getLayoutId()  {
         return R.layout.command_two_pickers;
     }

    private class EasterDayCounter implements BasicCounterInterface {

        @Override
        public int getCurValue() {
            int week = weeksCounter.getCurValue(),
                    day = daysCounter.getCurValue();

            return CalData.getEasterCodeValue(week, day);
        }

        @Override
        public void setValueMinMax(int value, boolean has_min, int min_value, boolean has_max, int max_value) {
            int week = CalData.getEasterWeek(value),
                    day = CalData.getEasterWeekDay(value);
            weeksCounter.setValueMinMax(week, true, FIRST_WEEK, true, LAST_WEEK);
            setWeekDayMinMax(week, day);
            updateTitle(value);
        }
    }

}
