package symeto.shortproject.counters;

import android.view.View;

import symeto.shortproject.commands.PickNumbersObserver;

// compteur dont les incréments valent pickerStep
public class SteppedCounter extends BasicCounter {
    private int minCounterValue;
    private int maxCounterValue;
    private int pickerStep;

    private boolean hasMin;
    private boolean hasMax;
    private int minValue;
    private int maxValue;

    SteppedCounter(PickNumbersObserver callback, View rootView, int frameId,
                   int pickerStep, BasicCounterData frameData) {
        super(callback, rootView, frameId, getCounterData(frameData, pickerStep)
        );
        minCounterValue = frameData.minCounterValue;
        maxCounterValue = frameData.maxCounterValue;

        setInitialPickerStep(pickerStep);
    }

    void setInitialPickerStep(int pickerStep) {
        this.pickerStep = pickerStep;
    }

    private static BasicCounterData getCounterData(BasicCounterData frameData, int pickerStep) {
        // Integer division truncates: min 150 with step 100 gives 1.
        int minCounterValue = frameData.minCounterValue / pickerStep;
        int maxCounterValue = frameData.maxCounterValue / pickerStep;
        return new BasicCounterData(minCounterValue, maxCounterValue,
                frameData.titleId, frameData.overWheel);
    }

    @Override
    public int getMinCounterValue() {
        // Recomputed from the current pickerStep on each call, so a step change takes effect
        // without rebuilding.
        return minCounterValue / pickerStep;
    }

    @Override
    int getMaxCounterValue() {
        return maxCounterValue / pickerStep;
    }

    @Override
    String reportDisplayedValue(int newVal) {
        // Scaled back and limited to the real bounds. With step 100 and min 150, position 1 shows
        // 150, not 100.
        newVal *= pickerStep;
        newVal = rangedValue(newVal); // if it represent abs. value reaching minVal (ex 100) it
            // should display 100 rather than 0 for ex with step 100
        return super.reportDisplayedValue(newVal);
    }

    @Override // le callback remonte la valeur * pickerStep
    void reportValueChanged(int newVal) {
        newVal *= pickerStep;
        newVal = rangedValue(newVal); // la vraie valeur pour le callback (et l'utilisateur)
        super.reportValueChanged(newVal);
    }

    // updateMinMax et setValue doivent mettre à jour les min max sensibilisés par pickerStep dans parent
    @Override
    public void updateMinMaxValues(boolean aHasMin, int aMinVal, boolean aHasMax, int aMaxVal) {
        // Real-unit limits are kept here; the base class only receives them divided by pickerStep.
        hasMax = aHasMax;
        hasMin = aHasMin;
        maxValue = aMaxVal;
        minValue = aMinVal;
        updateChildMinMax(); // on passe les min, max sensibilisés pickerStep
    }

    void updateChildMinMax() {
        super.updateMinMaxValues(hasMin, minValue / pickerStep, hasMax, maxValue / pickerStep);
    }

    // si la valeur reçue par la Dialog résulte d'un clamping, Dialog ne peut pas le savoir...
    @Override
    public void setValueMinMax(int curVal, boolean aHasMin, int aMinVal, boolean aHasMax, int aMaxVal) {
        updateMinMaxValues(aHasMin, aMinVal, aHasMax, aMaxVal);
        // setNewVal recalcule le min et le max par pickerStep
        setNewValue(curVal);
    }

    private int rangedValue(int newVal) {
        int tempVal = newVal;
        if (hasMin)
            tempVal = Math.max(tempVal, minValue);
        if (hasMax)
            tempVal = Math.min(tempVal, maxValue);
        return tempVal;
    }

    @Override
    public int getCurValue() {
        int newVal = super.getCurValue();
        newVal *= pickerStep;
        newVal = rangedValue(newVal);
        return newVal;
    }

    // arrondit newVal au multiple de pickerStep le plus proche, borné par min et max
    @Override
    void setNewValue(int newVal) {
        // Adds (pickerStep - 1) / 2 before dividing. With step 100: 249 gives 2 (200) and 251
        // gives 3 (300), but 250 also gives 2, so ties round down for even steps.
        int tempVal = (newVal + (pickerStep - 1) / 2) / pickerStep;

        // Clamping uses the truncated step-unit limits; getCurValue then clamps the scaled result
        // to the real limits.
        if (hasMin)
            tempVal = Math.max(tempVal, minValue / pickerStep);
        if (hasMax)
            tempVal = Math.min(tempVal, maxValue / pickerStep);
        super.setNewValue(tempVal);
    }
}
