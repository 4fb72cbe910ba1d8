/*
 * Extends GregorianCalendar to work with an integer date that counts whole days since the epoch.
 * Instances are set at noon, so dividing milliseconds by a day's length lands on the intended day
 * for time-zone offsets within twelve hours. A static one-year cache holds the last computed
 * Easter date.
 */
package symeto.shortproject.common;

import java.util.Calendar;
import java.util.GregorianCalendar;

@SuppressWarnings("serial")
public class Calend extends GregorianCalendar {

    public Calend(int date) {
        // ajoute 12 heures au décompte en millisecondes
        this.setTimeInMillis(date * 86400000L + 43200000L);
    }

    private Calend(int year, int month, int day) {
        // The month is made 0-based, and the time is local noon.
        super(year, month-1, day, 12, 0);
    }

    public int getYear() {
        return this.get(Calendar.YEAR);
    }

    public int getMonth() {
        // l'indexation des mois d'un GregorianCalendar commence
        // à 0 et non à 1
        return this.get(Calendar.MONTH)+1;
    }

    public int getDayOfMonth() {
        return this.get(Calendar.DAY_OF_MONTH);
    }

    public int getDayOfWeek() {
        return this.get(Calendar.DAY_OF_WEEK);
    }

    public int getDate() {
          // Example: noon of day 1 is 129600000 ms, which divided by 86400000 gives 1.
          return (int)(getTimeInMillis() / 86400000L);
    }

    public static int getMonthDaysNumber(int month, int year) {
        // le nombre des jours du mois month est calculé comme difference
        // entre le premier jour du mois suivant et le premier jour du mois month
        int firstDateMonth = getAbsoluteDate(year, month, 1);
        int firstDateNextMonth = (month==12) ?
                getAbsoluteDate(year+1, 1, 1)
               :getAbsoluteDate(year, month+1, 1);
        // Example: 2024 February gives March 1 minus February 1, which is 29.
        return firstDateNextMonth - firstDateMonth;
    }

    public static int getAbsoluteDate(int year, int month, int day) {
        return (new Calend(year, month, day)).getDate();
    }

    /**
     * Shared cache of the last year asked and its Easter date; -1 means nothing is cached yet.
     */
    static private int lastEaster = -1;
    static private int lastYear = -1;

    public static int easter(int year) {
        if ((year != lastYear) || (lastEaster < 0)) {
            lastYear = year;
            lastEaster = easter1(lastYear);
        }
        return lastEaster;
    }

    private static int easter1(int year) {
        int y = year - 1900;
        int A = y % 19;
        int y2 = y + y / 4;
        int B = (11 * A - (7 * A + 1) / 19 + 4) % 29;
        int C = 25 - B - (y2 + 31 - B) % 7;
        // C positive gives April, day C, after the increment below. C of zero or less gives March,
        // day C + 31.
        int month = 2 + (C + 29) / 30;
        int day = (C > 0) ? C : C + 31;
        month = month + 1;
        int date = getAbsoluteDate(year, month, day);
        Debug.trace("Date paques année %d jour %d mois %d date %d", year, day, month, date);
        return date;
    }

}
