/*
 * Stepped counter whose step size is picked from a spinner, with the chosen entry remembered in
 * preferences under a per-counter key. The constructor picks the starting entry, fills the spinner
 * with the labels and sets the step to the matching factor. Picking another entry later rescales
 * the step while keeping the value. saveCurrentSpinnerIndex is the only place the choice is
 * written back.
 */
package symeto.shortproject.counters;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import symeto.shortproject.R;
import symeto.shortproject.commands.PickNumbersObserver;
import symeto.shortproject.common.Preferences;

// compteur avec un sélecteur d'incréments principaux
public class SpinneredCounter extends SteppedCounter implements SpinneredInterface {
    private Context ctx;
    private String subKey;
    private int[] spinnerFactors;
    private int savedSpinnerIndex;
    // array index principal d'incrémentation pour le scroller
    private int currentSpinnerIndex;

    public SpinneredCounter(PickNumbersObserver caller, View mainView, BasicCounterData data,
                            int initialSpinnerIndex, SpinnerData spinData) {
        super(caller, mainView, R.id.picker_frame1, 1, data);
        ctx = mainView.getContext();
        subKey = spinData.subKey;
        spinnerFactors = spinData.spinnerFactors;
        savedSpinnerIndex = getSavedSpinnerIndex();
        // Priority: an explicit initialSpinnerIndex of 0 or more, then the saved preference index,
        // then the data's default. A result outside the factor array falls back to entry 0.
        if (initialSpinnerIndex >= 0) {
            currentSpinnerIndex = initialSpinnerIndex;
        }
        else if (savedSpinnerIndex >= 0) {
            currentSpinnerIndex = savedSpinnerIndex;
        }
        else {
            currentSpinnerIndex = spinData.defaultSpinnerIndex;
        }
        if (currentSpinnerIndex >= 0 && currentSpinnerIndex < spinnerFactors.length) {
        }
        else
            currentSpinnerIndex = 0;

        Spinner ctrl = (Spinner) mainView.findViewById(R.id.spinner_selection);
        ArrayAdapter<String> spinArr = new ArrayAdapter<String>(ctx,
                R.layout.spinner_textview,
                spinData.spinnerStrings);
        ctrl.setAdapter(spinArr);
        ctrl.setSelection(currentSpinnerIndex);
        ctrl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override // the spinner index corresponds to an array index in the spinner 'factor' array
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentSpinnerIndex = position;
                int factor = spinnerFactors[position];
                updatePickerStep(factor);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setInitialPickerStep(spinnerFactors[currentSpinnerIndex]);
    }

    private int getSavedSpinnerIndex() {
        return Preferences.getDefaultSpinIndex(ctx, subKey);
    }

    // si la valeur a changé, sauve la valeur de la spinner box dans les préférences
    @Override
    public void saveCurrentSpinnerIndex() {
        // Compares against the index read from preferences at construction, so an unchanged choice
        // causes no write.
        if (currentSpinnerIndex != savedSpinnerIndex) {
            Preferences.setCurrentSpinIndex(ctx, subKey, currentSpinnerIndex);
        }
    }

    @Override
    public int getCurrentSpinnerIndex() { return currentSpinnerIndex; }

    /**
     * The value is read before the step changes, because getCurValue multiplies the stored
     * position by the step. With step 10 and position 17, the value 170 is kept; setNewValue(170)
     * under step 100 then rounds (170 + 49) / 100 to position 2, shown as 200.
     */
    private void updatePickerStep(int pickerStep) {
        int curVal = getCurValue();
        setInitialPickerStep(pickerStep);
        updateChildMinMax(); // référence pickerStep
        setNewValue(curVal); // à la fin car utilise pickerStep
    }
}
