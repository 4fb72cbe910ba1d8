/*
 * Immutable int key with a string value that may be null. Equality compares the values with
 * Shared.equals. Ordering is by key, then null values first, then natural string order. It is
 * parcelled as the key then the value.
 */
package symeto.shortproject.common;

import android.os.Parcel;
import android.os.Parcelable;

public class IntString implements Parcelable, Comparable<IntString> {
	public final int key;
	public final String value;

    public IntString(int k, String v) {
        key=k;
        value=v;
    }

    @Override
    public boolean equals(Object other) {
        return (other != null) && (other instanceof IntString)
                && (key == ((IntString)other).key)
                && Shared.equals(value, ((IntString)other).value);
    }

    @Override
    public int compareTo(IntString other) {
        if (other == null)
            return -1;
        int diff = this.key - other.key;
        if (diff != 0)
            return diff;
        // A null value sorts before any non-null one, and two nulls compare equal.
        if (value == null)
            return other.value==null ? 0 : -1;
        if (other.value == null)
            return 1;
        else
            return value.compareTo(other.value);
    }

    public static final Parcelable.Creator<IntString> CREATOR = new Parcelable.Creator<IntString>() {
        @Override
        public IntString createFromParcel(Parcel in) {
            return new IntString(in);
        }

        @Override
        public IntString[] newArray(int size) {
            return new IntString[size];
        }
    };

    protected IntString(Parcel in) {
        key = in.readInt();
        // Same order as writeToParcel. Parcel carries a null string through, so a null value
        // survives.
        value = in.readString();
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeString(value);
    }

}
