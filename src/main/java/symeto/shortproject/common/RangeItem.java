/*
 * A value object pairing a start date with a number of days. It sorts by start date, then by
 * length, and implements Parcelable. Preferences stores such items as tab-separated key/count
 * pairs. rangeString builds the label "date - n days" for display.
 */
package symeto.shortproject.common;

import android.os.Parcel;
import android.os.Parcelable;

import symeto.shortproject.R;

public class RangeItem implements Comparable<RangeItem>, Parcelable
{
    /**
     * Start date, read through getStartDate; value is the day count, read through getDaysCount.
     */
    public final int key;
    public final int value;

    public RangeItem(int key_, int value_)
    {
        key = key_;
        value = value_;
    }

    public int getStartDate() { return key; }
    public int getDaysCount() { return value; }

    /**
     * Example: a count of 3 gives the short date, " - 3 ", then the lowercase days label from df_.
     */
    public static String rangeString(MyDateFormat df_, int dateKey_, int rangeValue_)
    {
        return MyDateFormat.shortStringDate(dateKey_) + " - " + rangeValue_ + " " + df_.trMin(R.string.days);
    }

    @Override
    public boolean equals(Object obj_)
    {
        if (!(obj_ instanceof RangeItem)) return false;
        RangeItem val = (RangeItem)obj_;
        return key == val.key && value == val.value;
    }

    @Override
    public int hashCode()
    {
        // Matches equals: equal items share a hash, for example (2, 5) gives 31*2 + 5 = 67.
        return 31 * key + value;
    }

    @Override
    public int compareTo(RangeItem other_)
    {
        // Any item sorts before null.
        if (other_ == null) return -1;

        if (key != other_.key) return key - other_.key;

        return value - other_.value;
    }

    // Parcelable ---------------------------------------------------------------------------------
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest_, int flags_)
    {
        dest_.writeInt(key);
        dest_.writeInt(value);
    }

    public static final Creator<RangeItem> CREATOR = new Creator<RangeItem>()
    {
        @Override
        public RangeItem createFromParcel(Parcel in_)
        {
            return new RangeItem(in_);
        }

        @Override
        public RangeItem[] newArray(int size_)
        {
            return new RangeItem[size_];
        }
    };

    /**
     * Reads key then value, the order writeToParcel uses.
     */
    protected RangeItem(Parcel in_)
    {
        key = in_.readInt();
        value = in_.readInt();
    }
}
