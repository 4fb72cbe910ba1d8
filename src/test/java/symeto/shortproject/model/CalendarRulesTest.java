/*
 * Checks how the schedule's calendar decides whether a day is worked and which hours it gets. Each
 * test builds a calendar from the same parts: day keys, a report type, day flags, date ranges and
 * hour periods. It then asks getHorary about given days, where null means the day is not worked.
 * The last test checks that the current-time reading follows the default time zone, daylight
 * saving included.
 */
package symeto.shortproject.model;

import static org.junit.Assert.*;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.TimeZone;

import symeto.shortproject.Host;
import symeto.shortproject.common.IntString;
import symeto.shortproject.common.LocalCalendar;
import symeto.shortproject.common.PeriodItem;
import symeto.shortproject.common.RangeItem;

/** The calendar rules the schedule rests on: which days are worked, which hours. */
public class CalendarRulesTest extends Host
{
  /**
   * One ordinary period under key 0, from minute 510 to 1080 of the day, which is 8:30 to 18:00 as
   * the sample project uses.
   */
  static final PeriodItem[] HOURS = {new PeriodItem(0, 510, 1080)};

  /**
   * Each key becomes an IntString with a null text, so only the keys matter to the calendar built
   * here.
   */
  static TimesData times(int reportType, int dayFlags, RangeItem[] ranges, PeriodItem[] periods, int... keys)
  {
    IntString[] pairs = new IntString[keys.length];
    for (int i = 0; i < keys.length; i++)
      pairs[i] = new IntString(keys[i], null);
    return new TimesData(new CalData(pairs, reportType, dayFlags, ranges, periods));
  }

  static boolean worked(TimesData times, int year, int month, int day)
  {
    // The date goes in as its epoch day cast to int. A day counts as worked only when it has
    // hours.
    return times.getHorary((int) LocalDate.of(year, month, day).toEpochDay()) != null;
  }

  @Test
  public void easterRelatedDays()
  {
    // Code 48 is Easter Sunday, 49 Easter Monday, 87 Ascension (Easter + 39).
    TimesData t = times(0, 0, new RangeItem[0], HOURS, 200048, 200049, 200087);
    // The Easter dates span both early and late years, and the loop tests the same four days
    // around each one.
    int[][] easters = {{2011, 4, 24}, {2024, 3, 31}, {2025, 4, 20}, {2027, 3, 28}, {2038, 4, 25}};
    for (int[] e : easters) {
      LocalDate easter = LocalDate.of(e[0], e[1], e[2]);
      assertFalse(easter.toString(), worked(t, e[0], e[1], e[2]));
      assertFalse(t.getHorary((int) easter.plusDays(1).toEpochDay()) != null);
      // The Saturday before Easter stays worked only because day flags 0 here rest no weekday.
      assertTrue(t.getHorary((int) easter.minusDays(1).toEpochDay()) != null);
      assertFalse(t.getHorary((int) easter.plusDays(39).toEpochDay()) != null);
    }
    // Easter 2027 is 28 March, so Ascension is 6 May; 5 May, one day earlier, must still be
    // worked.
    assertTrue(worked(t, 2027, 5, 5));
  }

  @Test
  public void annualDaysAndTheirWeekendReport()
  {
    // 4 July (code 184): a Sunday in 2027, a Saturday in 2026.
    TimesData never = times(0, 65, new RangeItem[0], HOURS, 184);
    // The three calendars differ only in report type: 0, 1 and 2.
    TimesData sunday = times(1, 65, new RangeItem[0], HOURS, 184);
    TimesData weekend = times(2, 65, new RangeItem[0], HOURS, 184);
    // In 2028, 4 July is a Tuesday, so report type 0 simply loses that day.
    assertFalse(worked(never, 2028, 7, 4));
    // With report type 0, the holiday on Sunday 4 July 2027 moves nowhere, so Monday 5 July stays
    // worked.
    assertTrue(worked(never, 2027, 7, 5));
    assertFalse(worked(sunday, 2027, 7, 5));
    // Report type 1 moves only a Sunday holiday, so Monday 6 July 2026, after a Saturday holiday,
    // stays worked.
    assertTrue(worked(sunday, 2026, 7, 6));
    assertFalse(worked(weekend, 2026, 7, 6));
    assertFalse(worked(weekend, 2027, 7, 5));
  }

  @Test
  public void rankedDaysRangesAndExceptions()
  {
    // November: 4th Thursday (code 375) and last Thursday (382); in 2029 they differ (22 and 29).
    TimesData fourth = times(0, 65, new RangeItem[0], HOURS, 100375);
    TimesData last = times(0, 65, new RangeItem[0], HOURS, 100382);
    assertFalse(worked(fourth, 2029, 11, 22));
    assertTrue(worked(fourth, 2029, 11, 29));
    assertTrue(worked(last, 2029, 11, 22));
    assertFalse(worked(last, 2029, 11, 29));
    // November 2027 has four Thursdays, so the 25th is both the fourth and the last Thursday, and
    // both keys rest it.
    assertFalse(worked(fourth, 2027, 11, 25));
    assertFalse(worked(last, 2027, 11, 25));

    // A range of 2 days from Tue 6 April 2027; a worked exception on Saturday 10 April even
    // though Saturday is a rest day and 10 April an annual holiday (code 99).
    int start = (int) LocalDate.of(2027, 4, 6).toEpochDay();
    int saturday = start + 4;
    // The range starts on day 6 April and covers 2 days, so 6 and 7 April rest while 5 and 8 April
    // stay worked.
    TimesData t = times(0, 65, new RangeItem[] {new RangeItem(start, 2)}, HOURS, 99, 400000 + saturday);
    assertTrue(worked(t, 2027, 4, 5));
    assertFalse(worked(t, 2027, 4, 6));
    assertFalse(worked(t, 2027, 4, 7));
    assertTrue(worked(t, 2027, 4, 8));
    assertTrue(worked(t, 2027, 4, 10));
    // The exception key names one date only, so the next Saturday, 17 April, rests again.
    assertFalse(worked(t, 2027, 4, 17));
  }

  @Test
  public void datedHoursWinOverWeekdayHoursOverOrdinaryHours()
  {
    int monday = (int) LocalDate.of(2027, 1, 4).toEpochDay();
    PeriodItem[] periods = {new PeriodItem(0, 510, 1080), new PeriodItem(2, 600, 700),
        new PeriodItem(PeriodItem.getHoraryKeyForDate(monday), 420, 480)};
    TimesData t = times(0, 65, new RangeItem[0], periods);
    // The period keyed to this Monday's date beats both the key-2 period and the ordinary one.
    assertEquals(420, t.getHorary(monday).getStartOfDay());
    // The next Monday has no dated period, so the key-2 period applies.
    assertEquals(600, t.getHorary(monday + 7).getStartOfDay());
    // Tuesday has neither a dated nor a key-2 period, so it falls back to the key-0 hours.
    assertEquals(510, t.getHorary(monday + 1).getStartOfDay());
    // The ordinary start comes from the key-0 period, whatever dated periods exist.
    assertEquals(510, t.getOrdinaryStartOfDay());
  }

  @Test
  public void nowIsWallClockTimeWithDaylightSaving()
  {
    // one of these two zones is on daylight saving time at any date
    TimeZone saved = TimeZone.getDefault();
    // The finally block restores the saved zone, so later tests do not run in a changed default
    // zone.
    try {
      for (String zone : new String[] {"Europe/Paris", "Australia/Sydney"}) {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        // Treating the local date-time as UTC gives wall-clock minutes since the epoch, daylight
        // saving included.
        long wall = LocalDateTime.now(ZoneId.of(zone)).toEpochSecond(ZoneOffset.UTC) / 60;
        // The one-minute allowance covers a minute boundary passing between the two readings.
        assertTrue(zone, Math.abs(LocalCalendar.getMinutesNow() - wall) <= 1);
      }
    } finally {
      TimeZone.setDefault(saved);
    }
  }
}
