/*
 * Contract for counters: set a value with optional limits, and read the current value.
 */
package symeto.shortproject.counters;

public interface BasicCounterInterface {
    void setValueMinMax(int newValue, boolean hasMin, int minV, boolean hasMax, int maxV);
    int getCurValue();
}
