/*
 * Base activity for a tree list whose rows can be selected and then acted on, through a support
 * action mode and through command fragments overlaid in a frame. Taps arrive via OnListTouch,
 * built in onCreate, and selection is allowed only when a toolbar exists. onSelectableTouch stores
 * the selection in the tree manager, starts the action mode and may run the object's main command.
 * Closing the action mode clears the selection, cancels any command and re-enables the list. While
 * a command fragment is active, action items are hidden and ignored, and controls are refreshed
 * after a command is added, completed or cancelled.
 */
package symeto.shortproject.adapters;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import symeto.shortproject.R;
import symeto.shortproject.commands.BaseCommand;
import symeto.shortproject.common.Debug;

public abstract class SelectablesListActivity extends TreeListActivity implements OnListTouch.TouchLineProcess, ActionMode.Callback {

    private OnListTouch toucher;
    private FloatingActionButton btnOk;
    private ActionMode actionMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_actions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No action mode exists until a selection starts one.
        actionMode = null;
        btnOk = (FloatingActionButton) findViewById(getBtnOkId());
        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClicked();
                }
            });
            // Zero keeps the button's layout image; subclasses override getBtnOkImage to replace
            // it.
            if (getBtnOkImage() > 0)
                btnOk.setImageResource(getBtnOkImage());
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        boolean hasToolbar = toolbar != null;
        if (hasToolbar)
            setSupportActionBar(toolbar);
        // Passing hasToolbar as canSelect means a layout without a toolbar never selects; taps
        // there only clear the selection or toggle expansion.
        toucher = new OnListTouch(getMngr(), getList(), this, hasToolbar);
    }

    protected int getBtnOkId() {
        return R.id.fab;
    }

    protected int getBtnOkImage() {
        return 0;
    }

    /**
     * With saved state, restores the action mode for a selection the manager still holds; without
     * saved state nothing happens.
     */
    protected void startActivity(Bundle savedState) {
        if (savedState != null) {
            Debug.trace("SelectablesListActivity onPostCreate selection", getMngr().getSavedSelection());
            if (getMngr().hasSelection())
                startActionMode();
        }
    }

    @Override
    protected void onResume() {
        // Refreshed before super.onResume. A null title or subtitle keeps the one already shown.
        setActionBarTitle();
        setActionBarSubTitle();
        updateOkButtonEnabling(true);
        updateOkButtonVisibility(true);
        super.onResume();
    }

    protected void setActionBarIcon(int iconId) {
        ActionBar sab = getSupportActionBar();
        if (sab != null) {
            sab.setIcon(iconId);
        }
    }

    protected String getActionBarTitle() {
        return null;
    }
    protected String getActionBarSubTitle() {
        return null;
    }
    protected void setActionBarTitle() {
        ActionBar sab = getSupportActionBar();
        String str = getActionBarTitle();
        if (sab != null && str != null)
            sab.setTitle(str);
    }
    protected void setActionBarSubTitle() {
        ActionBar sab = getSupportActionBar();
        String str = getActionBarSubTitle();
        if (sab != null && str != null)
            sab.setSubtitle(str);
    }

    protected void okClicked() {
    }

    protected boolean canClickOk() {
        return true;
    }

    protected boolean canViewOkButton() {
        return true;
    }

    /**
     * The button is enabled only on a direct call that the subclass allows. An indirect call, as
     * after a command is added, disables and hides it.
     */
    protected void updateOkButtonEnabling(boolean directCall) {
        if (btnOk != null) {
            btnOk.setEnabled(directCall && canClickOk());
        }
        updateOkButtonVisibility(directCall);
    }

    protected void updateOkButtonVisibility(boolean directCall) {
        if (btnOk != null) {
            if (directCall && canViewOkButton())
                btnOk.show();
            else
                btnOk.hide();
        }
    }

    /**
     * Refreshes every control together; the list stays usable only on a direct call while no
     * command overlay is active.
     */
    protected void updateControlsEnabling(boolean directCall, boolean isCommand)
    {
        invalidateActionMenu();
        updateOkButtonEnabling(directCall);
        invalidateOptionsMenu();
        enableList(directCall && ! isCommand);
    }

    private boolean hasMngrSelection() {
        return getMngr().hasSelection();
    }

    @Override
    public void clearSelection(boolean refresh) {
        // onDestroyActionMode calls this method again with refresh true, so the selection check
        // keeps the clear from being repeated.
        finishActionMode();
        if (hasMngrSelection()) {
            getMngr().clearSelection();
            if (refresh)
                refreshLines();
        }
    }

    protected abstract void executeObjectAction(TreeBase o, MenuItem item);

    /**
     * Returns null instead of throwing when the object is not a TreeSelectable; callers check for
     * null.
     */
    protected TreeSelectable getTreeSelectable(TreeBase obj) {
        TreeSelectable o = null;
        try {
            o = (TreeSelectable) obj;
        }
        catch (ClassCastException e) {
            Debug.error("SelectablesListActivity getTreeSelectable ClassCastException " + e.getLocalizedMessage());
        }
        return o;
    }

    /**
     * The list is rebuilt before selecting, so the selection and the action mode apply to the new
     * lines.
     */
    protected void replaceListSelecting(TreeBase obj) {
        replaceList();
        onSelectableTouch(false, obj);
    }

    @Override
    public void onSelectableTouch(boolean mainCommand, TreeBase obj) {
        TreeSelectable newo = getTreeSelectable(obj);
        if (newo != null) {
            // Touching the object that is already selected keeps the selection and the mode as
            // they are; only the command below may run.
            if (! getMngr().isSelectedObject(obj)) {
                // Clearing first finishes the old action mode, so startActionMode below opens a
                // fresh one with the title and menu of the new object.
                if (hasMngrSelection())
                    clearSelection(false);
                getMngr().setSelected(newo);
                startActionMode();
                refreshLines();
            }
            // && binds tighter than ||, so the command runs on a main-command tap, or on any tap
            // of an expandable object while the action mode is open.
            if (mainCommand || newo.isExpandable()  && actionMode != null)
                executeObjectMainCommand(obj);
        }
        else
            Debug.error("SelectablesListActivity onSelectableTouch object null");
    }

    /**
     * Reads the object just stored in the manager. The mode's title comes from its action title
     * resource when that id is positive.
     */
    private void startActionMode() {
        TreeSelectable o = getCurrentObject();
        if (o != null) {
            int resId = o.getActionTitle();
            // startSupportActionMode calls onCreateActionMode, which inflates the current object's
            // menu.
            actionMode = startSupportActionMode(this);
            if (resId > 0 && actionMode != null)
                actionMode.setTitle(resId);
        }
        else
            Debug.error("SelectablesListActivity startActionMode currentActionObject null");
    }

    public void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    public TreeBase nextObjectInList() {
        return getMngr().getNextAfterSelection();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        TreeSelectable o = getCurrentObject();
        if (o != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(o.getMenuId(), menu);
            return true;
        }
        else {
            Debug.error("SelectablesSequenceActivity onCreateActionMode currentActionObject null");
            // Without an object the mode has no menu to show, so it is closed and creation is
            // refused.
            finishActionMode();
            return false;
        }
    }

    public void invalidateActionMenu() {
        if (actionMode != null)
            actionMode.invalidate();
    }

    protected abstract void executeObjectMainCommand(TreeBase curobj);

    public TreeSelectable getCurrentObject() {
        TreeSelectable cao = null;
        try {
            cao = (TreeSelectable) getMngr().getSelectedObject();
        }
        catch (ClassCastException e) {
            Debug.error("SelectablesListActivity getCurrentObject ClassCastException " + e.getLocalizedMessage());
        }
        return cao;
    }

    protected abstract void onObjectPrepareActionMenu(TreeBase curobj, final Menu menu);

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        TreeSelectable cao = getCurrentObject();
        if (cao != null) {
            // While a command overlay is active every item is hidden and the subclass hook is
            // skipped.
            if (maskActions(menu))
                return true;
            onObjectPrepareActionMenu(cao, menu);
            return true;
        }
        else {
            Debug.error("SelectablesListActivity onPrepareActionMode currentObject null");
            return false;
        }
    }

    /**
     * Returns true only when it hid the items, which happens only while a command is active.
     */
    protected boolean maskActions(final Menu menu) {
        if (! hasCommandOverlay())
            return false;
        for (int i = 0; i < menu.size(); ++ i) {
            MenuItem item = menu.getItem(i);
            if (item != null)
                item.setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first, so the clearSelection call below does not try to finish this same mode
        // again.
        actionMode = null;
        clearSelection(true);
        requestCommandCancel();
        enableList(true);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (hasCommandOverlay()) // sometimes possible even considering action mode is started
            return true; // Considered processed
        TreeSelectable o = getCurrentObject();
        if (o != null)
            executeObjectAction(o, item);
        else {
            Debug.error("SelectableActivity onActionItemClicked currentActionobject null");
            return false;
        }
        return true;
    }

    protected abstract void onObjectCommandOk(TreeBase obj, int hash, Object result);

    /**
     * Hands the result of the command identified by hash to the subclass, together with the
     * current selection. Controls are then refreshed as a direct call, which restores the list and
     * the OK button.
     */
    public void onCommandOk(int hash, Object result) {
        TreeSelectable tso = getCurrentObject();
        if (tso != null)
            onObjectCommandOk(tso, hash, result);
        else
            Debug.error("SelectableListActivity onCommandOk object null code", hash);
        callUpdateControlsEnabling(true);
    }

    public void showCommandFragment(BaseCommand cmd, int code, Bundle params) {
        // The code reaches the fragment in its arguments under the key Code.
        params.putInt("Code", code);
        addCommandFragment(cmd, params);
    }

    protected void addCommandFragment(Fragment frg, Bundle params) {
        frg.setArguments(params);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The fixed tag lets getCurrentCommandFragment and hasCommandOverlay find this fragment
        // later.
        ft.add(R.id.command_frame, frg, "Command tag");
        ft.commit();
        Debug.trace("SelectablesListActivioty addCommandFragment - added");
        // Posted to run later on this thread rather than at once. As an indirect call, it disables
        // the list and the OK button while the command shows.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callUpdateControlsEnabling(false);
            }
        });
    }

    /**
     * Returns null when no fragment carries the command tag, or when the tagged fragment is not a
     * BaseCommand.
     */
    private BaseCommand getCurrentCommandFragment() {
        try {
            return (BaseCommand) getSupportFragmentManager().findFragmentByTag("Command tag");
        } catch (ClassCastException e) {
            Debug.error("SelectablesListActivity getCurrentCommandFragment ClassCastException " + e.getLocalizedMessage());
            return null;
        }
    }

    public void requestCommandCancel() {
        BaseCommand frg = getCurrentCommandFragment();
        if (frg != null)
            frg.requestCancel();
    }

    /**
     * Any running command is asked to cancel and the list is re-enabled before the default back
     * handling runs.
     */
    public void onBackPressed () {
        requestCommandCancel();
            enableList(true);
        super.onBackPressed();
    }

    public void onCommandCanceled(int hash) {
        callUpdateControlsEnabling(true);
    }

    protected void callUpdateControlsEnabling(boolean directcall) {
        updateControlsEnabling(directcall, hasCommandOverlay());
    }

    /**
     * An overlay counts only when the tagged fragment exists and reports itself active.
     */
    protected boolean hasCommandOverlay() {
        BaseCommand cr = getCurrentCommandFragment();
        return cr != null && cr.isActive();
    }

    /**
     * The vertical centre of the last tapped row as a fraction of the list height, taken from the
     * touch handler.
     */
    public float getTouchRatio() {
        return toucher.getTouchRatio();
    }

}
