/*
 * Describes a time slot attached to a key: 0 for an ordinary day, 1 to 7 for a day of the week,
 * and 8 or more for a specific date shifted by 8. value1 and value2 are minutes from midnight.
 * Static helpers convert between keys, dates and day indexes and build a display label through
 * CalData and MyDateFormat. Items sort by key, then start, then end, and implement Parcelable so
 * they can be passed between components.
 */
package symeto.shortproject.common;

import android.os.Parcel;
import android.os.Parcelable;

import symeto.shortproject.model.CalData;

public class PeriodItem implements Comparable<PeriodItem>, Parcelable
{
    /**
     * Decides the period type; see getPeriodTypeFromKey for the three ranges.
     */
    public final int key;
    public final int value1; // heure début
    public final int value2; // heure fin

    public PeriodItem(int key_, int value1_, int value2_)
    {
        key = key_;
        value1 = value1_;
        value2 = value2_;
    }

    /**
     * Both defaults use key 0, the ordinary-day key; they span 510 to 750 and 840 to 1080 minutes.
     */
    public static PeriodItem[] getDefaultPeriods()
    {
        PeriodItem[] items = new PeriodItem[2];

        int val1 = 8*60+30; // 8H30
        int val2 = 12*60+30; // 12H30
        items[0] = new PeriodItem(0, val1, val2);

        val1 = 14*60; // 14H00
        val2 = 18*60; // 18H00
        items[1] = new PeriodItem(0, val1, val2);

        Debug.trace("PeriodItem getDefaultPeriods");

        return items;
    }

    /**
     * Dates are offset by 8 so they stay clear of keys 0 to 7. Date 0 gives key 8, and
     * getDateForHoraryKey undoes the shift.
     */
    public static int getHoraryKeyForDate(int date_)
    {
        return date_ + 8;
    }

    public static int getDateForHoraryKey(int key_)
    {
        return key_ - 8;
    }

    /**
     * Day-of-week keys are the day index itself, so this and getHoraryDayOfWeekKey return their
     * argument unchanged.
     */
    public static int getDayOfWeekForHoraryKey(int key_)
    {
        return key_;
    }

    /**
     * The date part stays empty for key 0, becomes the long day name for keys 1 to 7, and a short
     * date for keys 8 and up; the time range in angle brackets is always appended.
     */
    public static String periodString(int key_, int value1_, int value2_)
    {
        String dateString = "";

        if (CalData.isDayOfWeekKey(key_))
        {
            int dayIndex = CalData.getDayOfWeekForHoraryKey(key_);
            dateString = MyDateFormat.getLongDay(dayIndex);
        }
        else
        if (!CalData.isOrdinaryDayKey(key_))
        {
            int date = CalData.getDateForHoraryKey(key_);
            dateString = MyDateFormat.fullShortStringDate(date);
        }

        String timeStr = " <" + MyDateFormat.timeInDayString(value1_) + " - " +
                MyDateFormat.timeInDayString(value2_) + ">";

        return dateString + timeStr;
    }

    public static int getOrdinaryDayKey()
    {
        return 0;
    }

    public static int getHoraryDayOfWeekKey(int dayOfWeekKey_)
    {
        return dayOfWeekKey_;
    }

    /**
     * Key 0 gives 0, keys below 8 give 1 (negatives included, since only < 8 is tested), and all
     * others give 2.
     */
    public static int getPeriodTypeFromKey(int key_)
    {
        if (key_ == 0) return 0;
        if (key_ < 8) return 1;
        return 2;
    }

    public static boolean isDayOfWeekKey(int key_)
    {
        return (key_ > 0 && key_ < 8);
    }

    public static boolean isOrdinaryDayKey(int key_)
    {
        return key_ == 0;
    }

    @Override
    public boolean equals(Object obj_)
    {
        if (obj_ == null || !(obj_ instanceof PeriodItem)) return false;
        PeriodItem val = (PeriodItem)obj_;

        return key == val.key && value1 == val.value1 && value2 == val.value2;
    }

    /**
     * Example: (0, 510, 750) against (0, 840, 1080) has equal keys, so it compares starts: 510 -
     * 840 = -330, and the morning slot sorts first.
     */
    @Override
    public int compareTo(PeriodItem other_)
    {
        // Tri par clé, puis heure de début, puis heure de fin
        int diff = key - other_.key;
        if (diff == 0) diff = value1 - other_.value1;
        if (diff == 0) diff = value2 - other_.value2;

        return diff;
    }

    // Parcelable ---------------------------------------------------------------------------------
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest_, int flags)
    {
        dest_.writeInt(key);
        dest_.writeInt(value1);
        dest_.writeInt(value2);
    }

    public static final Creator<PeriodItem> CREATOR = new Creator<PeriodItem>()
    {
        @Override
        public PeriodItem createFromParcel(Parcel in_)
        {
            return new PeriodItem(in_);
        }

        @Override
        public PeriodItem[] newArray(int size_)
        {
            return new PeriodItem[size_];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: key, value1, value2.
     */
    protected PeriodItem(Parcel in_)
    {
        key = in_.readInt();
        value1 = in_.readInt();
        value2 = in_.readInt();
    }

}
