/*
 * Extends the inherited calendar data with display and naming settings: line height, minute step,
 * the new-project private flag and four name prefixes. One static instance, prefs, serves the
 * whole app. createPrefs rebuilds it from the private SharedPreferences file when a "Periods"
 * entry exists, and otherwise builds defaults from the device country; checkForCreated creates it
 * on first use. saveSettings and saveCalPrefs write it back, with the calendar lists stored as
 * tab-separated strings that createPrefs parses back. Parceling writes the CalData part first,
 * then these fields.
 */
package symeto.shortproject.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Locale;

import symeto.shortproject.R;
import symeto.shortproject.model.CalData;

/**
 * Préférences de l'application : réglages d'affichage et de nommage, en plus des données
 * de calendrier héritées de CalData.
 */
public class Preferences extends CalData implements Parcelable
{
    /**
     * In pixels; defaults and bounds scale with the R.dimen.px100 factor (see getSizeFactor).
     */
    private int lineHeight;
    /**
     * Indices 0 to 3 are guarded by getNameStart and setNameStart.
     */
    private String[] begNames = new String[4]; // PRJ, T, E, G
    private int minutesStep;
    private boolean isNewProjectPrivate;
    private boolean isPdfStandardFont; // Pas encore branché

    /**
     * Crée l'instance à partir des données de calendrier.
     *
     * @param lineHeight_ Hauteur de ligne
     */
    private Preferences(int lineHeight_, CalData data_)
    {
        // Only the rest of the calendar state comes from data_; createPrefs and createDefaultPrefs
        // set minutesStep, isNewProjectPrivate and begNames after this returns.
        super(data_);

        this.lineHeight = lineHeight_;
    }

    /**
     * The CalData part is read first through super, then these fields in writeToParcel order.
     */
    protected Preferences(Parcel in_)
    {
        super(in_);

        // Ordre d'ecriture
        lineHeight = in_.readInt();
        minutesStep = in_.readInt();
        isNewProjectPrivate = (in_.readInt() == 1);
        isPdfStandardFont = (in_.readInt() == 1);
        begNames = in_.createStringArray();
        Debug.trace("Preferences création depuis Parcel");
    }

    /**
     * Compares only this class's settings, with Shared.equals on each prefix; the calendar part is
     * compared in equals through CalData.
     */
    public boolean equalsSettings(Preferences otherPrefs_)
    {
        if (otherPrefs_ == null) return false;

        return lineHeight == otherPrefs_.lineHeight &&
                minutesStep == otherPrefs_.minutesStep &&
                isNewProjectPrivate == otherPrefs_.isNewProjectPrivate &&
                Shared.equals(begNames[0], otherPrefs_.begNames[0]) &&
                Shared.equals(begNames[1], otherPrefs_.begNames[1]) &&
                Shared.equals(begNames[2], otherPrefs_.begNames[2]) &&
                Shared.equals(begNames[3], otherPrefs_.begNames[3]);
    }

    public int getLineHeight() {return lineHeight;}
    public void setLineHeight(int lineHeight_) {lineHeight = lineHeight_;}

    public int getMinutesStep() {return minutesStep;}
    public void setMinutesStep(int step_) { minutesStep = step_; }

    public boolean isNewProjectPrivate() { return isNewProjectPrivate; }
    public void setNewProjectPrivate(boolean flag_) { isNewProjectPrivate = flag_; }

    /**
     * apply() commits in the background. The calendar block is written only if "Periods" is
     * absent, because createPrefs uses that key to decide whether saved preferences exist at all.
     */
    public void saveSettings(Context context_)
    {
        SharedPreferences prefs = getSharedPreferences(context_);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt("Line height", getLineHeight());
        edit.putInt("Min step", minutesStep);
        edit.putBoolean("Mem area", isNewProjectPrivate);
        edit.putString(KEY_PRJ_STRT, getNameStart(0));
        edit.putString(KEY_TSK_STRT, getNameStart(1));
        edit.putString(KEY_EVT_STRT, getNameStart(2));
        edit.putString(KEY_GRP_STRT, getNameStart(3));

        edit.apply();
        Debug.trace("Prefs save settings ");

        if (!prefs.contains("Periods")) saveCalPrefs(context_);
    }

    /**
     * Each value ends with a tab. Example: keys 5 and 9 with labels "A" and null give labels
     * "A\t\t" and keys "5\t9\t"; one period (0, 510, 750) gives "0\t510\t750\t".
     */
    public void saveCalPrefs(Context context_)
    {
        String labels = "";
        String keys = "";
        for (IntString pair : getCalPairs())
        {
            // A null label is stored as an empty field, so labels and keys keep the same count.
            labels += (pair.value != null ? pair.value : "") + "\t";
            keys += Integer.toString(pair.key) + "\t";
        }

        RangeItem[] rangeItems = getRanges();
        String rangesStr = "";
        for(RangeItem item : rangeItems)
        {
            // Ranges are stored as flat key/value pairs, parsed two at a time by createPrefs.
            rangesStr += Integer.toString(item.key) + "\t" + item.value + "\t";
        }

        PeriodItem[] periodItems = getPeriods();
        String periodsStr = "";
        for(PeriodItem item : periodItems)
        {
            periodsStr += Integer.toString(item.key) + "\t" +
                          Integer.toString(item.value1) + "\t" +
                          Integer.toString(item.value2) + "\t";
        }

        SharedPreferences prefs = getSharedPreferences(context_);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Cal labels", labels);
        editor.putString("Cal keys", keys);
        editor.putString("Ranges", rangesStr);
        editor.putString("Periods", periodsStr);
        editor.putInt("Rep type", getReportType());
        editor.putInt("Day flags", getDayFlags().getFlags());
        editor.apply();
        Debug.trace("Prefs save modifs ");
    }

    /**
     * Every setting, including spinner positions, lives in this one private file.
     */
    private static SharedPreferences getSharedPreferences(Context context_)
    {
        return context_.getSharedPreferences("Short project", Context.MODE_PRIVATE);
    }

    /**
     * Returns true when stored values were loaded, and false when defaults were built instead;
     * prefs is set in both cases.
     */
    public static boolean createPrefs(Context context_)
    {
        String country = Locale.getDefault().getCountry();
        Debug.trace("Preferences createPrefs - défaut local country :" + country);

        SharedPreferences prefs = getSharedPreferences(context_);
        String periodsStr = prefs.getString("Periods", null);
        if (periodsStr != null)
        {
            int lineHeight = prefs.getInt("Line height", getDefaultLineHeight(context_));
            int minutesStep = prefs.getInt("Min step", 10);
            boolean isNewProjectPrivate = prefs.getBoolean("Mem area", true);
            int reportType = prefs.getInt("Rep type", getDefaultReportType(country));
            int dayFlags = prefs.getInt("Day flags", 65);

            String labelsStr = prefs.getString("Cal labels", "\t");
            String keysStr = prefs.getString("Cal keys", "\t");
            ArrayList<String> labelsList = Shared.extractStrings(labelsStr, '\t');
            ArrayList<String> keysList = Shared.extractStrings(keysStr, '\t');
            // The count of keys decides how many pairs are built; a missing label past the end of
            // labelsList stays null.
            int calMax = keysList.size();
            IntString[] pairs = new IntString[calMax];
            for (int i = 0; i < calMax; i++)
            {
                String label = null;
                if (i < labelsList.size()) label = labelsList.get(i); // Si décalage
                int key = Shared.positiveNumber(keysList.get(i));
                pairs[i] = new IntString(key, label);
            }

            RangeItem[] ranges;
            String rangesStr = prefs.getString("Ranges", "");
            // One stored range needs at least "k\tv\t", which is 4 characters, so anything shorter
            // means no ranges.
            if (rangesStr.length() < 4)
            {
                ranges = new RangeItem[0];
            }
            else
            {
                ArrayList<String> rangesVals = Shared.extractStrings(rangesStr, '\t');
                int max = rangesVals.size();
                // Values come in key/count pairs, so max values give max/2 ranges.
                ranges = new RangeItem[max/2];

                for (int i = 0; i < max; i += 2)
                {
                    ranges[i/2] = new RangeItem(Shared.positiveNumber(rangesVals.get(i)),
                                                Shared.positiveNumber(rangesVals.get(i+1)));
                }
            }

            ArrayList<String> periodsVals = Shared.extractStrings(periodsStr, '\t');

            // Values come in triples. With fewer than 3, size/3 is 0, so the array is empty and
            // the error branch only logs.
            PeriodItem[] periods = new PeriodItem[periodsVals.size()/3];
            if (periodsVals.size() > 2)
            {
                for (int i = 0; i < periodsVals.size(); i += 3)
                {
                    int key = Shared.positiveNumber(periodsVals.get(i));
                    int val1 = Shared.positiveNumber(periodsVals.get(i + 1));
                    int val2 = Shared.positiveNumber(periodsVals.get(i + 2));
                    periods[i/3] = new PeriodItem(key, val1, val2);
                }
            }
            else
            {
                Debug.error("Preferences createPrefs Nb valeurs pour periodes <3", periodsVals.size());
            }

            CalData calData = new CalData(pairs, reportType, dayFlags, ranges, periods);

            // The static instance is published first, then its remaining fields are filled.
            Preferences.prefs = new Preferences(lineHeight, calData);
            Preferences.prefs.minutesStep = minutesStep;
            Preferences.prefs.isNewProjectPrivate = isNewProjectPrivate;

            // Each prefix falls back to its default when its key was never saved.
            String projectStart = prefs.getString(KEY_PRJ_STRT, Preferences.getDefaultNameStart(0));
            Preferences.prefs.begNames[0] = projectStart;
            String taskStart = prefs.getString(KEY_TSK_STRT, Preferences.getDefaultNameStart(1));
            Preferences.prefs.begNames[1] = taskStart;
            String eventStart = prefs.getString(KEY_EVT_STRT, Preferences.getDefaultNameStart(2));
            Preferences.prefs.begNames[2] = eventStart;
            String groupStart = prefs.getString(KEY_GRP_STRT, Preferences.getDefaultNameStart(3));
            Preferences.prefs.begNames[3] = groupStart;

            return true;
        }
        else
        {
            createDefaultPrefs(context_);
            return false;
        }
    }

    private static void createDefaultPrefs(Context context_)
    {
        // Aucune préférence de calendrier enregistrée : valeurs par défaut selon le pays
        String country = Locale.getDefault().getCountry();
        Debug.trace("Preferences initialisation à partir des défauts Locale country :" + country);

        // CalData.fromCountry supplies the calendar part from the device country code.
        CalData calData = CalData.fromCountry(country);
        prefs = new Preferences(getDefaultLineHeight(context_), calData);

        prefs.isNewProjectPrivate = true;
        prefs.minutesStep = 10;

        prefs.begNames[0] = getDefaultNameStart(0);
        prefs.begNames[1] = getDefaultNameStart(1);
        prefs.begNames[2] = getDefaultNameStart(2);
        prefs.begNames[3] = getDefaultNameStart(3);
    }

    private static String getDefaultNameStart(int nameType_)
    {
        switch (nameType_)
        {
            case 0:
                return "PRJ";
            case 1:
                return "T";
            case 2:
                return "E";
            case 3:
                return "G";
            default:
                return null;
        }
    }

    /**
     * createPrefs always leaves prefs set, either from storage or from defaults.
     */
    public static Preferences checkForCreated(Context context_)
    {
        if (prefs == null) createPrefs(context_);
        return prefs;
    }

    public static Preferences getPrefs()
    {
        return prefs;
    }

    public static void setPrefs(Context context_, Preferences prefs_)
    {
        // A non-null prefs_ replaces the shared instance without writing it to storage.
        prefs = prefs_;
        checkForCreated(context_); // Recrée les préférences si prefs_ est null
    }

    private static Preferences prefs;

    // Hauteur de ligne

    private static float getSizeFactor(Context context_)
    {
        // Pixels per unit of the px100 dimension; for example, 200 px gives a factor of 2.0.
        return context_.getResources().getDimension(R.dimen.px100) / 100f;
    }

    private static int getDefaultLineHeight(Context context_)
    {
        float factor = getSizeFactor(context_);

        // With a factor of 2.0 this gives (int)(80 + 0.5) = 80. The minimum and maximum below
        // truncate instead, giving 48 and 250.
        int defaultSizePx = (int) (factor * 40 + 0.5f); // Arrondit en nb entier !
        return defaultSizePx;
    }

    public int getMinLineHeight(Context context_)
    {
        float factor = getSizeFactor(context_);
        return (int) (factor * 24);
    }

    public int getMaxLineHeight(Context context_)
    {
        float factor = getSizeFactor(context_);

        return (int) (factor * 125);
    }

    private static int getDefaultReportType(String country_)
    {
        // Report type for a country: "US" gives 1, "GB" gives 2, any other country gives 0.
        if (country_.equals("US")) return 1;
        if (country_.equals("GB")) return 2;
        return 0;
    }

    // Spinner sortie texte
    // ---------------------------------------

    /**
     * Récupère l'index de la dernière position enregistrée en préférence pour un spinner.
     *
     * @param context_
     * @param key_ Nom courte de la préférence
     * @return Entier correspondant à l'index
     */
    public static int getDefaultSpinIndex(Context context_, String key_)
    {
        SharedPreferences prefs = getSharedPreferences(context_);

        // Spinner positions are stored under "SPIN_" plus the key; -1 means none was saved yet.
        return prefs.getInt("SPIN_" + key_, -1);
    }

    public static void setCurrentSpinIndex(Context context_, String key_, int index_)
    {
        SharedPreferences prefs = getSharedPreferences(context_);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt("SPIN_" + key_, index_);
        edit.apply();
    }

    private static String KEY_PRJ_STRT = "keyPrjStrt";
    private static String KEY_TSK_STRT = "keyTskStrt";
    private static String KEY_EVT_STRT = "keyEvtStrt";
    private static String KEY_GRP_STRT = "keyGrpStrt";

    public String getNameStart(int nameType_)
    {
        // An out-of-range type is logged and yields null; setNameStart likewise logs and ignores
        // it.
        if (nameType_ < 0 || nameType_ > 3)
        {
            Debug.error("Preferences getNameStart pb nameType", nameType_);
            return null;
        }
        return begNames[nameType_];
    }

    public void setNameStart(int nameType_, String prefix_)
    {
        if (nameType_ < 0 || nameType_ > 3)
            Debug.error("Preferences setNameStart pb nameType", nameType_);
        else
            begNames[nameType_] = prefix_;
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
        // The CalData part goes first because the Parcel constructor calls super(in_) before
        // reading these fields.
        super.writeToParcel(dest_, flags);

        // Ordre d'ecriture
        dest_.writeInt(lineHeight);
        dest_.writeInt(minutesStep);
        dest_.writeInt(isNewProjectPrivate ? 1 : 0);
        dest_.writeInt(isPdfStandardFont ? 1 : 0);
        dest_.writeStringArray(begNames);
    }

    public static final Creator<Preferences> CREATOR = new Creator<Preferences>()
    {
        @Override
        public Preferences createFromParcel(Parcel in_)
        {
            return new Preferences(in_);
        }

        @Override
        public Preferences[] newArray(int size_)
        {
            return new Preferences[size_];
        }
    };

    @Override
    public boolean equals(Object obj_)
    {
        // A null argument fails instanceof, so it returns false before equalsSettings is called.
        if (!(obj_ instanceof Preferences)) return false;

        if (!equalsSettings((Preferences)obj_)) return false;

        return super.equals(obj_);
    }

}
