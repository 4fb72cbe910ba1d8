package symeto.shortproject.central;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.adapters.TreeSimpleText;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.ProjectUtil;
import symeto.shortproject.common.Shared;
import symeto.shortproject.controls.BilineControl;
import symeto.shortproject.controls.DateTimeControl;
import symeto.shortproject.controls.SingleEditControl;
import symeto.shortproject.files.PickFileActivity;
import symeto.shortproject.model.CalData;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.ProjectData;
import symeto.shortproject.model.Saver;
import symeto.shortproject.root.Global;
import symeto.shortproject.root.RootActivity;

/**
 *  Activité de gestion du projet courant
 * 
 */

public class ProjectActivity extends CalActivity {
    private ProjectUtil projectUtil;
    private ProjectData initialProjectData;
    private int initial_edition;
    private ArrayList<String> projectNames;
    private boolean isNewProject;
    
    /**
     * Stockage du projet courant et création de l'UI
     * @param savedInstanceState  état sauvegardé si réactivation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.trace("ProjetSeqActivity onCreate");
        projectUtil = new ProjectUtil(false);
        Intent intent = getIntent();
        // Only the presence of the extra matters, not its value.
        isNewProject = intent.hasExtra("Is new");
        Project project = Global.getProject();
        ProjectData projectData = project.getProjectData();
        if (savedInstanceState != null) {
            if (projectRestored) {
                Debug.trace("ProjetSeqActivity onCreate projet restauré - restauration de prject data");
                // The project data is restored from the saved copy only when projectRestored is
                // set; the times are then recomputed from it.
                project.restoreProjectData(savedInstanceState.getParcelable("Cur data")); compute();
            }
            // The initial data and edition survive recreation, so cancel still returns to the
            // state at first opening and not at the last restart.
            initialProjectData = savedInstanceState.getParcelable("Init data"); // needed for OK or cancel
            initial_edition = savedInstanceState.getInt("Init ed");
            // The flag set in onSaveInstanceState recreates a pending ContentControl as the new
            // control.
            if (savedInstanceState.containsKey("New ctrl"))
                setNewControl(new SingleEditControl.ContentControl(null));
        } else {        // first creation : get initial values
            // The clone is the reference for isModified and cancelChanges.
            initialProjectData = projectData.clone();
            initial_edition = project.getSaver().getEditionParameter();
        }
        projectNames = intent.getStringArrayListExtra("Project names");
        startActivity(savedInstanceState);
    }

    /**
     *  Titre de la barre d'action
     *  @return libellé du projet
     */
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.project);
    }

    /**
     *  Sauvegarde toutes les modifications en vue d'une libération
     *  @param savedInstanceState           état à sauvegarder
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("Cur data", getProjectData());
        savedInstanceState.putParcelable("Init data", initialProjectData);
        savedInstanceState.putInt("Init ed", initial_edition);
        // The flag is saved only for a new control with uid 7, the case that onCreate rebuilds as
        // a ContentControl.
        if (getNewControl() != null && getNewControl().getUid() == 7)
            savedInstanceState.putBoolean("New ctrl", true);
    }

    private ProjectData getProjectData() { return Global.getProjectData(); }

    private Saver getSaver() { return Global.getProject().getSaver(); }

    /**
     *  Mise en place des contrôles
     */
    @Override
    protected void fillControls() {
        super.fillControls();
        // Works on a copy so projectNames keeps the current name; the name control then accepts
        // every other project name except the current one. If the name is not in the list, remove
        // does nothing.
        ArrayList<String> names = new ArrayList<>(projectNames);
        names.remove(getProjectData().getName());
        putControl(new SingleEditControl.ProjectNameControl(names), false); // current name excluded
        putControl(new DateTimeControl(null, true), false);
        boolean hasContent = !Shared.isNullOrEmpty(getProjectData().getContent());
        // The content control is checked only when the project has non-empty content.
        putControlChecking(new SingleEditControl.ContentControl(null), hasContent);
        putControl(new BilineControl.EstDur(), false);
        putControl(new BilineControl.ProjectEnds(), false);
    }

    /**
     * Remplit l'arbre des calendriers
     */
    @Override
    protected void populateTree() {
        addToList(5);
        // The edition row is inserted between the lists added by id.
        addObject(new TreeSimpleText(true, 0, R.string.edition, getShortEditionTitle()));
        addToList(4);
        addToList(13);
        addToList(12);
        addToList(7);
        super.populateTree();
    }

    private String getShortEditionTitle() {
        return projectUtil.getCurrentEditionTitle(false, true);
    }

    /**
     *  Fournit l'indication de modifications pour autoriser la validation
     *  @return différent de l'original, spec editions ou planning modifié
     */
    @Override
    protected boolean isModified() {
        // A new project always counts as modified, so OK is available even with no change.
        return isNewProject || !getProjectData().equals(initialProjectData)
                || getSaver().getEditionParameter() != initial_edition;
    }

    // appelée au retour des commandes modifiant des nouveaux contrôles ou projectData
    // sous réserve que la donnée ait été modifiée
    protected void setModified(boolean refreshScheduleAvailable, boolean refreshHeader) {
        // Enabling runs first, then the optional recompute, then the list rebuild, which shows the
        // recomputed values.
        callUpdateControlsEnabling(true);   // activation des contrôles (donc de l'item ok si 1er contrôle
              // et mise à jour du label éventuel fourni à un nouveau contrôle
        if (refreshScheduleAvailable)
            compute();
        if (refreshHeader)
            replaceList();
    }

    /**
     *  Affiche les listes après calcul du planning
     */
    @Override
    public void compute() {
        // The project times are rebuilt before the base class displays the lists.
        getProject().createTimes();
        super.compute();
    }

    /**
     * Effectue l'enregistrement du projet sur fichier si possible et destruction de l'activité
     * en résultat RESULT_OK
     */
    @Override
    protected void okClicked() {
        // Recomputes before the data is marked modified and sent back, so the returned data
        // matches the final times.
        compute();
        getSaver().setDataModified(true);
        Global.updateProjectBundle(false, true, true);
        Intent intent = new Intent();
        intent.putExtra("Cur data", getProjectData());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     *  Annule toutes les modifications depuis l'ouverture de l'éditeur
     */
    @Override
    protected void cancelChanges() {
        // Data and edition are both restored, then the times are recomputed so the project matches
        // the restored data.
        getProject().restoreProjectData(initialProjectData);
        getSaver().restoreEdition(initial_edition);
        compute();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Au retour du dialogue de confirmation, gère la remise à zéro de la version d'édition
     * @param dialogId        code d'origine du dialogue
     * @param result          résultat fourni
     */
    @Override
    public void onDialogOk(int dialogId, Object result) {
        if (dialogId == 1) {
            // Runs only after the user confirms the dialog opened with id 1 by item_reset_edition.
            getSaver().resetEdition();
            setModified(false, true);
            Debug.trace("ProjetActivity onDialogOk reset edition to 1");
        } else
            super.onDialogOk(dialogId, result);
    }

    /**
     *  Met à jour la visibilité des items du menu
     *  @param menu       menu retourné
     *  @return           indication de préparation correcte du menu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!super.onPrepareOptionsMenu(menu))
            return false;
        // The test items are shown only for a project named exactly "!TestPick".
        boolean test = Shared.equals(getProjectData().getName(), "!TestPick");
        boolean hasEdition = getSaver().getEditionParameter() > 0;
        // Content can be added only while no control with uid 7 exists.
        RootActivity.updateItemVisibility(menu, R.id.item_add_content, !hasControl(7));
        RootActivity.updateItemVisibility(menu, R.id.item_reset_edition, hasEdition);
        RootActivity.updateItemVisibility(menu, R.id.item_test_pick, test);
        RootActivity.updateItemVisibility(menu, R.id.item_build_code, test);	// test build
        return true;
    }

    /**
     * Gère les items passés en paramètres
     * @param item       item sélectionné
     * @return boolean   vraie appel géré
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are handled here only when the base class returned true.
        if (!super.onOptionsItemSelected(item))
            return false;
        switch (item.getItemId()) {
            case R.id.item_add_content:
                // The new control opens its main command at once.
                setNewControl(new SingleEditControl.ContentControl(null)); getNewControl().executeMainCommand(this); break;
            case R.id.item_build_code:
                showToast("2.2.0.002");
                break;
            case R.id.item_from_prefs:
                // The data is reset, the times rebuilt and the controls refilled before
                // setModified recomputes and rebuilds the list.
                getProjectData().resetFromPreferences(); getProject().createTimes(); fillControls(); setModified(true, true); break;
            case R.id.item_reset_edition:
                showConfirm(R.string.confirm_reset_edition, 1); break;
            case R.id.item_test_pick:
                startActivity(new Intent(this, PickFileActivity.class));
        }
        return true;
    }

    /**
     *  Fournit l'objet d'accès aux données
     *  @return projectData de l'activité
     */
    @Override
    protected CalData getCurrentCalData() { return getProjectData(); }

    /**
     * Initialisation de l'activité selon le code pays sélectionné
     * @param country       code du pays
     */
    @Override
    protected void execResetCalItems(String country) {
        // Same order as the preferences reset: data, times, controls, then recompute and refresh.
        getProjectData().resetFromCountry(country);
        getProject().createTimes();
        fillControls();
        setModified(true, true);
    }

    /**
     *  Fournit l'identificateur du menu (flottant)
     *  @return ressource du menu final
     */
    @Override
    protected int getMenuId() { return R.menu.project_tree_menu; }
}
