/*
 * Holds one project's summary (name, content, edition, derModif, beginDate), an optional error or
 * warning message, and a list of items kept in three parallel arrays. It implements Parcelable so
 * it can be passed between Android components. The item arrays must be sized with setItemsSize
 * before any addTask, addEvent or addGroup call, because addItem writes at the running itemIndex
 * into those arrays.
 */
package symeto.shortproject.common;

import android.os.Parcel;
import android.os.Parcelable;

import symeto.shortproject.R;
import symeto.shortproject.model.Saver;

public class Outline implements Parcelable
{
    public String name = null;
    public String content = null;
    public int edition = 0;
    public int derModif = 0;
    public int beginDate = -1;
    /**
     * Shared by setError and setWarning; only setError also raises isErroneous, so a warning keeps
     * a message while isErroneous() stays false.
     */
    public String errorMsg = null;
    private boolean isErroneous = false;
    
    /**
     * Index i in itemsNames, itemsIcons and itemsHasGroups describes the same item; addItem fills
     * all three at once, in call order.
     */
    public String[] itemsNames;
    public int[] itemsIcons;
    public boolean[] itemsHasGroups;
    /**
     * Next free slot in the item arrays; setItemsSize resets it to 0.
     */
    private int itemIndex;
    
    
    public Outline()
    {
    }
    
    public void addProjectInfos(String name_, String content_, int edition_, int derModif_, int beginDate_)
    {
        name = name_;
        edition = edition_;
        content = content_;
        derModif = derModif_;
        beginDate = beginDate_;
    }
    
    public void setError(String msg_)
    {
        errorMsg = msg_;
        isErroneous = true;
    }
    
    public void setWarning(String msg_)
    {
        errorMsg = msg_;
    }
    
    /**
     * Unlike addProjectInfos, this leaves edition and beginDate untouched.
     */
    public void setResultInfos(String name_, String content_, int derModif_)
    {
        name = name_;
        content = content_;
        derModif = derModif_;
    }
    
    /**
     * Replaces the arrays, so any items added before are dropped.
     */
    public void setItemsSize(int size_)
    {
        itemsNames = new String[size_];
        itemsIcons = new int[size_];
        itemsHasGroups = new boolean[size_];
        itemIndex = 0;
    }
    
    /**
     * There is no bound check: a call before setItemsSize hits null arrays, and a call past the
     * given size throws ArrayIndexOutOfBoundsException.
     */
    private void addItem(String name_, int icon_, boolean hasGroup_)
    {
        itemsNames[itemIndex] = name_;
        itemsHasGroups[itemIndex] = hasGroup_;
        itemsIcons[itemIndex] = icon_;
        itemIndex++;
    }
    
    public void addTask(String name_, boolean isEss_, boolean hasGroup_)
    {
        // isEss_ selects one of two mipmap icons; events and groups follow the same pattern.
        int icon = isEss_ ? R.mipmap.task_ess : R.mipmap.task_anc;
        addItem(name_, icon, hasGroup_);
    }
    
    public void addEvent(String name_, boolean isEss_, boolean hasGroup_)
    {
        int icon = isEss_ ? R.mipmap.event_ess : R.mipmap.event_anc;
        addItem(name_, icon, hasGroup_);
    }
    
    public void addGroup(String name_, boolean isEss_)
    {
        int icon = isEss_ ? R.mipmap.group_ess : R.mipmap.group_anc;
        // A group is always stored with hasGroup false.
        addItem(name_, icon, false);
    }
    
    public String getExtendedName()
    {
        return Saver.getExtendedName(name, edition);
    }
    
    public boolean isErroneous()
    {
        return isErroneous;
    }
    
    
    // Parcelable
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * The field order must match Outline(Parcel) exactly. itemIndex is not written, so a copy
     * rebuilt from a Parcel has itemIndex 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(content);
        dest.writeInt(edition);
        dest.writeInt(derModif);
        dest.writeInt(beginDate);
        // Parcel has no boolean writer here, so the flag travels as 1 or 0 and the Parcel
        // constructor tests for == 1.
        dest.writeInt(isErroneous ? 1 : 0);
        dest.writeString(errorMsg);
        dest.writeStringArray(itemsNames);
        dest.writeIntArray(itemsIcons);
        dest.writeBooleanArray(itemsHasGroups);
    }
    
    protected Outline(Parcel in_)
    {
        // Ordre d'ecriture d'après writeToParcel()
        name = in_.readString();
        content = in_.readString();
        edition = in_.readInt();
        derModif = in_.readInt();
        beginDate = in_.readInt();
        isErroneous = in_.readInt() == 1;
        errorMsg = in_.readString();
        itemsNames = in_.createStringArray();
        itemsIcons = in_.createIntArray();
        itemsHasGroups = in_.createBooleanArray();
    }
    
    public static final Creator<Outline> CREATOR = new Creator<Outline>()
    {
        @Override
        public Outline createFromParcel(Parcel in_)
        {
            return new Outline(in_);
        }
        
        @Override
        public Outline[] newArray(int size_)
        {
            return new Outline[size_];
        }
    };

}
