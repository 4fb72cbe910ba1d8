package symeto.shortproject.central;

import android.os.Bundle;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.model.CalData;

/**
 *  Activité de gestion des préférences de Short Project
 *
 */

public class PrefsActivity extends CalActivity {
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
        // Order matters: prefs is read before createPrefs and initialPrefs after it, so the two
        // may refer to different objects.
        prefs = Preferences.getPrefs();
        Preferences.createPrefs(this);
        initialPrefs = Preferences.getPrefs();
        if (savedState != null) {
            // After recreation the edited copy saved in onSaveInstanceState replaces the one read
            // above.
            prefs = savedState.getParcelable("Prefs");
            Debug.trace("PrefsActivity onCreate rrestauration savedInstanceState");
        } else {
            Debug.trace("PrefsActivity onCreate savedState null");
        }
        // Makes the edited prefs the current ones; cancelChanges installs initialPrefs again.
        Preferences.setPrefs(this, prefs);
        startActivity(savedState);
    }

    /**
     *  Titre de la barre d'action
     *  @return libellé des préférences
     */
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.preferences);
    }

    /**
     *  Sauvegarde toutes les modifications en vue d'une libération
     *  @param state           état à sauvegarder
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelable("Prefs", prefs);
    }

    /**
     *  Fournit l'indication de modifications pour autoriser la validation
     *  @return   différent de État initial
     */
    @Override
    protected boolean isModified() { return !prefs.equals(initialPrefs); }

    /**
     * Effectue l'enregistrement des préférences modifiées sur fichiers si possible
     * Puis la destruction de l'activité en résultat RESULT_OK
     */
    @Override
    protected void okClicked() {
        prefs.saveCalPrefs(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     *  Annule toutes les modifications depuis l'ouverture de l'éditeur
     */
    @Override
    protected void cancelChanges() {
        Preferences.setPrefs(this, initialPrefs);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     *  Fournit l'objet d'accès aux données
     *  @return calPrefs de l'activité
     */
    @Override
    protected CalData getCurrentCalData() {
        return prefs;
    }

    /**
     * Initialisation de préférences selon le code pays sélectionné
     * @param country       code du pays
     */
    @Override
    protected void execResetCalItems(String country) {
        // The controls and list are rebuilt after the reset so they show the country values, then
        // enabling is refreshed.
        prefs.resetFromCountry(country); fillControls(); fillNewList(); callUpdateControlsEnabling(true);
    }

    /**
     *  Fournit l'identificateur du menu (flottant)
     *  @return ressource du menu final
     */
    @Override
    protected int getMenuId() { return R.menu.prefs_menu; }

    // aucun calcul pour les préférences
    @Override
    public void compute() {}
}
