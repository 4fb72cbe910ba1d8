/*
 * Holds a step spinner's settings: labels and step factors matched by index, the fallback entry,
 * and the preference key under which the chosen entry is kept.
 */
package symeto.shortproject.counters;

public class SpinnerData {
    public final int[] spinnerFactors;
    public final int defaultSpinnerIndex;
    public final String[] spinnerStrings;
    public final String subKey; // clé car préférence

    public SpinnerData(int defaultSpinnerIndex, String prefSubKey, int[] factors,
                       String[] spinnerStrings) {
        spinnerFactors = factors;
        this.defaultSpinnerIndex = defaultSpinnerIndex;
        this.spinnerStrings = spinnerStrings;
        subKey = prefSubKey;
    }

}
