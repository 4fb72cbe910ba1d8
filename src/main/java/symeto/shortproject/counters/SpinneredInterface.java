/*
 * Lets callers read a counter's chosen spinner entry and store it in preferences.
 */
package symeto.shortproject.counters;

public interface SpinneredInterface {
    void saveCurrentSpinnerIndex();
    int getCurrentSpinnerIndex();
}
