/*
 * Answers scheduling questions per item uid (critical status, begin and end, margins, successors)
 * from per-item records that a subclass supplies through getItemInfoForUid, fillMargins and
 * getLinkMargin. Margins and successor lists are filled lazily: a query first checks whether the
 * record is complete and, if not, calls fillMargins for that uid. Times are minutes, and day
 * calendars come from getHorary, inherited from TimesData, which walks worked time forward,
 * backward and between two instants.
 */
package symeto.shortproject.model;

import android.graphics.Point;

import java.util.ArrayList;

import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Shared;

public abstract class Times extends TimesData
{
  protected Project project;

  public Times(Project project) {
    super(project.getProjectData());
    this.project = project;
  }

  // Critère projet

  public boolean isCritical(int uid)
  {
    ItemInfo boundsInfo = getItemInfoForUid(uid);
    if (boundsInfo == null)
      return false;
    return boundsInfo.isCritical();
  }

  // Paramètres de style gantt

  public int getItemBegin(int uid)
  {
    ItemInfo boundsInfo = getItemInfoForUid(uid);
    // An unknown uid falls back to the project begin rather than failing.
    if (boundsInfo == null)
      return getDefaultTime();
    return boundsInfo.absoluteBegin;
  }

  public int getItemEnd(int uid)
  {
    ItemInfo boundsInfo = getItemInfoForUid(uid);
    if (boundsInfo == null)
      return getDefaultTime();
    return boundsInfo.absoluteEnd;
  }

  public Point getItemMargins(int uid)
  {
    ItemInfo boundsInfo = getItemInfoForUid(uid);
    if (boundsInfo == null)
      return null;
    if (!boundsInfo.hasMargins())
      fillMargins(uid);
    return boundsInfo.getMargins();
  }

  boolean hasSuccessor(int uid, int succUid)
  {
    ItemInfo boundsInfo = checkSuccs(uid);
    if (boundsInfo == null)
      return false;
    return boundsInfo.hasSuccessor(succUid);
  }

  public int getSuccessorsCount(int predUid)
  {
    ItemInfo boundsInfo = checkSuccs(predUid);
    // -1 signals that successors are unavailable, distinct from a real count of 0.
    if (boundsInfo == null)
      return -1;
    return boundsInfo.getAllSuccsCount();
  }

  public ArrayList<Point> getSuccPairs(int predUid)
  {
    ItemInfo boundsInfo = checkSuccs(predUid);
    if (boundsInfo == null)
      return null;
    int nb = boundsInfo.getAllSuccsCount();
    ArrayList<Point> successors = new ArrayList<>();
    for (int n = 0; n < nb; ++n)
      successors.add(boundsInfo.getSuccPairAt(n));
    return successors;
  }

  private ItemInfo checkSuccs(int uid) // récupère les succ et les complète
  {
    ItemInfo boundsInfo = getItemInfoForUid(uid);
    // boundsInfo existe, sinon, il faut d'abord mettre à jour boundsInfo
    if (boundsInfo != null && !boundsInfo.areAllSuccsFilled())
    {
      // Null is returned both for an unknown uid and when fillMargins cannot complete the
      // successors, so callers treat the two cases alike.
      boolean allSuccFilled = fillMargins(uid);
      if (!allSuccFilled)
        return null;
    }
    return boundsInfo;
  }

  boolean checkAndFillSuccs(int uid) {
    ItemInfo boundsInfo = checkSuccs(uid);
    return boundsInfo != null;
  }

  protected abstract boolean fillMargins(int uid);

  protected abstract ItemInfo getItemInfoForUid(int itemUid);

  protected abstract int getLinkMargin(int predUid, int succUid, int pDelay, boolean isWorked);

  private int getDefaultTime() {
    return project.getProjectBegin();
  }

  // Calendaire projet

  int getTimeAfter(int timeBegin, int relativeTime, boolean isDuration)
  {
    int beginTime = timeBegin;
    int cpt;

    // Walks forward at most 100 steps: a worked day's Horary consumes what it can of relativeTime
    // and returns the time reached in x and the remainder in y, while a non-worked day jumps to
    // the next midnight. If all 100 steps pass, the error is logged and the last time reached is
    // returned.
    for (cpt = 0; cpt < 100; ++cpt)
    {
      int day = beginTime / Shared.MINUTES_IN_DAY;
      Horary horary = getHorary(day);
      if (horary != null)
      {
        if (relativeTime < 0)
          relativeTime = 0;
        Point terms = horary.getTimeAfter(beginTime, relativeTime, isDuration);
        beginTime = terms.x;  // fin d'horaire calculée
        relativeTime = terms.y;
        if (relativeTime == 0)
          break;
      }
      else { // jour non travaillé
        beginTime = (day+1)* Shared.MINUTES_IN_DAY;
      }
    }

    if (cpt == 100) {
      Debug.error("Times getTimeAfter echec beginTime %d relativeTime %d",
              beginTime, relativeTime);
    }

    return beginTime;
  }

  int getTimeBefore(int timeBegin, int relativeTime, boolean isDuration)
  {
    int beginTime = timeBegin;
    int cpt;

    for (cpt = 0; cpt < 100; ++cpt)
    {
      // Subtracting 1 assigns a time exactly at midnight to the day before, e.g. 2*MINUTES_IN_DAY
      // gives day 1, as a backward walk needs.
      int day = (beginTime-1) / Shared.MINUTES_IN_DAY;
      Horary horary = getHorary(day);
      if (horary != null) {
        if (relativeTime < 0)
          relativeTime = 0;
        Point terms = horary.getTimeBefore(beginTime, relativeTime, isDuration);
        beginTime = terms.x;  // fin d'horaire calculée
        relativeTime = terms.y;
        if (relativeTime == 0)
          break;
      }
      else { // jour non travaillé
        // Moves to the start of the non-worked day, so the next step looks at the day before it.
        beginTime = day* Shared.MINUTES_IN_DAY;
      }
    }

    if (cpt == 100) {
      Debug.error("Times getTimeBefore echec beginTime %d relativeTime %d",
              beginTime, relativeTime);
    }

    return beginTime;
  }

  int getWorkedTime(final int timeBegin, final int timeEnd)
  {
    int beginDay = timeBegin / Shared.MINUTES_IN_DAY;
    int beginTime = timeBegin - beginDay* Shared.MINUTES_IN_DAY;
    int endDay = timeEnd / Shared.MINUTES_IN_DAY;
    int endTime = timeEnd - endDay* Shared.MINUTES_IN_DAY;
    int workedTime = 0;

    // Only the first and last days are clipped: with D minutes in a day, D+600 to 3D+300 counts
    // day 1 from minute 600, all of day 2, and day 3 up to minute 300; non-worked days add
    // nothing.
    for (int day = beginDay; day <= endDay; ++day)
    {
      Horary horary = getHorary(day);
      if (horary != null) {
        int startTime = day == beginDay ? beginTime : 0;
        int stopTime = day == endDay ? endTime : Shared.MINUTES_IN_DAY;
        workedTime += horary.getWorkedTime(startTime, stopTime);
      }
    }
    return workedTime;
  }

  public int getMarginToEnd(int uid)
  {
    int endDate = project.getEndDate(true);
    int itemEnd = getItemEnd(uid);
    if (itemEnd == endDate)
      return 0;
    // Worked minutes between the item end and the project end, negative when the item ends after
    // the project.
    if (itemEnd < endDate)
      return getWorkedTime(itemEnd, endDate);
    else
      return -getWorkedTime(endDate, itemEnd);
  }
}
