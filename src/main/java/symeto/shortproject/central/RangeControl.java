package symeto.shortproject.central;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import symeto.shortproject.R;
import symeto.shortproject.commands.DateCommand;
import symeto.shortproject.commands.SimpleCountCommand;
import symeto.shortproject.common.Cids;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.RangeItem;
import symeto.shortproject.controls.BaseControl;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.SpinnerData;

/**
 * RangeControl : commande sélectionnant une plage de dates (date de départ + nombre de jours)
 *
 */

public class RangeControl extends BaseControl implements AllCalsInterface
{
    private int startDate;              // date de départ de la plage temporelle
    private int daysCount;              // nombre de jours de la plage
    private MyDateFormat df;

    /**
     *  Constructeur par défaut
     * @param activity     activité associée au contrôle
     * @param rngItem     plage temporelle associée au contrôle
     */
    public RangeControl(ControlsActivity activity, RangeItem rngItem) {
        // getUid is static because it must run before super(); it takes the next key from the
        // range based on range cid 0, with a range of 1000.
        super(false, getUid(activity), R.string.range);
        startDate = rngItem.getStartDate();
        daysCount = rngItem.getDaysCount();
        df = new MyDateFormat();
    }

    private static int getUid(ControlsActivity activity) {
        return activity.nextKeyInRange(Cids.getRangeCid(0), 1000);
    }

    /**
     *  Retourne l'objet résultat
     *  @return créé à partir des paramètres du contrôle
     */
    @Override
    public Object getResultObject() {
        // A new item is built on each call from the current start date and days count.
        return new RangeItem(startDate, daysCount);
    }

    /**
     *  Sous-classe du contrôle avec conversion adéquate
     *  @param control       contrôle de type général
     *  @return sous-classe  null si la conversion n'est pas réussie
     */
    public static RangeItem getResult(BaseControl control) {
        // Returns null instead of throwing when the control yields another result type, so callers
        // must check for null.
        try {
            return (RangeItem)control.getResultObject();
        } catch (ClassCastException e) {
            Debug.error("RangeControl getResult ClassCastException " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     *  Retourne le texte de contrôle
     *  @return date suivie du nombre de jours
     */
    @Override
    protected CharSequence getText(Context context, boolean expanded) {
        return RangeItem.rangeString(df, startDate, daysCount);
    }

    /**
     *  Configure les menus dépendants du contexte
     *  @param activity      affichant le contrôle
     *  @param menu           menu à configurer
     */
    @Override
    public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
        updateItemVisibility(menu, R.id.item_modify_days_count, true);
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
                // Code 3 comes back in onAllCalsOk, where the control is removed.
                activity.onCommandOk(3, null); break;
            case R.id.item_modify_count: {
                // The date picker is bounded from 0 to 47481; request 1 comes back in onAllCalsOk.
                Bundle extras = getBaseExtraArgs(startDate, 0, 47481, R.string.date);
                showCommandFragment(activity, new DateCommand(), 1, extras);
            }   break;
            case R.id.item_modify_days_count: {
                // The days count entered here ranges from 1 to 99, while getCounterData allows 0
                // to 99.
                Bundle extras = getBaseExtraArgs(daysCount, 1, 99, R.string.days_count);
                showCommandFragment(activity, new SimpleCountCommand(), 2, extras);
            }   break;
        }
    }

    /**
     *   Obtient les données de base du compteur de jours
     *   @param countId      valeur identifiant le contrôle (resource du TextView d'édition)
     *   @param startValue      valeur de départ du contrôle
     *   @return données de base du compteur utilisé (valeurs mini, maxi)
     */
    @Override
    public BasicCounterData getCounterData(int countId, int startValue) {
        // Bounds used by the counter: 0 to 99 days.
        return new BasicCounterData(0, 99, R.string.days, false);
    }

    @Override
    public SpinnerData getSpinnerData(int countId, int listCid) {
        // Quick choices of 1, 2 or 5 days, each value paired with its label at the same index.
        return new SpinnerData(0, "RANGE", new int[]{1, 2, 5},
                new String[]{"1", "2", "5"});
    }

    /**
     *  Commande finale autorisée par la CmdActivity
     *  @param callingActivity    activité appelant le fragment d'édition
     *  @param code           code de l'action (selon la commande appelante)
     *  @param result         résultat fourni à la validation
     */
    @Override
    public void onAllCalsOk(CalActivity callingActivity, int code, Object result) {
        // For a new control the edits chain: start date, then days count, and only the second step
        // inserts the control. For an existing control, each step ends the action on its own.
        switch(code) {
            case 1:
                startDate = (int)result;
                if (isNewControl(callingActivity))
                    executeAction(callingActivity, R.id.item_modify_days_count);
                else
                    finishAction(callingActivity, 2);
                break;
            case 2:
                daysCount = (int)result;
                if (isNewControl(callingActivity)) {
                    // The control is put in place before updateRanges, so the refresh includes it;
                    // list cid 108 is then expanded.
                    callingActivity.putNewControl(this);
                    callingActivity.updateRanges();
                    callingActivity.finishActionExpanding(this, false, false, true, 108);
                }
                else
                    finishAction(callingActivity, 2);
                break;
            case 3:
                // The control is removed first, so the ranges refresh in finishAction no longer
                // includes it.
                callingActivity.removeControlClearing(this);
                finishAction(callingActivity, 3);
                break;
        }
    }

    void finishAction(CalActivity callingActivity, int code) {
        // Ranges are refreshed before the activity closes the action, so the list shows the edited
        // values.
        callingActivity.updateRanges();
        callingActivity.finishAction(code, this, false, true);
    }

    /**
     *  Compare 2 contrôles de période étendue
     *  @param control     contrôle de période à comparer
     *  @return égalité des 2 dates et nombre de jours
     */
    @Override
    public int compareTo(BaseControl control) {
        // Any other control type compares as greater than this one. Otherwise the order is by
        // start date, then days count; 0 only when both match.
        if (!(control instanceof RangeControl))
            return -1;
        RangeControl rngControl = (RangeControl)control;
        if (startDate != rngControl.startDate)
            return startDate - rngControl.startDate;
        return daysCount - rngControl.daysCount;
    }

    /**
     *  Fournit l'identificateur du menu (flottant)
     *  @return ressource du menu final
     */
    @Override
    public int getMenuId() { return R.menu.range_menu; }
}
