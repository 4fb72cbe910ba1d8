/*
 * Holds one day's working periods as merged minute ranges and does time arithmetic over them:
 * stepping forward or back by a number of worked minutes, and counting worked minutes inside the
 * day. The stepping methods take absolute times (date * MINUTES_IN_DAY plus minutes in the day)
 * and return a Point whose x is the time reached and whose y is the minutes still to spend, so a
 * caller can carry on with another day's Horary. Only the periods array goes into a Parcel.
 */
package symeto.shortproject.model;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import symeto.shortproject.common.IntPair;
import symeto.shortproject.common.Shared;

class Horary implements Parcelable
{
	private IntPair[] periods;
	
	Horary(TreeSet<IntPair> pairs)
	{
		// les rassembler
		ArrayList<IntPair> tempArray = new ArrayList<IntPair>(pairs);

		// The set must hold at least one pair, since get(0) throws on an empty list. Neighbours in
		// iteration order that touch or overlap are fused: [480,720] and [700,1020] become
		// [480,1020], while [480,720] and [780,1020] stay apart.
		IntPair first = tempArray.get(0);
		int p = 1;
		while (p < tempArray.size())
		{
			IntPair second = tempArray.get(p);
			if (second.key <= first.value)
			{
				first = new IntPair(first.key, Math.max(first.value, second.value));
				// The fused pair replaces the earlier slot and p is not advanced, so the next
				// element is compared against the widened range.
				tempArray.set(p - 1, first);
				tempArray.remove(p);
			}
			else 
			{
				first = second;
				p += 1;
			}
		}

		periods = new IntPair[tempArray.size()];
		for(p = 0; p < periods.length; p += 1)
		{
			periods[p] = tempArray.get(p);
		}

	}
	
	// comparaison suffisante
	@Override
	public boolean equals(Object o)
	{
		if (null != o && o instanceof Horary)
		{
			Horary h = (Horary)o;
			return Arrays.equals(periods, h.periods);
		}
		else
		{
			return false;
		}
	}

	protected IntPair[] getPeriods()
	{
		return periods;
	}

	int getStartOfDay()
	{
		return periods[0].key;
	}

	// remaining ne doit pas être négatif
	Point getTimeAfter(int time, int remaining, boolean bStrictlyAfter)
	{
		int date = time / Shared.MINUTES_IN_DAY;
		time -= Shared.MINUTES_IN_DAY*date;
		for(int p = 0; p < periods.length; p+=1)
		{
			IntPair pair = periods[p];
			// Example with periods [480,720],[780,1020], time 700 and remaining 60: the first
			// period spends 20 minutes and stops at 720 with 40 left, then the second starts at
			// 780 and returns 820.
			time = Math.max(time, pair.key);
			if (time <= pair.value)
			{
				int restant = pair.value - time;
				int todo = Math.min(remaining, restant);
				time += todo;
				remaining -= todo;
				// When not strictly after, a result equal to a period's end is refused and the
				// loop moves on, so it lands on the start of the next period instead.
				if ((bStrictlyAfter == true || time < pair.value) && remaining <= 0)
				{
					return new Point(time + date * Shared.MINUTES_IN_DAY, 0);
				}
			}
		}
		if (bStrictlyAfter == false && remaining == 0)
		{
			// b cas de figure: début de journée
			remaining = -1;
		}
		date += 1;
		return new Point(Shared.MINUTES_IN_DAY*date, remaining);
	}

	Point getTimeBefore(int time, int remaining, boolean bStrictlyBefore)
	{
		int date = time / Shared.MINUTES_IN_DAY;
		time -= Shared.MINUTES_IN_DAY*date;
		// Midnight counts as the end of the previous day, so stepping back starts from that day's
		// last period.
		if (0 == time)
		{
			// on part de la fin de la journée précédente
			date -= 1;
			time = Shared.MINUTES_IN_DAY;
		}
		for(int p = periods.length-1; p >= 0; p-=1)
		{
			IntPair pair = periods[p];
			time = Math.min(time, pair.value);
			if (time >= pair.key)
			{
				int restant = time - pair.key;
				int todo = Math.min(remaining, restant);
				time -= todo;
				remaining -= todo;
				if ((bStrictlyBefore == false || time > pair.key) && remaining <= 0)
				{
					return new Point(time + date * Shared.MINUTES_IN_DAY, 0);
				}
			}
		}

		if (bStrictlyBefore == true && remaining == 0)
		{
			// b cas de figure: début de journée
			remaining = -1;
		}
		return new Point(Shared.MINUTES_IN_DAY*date, remaining);
	}

	/**
	 * t1 and t2 are minutes within the day: with periods [480,720],[780,1020], t1 600 and t2 900
	 * give 120 + 120 = 240.
	 */
	int getWorkedTime(int t1, int t2)
	{
		int workedTime = 0;
		for(int p = 0; p < periods.length; p += 1)
		{
			IntPair pair = periods[p];
			if (t1 < pair.value)
			{
				t1 = Math.max(t1, pair.key);
				if (t2 <= t1)
				{
					return workedTime;
				}
				workedTime += (Math.min(t2, pair.value) - t1);
				if (t2 <= pair.value)
				{
					return workedTime;
				}
			}
		}
		return workedTime;
	}

	// Parcelable
	// *************************
	public static final Parcelable.Creator<Horary> CREATOR = new Parcelable.Creator<Horary>() 
	{

		@Override
		public Horary createFromParcel(Parcel source) 
		{
			return new Horary(source);
		}

		@Override
		public Horary[] newArray(int size) 
		{
			return new Horary[size];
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
		dest.writeTypedArray(periods, 0);
	}

	private Horary(Parcel src)
	{
		periods = src.createTypedArray(IntPair.CREATOR);
	}
}
