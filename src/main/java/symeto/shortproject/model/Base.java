/*
 * Holds a name, an optional content string and a set of bit flags kept in one int, and writes them
 * to and restores them from an Android Parcel. The flag helpers use arithmetic instead of bit
 * operators, so each flag value passed must be a power of two. Because the class is abstract and
 * does not implement describeContents, concrete subclasses supply it and a CREATOR that calls the
 * Parcel constructor.
 */
package symeto.shortproject.model;

import android.os.Parcel;
import android.os.Parcelable;

import symeto.shortproject.common.Shared;

public abstract class Base implements Parcelable {

    private int flags = 0;
    private String name;
    private String content = null;

    /* Constructor for derived clases */
    public Base(String name)
    {
        super();
        this.name = name;
    }

    @Override
    public boolean equals(Object other)
    {
        boolean equ = false;
        // A null name on this object throws NullPointerException here. Content is compared through
        // Shared.equals.
        if ((other!=null) && (other instanceof Base))
        {
            Base otherData = (Base)other;
            if ((flags==otherData.flags) && name.equals(otherData.name) && Shared.equals(content, otherData.content))
                equ = true;
        }
        return equ;
    }

    boolean isFlagSetted(int flagValue) {
            // Reads the bit of flagValue: with flags 6 and flagValue 4, 6/4 is 1 and 1%2 is 1, so
            // the flag is set; with flagValue 8 the quotient is 0, so it is not.
            return (flags / flagValue) %2 ==1;
    }

    protected void setFlag(int flagValue) {
            // Adding only when the bit is clear keeps a repeated set from carrying into the next
            // bit.
            if(!isFlagSetted(flagValue))
                    flags += flagValue;
    }

    void clearFlag(int flagValue) {
        if(isFlagSetted(flagValue))
            flags -= flagValue;
    }

    public String getName() {
            return name;
    }

    public void updateName(String value)
    {
            name = value;
    }

    public String getContent() {
            return content;
    }

    public void setContent(String value) {
            content = value;
    }

    // Parcelable implementation
    // 1 - Serialisation
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The fields are written as name, content, flags, and the Parcel constructor reads them
        // back in that same order.
        dest.writeString(name);
        dest.writeString(content);
        dest.writeInt(this.flags);
    }

    // 2 - Restoration from a parcel, used by the CREATOR of derived classes
    protected Base(Parcel in)
    {
        name = in.readString();
        content = in.readString();
        flags = in.readInt();
    }
}
