/*
 * Builds the working calendar from CalData by grouping period intervals into one Horary per key
 * and recording which calendar codes exist. For any day it then decides whether the day is worked
 * and which Horary applies. Results are cached per day, including null for non-worked days.
 */
package symeto.shortproject.model;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.Calendar;
import java.util.TreeSet;

import symeto.shortproject.common.Calend;
import symeto.shortproject.common.IntPair;
import symeto.shortproject.common.IntString;
import symeto.shortproject.common.PeriodItem;
import symeto.shortproject.common.RangeItem;

class TimesData
{
  private CalData calData;
  private SparseArray<Horary> horaries;
  private SparseArray<Horary> horariesCache;
  private Horary ordinaryHorary;
  private SparseBooleanArray calKeys;

  TimesData(CalData calData)
  {
    this.calData = calData;

    // Horaires par clé

    horaries = new SparseArray<>();

    // Les intervalles sont supposés se suivre (un tri est nécessaire)

    TreeSet<PeriodItem> sortedPair = new TreeSet<>();
    PeriodItem[] periods = calData.getPeriods();
    for (PeriodItem pair: periods)
      sortedPair.add(pair);

    int curKey = -1;
    // Consecutive periods with the same key form one Horary; the loop flushes the gathered
    // intervals whenever the key changes, so periods of one key must be adjacent in the sorted
    // order, and the TreeSet drops periods that compare equal.
    TreeSet<IntPair> intervals = new TreeSet<>();
    for (PeriodItem pair: sortedPair)
    {
      if (pair.key != curKey)
      {
        if (!intervals.isEmpty())
        {
          horaries.put(curKey, new Horary(intervals));
          intervals.clear();
        }
        curKey = pair.key;
      }
      intervals.add(new IntPair(pair.value1, pair.value2));
    }
    if (!intervals.isEmpty())
      horaries.put(curKey, new Horary(intervals));

    // Clé d'horaire simple

    int ordinaryCode = CalData.getHoraryDayOfWeekKey(0);
    // Day-of-week key 0 gives the default Horary used when no date or weekday key matches.
    ordinaryHorary = horaries.get(ordinaryCode);

    clearHoraryCache();

    // Clés du calendrier

    calKeys = new SparseBooleanArray();
    IntString[] pairs = calData.getCalPairs();
    for (IntString pair: pairs)
      calKeys.put(pair.key, true);
  }

  private void clearHoraryCache() {
    horariesCache = new SparseArray<>();
  }

  Horary getHorary(int day)
  {
    // indexOfKey also finds days stored with a null value, so non-worked days are not recomputed.
    int index = horariesCache.indexOfKey(day);
    if (index >= 0)
      return horariesCache.valueAt(index);
    Horary horary = getHoraryForDate(day);
    horariesCache.put(day, horary);
    return horary;
  }

  int getOrdinaryStartOfDay() {
    return ordinaryHorary.getStartOfDay();
  }

  private Horary getHoraryForDate(int julianDate)
  {
    // Lookup order is the date-specific key, then the weekday key, then ordinaryHorary.
    if (!isWorkedDate(julianDate))
      return null;
    // Horaire spécial de cette date
    int key = CalData.getHoraryKeyForDate(julianDate);
    int index = horaries.indexOfKey(key);
    if (index >= 0)
      return horaries.valueAt(index);
    // Horaire propre au jour de la semaine
    Calend calendar = new Calend(julianDate);
    int dayOfWeek = calendar.getDayOfWeek();  // 1 dimanche
    key = CalData.getHoraryDayOfWeekKey(dayOfWeek);
    index = horaries.indexOfKey(key);
    if (index >= 0)
      return horaries.valueAt(index);
    return ordinaryHorary;
  }

  private boolean isWorkedDate(int julianDay)
  {
    Calend localCalendar = new Calend(julianDay);
    int calenDate;
    // Code type 4 forces the day to be worked and overrides every check below.
    if (containCode(4, julianDay))
      return true;
    int dayOfWeek = localCalendar.getDayOfWeek();  // 1 dimanche
    if (calData.isDayOfWeekNotWorked(dayOfWeek))
      return false;
    int month = localCalendar.getMonth();
    int dayOfMonth = localCalendar.getDayOfMonth();
    // Month and day are mapped into 1970, so a yearly date code matches in any year.
    calenDate = Calend.getAbsoluteDate(1970, month, dayOfMonth);
    if (containCode(0, calenDate))
      return false;
    if (calData.isAnnualReported() && dayOfWeek == Calendar.MONDAY)
    {
      // For a value from 0 to 364, adding 364 modulo 365 steps back one day, wrapping 0 to 364. A
      // Monday is therefore also refused when the day before it is a listed yearly date and,
      // unless only Sunday is reported, the day before that.
      calenDate += 364;
      calenDate = calenDate % 365;
      if (containCode(0, calenDate))
        return false;
      if (!calData.isOnlySundayReported()) {
        calenDate += 364;
        calenDate = calenDate % 365;
        if (containCode(0, calenDate))
          return false;
      }
    }
    int year = localCalendar.getYear();
    int monthDaysNumber= Calend.getMonthDaysNumber(month, year);
    int rank = CalData.getRank(dayOfMonth, monthDaysNumber);
    // Rank 6 is tested as rank 5 first and then as rank 4.
    if (rank == 6) {
      rank = 4;
      if (containCode(1,
          CalData.getRankCode(month, 5, dayOfWeek))) {
        return false;
      }
    }
    if (containCode(1,
                    CalData.getRankCode(month, rank, dayOfWeek))) {
      return false;
    }
    int easterDate = Calend.easter(year);
    int easterCode = CalData.getEasterCode(julianDay, easterDate);
    if (containCode(2, easterCode)) {
      return false;
    }
    if (containCode(3, julianDay)) {
      return false;
    }
    RangeItem[] ranges = calData.getRanges();
    // Each range starts at key and lasts value days, e.g. key 100 and value 3 block days 100 to
    // 102.
    for (RangeItem range: ranges) {
      if (julianDay < range.key)
        continue;
      if (julianDay < range.key + range.value)
        return false;
    }
    return true;
  }

  private boolean containCode(int calType, int code)
  {
    int keyCode = CalData.getKeyCode(calType, code);
    return calKeys.get(keyCode, false);
  }

}
