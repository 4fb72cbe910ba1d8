/*
 * Immutable pair of ints, ordered by key then by value. It is parcelled as two ints, key first,
 * and the private constructor reads them back in that order.
 */
package symeto.shortproject.common;

import android.os.Parcel;
import android.os.Parcelable;

public class IntPair implements Comparable<IntPair>, Parcelable {
    public static final Parcelable.Creator<IntPair> CREATOR = new Parcelable.Creator<IntPair>() {
        @Override
        public IntPair createFromParcel(Parcel p) {
            return new IntPair(p);
        }

        @Override
        public IntPair[] newArray(int size) {
            return new IntPair[size];
        }
    };


    public final int key;
	public final int value;

    public IntPair(int k, int v) {
        key=k;
        value=v;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntPair
        && key == ((IntPair)other).key
        && value == ((IntPair)other).value;
    }

    @Override
    public int compareTo(IntPair other) {
        // Any non-null pair sorts before null.
        if (other == null)
            return -1;
        if (this.key != other.key)
            return this.key - other.key;
        else
            return this.value - other.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(key);
        p.writeInt(value);
    }

    private IntPair(Parcel p) {
        // The read order must match writeToParcel: key, then value.
        key = p.readInt();
        value = p.readInt();
    }
}
