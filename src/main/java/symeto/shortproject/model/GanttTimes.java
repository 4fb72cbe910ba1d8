package symeto.shortproject.model;

import android.graphics.Point;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

import symeto.shortproject.common.Debug;
import symeto.shortproject.common.IntPair;
import symeto.shortproject.common.PeriodItem;
import symeto.shortproject.common.Shared;
import symeto.shortproject.root.Global;

/**
 * Maps project times (date * MINUTES_IN_DAY + minute of day) to X positions on an axis where only
 * working periods take width, separated by fixed gaps.
 */
public class GanttTimes 
{
	// début projet
	private int projectBeginDate;
	private Project project;
	private int nbDisplayableMinutes = 0;
	private SparseArray<PeriodItem> periods;
	// X de début de chaque période, indexé par time
	private SparseIntArray xStarts;
	private Point[] xBeginsEnds;
	private ArrayList<Point> interPeriods;
	private ArrayList<Point> hours;
	private Item[] items;
	private int lastPeriodDate;

	public GanttTimes(int nbDisplayableMinutes)
	{
		project = Global.getProject();
		items = project.getSortedItems();
		this.nbDisplayableMinutes = nbDisplayableMinutes;
		int projectBeginTime = project.getProjectBegin();
		// projectBeginDate is the day of the first working minute at or after the project begin,
		// so leading non-working days are skipped.
		projectBeginDate = project.getTimes().getTimeAfter(projectBeginTime, 0, false)/Shared.MINUTES_IN_DAY;

		project = Global.getProject();
		int firstDate = projectBeginTime/Shared.MINUTES_IN_DAY;
		// Rounds the end up to a whole day: an end at 2*MINUTES_IN_DAY + 1 gives lastDate 3.
		int lastDate = (project.getEndDate(false) + Shared.MINUTES_IN_DAY -1)/Shared.MINUTES_IN_DAY;
		int nbDays = lastDate - firstDate + 1;
		Debug.trace("GanttTimes constructeur projectBeginTime %d projectBegindate %d nbDays %d nbDidsplayableMinutes %d",
				projectBeginTime, projectBeginDate, nbDays, nbDisplayableMinutes );
		fillPeriods(nbDays, nbDisplayableMinutes);
		fillBeginsEnds();
	}

	public Point[] getXBeginsEnds()
	{
		return xBeginsEnds;
	}

	public int getXDateEndProject() 
	{
		int date = project.getEndDate(false);
		// Always moves to the start of the following day, even at exactly midnight: an end at day
		// 3 minute 1000 gives day 4 minute 0.
		date = (date/Shared.MINUTES_IN_DAY+1)*Shared.MINUTES_IN_DAY;
		int X = getGanttTimeForTime(date, false);
		// Not found (-1) or before the project (0) falls back to the full width.
		if (X <= 0)
		{
			X = nbDisplayableMinutes;
		}
		return X;
	}



	public ArrayList<Point> getInterPeriods()
	{
		return interPeriods;
	}

	public ArrayList<Point> getHours()
	{
		return hours;
	}

	private void fillPeriods(int nbDays, int nbDisplayableMinutes)
	{
		periods = new SparseArray<PeriodItem>();
		xStarts = new SparseIntArray();
		// pour dessiner les interpériodes
		interPeriods = new ArrayList<Point>();
		hours = new ArrayList<Point>();
		int date = projectBeginDate;
		// Days are laid out past lastDate while the axis is narrower than nbDisplayableMinutes, up
		// to 1000 days.
		int lastDate = projectBeginDate + nbDays + 1;
		int i, nb;
		Horary h;
		int x = 0;
		for(i=0, nb= 1000; i < nb && 
				( date <= lastDate || x < nbDisplayableMinutes); i++, date +=1)
		{
			h = project.getTimes().getHorary(date);
			int firstTime = date * Shared.MINUTES_IN_DAY;
			if (h != null)
			{
				IntPair[] pairs = h.getPeriods();
				for(int p = 0; p < pairs.length; p++)
				{
					// Gap before a period: two hours before the first period of a day, one hour
					// between periods. With x = 0 and a first period 480..720, firstX = 120 and x
					// then becomes 360.
					int firstX = (0 == p ? 2*Shared.MINUTES_IN_HOUR : Shared.MINUTES_IN_HOUR);
					firstX += x;
					// interpériode de fin p-1 à début p
					interPeriods.add(new Point(x, firstX));

					IntPair pair = pairs[p];
					// The key is day start plus period index, not a minute, so keys grow strictly
					// and periods and xStarts share the same index for each entry.
					int time = p + firstTime;
					periods.append(time, new PeriodItem(date, pair.key, pair.value));
					xStarts.append(time, firstX);
					x = firstX + pair.value - pair.key;
					// ajouter les différentes heures de la période
					int h0 = (pair.key + Shared.MINUTES_IN_HOUR -1) / Shared.MINUTES_IN_HOUR;
					int h1 = pair.value / Shared.MINUTES_IN_HOUR;
					for(; h0 <= h1; h0+=1)
					{
						hours.add(new Point(h0, firstX - pair.key + h0 * Shared.MINUTES_IN_HOUR));
					}
				}


			}
			else
			{
				// pas de périodes
				periods.append(firstTime, new PeriodItem(date, -1, -1));
				// +2 heures car je prévois une heure à gauche et à droite de la période
				xStarts.append(firstTime, x+2*Shared.MINUTES_IN_HOUR);
			}

		}
		// Last day laid out; later days have no X.
		lastPeriodDate = date-1; 
	}

	// time = date * minutes par jour + minutes dans la journée
	private int getGanttTimeForTime(int time, boolean beginTime )
	{
		// Returns 0 before projectBeginDate and -1 after the last laid-out period. With beginTime
		// true, a time equal to a period end goes onto the next period.
		int datePrj = time / Shared.MINUTES_IN_DAY;
		if (datePrj < projectBeginDate)
		{
			return 0;
		}
		int minutes = time - datePrj * Shared.MINUTES_IN_DAY;
		int date = datePrj;
		int x;
		// rechercher le premier jour présent dans xStarts
		while (true)
		{
			// Every laid-out day has an entry keyed at its start, so x stays negative only for
			// dates past lastPeriodDate.
			x = xStarts.indexOfKey(date*Shared.MINUTES_IN_DAY);
			if (x >= 0 || date + 1 > lastPeriodDate)
			{
				break;
			}
			date += 1;
		}

		if (x>= 0)
		{
			for (; x < xStarts.size(); x += 1)
			{
				PeriodItem pItem = periods.valueAt(x);
				int xPeriod = xStarts.valueAt(x);
				// A time past the day's last period lands one hour before the next day's first X,
				// in the middle of its two-hour gap. A time in the gap before a period is clamped
				// to that period's start.
				if (pItem.key != date)
				{
					return xPeriod - Shared.MINUTES_IN_HOUR;
				}
				else if (pItem.value1 < 0)
				{
					// pas de période ce jour là : il reste donc une heure de chaque côté
					return xPeriod - Shared.MINUTES_IN_HOUR;
				}
				else if (minutes > pItem.value2 || (minutes == pItem.value2 && beginTime))
				{
					// un début en fin de période p est placé sur la période suivante
					continue;
				}
				// minutes est dans période p
				return xPeriod + Math.max(0, minutes - pItem.value1);
			}
		}

		Debug.error("GanttTimes getGanttTimeforTime X pas trouvé pour time %d date de time %d date incrémentée %d",
				time, datePrj, date);
		return -1;
	}

	// retourne les positions des débuts de journée
	public SparseIntArray getXForDates()
	{
		// Keys ascend, so the first entry of each day gives its start, one hour before its first
		// X.
		SparseIntArray xDates = new SparseIntArray();
		int date;
		int lastDate = -1;
		// rechercher les différentes journées
		for(int p = 0; p < xStarts.size(); p++)
		{
			date = xStarts.keyAt(p) / Shared.MINUTES_IN_DAY;
			if (lastDate != date)
			{
				lastDate = date;
				// on met le X de début de journée
				int x = xStarts.valueAt(p) - Shared.MINUTES_IN_HOUR;
				xDates.append(date, x);
			}

		}
		return xDates;

	}

	private void fillBeginsEnds()
	{
		xBeginsEnds = new Point[items.length];
		for(int i=0; i < items.length; i+=1)
		{
			int uid = items[i].getUid();
			int begin = project.getTimes().getItemBegin(uid);
			int end = project.getTimes().getItemEnd(uid);
			// Indexed like project.getSortedItems(). Begin uses beginTime true so a start at a
			// period end is drawn on the next period.
			int b = getGanttTimeForTime(begin, true);
			int e = getGanttTimeForTime(end, false);
			xBeginsEnds[i] = new Point(b,e);
		}
	}
}
