package symeto.shortproject.central;

import android.os.Bundle;

import symeto.shortproject.R;
import symeto.shortproject.adapters.TreeBaseTitle;
import symeto.shortproject.common.Cids;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.controls.MinutesStepControl;
import symeto.shortproject.controls.MiscInvertControl;
import symeto.shortproject.controls.SingleCountControl;
import symeto.shortproject.controls.SingleEditControl;

/**
 *  Activité de gestion des réglages de préférences de Short Project
 *
 */

public class SettingsActivity extends ControlsActivity {
    private Preferences prefs;
    private Preferences initialPrefs;

    /**
     *  Création de l'activité et des fragments associés
     *  Stockage des préférences
     * @param savedState          état sauvegardé ou null à la première utilisation
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Same order as in PrefsActivity: prefs is read before createPrefs and initialPrefs after
        // it.
        prefs = Preferences.getPrefs();
        Preferences.createPrefs(this);
        initialPrefs = Preferences.getPrefs();
        if (savedState != null)
            prefs = savedState.getParcelable("Prefs");
        Preferences.setPrefs(this, prefs);
        // The controls must exist before startActivity builds the tree from them.
        fillControlsMap();
        startActivity(savedState);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.settings);
    }
    // sauvegarde l'activité courante associée à l'UI
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        Debug.trace("SettingsActivity onSaveInstanceState");
        // Keeps the edited settings across recreation; initialPrefs is read again in onCreate.
        state.putParcelable("Prefs", prefs);
    }

    /**
     *  Une modification a-t-elle été effectuée ?
     *  @return différent initial
     */
    @Override
    protected boolean isModified() {
        // Only the settings part is compared, so other preference changes do not enable OK.
        return !prefs.equalsSettings(initialPrefs);
    }

    /**
     * Effectue l'enregistrement des préférences modifiées si possible
     * Puis la destruction de l'activité en résultat RESULT_OK
     */
    @Override
    protected void okClicked() {
        Debug.trace("SettingsActivity ok ckicked");
        // Only the settings are saved, matching the comparison in isModified.
        prefs.saveSettings(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     *  Annule toutes les modifications depuis l'ouverture de l'éditeur
     */
    @Override
    protected void cancelChanges() {
        // Reinstalls the prefs captured at creation; the edited object is dropped.
        Preferences.setPrefs(this, initialPrefs);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     *  Mise en place de la liste de contrôles
     */
    protected void fillControlsMap() {
        putControl(new SingleCountControl.LineHeightControl(), false);
        putControl(new MinutesStepControl(), false);
        putControl(new MiscInvertControl.NewPrjArea(), false);
        // One start-name control for each index from -1 to 2; populateTree adds them in the same
        // order.
        putControl(new SingleEditControl.StartNameControl(this, -1), false);
        putControl(new SingleEditControl.StartNameControl(this, 0), false);
        putControl(new SingleEditControl.StartNameControl(this, 1), false);
        putControl(new SingleEditControl.StartNameControl(this, 2), false);
    }

    /**
     * Remplit l'arbre des préférences
     */
    @Override
    protected void populateTree() {
        addToList(2);
        addToList(103);
        addToList(109);
        // The title row groups the four start-name entries added below it.
        addObject(new TreeBaseTitle(111, 0, R.string.start_names, ""));
        addToList(Cids.getCidName(-1));
        addToList(Cids.getCidName(0));
        addToList(Cids.getCidName(1));
        addToList(Cids.getCidName(2));
    }

    @Override
    protected int getBtnOkImage() { return R.drawable.ok_selector; }
}
