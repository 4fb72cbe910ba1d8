/*
 * Edits one project item as a tree of controls, loaded by the uid passed in the starting intent.
 * onCreate keeps a clone of the item as an undo copy, which cancelChanges puts back into the
 * project. After a recreation, onCreate reads that copy from the saved bundle, and also the edited
 * item when the project itself was restored. fillControlsMap builds controls from the item's
 * fields, and populateTree lays them out in a fixed order, followed by summaries of margins,
 * members, links, selectables and successors. Menu entries add optional controls, and the id of a
 * control still pending is saved so that restoreNewControl can rebuild it.
 */
package symeto.shortproject.central;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.adapters.TreeBase;
import symeto.shortproject.adapters.TreeBaseTitle;
import symeto.shortproject.adapters.TreeSimpleText;
import symeto.shortproject.common.Cids;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.IntString;
import symeto.shortproject.common.ItemTypes;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.Shared;
import symeto.shortproject.controls.BaseControl;
import symeto.shortproject.controls.DateTimeControl;
import symeto.shortproject.controls.HoursMinControl;
import symeto.shortproject.controls.LinkControl;
import symeto.shortproject.controls.MemberControl;
import symeto.shortproject.controls.MiscInvertControl;
import symeto.shortproject.controls.SelectableControl;
import symeto.shortproject.controls.SingleCountControl;
import symeto.shortproject.controls.SingleEditControl;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.ItemHelper;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Task;
import symeto.shortproject.root.Global;

public class ItemActivity extends ControlsActivity
{
    /**
     * Snapshot taken before editing; isModified compares against it and cancelChanges restores it
     * into the project, so it must be set whenever curItem is.
     */
    protected Item oldItem;
    /**
     * The item being edited, taken from the project by getItem or put there by restoreItem, so
     * changes made through the controls apply to the project's own item.
     */
    private Item curItem;
    /**
     * Created in onCreate over curItem; populateTree reads margins, members and successors from
     * it, so it stays null when no item was found.
     */
    private ItemUtil itemUtil;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        oldItem = null;
        new MyDateFormat();
        Project myProject = Global.getProject();
        //==========================
        // récupérer le curItem
        //==========================
        int curItemUid = getIntent().getIntExtra("Item uid", -1);
        curItem = myProject.getItem(curItemUid);
        // First creation: the clone is the undo copy, and without an item the activity finishes
        // cancelled and the control-building block below is skipped.
        if (savedInstanceState == null) {
            //================================== 
            // origine Itemseq
            // ============= récup. curItem
            //==================================
            if (curItem != null) oldItem = curItem.clone(); // sauver pour annulation
            else finishCanceled("curItem null", null);
        } else {
            //==================================
            // re création après interruption
            // curItem sauvé dans onSaveInstanceState
            //==================================
            // la restauration des champs et contrôles selectables
            // s'appuie sur curItem enregistré avec projet
            // puis on crée les controls et on affiche par startActivity
            //==================================

            // OldItem
            oldItem = savedInstanceState.getParcelable("OldItem"); // sauvé dans onSaveInstanceState
            // curItem seulement si le projet a été restauré
            if (projectRestored) {
                Debug.trace("ItemseqActivity onCreate projet restauré - restauration de curItem");
                // Only when the whole project was rebuilt does the bundled item replace the
                // project's copy through restoreItem, followed by compute; otherwise curItem stays
                // the item looked up by uid above.
                curItem = savedInstanceState.getParcelable("Cur item");
                if (curItem != null) {
                    myProject.restoreItem(curItem);
                    compute();
                } else finishCanceled("curItem null", null);
            }

            // nouveau controle en cours
            int newControlCid = savedInstanceState.getInt("New uid", 0);
            // A positive id means an optional control was being added when the state was saved; it
            // is recreated without opening its editor again.
            if (newControlCid > 0) restoreNewControl(newControlCid);
        }
        // créer les controles
        if (curItem != null) {
            // itemUtil and the controls map are filled before startActivity, because populateTree
            // reads both when the tree is displayed.
            itemUtil = new ItemUtil(false);
            itemUtil.setItem(curItem);
            fillControlsMap();
            Debug.trace("ItemActivity onCreate nom " + curItem.getName());
            startActivity(savedInstanceState); // afficher
        }
    }

    //===============================
    // restoreNewControl
    // ------ recrée un controle ajouté pendant exécution
    //===============================
    private void restoreNewControl(int cid)
    {
        // Ids 16 and 7 rebuild the respon or content control, 14 and 15 the ratio or workload
        // control; false means creation only, and any other id is ignored.
        switch (cid) {
            case 16:
            case 7:
                setResponOrContent(cid == 16, false); // création seulement, pas exécution
                break;
            case 14:
            case 15:
                setRatioOrWorkload(cid == 14, false);
                break;
        }
    }

    //===============================
    // getActionBarTitle
    //===============================
    @Override
    protected String getActionBarTitle()
    {
        // Null while there is no item, for example after onCreate finished the activity cancelled.
        if (curItem == null) return null;
        int typ = curItem.getItemType();
        return getString(ItemTypes.getItemTitleId(typ));
    }

    //===============================
    // onSaveInstanceState
    //===============================
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Both items are stored under the same keys that onCreate reads back, so the key strings
        // must match in both places.
        outState.putParcelable("Cur item", curItem);
        outState.putParcelable("OldItem", oldItem);
        // nouveau controle en cours
        TreeBase newControl = getNewControl();
        // Only the uid of a pending new control is stored; restoreNewControl maps that value back
        // to the control to rebuild.
        if (newControl != null) outState.putInt("New uid", newControl.getUid());
    }

    //===============================
    // getCurTask
    //===============================
    private Task getCurTask()
    {
        // Gives null when curItem is not a Task; setRatioOrWorkload tests for null and reports a
        // failure only when executing.
        Task task = null;
        try {
            task = (Task) curItem;
        } catch (ClassCastException e) {
            Debug.error("ItemSeqActivity getCurTask cast exception " + e.getLocalizedMessage());
        }
        return task;
    }

    //===========================
    // finishAction
    //========================
    @Override
    public void finishAction(int actionCode, BaseControl control, boolean modified, boolean mustRecompute)
    {
        // Action 4 removes the control and then proceeds as action 3, so selectables are refreshed
        // before the superclass finishes.
        if (actionCode == 4) {
            removeControlClearing(control);
            actionCode = 3;
        }
        // Refreshes selectables so that they match the list ItemHelper computes from curItem after
        // the change, before the superclass finishes the action.
        if (actionCode == 3) updateSelectables();
        super.finishAction(actionCode, control, modified, mustRecompute);
    }

    @Override
    //===================================================
    // finishActionExpanding
    //=======================================================
    public void finishActionExpanding(BaseControl control, boolean deleting, boolean modified, boolean mustRecompute,
            int lineUid)
    {
        // The control is removed here, so the superclass always receives false for deleting.
        if (deleting) removeControlClearing(control);
        updateSelectables();
        super.finishActionExpanding(control, false, modified, mustRecompute, lineUid);
    }

    //===============================
    // isModified
    //------ vrai s'il y a eu une modification de valeur d'un champ
    //===============================
    @Override
    protected boolean isModified()
    {
        // Relies on Item.equals comparing field values with the clone; curItem must not be null
        // when this runs.
        return (!curItem.equals(oldItem));
    }

    //===============================
    // cancelChanges
    //===============================
    @Override
    protected void cancelChanges()
    {
        // Putting the snapshot back into the project undoes the edits, and compute then
        // recalculates with it before only the uid is returned with RESULT_CANCELED.
        getProject().restoreItem(oldItem);
        Intent intent = new Intent();
        intent.putExtra("Item uid", curItem.getUid());
        compute();
        finishCanceled(null, intent);
    }

    private void finishCanceled(String error, Intent intent)
    {
        // intent may be null, as it is for the onCreate failures; an error message is only logged,
        // after finish.
        setResult(RESULT_CANCELED, intent);
        finish();
        if (error != null) Debug.error("ItemseqActivity finishCanceled " + error);
    }

    //===============================
    // okClicked
    //===============================
    @Override
    protected void okClicked()
    {
        // Flags the project's items as modified for its saver, then returns both the edited item
        // and its uid to the caller.
        getProject().getSaver().setItemsModified(true);
        Intent intent = new Intent();
        intent.putExtra("Cur item", curItem);
        intent.putExtra("Item uid", curItem.getUid());
        setResult(RESULT_OK, intent);
        finish();
    }

    //===============================
    // fillControlsMap
    // --- remplir à partir de curItem
    //===============================
    private void fillControlsMap()
    {
        // Name
        putControl(new SingleEditControl.NameControl(curItem), false);
        // Type
        putControl(new MiscInvertControl.TypeControl(curItem), false);
        // Member - si groupe
        if (curItem.hasGroup()) addMemberControl();
        //==========
        // dates
        //=========
        putControl(new DateTimeControl(curItem, true), false); // start datetime
        // si pas event, end datetime
        if (!curItem.isEvent()) putControl(new DateTimeControl(curItem, false), false); // end datetime
        // Duration et ratio et workload - si tache
        if (curItem.isTask()) {
            Task task = getCurTask();
            // Duration
            putControl(new HoursMinControl(task, true), false);
            // Ratio
            putControlChecking(new SingleCountControl.RatioControl(task), task.getRatio() > 0);
            // Workload
            putControlChecking(new HoursMinControl(task, false), task.getWorkload() > 0);
        }
        // Respon
        putControlChecking(new SingleEditControl.ResponControl(curItem), !Shared.isNullOrEmpty(curItem.getRespon()));
        // Content
        putControlChecking(new SingleEditControl.ContentControl(curItem), !Shared.isNullOrEmpty(curItem.getContent()));
        // Links
        for (int i = 0; i < curItem.getLinksCount(); i++) {
            // One link control per predecessor uid; a uid with no matching item is logged and gets
            // no control.
            addLinkControl(curItem.getPredUidAt(i));
        }
        // selectables
        updateSelectables();
    }

    /**
     * Shared by fillControlsMap for items in a group and by the attach menu entry after a
     * successful attachment.
     */
    private void addMemberControl()
    {
        putControl(new MemberControl(curItem), false);
    }

    //===============================
    // addLinkControl - à partir de curItem
    //===============================
    private void addLinkControl(int predUid)
    {
        Item predItem = Global.getProject().getItem(predUid);
        if (predItem != null) putControl(new LinkControl(curItem, predItem), false);
        else Debug.error("ItemSeqActivity addLinkControl predItem null pour predUid", predUid);
    }

    //===============================
    // updateSelectables
    // --- mettre à jour les contrôles sélectables
    //===============================
    private void updateSelectables()
    {
        // obtenir la liste des controles sélectables
        TreeSet<Integer> cidTree = new TreeSet<>(
                sortedKeySet(3000, 3999));
        // Selectable controls use ids in 3000–3999, one per selectable item uid. The sync removes
        // ids whose item left the list, adds controls for new items, and keeps existing controls
        // untouched.
        ItemHelper helper = new ItemHelper(curItem);
        ArrayList<Item> selectables = helper.getSelectables();
        // A null list means no selectable item fits, so every control in the range is dropped.
        if (selectables != null) {
            // ajouter ces cids à une liste
            TreeSet<Integer> selectablesList = new TreeSet<>();
            for (Item item : selectables)
                selectablesList.add(Cids.getSelectableCidForUid(item.getUid()));
            // parcourrir cidTree OLD des contrôles présents et
            // enlever les contrôles qui ne sont plus dans la liste
            for (int cid : cidTree) {
                // Loops over the copy taken before any removal, so removeControl does not change
                // the set being iterated.
                if (!selectablesList.contains(cid)) removeControl(cid);
            }
            // parcourrir la liste selectables des sélectables à afficher
            // ajouter si manquant
            for (Item item : selectables) {
                int cid = Cids.getSelectableCidForUid(item.getUid());
                // A control already present is left as is rather than rebuilt.
                if (!hasControl(cid)) {
                    putControl(new SelectableControl(curItem, item), false);
                }
            }
        } else {
            // pas de solution compatible
            // enlever tous les contrôles sélectables
            for (int cid : cidTree) removeControl(cid);
        }
    }

    //===============================
    // populateTree
    //===============================
    @Override
    protected void populateTree()
    {
        // The order of these calls sets the order of the rows; ids 14, 15, 16 and 7 are ratio,
        // workload, respon and content, as restoreNewControl maps them.
        addToList(5);
        addToList(6);
        // pas de memberControl
        addToList(3);
        addToList(17);
        addToList(4);
        addToList(13);

        // Margins are shown only for essential items, as a fixed text row rather than an editable
        // control.
        if (curItem.isEssential()) addMargins(); // marges en texte fixe

        addToList(14);      // RATIO
        addToList(15);      // WORKLOAD

        //===============================
        // récapitulatif membres
        //===============================
        if (curItem.isGroup()) addMembers();    // seulement si groupe

        //====
        addToList(16);      // RESPON
        addToList(7);       // CONTENT

        //=========================
        // processus de gestion des liens
        //=========================
        addLinks();

        //======================
        // selectables
        //======================
        addSelectables();

        //================
        // récapitulatif successeurs
        //================
        fillSuccs();
    }

    private void addMargins()
    {
        // The margins text comes from itemUtil, which was built over curItem in onCreate.
        String marginsStr = itemUtil.getMarginsString();
        addObject(new TreeSimpleText(true, 0, R.string.margins, marginsStr));
    }

    //===============================
    // addMembers
    //===============================
    private void addMembers()
    {
        ArrayList<IntString> members = itemUtil.getMembersPairs();
        // An empty member list still gets one row reading none. Otherwise a title with the count
        // precedes one icon-and-name row per member; for example, three members give title 3 and
        // three rows.
        if (members.isEmpty()) {
            addObject(new TreeSimpleText(true, 0, R.string.group_members, getString(R.string.none)));
        } else {
            String titleStr = Integer.toString(members.size());
            addObject(new TreeBaseTitle(102, 0, R.string.group_members, titleStr));
            for (IntString pair : members) {
                addObject(new TreeSimpleText(false, ItemTypes.getTypeIcon(pair.key), 0, pair.value));
            }
        }
    }

    //===============================
    // addLinks
    //===============================
    private void addLinks()
    {
        // Link controls fall in two id ranges given by Cids for true and false. Each non-empty
        // range gets its own titled block with its count, and an empty range shows nothing.
        Set<Integer> links = sortedKeySet(Cids.getFirstLinkCid(true), Cids.getLastLinkCid(true));
        if (links.size() > 0) addLinks(links, Cids.getLinksCid(true), R.string.wkd_links);
        links = sortedKeySet(Cids.getFirstLinkCid(false), Cids.getLastLinkCid(false));
        if (links.size() > 0) addLinks(links, Cids.getLinksCid(false), R.string.elps_links);
    }

    private void addLinks(Set<Integer> links, int cid, int titleId)
    {
        // The title row uses the range's own group cid, and the link controls follow in the order
        // sortedKeySet returns.
        addObject(new TreeBaseTitle(cid, 0, titleId, Integer.toString(links.size())));
        for (int linkCid : links) addToList(linkCid);
    }

    //===============================
    // addSelectables
    //===============================
    private void addSelectables()
    {
        // obtenir la liste des controles sélectables
        Set<Integer> cidTree = sortedKeySet(3000, 3999);
        // No block at all when no selectable control exists; otherwise a title with the count,
        // then each control in the range.
        if (cidTree.size() > 0) {
            String titleStr = Integer.toString(cidTree.size());
            addObject(new TreeBaseTitle(103, 0, R.string.sel_for_links, titleStr));
            for (int cid : cidTree) addToList(cid);
        }
    }

    //===============================
    // fillSuccs
    // ----- récapitulatif successeurs
    //===============================
    private void fillSuccs()
    {
        int num = itemUtil.getSuccsCount();
        // The count covers three cases: a negative value means the successor search failed and
        // gets a failure row, zero shows nothing, and a positive value lists the successors.
        if (num < 0) {
            // On a exécuté un processus de recherche de successeurs, mais il a été défaillant !
            addObject(new TreeSimpleText(true, 0, R.string.successors, getString(R.string.succ_compute_failure)));
        } else if (num > 0) {
            // The title shows num from getSuccsCount, not the number of pairs returned, and the
            // block is skipped if no pairs come back.
            ArrayList<IntString> pairs = itemUtil.getSuccsStrings(55);
            if (pairs != null && !pairs.isEmpty()) {
                String titleStr = Integer.toString(num);
                addObject(new TreeBaseTitle(101, 0, R.string.successors, titleStr));
                for (IntString pair : pairs) {
                    addObject(new TreeSimpleText(false, ItemTypes.getTypeIcon(pair.key), 0, pair.value));
                }
            }
        } // sinon num = 0, ne rien éditer
    }

    //===============================
    // options menu
    //===============================
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false, when the superclass declines or no item is loaded, keeps the menu from
        // showing.
        if (super.onPrepareOptionsMenu(menu) && curItem != null) {
            // déterminer la visibilité de chaque item
            boolean ratioVisible = (curItem.isTask() && !hasControl(14));
            boolean workloadVisible = (curItem.isTask() && !hasControl(15));
            boolean responVisible = !hasControl(16);
            boolean contentVisible = !hasControl(7);
            menu.findItem(R.id.item_ratio).setVisible(ratioVisible);
            menu.findItem(R.id.item_workload).setVisible(workloadVisible);
            menu.findItem(R.id.item_add_respon).setVisible(responVisible);
            menu.findItem(R.id.item_add_content).setVisible(contentVisible);
            // field visible si au moins un autre visible
            menu.findItem(R.id.item_add_field).
                    setVisible(ratioVisible || workloadVisible || responVisible || contentVisible);
            // Attach is offered only when the project allows curItem to enter the preceding group.
            menu.findItem(R.id.item_attach).setVisible(canAttach());

            return true;
        } else return false;
    }

    private boolean canAttach()
    {
        return getProject().canEnterPrecedingGroup(curItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The superclass result is ignored, and true is returned for every item.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.item_ratio: setRatioOrWorkload(true, true); break;
            case R.id.item_workload: setRatioOrWorkload(false, true); break;
            case R.id.item_add_respon: setResponOrContent(true, true); break;
            case R.id.item_add_content: setResponOrContent(false, true); break;
            case R.id.item_attach:
                // ajouter 1) menu
                // 2) contrôle
                // 3) arbre si déjà affiché
                if (getProject().updateGroupAttachment(true, curItem)) {
                    // After a successful attachment, the member control is added and the actions
                    // are finished; a refused attachment shows a failure instead.
                    addMemberControl();
                    finishAction(true, true, true);
                } else showRequestFailure("ItemSeqActivity item_attach");
                break;
        }
        return true;
    }

    //===============================
    // setRatioOrWorkload
    //===============================
    private void setRatioOrWorkload(boolean isRatio, boolean execution)
    {
        // With execution false this is the restore path: the control becomes the pending new
        // control, its editor stays closed, and a non-task is ignored silently.
        Task task = getCurTask();
        if (task != null) {
            if (isRatio) setNewControl(new SingleCountControl.RatioControl(task));
            else setNewControl(new HoursMinControl(task, false));
            if (execution) getNewControl().executeMainCommand(this); // Enter chiffres ou durée
        } else if (execution) showRequestFailure("ItemSeqActivity item_ratio");
    }

    //===============================
    // setResponOrContent
    //===============================
    private void setResponOrContent(boolean isRespon, boolean execution)
    {
        // The new control is registered before its editor opens, so onSaveInstanceState can store
        // its uid during editing.
        if (isRespon) setNewControl(new SingleEditControl.ResponControl(curItem));
        else setNewControl(new SingleEditControl.ContentControl(curItem));
        if (execution) getNewControl().executeMainCommand(this);
    }

    @Override
    protected int getMenuId()
    {
        return R.menu.item_tree_menu;
    }

    @Override
    protected int getBtnOkImage()
    {
        return R.drawable.ok_selector;
    }
}
