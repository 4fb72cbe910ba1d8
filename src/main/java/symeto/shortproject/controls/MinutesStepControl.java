/*
 * Lets the user set the minutes step kept in Preferences from a menu of 1, 5, 10, 15, 30 or 60
 * minutes. The row text reads the step back each time it is drawn. A chosen entry is saved before
 * the activity is told to finish.
 */
package symeto.shortproject.controls;

import android.content.Context;
import android.view.Menu;

import symeto.shortproject.R;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Preferences;

public class MinutesStepControl extends BaseControl {

    private Preferences prefs = Preferences.getPrefs();
    
    public MinutesStepControl() {
        super(true, 103, R.string.times_step);
    }

    @Override
    public CharSequence getText(Context pContext, boolean pSelected) {
        int minutesStep = prefs.getMinutesStep();
        // The leading empty string makes this a string concatenation; for example, a step of 15
        // gives "15 " followed by the minutes label.
        return "" + minutesStep + " " + pContext.getString(R.string.minutes);
    }

    @Override
    public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
        int minutesStep = prefs.getMinutesStep();
        // Each entry is visible only when it differs from the current step, so the current value
        // is never offered again.
        updateItemVisibility(menu, R.id.item_1_mn, minutesStep != 1);
        updateItemVisibility(menu, R.id.item_5_mn, minutesStep != 5);
        updateItemVisibility(menu, R.id.item_10_mn, minutesStep != 10);
        updateItemVisibility(menu, R.id.item_15_mn, minutesStep != 15);
        updateItemVisibility(menu, R.id.item_30_mn, minutesStep != 30);
        updateItemVisibility(menu, R.id.item_60_mn, minutesStep != 60);
    }

    @Override
    public void executeAction(ControlsActivity activity, int itemId) {
        // minutes stays 0 for any unknown id, which leads to the error branch below.
        int minutes = 0;
        switch (itemId) {
        case R.id.item_10_mn:
            minutes = 10;
            break;
        case R.id.item_15_mn:
            minutes = 15;
            break;
        case R.id.item_1_mn:
            minutes = 1;
            break;
        case R.id.item_30_mn:
            minutes = 30;
            break;
        case R.id.item_5_mn:
            minutes = 5;
            break;
        case R.id.item_60_mn:
            minutes = 60;
            break;
        default:
            break;
        }
        if (minutes > 0) {
            prefs.setMinutesStep(minutes);
            activity.finishAction(6, this, true, false);
        } else {
            Debug.error("MinutesStepControl executeAction itemId inconnu", itemId);
        }
    }

    @Override
    public int getMenuId() {
        return R.menu.minutes_step_menu;
    }

    /**
     * The main command does nothing, so the step can change only through the menu.
     */
    @Override
    public void executeMainCommand(ControlsActivity activity) {
    }
}
