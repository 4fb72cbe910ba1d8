/*
 * Builds display text for calendar items, rest days, ranges and periods by decoding CalData keys
 * and formatting with MyDateFormat helpers. Static helpers convert between integer dates,
 * year/month/day and a 0-based day-of-year "range" built from a month-length table. Other helpers
 * map calendar and period type codes to string resource ids.
 */
package symeto.shortproject.common;

import java.util.Calendar;
import java.util.GregorianCalendar;

import symeto.shortproject.R;
import symeto.shortproject.model.CalData;

public class CalUtil extends MyDateFormat {
    public static int MAX_DURATION_DAYS = 999;

    public String restWeekDaysString(Flags flags) {
        String str = "";
        // Days 1 to 7 map to flag indexes 0 to 6. The trailing ", " is cut at the end, and an
        // empty result falls back to the translated "none".
        for (int day = 1; day < 8; day++) {
            if (flags.isIndexSetted(day - 1))
                str = str + MyDateFormat.getLongDay(day) + ", ";
        }
        return (str.length() > 0) ? (str.substring(0, str.length() - 2)) : tr(R.string.none);
    }

    public String reportTextString(CalData data) {
        // Gives "never" unless annual reporting is on; otherwise Sunday alone or Saturday and
        // Sunday.
        return !data.isAnnualReported() ? tr(R.string.never) : (data.isOnlySundayReported() ? sunday() : satAndSun());
    }

    public String sunday() {
        // Day 1 is Sunday here, as satAndSun pairs 7 (Saturday) with 1.
        return MyDateFormat.getLongDay(1);
    }

    public String satAndSun() {
        return getShortDay(7) + " " + tr(R.string.and) + " " + getShortDay(1);
    }

    public String calItemString(IntString is){
        int key = is.key;
        // The key is split by CalData into item type and code, and the string value becomes the
        // optional suffix.
        return calItemString(CalData.getItemType(key), CalData.getCode(key), is.value);
    }

    public String calItemString(int type, int code, String sup) {
        String str = "";
        // The suffix is added as " <sup>" only when it is non-empty.
        if (!Shared.isNullOrEmpty(sup))
            str = " <" + sup + ">";
        // Types 3 and 4 share the full-date format, and any unknown type yields a placeholder
        // string.
        switch (type) {
        default:
            return "*****";
        case 0:
            return dayMonthString(code) + str;
        case 1:
            return rankString(true, code) + str;
        case 2:
            return getEasterString(code) + str;
        case 4:
        case 3:
            return longStringDate(code) + str;
        }
    }

    /* rang = 35 * (mois - 1) + 7 * (semaine - 1) + (jour - 1)
     * la semaine 5 désigne le dernier jour de ce nom dans le mois
     */
    public String rankString(boolean sup, int rank) {
        // Example: rank 74 gives month 3, week 1 and day 5. Rank 34 gives month 1, week 5 and day
        // 7, shown as "last" day 7.
        int month = 1 + rank / 35;
        int week = 1 + (rank % 35) / 7;
        int day = 1 + rank % 7;
        String ordinalString = (week < 5) ? getShortDay(day) + " N° " + week : trMin(R.string.last_min) + " " + getShortDay(day);
        // With sup the month is a short name; otherwise it is a two-digit number such as "03".
        return sup ? getShortMonth(month) + " " + ordinalString : String.format("%02d %s", month, ordinalString);
    }

    public String rangeString(RangeItem ri) {
        return rangeString(ri.key, ri.value);
    }

    public String rangeString(int day, int range) {
        String rangeString = Integer.toString(range) + " " + trMin(R.string.days);
        return shortStringDate(day) + " / " + rangeString;
    }

    private String periodString(int key, int value1, int value2) {
        String weekDay = "";
        // Weekday keys show the day name and dated keys the date. Ordinary-day keys add nothing
        // before the hours.
        if (CalData.isDayOfWeekKey(key)) {
            weekDay = MyDateFormat.getLongDay(CalData.getDayOfWeekForHoraryKey(key));
        } else
            if (!CalData.isOrdinaryDayKey(key)) {
                int day = CalData.getDateForHoraryKey(key);
                weekDay = fullShortStringDate(day);
            }
        // The start time is rounded with true and the end time with false.
        String hoursString = " <" + MyDateFormat.roundedTimeInDayString(value1, true) + " - " + MyDateFormat.roundedTimeInDayString(value2, false) + ">";
        return "" + weekDay + hoursString;
    }

    public String periodString(PeriodItem pi) {
        return periodString(pi.key, pi.value1, pi.value2);
    }

    public String getEasterString(int code) {
        int day = CalData.getEasterWeekDay(code);
        int week = CalData.getEasterWeek(code);
        return String.format("%s %s", new Object[] {
            MyDateFormat.getShortDay(day), getEasterWeek(week)
        });
    }

    /**
     * MONTH is 0-based, hence the +1.
     */
    public static int getYear(int date) {
        return LocalCalendar.fromDate(date).get(Calendar.YEAR);
    }

    private static int getMonth(int date) { return 1 + LocalCalendar.fromDate(date).get(Calendar.MONTH); }

    public static int getDay(int date) {
        return LocalCalendar.fromDate(date).get(Calendar.DAY_OF_MONTH);
    }

    public static int[] getYearMonthDay(int date) {
        GregorianCalendar calendar = LocalCalendar.fromDate(date);
        return new int[] {
            calendar.get(Calendar.YEAR), 1 + calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        };
    }

    public static int getDate(int year, int month, int day) {
        return (new LocalCalendar(year, month, day)).getDate();
    }

    /**
     * Returns the first month whose cumulative day count exceeds range. The loop ends at 12, so
     * any range past November gives 12. Example, non-leap year: range 30 gives 1 and range 31
     * gives 2.
     */
    public static int getMonthForRange(int range, boolean leapYear) {
        int m, cumulativeDays = 0;
        for (m = 1; m < 12; m++) {
            cumulativeDays += getMonthDaysNumber(m, leapYear);
            if (cumulativeDays > range) break;
        }
        return m;
    }

    private static int getRangeForFirstOfMonth(int month, boolean leapYear) {
        int range = 0;
        for (int m = 1; m < month; m++) range += getMonthDaysNumber(m, leapYear);
        return range;
    }

    public static int getDayForRange(int range, boolean leapYear) {
        int rangeFirstMonth = getRangeForFirstOfMonth(getMonthForRange(range, leapYear), leapYear);
        // Example: range 31 gives month 2, whose first range is 31, so day 1.
        return 1 + range - rangeFirstMonth;
    }

    private static int getRangeForValues(int month, int day, boolean leapYear) {
        // Example, non-leap year: March 1 gives 31 + 28 + 0 = 59.
        return getRangeForFirstOfMonth(month, leapYear) + day - 1;
    }

    public static boolean isLeapYear(int year) {
        // Only divisibility by 4 is checked: 2024 gives true, 2023 false.
        return (year % 4 == 0);
    }

    public static int getMonthDaysNumber(int month, boolean leapYear) {
        if (month == 2)
            return leapYear ? 29 : 28;
        // After July the month is shifted so parity still gives 31 for odd results: July 7 gives
        // 31, August 8 becomes 9 and gives 31, September 9 becomes 10 and gives 30.
        if (month > 7)
            ++month;
        return 30 + (month % 2);
    }

    public static int getDateForYearAndRange(int year, int range) {
        boolean leapYear = isLeapYear(year);
        // Inverse of getRangeForDate: the range is split into month and day within the given year.
        return getDate(year, getMonthForRange(range, leapYear), getDayForRange(range, leapYear));
    }

    public static int getRangeForDate(int date) {
        boolean leapYear = isLeapYear(getYear(date));
        return getRangeForValues(getMonth(date), getDay(date), leapYear);
    }

    public static int getCalTypeLabelId(int calType) {
        // Types 3 and 4 use the date label and 0 to 2 the day label. Any other type gives 0.
        switch (calType) {
        default:
            return 0;
        case 3:
        case 4:
            return R.string.date;
        case 0:
        case 1:
        case 2:
            break;
        }
        return R.string.day;
    }

    public static int getCalTypesHeaderId(int calType) {
        // Each type 0 to 4 has its own header and any other type gives 0.
        switch (calType) {
            default:
                return 0;
            case 4:
                return R.string.except_dates;
            case 3:
                return R.string.not_worked_dates;
            case 2:
                return R.string.easter_days;
            case 1:
                return R.string.ranked_days;
            case 0:
                break;
        }
        return R.string.annual_days;
    }

    public static int getPeriodTypesHeaderId(int calType) {
        // Type 0 gives ordinary-day periods and 1 weekday periods. Any other type gives dated
        // periods.
        switch (calType) {
        default:
            return R.string.dated_periods;
        case 1:
            return R.string.day_of_week_periods;
        case 0:
            break;
        }
        return R.string.ordinary_days_periods;
    }
}
