/*
 * The project's main editing screen: it lists one CentralUserObject per sorted item under a header
 * showing begin and end dates, and sends toolbar actions to other activities along with the
 * project bundle. savedItems holds the items table as last saved. After each finished action it is
 * compared with the live table to set the saver's modified flag, and it is taken again after every
 * successful save. Saving passes through checkForSave, which asks to confirm an overwrite when the
 * file name already exists. That confirm's dialog id carries the save mode back into onDialogOk: 3
 * keeps the old file, 4 replaces it, 5 replaces and then closes. After recreation, the project is
 * rebuilt from the saved bundle when projectRestored is set.
 */
package symeto.shortproject.central;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.ProjectUtil;
import symeto.shortproject.controls.BaseControl;
import symeto.shortproject.files.ExportActivity;
import symeto.shortproject.graphs.GraphActivity;
import symeto.shortproject.lists.MarginsActivity;
import symeto.shortproject.lists.ResponsActivity;
import symeto.shortproject.lists.WorkloadActivity;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.ItemsTable;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.ProjectData;
import symeto.shortproject.root.Global;

public class CentralActivity extends ControlsActivity {
    private TextView tvBegin, tvEssEnd, tvTotEnd;

    private ProjectUtil projectUtil;
    /**
     * Baseline for checkModified: the items table received at launch or after the last successful
     * save.
     */
    private ItemsTable savedItems;
    private PopupMenu popup;

    // Appelé depuis la barre d'action
    protected String getActionBarTitle() {
        return getProject().getProjectData().getName();
    }

    protected String getActionBarSubTitle() {
       return projectUtil.getCurrentEditionTitle(true, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvBegin = findViewById(R.id.textView_begin);
        tvEssEnd = findViewById(R.id.textView_ess_end);
        tvTotEnd = findViewById(R.id.textView_tot_end);

        View btnOk = findViewById(getBtnOkId());
        popup = new PopupMenu(this, btnOk);
        popup.inflate(R.menu.save_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The "save new" item maps to code 3, which keeps the old file; any other item
                // maps to 4, which deletes the old file if the save path changed.
                int saveCode = item.getItemId() == R.id.item_save_new ?
                        3 : 4;
                checkForSave(saveCode);

                return false;
            }
        });

        projectUtil = new ProjectUtil(false);

        // On first launch the baseline comes from the launch intent. On recreation it comes from
        // saved state, so earlier unsaved edits still count as modifications.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("Proj bundle");
            savedItems = bundle.getParcelable("Items table");
        } else {
            savedItems = savedInstanceState.getParcelable("Saved Items");
            // When projectRestored is set, the global project is cleared, rebuilt from the bundle
            // written in onSaveInstanceState and recomputed before any controls are built.
            if (projectRestored){
                Bundle pBundle = savedInstanceState.getBundle("Proj bundle");
                Global.clearProject();
                Global.restoreProjectBundle(pBundle);
                compute();
            }

            // An item still being created survives recreation through its saved state.
            Bundle newItem = savedInstanceState.getBundle("New item bun");
            if (newItem != null)
                setNewControl(new NewItemObject(this, newItem));
        }

        // Runs after any restore, so controls are built from the restored items.
        fillControls();

        loadAds();
        startActivity(savedInstanceState);
      }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) switch (requestCode) {

            // Request 7 carries an edited item. After a restore the item is copied back into the
            // global project; then the control with the returned uid (0 if absent) is refreshed.
            case 7:  {
                if (projectRestored && (resultCode == RESULT_OK)) {
                    Item item = data.getParcelableExtra("Cur item");
                    Global.getProject().restoreItem(item);
                }
                int itemUid = data.getIntExtra("Item uid", 0);
                CentralUserObject cuo = (CentralUserObject) getControl(itemUid);
                if (cuo != null)
                    cuo.updateObject();
                else Debug.error("CentralActivity onActivityReturn  control null uid", itemUid);
            }
            break;

            // Request 8 comes from editProject. After a restore the returned ProjectData is
            // applied and recomputed, and the title is refreshed in every case.
            case 8:
                if (projectRestored && (resultCode == RESULT_OK)) {
                    Debug.trace("Centralactivity onActivityResult restauration de projectData");
                    ProjectData pd = data.getParcelableExtra("Cur data");
                    getProject().restoreProjectData(pd);
                    compute();
                }
                setActionBarTitle();
                break;

            default:
                break;
        }

        // Runs for every result, including ones with null data, so the list and enabling are
        // always refreshed.
        replaceList();
        callUpdateControlsEnabling(true);
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("Saved Items", savedItems);
        // The whole project goes into the saved state so onCreate can rebuild it when
        // projectRestored is set.
        outState.putBundle("Proj bundle", Global.updateProjectBundle(true, true, true));
        if (getNewControl() != null)
            outState.putBundle("New item bun", getNewControl().getSavedState());
    }

    @Override
    protected void okClicked() {
        clearSelection(false);
        // Only a project that was already saved offers the new/replace choice; an unsaved one goes
        // straight to checkForSave with code 3.
        if (getProject().isSavedProject())
            popup.show();
        else checkForSave(3);
    }

    @Override
    public void onDialogOk(int code, Object result) {
        switch (code) {
            case 3:
            case 4:
                save(code == 3);
                break;

            // Code 5 comes from the overwrite confirm raised on exit: replace, then close once saved.
            case 5:
                if (save(false))
                    finish();
                break;

            // 1007 is the save-on-exit prompt. The activity closes here only if saving needed no
            // overwrite confirm and succeeded; otherwise case 5 closes it later.
            case 1007:
                if (checkForSave(5))
                    finish();
                break;
        }
    }

    @Override
    public void onDialogsCanceled(int code) {
        Debug.trace("CentralActivity onCommandCanceled code", code);
        // Declining the save-on-exit prompt calls cancelChanges, which closes the activity without
        // saving.
        if (code == 1007)
            cancelChanges();
        super.onDialogsCanceled(code);
    }

    @Override
    public void onBackPressed() {
        // Back leaves directly while a command overlay is shown or nothing changed; otherwise the
        // save prompt opens with id 1007.
        if (hasCommandOverlay() || !isModified())
            super.onBackPressed();
        else showConfirm(R.string.save_ending, 1007);
    }

    @Override
    protected boolean checkForCancelOnBack() {
        return false;
    }

    @Override
    protected void cancelChanges() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_central;
    }

    @Override
    protected int getMenuId() {
        return R.menu.central_menu;
    }

    @Override
    protected int getBtnOkId() {
        return R.id.fab_central;
    }

    // Items
    private void fillControls() {
        Debug.trace("CentralActivity fillControls nb items", getProject().getSortedItems().length);
        // Builds one control per sorted item; populateTree then lists them in the same sorted
        // order by item uid.
        for (Item item : getProject().getSortedItems())
            putControl(new CentralUserObject(item), false);
    }

    @Override
    protected void populateTree() {
        fillHeader();
        Item[] items = getProject().getSortedItems();
        for (Item item : items)
            addToList(item.getUid());
        Debug.trace("CentralActivity populateTree nb items", getProject().getSortedItems().length);
   }

    private void fillHeader() {
       setActionBarSubTitle();

        tvBegin.setText(projectUtil.getTitledProjectBeginString());
        tvEssEnd.setText(projectUtil.getTitledEndString(true));
        tvTotEnd.setText(projectUtil.getTitledEndString(false));
    }

    // Activities liées à la barre d'action
    private void editProject() {
        Intent intent = new Intent(this, ProjectActivity.class);
        intent.putExtra("Proj bundle", Global.getProjectBundle());
        // Forwards the "Project names" list to the project editor; overwrite checks use the
        // separate "Proj files" list.
        ArrayList<String> projectNames = getIntent().getStringArrayListExtra("Project names");
        intent.putStringArrayListExtra("Project names", projectNames);
        startNewActivityForResult(intent, 8);
    }

    private void startNewActivity(Intent intent) {
        intent.putExtra("Proj bundle", Global.updateProjectBundle (true, false, true));
        startActivity(intent);
    }

    private void startNewActivityForResult (Intent intent, int projRequest) {
        intent.putExtra("Proj bundle", Global.updateProjectBundle (true, false, true));
        startActivityForResult(intent, projRequest);
    }

    private void startGraphActivity(boolean showGantt) {
        Intent intent = new Intent(this, GraphActivity.class);
        intent.putExtra("Is gantt", showGantt);
        startNewActivity(intent);
     }

    // Sauvegarde
    private boolean checkForSave(int saveCode) {
        // The name is lowercased before lookup. For example, saving "Plan" while "plan" is listed
        // opens the confirm with saveCode as its id and returns false.
        ArrayList<String> projectNames = getIntent().getStringArrayListExtra("Proj files");
        String saveName = getProject().getSaver().getFileNameForSave();

        // If the name already exists among the project files, the save waits for an overwrite
        // confirm that uses saveCode as its dialog id. Returns true only when it saved
        // immediately and the save succeeded.
        if (!projectNames.contains(saveName.toLowerCase())) {
            return save(saveCode == 3);
        } else {
            showConfirm(R.string.save_overwriten, saveCode);
            Debug.trace("CentralActivity checkForDSave overwrite saveName " + saveName + " saveCode ", saveCode);
            return false;
        }
    }

    private boolean save(boolean isNew) {
        Project proj = getProject();
        // The old path is read before saving, so a replace can delete the previous file if the
        // save wrote to a different path.
        File oldFile = proj.getSaver().getSavedFile(this);

        String saveName = proj.getSaver().getFileNameForSave();
        String msg;

        boolean saved = proj.getSaver().saveProject(this);
        if (saved) {
            callUpdateControlsEnabling(true);
            fillHeader();
            msg = getString(R.string.save_ok, saveName);

            // The baseline is taken again so that later checkModified calls compare against what
            // was just saved.
            savedItems = proj.getItemsTable().clone();

            if (!isNew && oldFile != null && !oldFile.equals(proj.getSaver().getSavedFile(this))) {
                Debug.trace("CentralActivity save suppr oldFilePath " + oldFile.getAbsolutePath());
                // A failed delete only changes the toast message; the method still reports the
                // save as successful.
                if (!oldFile.delete())
                    msg = getResources().getString(R.string.save_delete_err);
            }
            } else msg = getString(R.string.save_failure);

        showToast(msg);
        Debug.trace("CentralActivity save résultat " + msg);
        fillHeader();
        return saved;
    }

    // Mise à jour de l'affichage
    @Override
    public void finishAction (final int actionCode, BaseControl control, boolean modified, boolean mustRecompute){
        // The saver's items-modified flag is refreshed before the base class finishes the action.
        checkModified();
        super.finishAction(actionCode, control, modified, mustRecompute);
    }

   @Override
    public void refreshLines() {
        fillHeader();
        super.refreshLines();
    }

    @Override
    public void finishActionExpanding(BaseControl control, boolean removeControl, boolean modified, boolean mustRecompute, int lineUid) {
        checkModified();
       super.finishActionExpanding(control, removeControl, modified, mustRecompute, lineUid);
    }

    private void checkModified() {
        // Any difference between the baseline and the live items table marks the items as
        // modified.
        boolean modifie = !savedItems.equals(getProject().getItemsTable());
        Debug.trace("CentralActivity checkModified items modifiés", modifie);
        getProject().getSaver().setItemsModified(modifie);
    }

    // Activités et menu liées à la barre d'outils

    @Override
    protected boolean isModified() {
        Project project = getProject();
        Debug.trace("CentralActivity isModfied projet modifié",  project.isModified());
        // A project never saved always counts as modified, so back always prompts for it.
        return project.isModified() || !project.isSavedProject();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!super.onPrepareOptionsMenu(menu))
            return false;
        MenuItem item = menu.findItem(R.id.item_export);
        // Export is hidden while the project has unsaved changes.
        item.setVisible(!getProject().isModified());
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handler runs first and its return value is ignored; this method always returns
        // true.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.item_export:
                Intent intent = new Intent(this, ExportActivity.class);
                intent.putExtra("Is fo project", true);
                startNewActivity(intent);
                break;

            case R.id.item_workload:
                startNewActivity(new Intent(this, WorkloadActivity.class));
                break;

            case R.id.item_respons:
                startNewActivity(new Intent(this, ResponsActivity.class));
                break;

            case R.id.item_margins:
                startNewActivity(new Intent(this, MarginsActivity.class));
                break;

            case R.id.item_gantt:
                startGraphActivity(true);
                break;

            case R.id.item_dependences:
                startGraphActivity(false);
                break;

            case R.id.item_edit_project:
                editProject();
                break;

            case R.id.item_add_group:
                // Item kinds passed to createNewItem: 2 for a group, 1 for an event, 0 for a task.
                CentralUserObject.createNewItem(this, 2, null);
                break;

            case R.id.item_add_event:
                CentralUserObject.createNewItem(this, 1, null);
                break;

            case R.id.item_add_task:
                CentralUserObject.createNewItem(this, 0, null);
                break;

            default:
                break;
        }

        return true;
    }
}
