/*
 * Scheduling cache for one item: absolute begin and end minutes, relative times in worked minutes
 * derived lazily, free and total margins, and successor maps keyed by uid with a margin value.
 * Flag bits mark what is valid: 1 critical, 2 margins set, 4 essential, 8 relative begin, 16
 * relative end, 32 all successors, 64 direct successors. Changing an absolute time clears the
 * matching relative flag, so the next getter recomputes it through Times.getWorkedTime.
 */
package symeto.shortproject.model;

import android.graphics.Point;
import android.util.SparseIntArray;

import symeto.shortproject.common.Flags;
import symeto.shortproject.root.Global;

class ItemInfo extends Flags
{
	/**
	 * Other classes read these fields directly; writing them through setAbsoluteTimes or
	 * setNewAbsoluteEnd is what invalidates the cached relative times.
	 */
	int absoluteBegin;
	int absoluteEnd;
	private SparseIntArray directSuccs;
	private SparseIntArray allSuccs;

	private int freeMargin;
	private int totalMargin;
	private int relativeBegin;
	private int relativeEnd;

	ItemInfo(boolean bEssential, int absBegin, int absEnd)
	{
		if (bEssential)
		{
			setFlag(4);
		}
		absoluteBegin = absBegin;
		absoluteEnd = absEnd;
	}

	public boolean isEssential()
	{
		return isFlagSetted(4);
	}

	public boolean isCritical()
	{
		return isFlagSetted(1);
	}

	void setCritical()
	{
		setFlag(1);
		// Marking an item critical also sets both of its margins to zero.
		setMargins(0, 0);
	}

	void setAbsoluteTimes(int newBegin, int newEnd)
	{
		if (absoluteBegin != newBegin)
		{
			clearFlag(8);
			absoluteBegin = newBegin;
		}
		setNewAbsoluteEnd(newEnd);
	}

	void setNewAbsoluteEnd(int newEnd)
	{
		if (newEnd != absoluteEnd)
		{
			absoluteEnd = newEnd;
			clearFlag(16);
		}
	}

	void setMargins(int margin, int totalMargin)
	{
		freeMargin = margin;
		this.totalMargin = totalMargin;
		setFlag(2);
	}

	boolean hasMargins()
	{
		return isFlagSetted(2);
	}

	/**
	 * Returns null until setMargins has run; x is the free margin and y the total margin.
	 */
	protected Point getMargins()
	{
		Point p = null;

		if (hasMargins())
		{
			p = new Point(freeMargin, totalMargin);
		}

		return p;
	}

	void setRelativeTimes(int newBegin, int newEnd)
	{
		setRelativeBegin(newBegin);
		setRelativeEnd(newEnd);
	}

	private void setRelativeBegin(int newBegin)
	{
		relativeBegin = newBegin;
		setFlag(8);
	}

	boolean hasRelativeBegin()
	{
		return isFlagSetted(8);
	}

	private void setRelativeEnd(int newEnd)
	{
		relativeEnd = newEnd;
		setFlag(16);
	}

	boolean hasRelativeEnd()
	{
		return isFlagSetted(16);
	}

	int getRelativeEnd()
	{
		if (!hasRelativeEnd())
		{
			int relEnd = getRelativeTime(absoluteEnd);
			setRelativeEnd(relEnd);
		}
		return relativeEnd;
	}

	int getRelativeBegin()
	{
		if (!hasRelativeBegin())
		{
			int relBegin = getRelativeTime(absoluteBegin);
			setRelativeBegin(relBegin);
		}
		return relativeBegin;
	}

	/**
	 * Measures from the relative begin when it is valid, otherwise from the project begin taken as
	 * relative 0, and adds or subtracts worked minutes. For example, relativeBegin 120 and a
	 * target 60 worked minutes after absoluteBegin give 180.
	 */
	private int getRelativeTime(int fromAbsTime)
	{
		int iabs=-2;
		int irel=-2;

		// getRelativeBegin calls this while flag 8 is clear, so a begin is always measured from
		// the project begin.
		if (!hasRelativeBegin())
		{
			irel = 0;
			// référence: début du projet
			iabs = Global.getProject().getProjectBegin();
		}
		else
		{
			irel = relativeBegin;
			iabs = absoluteBegin;
		}

		if (iabs == fromAbsTime)
		{
			return irel;
		}
		if (iabs < fromAbsTime)
		{
			irel += Global.getTimes().getWorkedTime(iabs, fromAbsTime);
		}
		else
		{
			irel -= Global.getTimes().getWorkedTime(fromAbsTime, iabs);
		}
		return irel;
	}

	/**
	 * When relative is true, the margin is added in worked minutes to the relative end; otherwise
	 * it is added to the absolute end before the conversion.
	 */
	int getMarginedRelEnd(int margin, boolean relative)
	{
		if (margin == 0)
		{
			return getRelativeEnd();
		}
		else if (relative)
		{
			return getRelativeEnd() + margin;
		}
		else
		{
			return getRelativeTime(absoluteEnd + margin);
		}
	}

	boolean areDirectSuccsFilled()
	{
		return isFlagSetted(64);
	}

	void setDirectSuccessorsMap(
			SparseIntArray directSuccs)
	{
		setFlag(64);
		// An empty map is stored as null but the flag is still set, so the item reads as filled
		// with no successors and the counts give 0.
		if (directSuccs == null || directSuccs.size() <= 0)
			this.directSuccs = null;
		else
			this.directSuccs = directSuccs;
	}

	int getDirectSuccsCount()
	{
		if (directSuccs == null)
			return 0;
		else
			return directSuccs.size();
	}

	int getDirectSuccUidAt(int index)
	{
		if (directSuccs == null)
			return -1;
		else
			return directSuccs.keyAt(index);
	}

	int getDirectSuccRelMarginAt(int index)
	{
		if (directSuccs == null)
			return 999999999;
		else
			return directSuccs.valueAt(index);
	}

	boolean areAllSuccsFilled()
	{
		return isFlagSetted(32);
	}

	void setAllSuccsMap(SparseIntArray allSuccs)
	{
		setFlag(32);
		if (allSuccs == null || allSuccs.size() <= 0)
			this.allSuccs = null;
		else 
		{
			this.allSuccs = allSuccs;
		}
	}

	int getAllSuccsCount()
	{
		if (allSuccs == null)
			return 0;
		else
			return allSuccs.size();
	}



	int getSuccUidAt(int index)
	{
		if (allSuccs == null)
			return -1;
		else
			return allSuccs.keyAt(index);
	}

	int getSuccRelMarginAt(int index)
	{
		if (allSuccs == null)
			return 999999999;
		else
			return allSuccs.valueAt(index);
	}

	Point getSuccPairAt(int index)
	{
		if (allSuccs == null)
			return null;
		else
			return new Point(allSuccs.keyAt(index), allSuccs.valueAt(index));
	}

	boolean hasSuccessor(int uid)
	{
		if(null == allSuccs)
			return false;
		return allSuccs.indexOfKey(uid) >= 0 ? true : false;
	}
}
