/*
 * Callback contract between the number counters and the command that owns them.
 */
package symeto.shortproject.commands;

public interface PickNumbersObserver {
    public void onValueChanged(int counterId, int value);
    public void onWrapWheel(int counterId, boolean isIncreasing);
    public String displayedValue(int counterId, int value);
}
