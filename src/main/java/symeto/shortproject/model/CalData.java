/*
 * Stores calendar settings: a report type kept in two inherited flags (128 for annual, 256 for
 * only-Sunday), a day flags object, ranges, code/label pairs and work periods. An instance is
 * filled from preferences, from built-in defaults, from a country preset or from a Parcel. The
 * boolean constructor finishes with checkPeriods, which appends the default periods when no usable
 * ordinary-day period exists. Static helpers pack and unpack combined codes, period keys, week
 * ranks and Easter offsets. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package symeto.shortproject.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Flags;
import symeto.shortproject.common.IntString;
import symeto.shortproject.common.PeriodItem;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.common.RangeItem;
import symeto.shortproject.common.Shared;
import symeto.shortproject.root.Global;

public class CalData extends Flags implements Parcelable {

    /**
     * Codes that fromCountry pairs with labels by position. Values of 100000 or more are combined
     * codes: for example, 200039 splits into item type 2 and code 39 through getItemType and
     * getCode.
     */
    private static final int[] codesForOthers = {0, 120, 304, 314, 358, 200039, 200042};
    private static final int[] codesForUS = {0, 184, 314, 358, 100015, 100050, 100169, 100281, 100323, 100382};
    private static final int[] codesForUK = {0, 358, 359, 200046, 200049, 100141, 100169, 100274};
    private static final int[] codesForFR = {0, 120, 127, 194, 226, 304, 314, 358, 200049, 200087, 200098};

    /**
     * Indexed from zero by day of week minus one (see isDayOfWeekNotWorked).
     */
    private Flags dayFlags; // day flags
    private RangeItem[] ranges;
    private IntString[] calPairs;
    private PeriodItem[] periods;

    public CalData(boolean load) {
        super();
        // The false branch gives report type 0, default day flags, empty pairs and ranges, and the
        // two default periods.
        if (load) resetFromPreferences();
        else {
            setReportType(0);
            dayFlags = new Flags(65);
            calPairs = new IntString[0];
            ranges = new RangeItem[0];
            periods = getDefaultPeriods();
        }
        checkPeriods();
    }

    /**
     * Leaves periods unchanged if any entry has key 0 and value1 < value2. Otherwise it appends
     * the defaults after the existing entries: [(3,600,700)] becomes
     * [(3,600,700),(0,510,750),(0,840,1080)], and an empty array becomes just the defaults.
     */
    private void checkPeriods() {
        // check if the standard period is defined in period sequences
        int stdPeriodType = getOrdinaryDayKey();
        PeriodItem[] currentPeriods = periods;
        int length = currentPeriods.length;
        int index;
        for (index = 0; index < length; index++) {
            PeriodItem currentPeriod = currentPeriods[index];
            if ((currentPeriod.key == stdPeriodType) && (currentPeriod.value1 < currentPeriod.value2)) {
                return;
            }
        }
        // complete period sequences with default periods
        int size = currentPeriods.length;
        Debug.trace("CalData checkPeriods no good ordinary day period periods length", size);
        PeriodItem[] defaultPeriods = getDefaultPeriods();
        int length2 = defaultPeriods.length;
        periods = Arrays.copyOf(currentPeriods, size + length2);
        for (index = 0; index < length2; index++) {
            periods[index + size] = defaultPeriods[index];
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean equ = super.equals(other);
        if (equ && (other instanceof CalData)) {
            CalData otherData = (CalData) other;
            // Arrays.equals compares the entries with their own equals, so the order of entries
            // matters.
            equ = dayFlags.equals(otherData.dayFlags);
            equ = equ && Arrays.equals(ranges, otherData.ranges);
            equ = equ && Arrays.equals(calPairs, otherData.calPairs);
            equ = equ && Arrays.equals(periods, otherData.periods);
        } else {
            equ = false;
        }
        return equ;
    }

    @Override
    public CalData clone()
    {
        try {
            // Arrays.copyOf copies only references: replacing an entry in the clone leaves the
            // original alone, but both share the same item objects. The method returns null if
            // cloning is refused.
            CalData clone = (CalData) super.clone();
            clone.dayFlags = new Flags(dayFlags.getFlags());
            clone.ranges = Arrays.copyOf(ranges, ranges.length);
            clone.calPairs = Arrays.copyOf(calPairs, calPairs.length);
            clone.periods = Arrays.copyOf(periods, periods.length);
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCalPairs(IntString[] values) {
        calPairs = values;
    }

    public IntString[] getCalPairs() {
        return calPairs;
    }

    public RangeItem[] getRanges() {
        return ranges;
    }

    public void setRanges(RangeItem[] values) {
        ranges = values;
    }

    public void setPeriods(PeriodItem[] values) {
        periods = values;
    }

    public PeriodItem[] getPeriods() {
        return periods;
    }

    public Flags getDayFlags() {
        return dayFlags;
    }

    public void setDayFlags(Flags flags) {
        dayFlags = flags;
    }

    /**
     * Flag 256 is set only when both arguments are true, and a false yearlyOffset clears both
     * flags.
     */
    public void setReportType(boolean yearlyOffset, boolean checkSunday) {
        if (yearlyOffset) {
            setFlag(128);
            if (checkSunday) {
                setFlag(256);
            } else {
                clearFlag(256);
            }
        } else {
            clearFlag(128);
            clearFlag(256);
        }
    }

    /**
     * Index 0 clears both flags, 1 sets both, and any other value sets only 128. getReportType
     * reads the same two flags in reverse to return 0, 1 or 2.
     */
    public void setReportType(int spinnerIndex) {
        if (spinnerIndex != 0) {
            setFlag(128);
            if (spinnerIndex == 1) {
                setFlag(256);
            } else {
                clearFlag(256);
            }
        } else {
            clearFlag(128);
            clearFlag(256);
        }
    }

    public boolean isAnnualReported() {
        return isFlagSetted(128);
    }

    public boolean isOnlySundayReported() {
        return isFlagSetted(256);
    }

    public int getReportType() {
        if (!isAnnualReported()) return 0;
        else if (isOnlySundayReported()) return 1;
        else return 2;
    }

    boolean isDayOfWeekNotWorked(int dayOfWeek) {
        return dayFlags.isIndexSetted(dayOfWeek - 1);
    }

    // ***** year calendar data (section level) public methods *****

    public static int getItemType(int combinedCode) {
        // Inverse of getKeyCode while the code stays in 0..99999: getKeyCode(2, 39) gives 200039,
        // which splits back into 2 and 39.
        return (combinedCode / 100000);
    }

    public static int getCode(int combinedCode) {
        return (combinedCode % 100000);
    }

    static public int getKeyCode(int key, int code) {
        return 100000 * key + code;
    }

    static public int getEasterWeek(int code) {
        // Inverse of getEasterCodeValue: code 10 gives week (11)/7 = 1 and weekDay (11%7)+1 = 5,
        // and 7*1+5-2 gives 10 again.
        return (code + 1) / 7;
    }

    static public int getEasterWeekDay(int code) {
        return ((code + 1) % 7) + 1;
    }

    static public int getRankCode(int rank, int occurence, int day) {
        // Each rank spans 35 codes and each occurrence 7 codes, all one-based: rank 2, occurrence
        // 1, day 3 gives 35+0+2 = 37.
        return 35 * (rank - 1) + 7 * (occurence - 1) + day - 1;
    }

    static int getRank(int day, int maxDay) {
        // Days 1-7 give 1, 8-14 give 2, and so on. A rank 4 day that falls in the last seven days
        // of the month becomes 6: with maxDay 28, day 22 gives 4, and since 22 > 21 the result is
        // 6. Days 29-31 stay 5.
        int result = (day - 1) / 7 + 1;
        if ((result == 4) && (day > (maxDay - 7))) result = 6;
        return result;
    }

    static int getEasterCode(int week, int weekKey) {
        return week - weekKey + 48;
    }

    static public int getEasterCodeValue(int week, int weekDay) {
        return 7 * week + weekDay - 2;
    }

    public static boolean isOrdinaryDayKey(int periodType) {
        return (periodType == getOrdinaryDayKey());
    }

    /**
     * Period keys: 0 is the ordinary day, 1-7 are days of the week, and 8 and above are dates
     * shifted by 8. For example, date 15 gives key 23, getPeriodTypeFromKey(23) gives 2, and
     * getDateForHoraryKey(23) gives 15 again.
     */
    public static int getOrdinaryDayKey() {
        return 0;
    }

    public static boolean isDayOfWeekKey(int periodType) {
        return periodType > 0 && periodType < 8;
    }

    static public int getHoraryDayOfWeekKey(int value) {
        return value;
    }

    public static int getDateForHoraryKey(int key) {
        return key - 8;
    }

    public static int getDayOfWeekForHoraryKey(int key) {
        return key;
    }

    public static int getHoraryKeyForDate(int date) {
        return date + 8;
    }

    public static int getPeriodTypeFromKey(int key) {
        return key == 0 ? 0 : (key < 8 ? 1 : 2);
    }

    public static PeriodItem[] getDefaultPeriods() {
        // A new array is built on each call, so callers can change it. Both entries have key 0
        // with value1 < value2, which satisfies checkPeriods.
        PeriodItem[] periods = new PeriodItem[]{new PeriodItem(0, 510, 750), new PeriodItem(0, 840, 1080)};
        Debug.trace("CalData getDefaultPeriods");
        return periods;
    }

    public void resetFromPreferences() {
        CalData prefsCalData = Preferences.getPrefs();
        resetFromOtherCalData(prefsCalData);
    }

    private void resetFromOtherCalData(CalData prefsCalData) {
        // Going through setReportType changes only flags 128 and 256, so other inherited flag bits
        // of this object are kept. The arrays are copied, but their items are shared with the
        // source.
        setReportType(prefsCalData.getReportType());
        dayFlags = new Flags(prefsCalData.getDayFlags().getFlags());
        RangeItem[] prefsRanges = prefsCalData.getRanges();
        ranges = Arrays.copyOf(prefsRanges, prefsRanges.length);
        IntString[] prefsPairs = prefsCalData.getCalPairs();
        calPairs = Arrays.copyOf(prefsPairs, prefsPairs.length);
        PeriodItem[] prefsPeriods = prefsCalData.getPeriods();
        periods = Arrays.copyOf(prefsPeriods, prefsPeriods.length);
        Debug.trace("CalData resetFromOtherCalData periods lerngth", prefsPeriods.length);
    }

    public void resetFromCountry(String countryCode) {
        CalData countryCalData = fromCountry(countryCode);
        resetFromOtherCalData(countryCalData);
    }

    public static CalData fromCountry(String countryCode) {
        // An unknown country uses the generic codes and type 0. FR has its own codes and labels
        // but keeps type 0. A null countryCode throws NullPointerException.
        int[] codes = codesForOthers;
        int labels = R.string.cal_labels_other;
        int type = 0;
        if (countryCode.equals("US")) {
            codes = codesForUS;
            labels = R.string.cal_labels_us;
            type = 1;
        } else if (countryCode.equals("GB")) {
            codes = codesForUK;
            labels = R.string.cal_labels_uk;
            type = 2;
        } else if (countryCode.equals("FR")) {
            codes = codesForFR;
            labels = R.string.cal_labels_fr;
        }
        Debug.trace("CalData fromCountry country " + countryCode + " report type", type);
        String values = Global.getResources().getString(labels);
        ArrayList<String> stringList = Shared.extractStrings(values);
        int npairs = codes.length;
        IntString[] calPairs = new IntString[npairs];
        int i;
        for (i = 0; i < calPairs.length; i++) {
            // Labels are matched to codes by index: a code without a label gets null, and extra
            // labels are dropped.
            String label = i < stringList.size() ? stringList.get(i) : null;
            calPairs[i] = new IntString(codes[i], label);
        }
        int nval = stringList.size();
        Debug.trace("CalData fromCountry " + countryCode + " nb calPairs %d nb labels %d", calPairs.length, nval);

        return new CalData(calPairs, type, 65, new RangeItem[0], getDefaultPeriods());
    }

    /**
     * Keeps the arrays it is given without copying them and does not run checkPeriods.
     */
    public CalData(IntString[] p_pairs, int reportType, int dayFlags, RangeItem[] p_ranges, PeriodItem[] p_periods) {
        super();
        calPairs = p_pairs;
        ranges = p_ranges;
        periods = p_periods;
        setReportType(reportType);
        this.dayFlags = new Flags(dayFlags);
    }

    protected CalData(CalData other) {
        super();
        // The arrays and the dayFlags object are shared with other, so a change made through one
        // object is seen by the other.
        calPairs = other.calPairs;
        ranges = other.ranges;
        periods = other.periods;
        setReportType(other.getReportType());
        dayFlags = other.dayFlags;
    }

    // *** Parcelable interface

    // 1 - Serialisation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each array is written as its length, followed by its items only when the length is above
        // zero. The Parcel constructor reads the fields in this exact order.
        dest.writeInt(getFlags());
        dest.writeInt(dayFlags.getFlags());
        dest.writeInt(ranges.length);
        if (ranges.length > 0) dest.writeTypedArray(ranges, 0);
        dest.writeInt(calPairs.length);
        if (calPairs.length > 0) dest.writeTypedArray(calPairs, 0);
        dest.writeInt(periods.length);
        if (periods.length > 0) dest.writeTypedArray(periods, 0);
    }

    // 2 - CREATOR called for persisting in order save/recreate it after activity destruction for example
    public CalData(Parcel in) {
        setFlags(in.readInt());
        dayFlags = new Flags(in.readInt());
        int nval = in.readInt();
        // createTypedArray reads its own item count, so the count written before it only tells
        // whether an array follows. A count of zero gives an empty array, so no array field is
        // left null.
        if (nval > 0) ranges = in.createTypedArray(RangeItem.CREATOR);
        else ranges = new RangeItem[0];
        nval = in.readInt();
        if (nval > 0) calPairs = in.createTypedArray(IntString.CREATOR);
        else calPairs = new IntString[0];
        nval = in.readInt();
        if (nval > 0) periods = in.createTypedArray(PeriodItem.CREATOR);
        else periods = new PeriodItem[0];
    }

    public static final Creator<CalData> CREATOR = new Creator<CalData>() {
        @Override
        public CalData createFromParcel(Parcel in) {
            return new CalData(in);
        }

        @Override
        public CalData[] newArray(int size) {
            return new CalData[size];
        }
    };
}
