/*
 * Spreads each task's workload over the working periods it covers and sums the shares per day and
 * period, keeping essential and total load apart. fillWorkloads reads task bounds through
 * ItemHelper and day schedules through the project's Times. It returns one Wkld per period, in the
 * TreeMap's key order.
 */
package symeto.shortproject.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import symeto.shortproject.common.Debug;
import symeto.shortproject.common.IntPair;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.PeriodItem;
import symeto.shortproject.common.Shared;
import symeto.shortproject.root.Global;

public class Wkld   // Pour la gestion de la charge
{
  final public PeriodItem period;   // key:JulianDay value1:BeginTime value2:EndTime
  final public float ess;
  final public float tot;

  private Wkld(PeriodItem period, float ess, float tot)
  {
    this.period = period;
    this.ess = ess;
    this.tot = tot;
  }

  public static ArrayList<Wkld> fillWorkloads()
  {
    ArrayList<Wkld> workloads = new ArrayList<>();

    Project project = Global.getProject();
    TreeMap<PeriodItem, PointF> workSet = new TreeMap<>();
    for (Item item : project.getSortedItems())
    {
      if (!item.isTask())
        continue;
      Task task = (Task)item;
      ItemHelper helper = new ItemHelper(item);
      int begin = helper.getBeginTime();
      int end = helper.getEndTime();
      int duration;
      // A fixed-end task uses the worked minutes between its bounds, others their stored duration;
      // a non-positive result falls back to the project's estimated duration in days times the
      // minutes in a day.
      if (task.isFixedEnd())
        duration = project.getTimes().getWorkedTime(begin, end);
      else
        duration = task.getDuration();
      if (duration <= 0) {
        Debug.trace("Wkld fillWorkloads tâche durée <=0 uid %d durée %d begin %d end %d",
                    item.getUid(), duration, begin, end);
        duration = getDefaultDuration();
      }
      float workload = task.getWorkload();
      int beginDay = begin / Shared.MINUTES_IN_DAY;
      int beginMinute = begin - beginDay* Shared.MINUTES_IN_DAY;
      int endDay = end / Shared.MINUTES_IN_DAY;
      // Une fin à minuit appartient au jour précédent
      endDay = end % Shared.MINUTES_IN_DAY == 0 ? endDay-1 : endDay;
      // With an end at midnight, endMinute equals a full day, so no period of that last day is
      // clipped; e.g. end = 5D gives endDay 4 and endMinute D.
      int endMinute = end - endDay* Shared.MINUTES_IN_DAY;
      for (int day = beginDay; day <= endDay; ++day)
      {
        Horary horary = project.getTimes().getHorary(day);
        if (horary == null)
            continue;
        for (IntPair period : horary.getPeriods())
        {
          int startTime = period.key;
          int endTime = period.value;
          // Only the first and last days clip a period to the task's own begin and end minutes;
          // periods wholly outside them are skipped.
          if (day == beginDay)
          {
            if (beginMinute > endTime)
                continue;
            if (beginMinute > startTime)
              startTime = beginMinute;
          }
          if (day == endDay)
          {
            if (endMinute < period.key)
              continue;
            else if (endMinute < period.value)
              endTime = endMinute;
          }
          if (startTime < 0 || endTime < 0)
            continue;
          // The share is proportional to covered minutes, e.g. workload 8, duration 480 and a
          // period clipped to 240 minutes give 4.
          float totWorkLoad = workload * (endTime-startTime) / duration;
          float essWorkLoad = item.isEssential() ? totWorkLoad : 0;
          // The key uses the period's full bounds, not the clipped ones, so every task touching
          // the same period adds into one entry.
          PeriodItem workPair = new PeriodItem(day, period.key, period.value);
          PointF workPoint = workSet.get(workPair);
          workPoint = workPoint != null ? new PointF(workPoint.x+essWorkLoad, workPoint.y+totWorkLoad) :
                                          new PointF(essWorkLoad, totWorkLoad);
          workSet.put(workPair, workPoint);
        }
      }
    }
    for (Map.Entry<PeriodItem, PointF> pair : workSet.entrySet()) {
      workloads.add(new Wkld(pair.getKey(), pair.getValue().x, pair.getValue().y));
    }

    return workloads;
  }

  private static int getDefaultDuration() {
    return Global.getProjectData().getEstDuration() * Shared.MINUTES_IN_DAY;
  }

  public static String periodString(MyDateFormat myDateFormat, PeriodItem pair)
  {
    StringBuilder stringBuilder = new StringBuilder();
    // Produces the day and month, then the rounded begin and end times between angle brackets.
    stringBuilder.append(MyDateFormat.dayMonthString(pair.key));
    stringBuilder.append(" <");
    stringBuilder.append(MyDateFormat.roundedTimeInDayString(pair.value1, true));
    stringBuilder.append(" - ");
    stringBuilder.append(MyDateFormat.roundedTimeInDayString(pair.value2, false));
    stringBuilder.append(">");
    return stringBuilder.toString();
  }

  public static String periodString(PeriodItem pair)
  {
    StringBuilder stringBuilder = new StringBuilder();
    // Builds the same text as the overload above.
    stringBuilder.append(MyDateFormat.dayMonthString(pair.key));
    stringBuilder.append(" <");
    stringBuilder.append(MyDateFormat.roundedTimeInDayString(pair.value1, true));
    stringBuilder.append(" - ");
    stringBuilder.append(MyDateFormat.roundedTimeInDayString(pair.value2, false));
    stringBuilder.append(">");
    return stringBuilder.toString();
  }

}
