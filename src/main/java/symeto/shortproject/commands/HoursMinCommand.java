/*
 * Edits a minute value with an HoursMinsCounter. The title shows the value either as a time of day
 * or as a duration.
 */
package symeto.shortproject.commands;

import android.os.Bundle;
import android.widget.TextView;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.BasicCounterInterface;
import symeto.shortproject.counters.HoursMinsCounter;

public class HoursMinCommand extends BaseCountCommand {

    private boolean isDayTime;

    @Override
    protected int getLayoutId() {
        if (HoursMinsCounter.hasTwoCounters())
            return R.layout.command_two_pickers;
        else
            return R.layout.command_spinnered_picker;
    }

    @Override
    BasicCounterInterface createCounter(int startValue, int previouslySelected) {
        Bundle arguments = getArguments();
        // Only the presence of the "Key option" argument matters; its value is not read. It
        // selects time-of-day mode for both the counter and the title text.
        isDayTime = arguments.containsKey("Key option");
        int titleId = arguments.getInt("Key title", 0);
        TextView tv = (TextView) frame.findViewById(R.id.textView_title_header);
        // The header view may be missing from the chosen layout, hence the null check.
        if (tv != null) tv.setText(titleId);
        HoursMinsCounter counter = new HoursMinsCounter(this, frame, isDayTime);
        setSpinObject(counter.getSpinObject());
        return counter;

    }

    @Override
    void setInitialValues(int minutes, boolean hasMin, int min_value, boolean hasMax, int max_value) {
        // Sets the title from the starting minutes before the base class applies the value and
        // limits.
        onValueChanged(0, minutes);
        super.setInitialValues(minutes, hasMin, min_value, hasMax, max_value);
    }

    @Override
    protected BasicCounterData getPickerData() {
        // Returns null because the pickers here come from HoursMinsCounter, which is built without
        // picker data.
        return null;
    }

    @Override
    public void onValueChanged(int counterId, int newValue) {
        String text;
        if (isDayTime)
            text = MyDateFormat.timeInDayString(newValue);
        else
            text = MyDateFormat.unRoundedDurationString(newValue);
        setTitle(text);
    }

    @Override
    public void onWrapWheel(int counterId, boolean isIncreasing) {
        Debug.trace("HousMinCommand onWrapWheel increasing", isIncreasing);
    }
}
