package symeto.shortproject.central;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import symeto.shortproject.R;
import symeto.shortproject.commands.DateCommand;
import symeto.shortproject.commands.HoursMinCommand;
import symeto.shortproject.commands.SimpleCountCommand;
import symeto.shortproject.common.Cids;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.PeriodItem;
import symeto.shortproject.controls.BaseControl;
import symeto.shortproject.counters.BasicCounterData;

/**
 * PeriodControl : commande sélectionnant un type et une plage horaire
 *
 */

public class PeriodControl extends BaseControl implements AllCalsInterface
{
    /**
     * The key encodes both the period type and the period itself; getUid reads the type part to
     * pick the uid range.
     */
    private int periodKey;              //  clé : type de période et période
    private int startTime;              //  <heure minutes> début en minutes depuis minuit
    private int stopTime;               //  <heure minutes> idem fin

    /**
     *  Constructeur par défaut
     *  @param activity     activité appelante pour obtenir un UID
     *  @param prdItem     période associée au contrôle
     */
    public PeriodControl(ControlsActivity activity, PeriodItem prdItem) {
        // getUid is static because it must run before super(); it takes the next key from the
        // range that starts at this period type's cid, with a range of 1000.
        super(false, getUid(activity, prdItem.key), R.string.period);
        periodKey = prdItem.key;
        startTime = prdItem.value1;
        stopTime = prdItem.value2;
    }

    private static int getUid(ControlsActivity activity, int periodKey) {
        return activity.nextKeyInRange(Cids.getPeriodCid(PeriodItem.getPeriodTypeFromKey(periodKey), 0), 1000);
    }

    /**
     *  Retourne l'objet résultat
     *  @return créé à partir des paramètres du contrôle
     */
    @Override
    public Object getResultObject() {
        // A new item is built on each call from the current key, start and stop values.
        return new PeriodItem(periodKey, startTime, stopTime);
    }

    /**
     *  Sous-classe du contrôle avec conversion adéquate
     *  @param control       contrôle de type général
     *  @return sous-classe      null si la conversion n'est pas réussie
     */
    public static PeriodItem getResult(BaseControl control) {
        // Returns null instead of throwing when the control yields another result type, so callers
        // must check for null.
        try {
            return (PeriodItem)control.getResultObject();
        } catch (ClassCastException e) {
            Debug.error("PeriodControl getResult ClassCastException " + e.getLocalizedMessage());
            return null;
        }
    }

    private boolean isOrdinaryDay() {
        return PeriodItem.isOrdinaryDayKey(periodKey);
    }

    private boolean isDayOfWeek() {
        return PeriodItem.isDayOfWeekKey(periodKey);
    }

    /**
     *  Retourne le texte de contrôle
     *  @return date suivie de la plage horaire
     */
    @Override
    protected CharSequence getText(Context context, boolean expanded) {
        return PeriodItem.periodString(periodKey, startTime, stopTime);
    }

    /**
     *  Configure les menus dépendants du contexte
     *  @param activity      affichant le contrôle
     *  @param menu           menu à configurer
     */
    @Override
    public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
        updateItemVisibility(menu, R.id.item_modify_stop, true);
        // The day or date entry is shown only for keys that are not ordinary-day keys; for those,
        // creation ends after the stop time (see onAllCalsOk case 2).
        updateItemVisibility(menu, R.id.item_modify_day, !isOrdinaryDay());
        super.onPrepareActionMenu(activity, menu);
    }

    /**
     *  Execute l'action associée à un item du menu
     *  @param activity     activité appelant le contrôle
     *  @param itemId       code de l'item
     */
    @Override
    public void executeAction(ControlsActivity activity, int itemId) {
        switch(itemId) {
            case R.id.item_delete:
                activity.onCommandOk(4, null);
                break;
            case R.id.item_modify_count:
                // The start time is bounded by 0 and the current stop time, so start can never be
                // set after stop; request 1 comes back in onAllCalsOk.
                pickTime(activity, 1, startTime, 0, stopTime, R.string.start_time);
                break;
            case R.id.item_modify_stop:
                // The stop time ranges from the current start time to 1439, the last minute of the
                // day (23 h 59 = 23 * 60 + 59).
                pickTime(activity, 2, stopTime, startTime, 1439, R.string.stop_time);
                break;
            case R.id.item_modify_day: {
                // jour de la semaine pour créneau, sinon date
                if (isDayOfWeek()) {
                    int dayOfWeek = PeriodItem.getDayOfWeekForHoraryKey(periodKey);
                    Bundle extras = getBaseExtraArgs(dayOfWeek, 1, 7, R.string.day);
                    showCommandFragment(activity, new SimpleCountCommand(), 3, extras);
                } else {
                    int prdDate = PeriodItem.getDateForHoraryKey(periodKey);
                    Bundle extras = getBaseExtraArgs(prdDate, 0, 47489, R.string.date);
                    showCommandFragment(activity, new DateCommand(), 3, extras);
                }
            }   break;
        }
    }

    /**
     * Shared by start and stop editing; request is the code later received by onAllCalsOk (1 for
     * start, 2 for stop).
     */
    private void pickTime(ControlsActivity activity, int request, int startValue, int minValue, int maxValue, int title_id) {
        Bundle extras = getBaseExtraArgs(startValue, minValue, maxValue, title_id);
        extras.putBoolean("Key option", true);
        showCommandFragment(activity, new HoursMinCommand(), request, extras);
    }

    @Override
    public BasicCounterData getCounterData(int baseKey, int refDate) {
        return new BasicCounterData(1, 7, R.string.day, false);
    }

    @Override
    public String displayedValue(int baseKey, int refDate, int value) {
        return MyDateFormat.getLongDay(value);
    }

    /**
     *  Commande finale autorisée par la CmdActivity
     *  @param callingActivity    activité appelant le fragment d'édition
     *  @param code           code de l'action (selon la commande appelante)
     *  @param result         résultat fourni à la validation
     */
    @Override
    public void onAllCalsOk(CalActivity callingActivity, int code, Object result) {
        // For a new control the edits chain: start time, then stop time, then day or date unless
        // the period is an ordinary day. Only the last step inserts the control. For an existing
        // control, each step ends the action on its own.
        switch(code) {
            case 1:
                startTime = (int)result;
                if (isNewControl(callingActivity))
                    executeAction(callingActivity, R.id.item_modify_stop);
                else
                    finishAction(callingActivity, 2);
                break;
            case 2:
                stopTime = (int)result;
                if (isNewControl(callingActivity)) {
                    if (isOrdinaryDay()) {
                        finishActionExpanding(callingActivity, Cids.getPeriodsCid(0));
                    } else          // les deux actions qui suivent effectuent le finishActionExpanding
                        executeAction(callingActivity, R.id.item_modify_day);
                }
                else
                    finishAction(callingActivity, 2);
                break;
            case 3: {
                // The result (a weekday, or a date turned into its key) replaces the whole period
                // key, so the type tests below already use the new key.
                periodKey = isDayOfWeek() ? PeriodItem.getHoraryDayOfWeekKey((int)result)
                        : PeriodItem.getHoraryKeyForDate((int)result);
                if (isNewControl(callingActivity)) {
                    // The list expanded after insertion depends on the new key: day-of-week
                    // periods use periods cid 1, others periods cid 2.
                    int cid = isDayOfWeek() ? Cids.getPeriodsCid(1) : Cids.getPeriodsCid(2);
                    finishActionExpanding(callingActivity, cid);
                } else
                    finishAction(callingActivity, 2);
            }   break;
            case 4:
                // Deletion: the control is removed first, so the periods refresh in finishAction
                // no longer includes it.
                callingActivity.removeControlClearing(this);
                finishAction(callingActivity, 3);
                break;
        }
    }

    /**
     * Periods are refreshed before the activity closes the action, so the list shows the edited
     * values.
     */
    private void finishAction(CalActivity callingActivity, int code) {
        callingActivity.updatePeriods();
        callingActivity.finishAction(code, this, false, true);
    }

    private void finishActionExpanding(CalActivity callingActivity, int listCid) {
        // The control is put in place before updatePeriods, so the refresh includes it.
        callingActivity.putNewControl(this);
        callingActivity.updatePeriods();
        callingActivity.finishActionExpanding(this, false, false, true, listCid);
    }

    /**
     *  Compare 2 contrôles de période horaire
     *  @param control     contrôle de période à comparer
     *  @return égalité des 2 clés et contenu
     */
    @Override
    public int compareTo(BaseControl control) {
        // Any other control type compares as greater than this one. Otherwise the order is by key,
        // then start time, then stop time; 0 only when all three match.
        if (!(control instanceof PeriodControl))
            return -1;
        PeriodControl prdControl = (PeriodControl)control;
        if (periodKey != prdControl.periodKey)
            return periodKey - prdControl.periodKey;
        if (startTime != prdControl.startTime)
            return startTime - prdControl.startTime;
        return stopTime - prdControl.stopTime;
    }

    /**
     *  Fournit l'identificateur du menu (flottant)
     *  @return ressource du menu final
     */
    @Override
    public int getMenuId() { return R.menu.period_menu; }
}
