/*
 * Immutable counter description: value range, title resource and whether the wheel wraps. The
 * title id also serves as the counter id. getDefaultCounterData gives a non-wrapping 0..100 range.
 */
package symeto.shortproject.counters;

public class BasicCounterData {

    public final int minCounterValue;
    public final int maxCounterValue;
    public final int titleId;
    public final boolean overWheel;

    public BasicCounterData(int minV, int maxV, int titleId, boolean overWheel){
        minCounterValue = minV;
        maxCounterValue = maxV;
        this.titleId = titleId;
        this.overWheel = overWheel;
    }
    public int getCounterId(){ return titleId; }

    public static BasicCounterData getDefaultCounterData(int id){
        return new BasicCounterData(0, 100, id, false);
    }
}
