/*
 * Month counter from 1 to 12, titled with the month string, that shows each value as
 * MyDateFormat's short month name; isOverWheel decides whether increment goes through checkMinMax.
 * MonthDayCounter builds this top-level class.
 */
package symeto.shortproject.counters;

import android.view.View;

import symeto.shortproject.R;
import symeto.shortproject.commands.PickNumbersObserver;
import symeto.shortproject.common.MyDateFormat;

public class MonthCounter extends IncrementableCounter {
    public MonthCounter(PickNumbersObserver caller, View mainView, int frameId, boolean isOverWheel) {
        super(caller, mainView, frameId, new BasicCounterData(1, 12,
                R.string.month, isOverWheel));
    }

    @Override
    String reportDisplayedValue(int newVal) {
        return MyDateFormat.getShortMonth(newVal);
    }
}
