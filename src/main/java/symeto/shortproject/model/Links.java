/*
 * Stores an item's predecessors as a sparse map from predecessor uid to one int that packs a delay
 * and a worked flag. The map stays null until the first predecessor is added, and each member
 * guards against null. An absent uid or an out-of-range index reads as delay 0 with the worked
 * flag set. Base fields go through the Parcel first, then the map as a count followed by key and
 * value pairs.
 */
package symeto.shortproject.model;

import android.os.Parcel;
import android.util.SparseIntArray;

public abstract class Links extends Base implements Cloneable {

    private SparseIntArray linksArray;

    public Links(String aName) {
        super(aName);
        linksArray = null;
    }

    @Override
    public Links clone() {
        Links o = null;
        try {
            o = (Links) super.clone();
            if (linksArray != null) {
                // The map is cloned so that adding or deleting predecessors on the copy does not
                // change the original.
                o.linksArray = linksArray.clone();
            }
        }
        catch(CloneNotSupportedException cnse) {
            cnse.printStackTrace(System.err);
        }
        return o;
    }


    @Override
    public boolean	equals(Object obj) {
        if (super.equals(obj) && obj instanceof Links) {
            Links l2 = (Links) obj;
            return equalsSparse(linksArray, l2.linksArray);
        } else {
            return false;
        }
    }

    public int getLinksCount() {
        return linksArray == null ? 0 : linksArray.size();
    }

    public int getPredUidAt(int index) {
        return indexOk(index) ? linksArray.keyAt(index) : 0;
    }

    public int getPredDelayAt(int index) {
        return indexOk(index) ? getDelay(linksArray.valueAt(index)) : 0;
    }

    public boolean isPredWorkedDelayAt(int index) {
        return indexOk(index) ? isWorkedDelay(linksArray.valueAt(index)) : true;
    }

    private boolean indexOk(int index) {
        return linksArray != null && index < linksArray.size() && index >= 0;
    }

    public int getPredDelay(int predUid) {
        return getDelay(getDelayWord(predUid));
    }

    public boolean isPredWorkedDelay(int predUid) {
        return isWorkedDelay(getDelayWord(predUid));
    }

    public boolean updateDelay(int predUid, int delay) {
        if (!hasKey(predUid)) {
            return false;
        }
        boolean workedDelay = isWorkedDelay(linksArray.get(predUid));
        int newLink = fillDelayWord(workedDelay, delay);
        linksArray.put(predUid, newLink);
        return true;
    }

    public void addPredecessor(int predUid, boolean workedDelay, int delay) {
        if (linksArray == null) {
            linksArray = new SparseIntArray();
        }
        int newLink = fillDelayWord(workedDelay, delay);
        // put replaces any entry under the same uid, so adding a known predecessor overwrites both
        // its delay and its flag.
        linksArray.put(predUid, newLink);
    }

    public boolean deletePredecessor(int predUid) {
        if (!hasKey(predUid)) {
            return false;
        }
        linksArray.delete(predUid);
        return true;
    }

    public boolean hasExplicitPredecessor(int predUid) {
        if (linksArray == null) {
            return false;
        }
        return linksArray.indexOfKey(predUid) >= 0;
    }

    private boolean hasKey(int predUid) {
        return linksArray != null && linksArray.indexOfKey(predUid) >= 0;
    }

    private int getDelayWord(int predUid) {
        if (!hasKey(predUid)) {
            return 100000;
        }
        return linksArray.get(predUid, 100000);
    }

    private static int getDelay(int word) {
        // Both flag bases reduce to 100000 modulo 200000, so subtracting it gives back the delay.
        // Example: worked delay 3 is stored as 100003 and non-worked delay -2 as 299998, and
        // 299998 % 200000 - 100000 is -2.
        int unsigned = word % 200000;
        return unsigned - 100000;
    }


    private static boolean equalsSparse(SparseIntArray a1, SparseIntArray a2) {
        if (a1 == null) {
            return a2 == null;
        } else {
            if (a2 == null || a2.size() != a1.size())
                return false;
            for (int i = 0; i < a1.size(); i++) {
                // Comparing by position is enough because SparseIntArray keeps its keys in
                // ascending order, so equal contents line up; a null map equals only another null
                // map.
                if (a1.keyAt(i) != a2.keyAt(i) || a1.valueAt(i) != a2.valueAt(i)) {
                    return false;
                }
            }
            return true;
        }
    }

    //=========================================================
    //============= Constructeurs dédiés au Parcelable
    //=========================================================

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        writeSparseIntArray(parcel, linksArray);
    }

    protected Links(Parcel in) {
        super(in);
        linksArray = readSparseIntArray(in);
    }

    private static void writeSparseIntArray(Parcel parcel, SparseIntArray sarray) {
        int len = (sarray == null) ? 0 : sarray.size();
        parcel.writeInt(len);
        for (int i = 0; i < len; i++) {
            parcel.writeInt(sarray.keyAt(i));
            parcel.writeInt(sarray.valueAt(i));
        }
    }

    private static SparseIntArray readSparseIntArray(Parcel parcel) {
        int len = parcel.readInt();
        // A count of zero comes back as null, so an allocated but empty map is restored as null.
        if (len <= 0) {
            return null;
        }
        SparseIntArray array = new SparseIntArray();
        for (int i = 0; i < len; i++) {
            // Java evaluates arguments left to right, so the key is read before the value, as the
            // writer wrote them; the keys arrive in ascending order, which suits append.
            array.append(parcel.readInt(), parcel.readInt());
        }
        return array;
    }

    //=========================================================
    //=====  Fonctions d'encodage des informations de délai  ==
    //            portées par un entier brut
    //=========================================================

    private static int fillDelayWord(boolean workedDelay, int delay) {
        // Worked words are 100000 plus the delay and non-worked words are 300000 plus the delay,
        // and the 200000 boundary tells them apart. Decoding holds for delays from -100000 to
        // 99999. Example: worked delay 100000 gives 200000, which reads back as non-worked.
        return (workedDelay ? 100000 : 300000) + delay;
    }

    private static boolean isWorkedDelay(int word) {
        return word < 200000;
    }

}
