/*
 * Subclasses GregorianCalendar, fixed to GMT, to turn the app's integer times into Dates and
 * formatted strings. The times are minutes or days counted from the start of 1970. Working in GMT
 * keeps any zone offset or daylight shift out of the conversion, so minute 0 is midnight on day 0
 * and formatting shows the stored value as-is. getMinutesNow adds the local offset so that now
 * lands on the same scale.
 */
package symeto.shortproject.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LocalCalendar extends GregorianCalendar {
    /**
     * Milliseconds in a day: 86 400 000.
     */
    private static long MS_DAY = (60 * 24 * 60 * 1000) ;

    // La longue date est en minutes
    private LocalCalendar(int longueDate) {
        super(GMT());
        // The cast to long comes before the multiplication; in int arithmetic, anything past about
        // 35 791 minutes would overflow.
        setTimeInMillis((long) longueDate * 60 * 1000);
    }

    LocalCalendar(int annee, int mois, int jour) {
        // The month is 1-based and converted to Calendar's 0-based month. set leaves the
        // time-of-day fields from the current instant, and getDate drops them.
        super(GMT());
        set(annee, mois - 1, jour);
    }

    int getDate() {
        // Whole days since 1970; the time of day is truncated away.
        return (int) (getTimeInMillis() / MS_DAY) ;
    }

    static LocalCalendar fromDate(int date) {
        // Converts days to minutes; for example, day 2 becomes 2880 minutes.
        return new LocalCalendar(date * 60 * 24) ;
    }

    // Dates from 1970 <=> date 0
    private static TimeZone GMT() {
        return TimeZone.getTimeZone("GMT");
    }

    //
    // ----------------------------------- Chaînes relatives aux dates -------------------------
    //

    static String stringDate(int days, int style) {
        Date date = getDateForDays(days);
        DateFormat format = DateFormat.getDateInstance(style);
        // The formatter must use GMT as well, or the local zone would shift the shown day.
        format.setTimeZone(GMT());
        return format.format(date);
    }

    private static Date getDateForDays(int date) {
        return fromDate(date).getTime();
    }

    private static Date getDateForMn(int longueDate) {
        return new LocalCalendar(longueDate).getTime();
    }

    static String timeInDayString(int longueDate, int style) {
        Date date = getDateForMn(longueDate);
        DateFormat format = DateFormat.getTimeInstance(style);
        format.setTimeZone(GMT());
        return format.format(date);
    }

    static String patternStringDate(int date, String pattern) {
        Date d = getDateForDays(date);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(GMT());
        return format.format(d);
    }

    public static int getMinutesNow() {
        GregorianCalendar date = new GregorianCalendar();
        long n = date.getTimeInMillis();
        TimeZone tz = date.getTimeZone();
        // The zone offset at this instant (daylight shift included) is added, so the minute count
        // is in local wall-clock time.
        int offset = tz.getOffset(n);
        return (int) ((n + offset) / (60 * 1000));
    }

    public static int getDateNow() {
        // For example, 14550 minutes (02:30 local on day 10) gives 10.
        return getMinutesNow() / (60 * 24);
    }

}
