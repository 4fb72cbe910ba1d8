/*
 * Turns the app's integers into display text: dates as days since 1970, long dates as minutes
 * since 1970, and durations in minutes. GMT-based formatting is handed to LocalCalendar. Times and
 * durations are first rounded to the minutes step from Preferences. The timeString-style methods
 * split a long date into its day and the minutes within that day, then join a date part with a
 * short time. Hour labels take either the 24-hour or the AM/PM form.
 */
package symeto.shortproject.common;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;

import symeto.shortproject.R;

public class MyDateFormat extends Tr {

    public static String getShortMonth(int month) {
        // Picks a day inside the wanted month of 1970: month 1 gives day 15, in January, and month
        // 12 gives day 345, in December.
        return LocalCalendar.patternStringDate(month * 30 - 15, "MMM");
    }

    public static String getShortDay(int dayOfWeek) {
        // Date 3 is a Sunday, so dayOfWeek + 2 falls on that weekday, counting Sunday as 1.
        return LocalCalendar.patternStringDate(dayOfWeek + 2, "EEE");
    }

    public static String getLongDay(int dayOfWeek) {
        return LocalCalendar.patternStringDate(dayOfWeek + 2, "EEEE");
    }

    private ArrayList<String> easterWeeks;

    public String getEasterWeek(int date) {
        // The list is parsed lazily once per instance; date is an index into it, so an index
        // outside the list throws.
        if (easterWeeks == null)
            easterWeeks = Shared.extractStrings(res.getString(R.string.easter_weeks));
        return easterWeeks.get(date);
    }

    public static String shortStringDate(int date) {
        return LocalCalendar.stringDate(date, java.text.DateFormat.MEDIUM);
    }

    public static String fullShortStringDate(int date) {
        return LocalCalendar.patternStringDate(date, "EEE") + " " + shortStringDate(date);
    }

    // Utilisé pour afficher des dates longues.
    public static String longStringDate(int date) {
        return LocalCalendar.stringDate(date, java.text.DateFormat.FULL);
    }

    public static String dayMonthString(int date) {
        return dayMonthString(date, false);
    }

    public static String dayMonthString(int date, boolean insec) {
        String s = shortStringDate(date);
        // The text before the first comma is kept, else the text before the last space, else the
        // whole string. At most 7 characters are kept and then trimmed.
        int n = s.indexOf(',');
        if (n < 0) n = s.lastIndexOf(' ');
        if (n < 0) n = s.length();
        s = s.substring(0, Math.min(7, n)).trim();
        return insec ? Shared.setInsecable(s) : s;
    }

    private static String dayOfMonthString(int date) {
        // Read in GMT, so the day of month matches the other formatters.
        int n = LocalCalendar.fromDate(date).get(Calendar.DAY_OF_MONTH);
        return Integer.toString(n);
    }

    static String minuteDate(int date) {
        // For example, 1530 minutes gives day 1 followed by " 01:30": 1530 / 60 is 25, 25 % 24 is
        // 1, and 1530 % 60 is 30.
        String day = shortStringDate(date / (60 * 24));
        int n = date / 60;
        int h = n % 24;
        n = date % 60;
        return day + String.format(" %02d:%02d", h, n);
    }

    /**
     * above=true rounds down and false rounds up to the step. With a step of 15, 100 gives 90 or
     * 105, and -100 gives -105 or -90. Negatives need their own offsets because int division
     * truncates toward zero.
     */
    private static int roundedTime(int date, boolean above) {
        int prox = Preferences.getPrefs().getMinutesStep();
        int n = (date >= 0) ? ((above) ? date : date + prox - 1)
                : ((above) ? date - (prox - 1) : date);
        return (n / prox) * prox;
    }

    // Durée arrondie.
    public static String durationString(int duration) {
        // Rounds up; with a step of 15, 61 minutes becomes 75 and shows as "1 h 15".
        return unRoundedDurationString(roundedTime(duration, false));
    }

    // Durée NON arrondie.
    public static String unRoundedDurationString(int duration) {
        // For example, 45 gives " 45 mn", 75 gives "1 h 15" and 120 gives "2 h" padded with
        // spaces. For -75, the sign shows only on the hours, as "-1 h 15".
        int n = duration / 60;
        int m = duration % 60;
        if (n == 0) return String.format(" %d mn", m);
        m = (m < 0) ? -m : m;
        return (m == 0) ?
                String.format("%d h   ", n) :
                String.format("%d h %02d", n, m);
    }

    // --------------------------------------- Heures ---------------------------------------------

    // Heure au format court du système, rendue insécable.
    private static String timeInDayString(int date, boolean insecable) {
        // Uses the short system style, read in GMT so the minute count appears as the stored
        // wall-clock time.
        String s = LocalCalendar.timeInDayString(date, java.text.DateFormat.SHORT);
        return Shared.setInsecable(s);
    }

    public static String timeInDayString(int date) {
        return timeInDayString(date, false);
    }

    // Heure arrondie.
    public static String roundedTimeInDayString(int h, boolean above) {
        // above=true rounds down and false rounds up, as in roundedTime.
        return timeInDayString(roundedTime(h, above));
    }

    // ---------------------------------------------------------------

    public static String hoursString(Context context, int h) {
        return hoursString(context, h, true, false);
    }

    public static String hoursString(Context context, int h, boolean showH, boolean secable) {
        // The separator is a non-breaking space unless secable is set.
        char sep = secable ? ' ' : 0xa0;
        // In 12-hour form, 0 shows "12 AM", 12 shows "12 PM", and 13 shows "1 PM".
        return is24h(context) ?
                String.format("%02d", h) + (showH ? sep + "H" : "") :
                (h < 12) ?
                        String.format("%d" + sep + "AM", (h == 0) ? 12 : h) :
                        String.format("%d" + sep + "PM", (h == 12) ? 12 : h - 12);
    }

    /**
     * Same output as the Context form, with the 24-hour choice passed in.
     */
    public static String hoursString(boolean is24h, int h, boolean showH, boolean secable) {
        char sep = secable ? ' ' : 0xa0;

        return is24h ?
                String.format("%02d", h) + (showH ? sep + "H" : "") :
                (h < 12) ?
                        String.format("%d" + sep + "AM", (h == 0) ? 12 : h) :
                        String.format("%d" + sep + "PM", (h == 12) ? 12 : h - 12);
    }

    private static boolean is24h(Context context) {
        // Follows the system 24-hour setting for this context.
        return DateFormat.is24HourFormat(context);
    }


    // --------------------------------------------------------------------------------------------

    // Heure arrondie, à la suite de la date journalière abrégée.
    public static String timeString(int date, boolean above) {
        return timeString(date, above, false);
    }

    static String timeString(int longDate, boolean above, boolean insecable) {
        // Rounding comes before the split, so it can move into the next day. With a step of 15,
        // minute 1439 rounded up becomes 1440, which shows the next day at midnight.
        int date = roundedTime(longDate, above);
        int day = date / (60 * 24);
        String dt = shortStringDate(day);
        date -= day * (60 * 24);
        String ts = timeInDayString(date, insecable);
        return dt + ' ' + ts;
    }

    static String timeStringNoYear(int longDate, boolean above, boolean insecable) {
        int date = roundedTime(longDate, above);
        int day = date / (60 * 24);
        // The day and month are shown without the year.
        String dt = dayMonthString(day);
        date -= day * (60 * 24);
        String ts = timeInDayString(date, insecable);
        return dt + ' ' + ts;
    }

    public static String fullTimeString(int date, boolean above) {
        return fullTimeString(date, above, false);
    }

    static String fullTimeString(int longDate, boolean above, boolean insecable) {
        int date = roundedTime(longDate, above);
        int day = date / (60 * 24);
        // The abbreviated weekday comes before the medium date.
        String dt = fullShortStringDate(day);
        date -= day * (60 * 24);
        String ts = timeInDayString(date, insecable);
        return dt + ' ' + ts;
    }

    // Non arrondie
    public static String unroundedFullTimeString(int longDate, boolean insecable) {
        // The split uses the raw value, with no rounding to the step.
        int day = longDate / (60 * 24);
        String dt = fullShortStringDate(day);
        longDate -= day * (60 * 24);
        String ts = timeInDayString(longDate, insecable);
        return dt + ' ' + ts;
    }

    public static String shortTimeString(int date, boolean above, boolean insecable) {
        date = roundedTime(date, above);
        int day = date / (60 * 24);
        // Same result as timeStringNoYear, rounding included.
        String dt = dayMonthString(day);
        date -= day * (60 * 24);
        String ts = timeInDayString(date, insecable);
        return dt + ' ' + ts;
    }

    public static String limitedTimeString(int date, boolean above) {
        date = roundedTime(date, above);
        int day = date / (60 * 24);
        String tm = timeInDayString(date - day * (60 * 24), false);
        // A time text longer than 5 characters, such as an AM/PM form, shows only the day of the
        // month, followed by two spaces. A shorter one, such as "09:30", keeps the day-month form.
        String dt = tm.length() > 5 ? dayOfMonthString(day) + "  " + tm : dayMonthString(day) + ' ' + tm;
        return dt;
    }
}
