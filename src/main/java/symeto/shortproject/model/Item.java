/*
 * Base of every project item, giving it a uid, an optional responsible string, a fixed begin time
 * and flag bits kept through Links: bit 1 marks a non-essential item, bit 2 a fixed begin, bit 4 a
 * fixed end and bit 8 membership of a group. A Parcel starts with getItemType(), which CREATOR
 * reads to choose Task, Event or Group before the subclass constructor reads the rest.
 */
package symeto.shortproject.model;

import android.os.Parcel;
import android.os.Parcelable;

import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Shared;
import symeto.shortproject.root.Global;

public abstract class Item extends Links implements Cloneable, Parcelable
{
	private String respon = null;
	private int fixedBegin = 0;
	protected final int uid;


	public Item(String name, boolean bMandatory)
	{
		super(name);
		// Requires Global.getProject() to be set; items rebuilt from a Parcel keep their stored
		// uid instead of drawing a new one.
		uid = Global.getProject().getNextUid();
		if (!bMandatory)
		{
			setFlag(1);
		}
	}


	@Override
	public Item clone()
	{
		return (Item)super.clone();
	}


	@Override
	public boolean equals(Object o)
	{
		boolean bRet = false;
		if (super.equals(o) && o instanceof Item)
		{
			bRet = true;
			Item i = (Item)o;
			// The stored fixedBegin takes part in the comparison only when this item has the
			// fixed-begin flag.
			if (isFixedBegin() && fixedBegin != i.fixedBegin)
				bRet = false;
			if (bRet == true 
					&& uid == i.uid 
					&& Shared.equals(respon, i.respon))
				bRet = true;
			else
				bRet = false;
		}
		return bRet;
	}

	public int getUid()
	{
		return uid;
	}

	public String getRespon()
	{
		return respon;
	}

	public void setRespon(String s)
	{
		respon = s;
	}

	public boolean isFixedBegin()
	{
		return isFlagSetted(2);
	}

	public void clearFixedBegin()
	{
		clearFlag(2);
	}

	public int getFixedBegin()
	{
		return fixedBegin;
	}

	public boolean setFixedBegin(int fixedTime)
	{
		// An out-of-range time returns false and leaves both the flag and the old value unchanged.
		if (fixedTime < 0 || fixedTime > 68372640)
		{
			return false;
		}
		setFlag(2);
		fixedBegin = fixedTime;
		return true;
	}

	public boolean isFixedEnd()
	{
		return isFlagSetted(4);
	}

	public int getFixedEnd()
	{
		return getFixedBegin();
	}


	public boolean setFixedEnd(int fixedTime)
	{
		Debug.error("Item setFixedEnd pour non tâche uid",uid);
		return true;
	}

	public void clearFixedEnd()
	{
		clearFlag(4);
	}

	public boolean isEssential()
	{
		return ! isFlagSetted(1);
	}

	public void setEssential(boolean b)
	{
		if(b)
		{
			clearFlag(1);
		}
		else
		{
			setFlag(1);
		}
	}

	public boolean hasGroup()
	{
		return isFlagSetted(8);
	}

	protected void setHasGroup(boolean b)
	{
		if (b == true)
			setFlag(8);
		else
			clearFlag(8);
	}

	public boolean isTask()
	{
		return false;
	}

	public boolean isEvent()
	{
		return false;
	}

	public boolean isGroup()
	{
		return false;
	}

	public abstract int getItemType();

	// Parcelable
	// *************************
	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() 
	{

		@Override
		public Item createFromParcel(Parcel source) 
		{
			int type = source.readInt();
			// An unknown type code gives null, so these codes must match each subclass's
			// getItemType.
			switch(type)
			{
			case 0:
				return new Task(source);
			case 1:
				return new Event(source);
			case 2:
				return new Group(source);
			default:
				return null;
			}	
		}

		@Override
		public Item[] newArray(int size) 
		{
			return new Item[size];
		}
	};

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// The type goes first and the Links data comes before the Item fields, which is the order
		// that CREATOR and the Parcel constructor read them back in.
		dest.writeInt(getItemType());
		super.writeToParcel(dest, flags);
		dest.writeInt(uid);
		dest.writeString(respon);
		dest.writeInt(fixedBegin);
	}

	protected Item(Parcel src)
	{
		super(src);
		uid = src.readInt();
		respon = src.readString();
		fixedBegin = src.readInt();
	}

}
