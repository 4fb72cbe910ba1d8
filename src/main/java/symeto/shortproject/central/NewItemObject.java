/*
 * Creates a new event, group or task through a short sequence of dialogs shown on a
 * ControlsActivity. The first constructor proposes an unused name and opens the name editor
 * (command 1); after a rotation, the second constructor reloads the state that getSavedState
 * stored. onCommandOk receives each answer: for a task the name leads on to a duration counter
 * (command 10), while for other types, or after the duration, createItem builds the item.
 * createItem inserts the item next to the uidAfter item, attaches it to that position's group,
 * recomputes, and hands it to the activity.
 */
package symeto.shortproject.central;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.commands.BaseEditCommand;
import symeto.shortproject.commands.HoursMinCommand;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.ItemTypes;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.common.Shared;
import symeto.shortproject.model.Event;
import symeto.shortproject.model.Group;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Task;
import symeto.shortproject.root.Global;

//===============================
// New item
//===============================
public class NewItemObject
        extends CentralUserObject
{
    /**
     * Type code: 1 event and 2 group; onCommandOk treats 0 as a task, and createItem builds a task
     * for any other value.
     */
    private int itemTyp;
    /**
     * Uid of the reference item passed to insertItemBefore; zero or less means no reference item.
     */
    private int uidAfter;
    private String itemName;
    /**
     * Duration in minutes, 60 by default, offered as the counter's start value.
     */
    private int taskDuration;

    //===============================
    // NewItemObject - début de création
    //===============================
    NewItemObject(ControlsActivity myActivity, int itemTyp, int uidAfter)
    {
        this.itemTyp = itemTyp;
        this.uidAfter = uidAfter;
        taskDuration = 60; // minutes
        // Both constructors clear the activity's selection before any dialog is shown.
        myActivity.clearSelection(false);
        pickName(myActivity);
        Debug.trace("NewItemObject création itemTyp %d uidAfter %d ", itemTyp, uidAfter);
    }

    //===============================
    // NewItemObject - après rotation
    //===============================
    NewItemObject(ControlsActivity myActivity, Bundle savedInstanceState)
    {
        itemTyp = savedInstanceState.getInt("Item type");
        uidAfter = savedInstanceState.getInt("Uid after");
        // Keys must match those written by getSavedState; the name was already picked, so the
        // editor is not reopened here.
        taskDuration = savedInstanceState.getInt("Task duration");
        itemName = savedInstanceState.getString("Name");
        myActivity.clearSelection(false);
    }

    @Override
    public Bundle getSavedState()
    {
        Bundle savedState = new Bundle();
        savedState.putInt("Item type", itemTyp);
        savedState.putInt("Uid after", uidAfter);
        savedState.putInt("Task duration", taskDuration);
        savedState.putString("Name", itemName);
        return savedState;
    }

    //===============================
    // pickName
    // --- proposer un nom libre, puis l'éditer
    //===============================
    private void pickName(ControlsActivity myActivity)
    {
        // Appends 1, 2, and so on to this type's preferred prefix until the name is unused; with
        // prefix P, if P1 and P2 exist, the result is P3.
        String newName = Preferences.getPrefs().getNameStart(ItemTypes.getPrefsNameType(itemTyp));
        ArrayList<String> namesList = ItemUtil.getItemNames();
        TreeSet<String> namesTree = new TreeSet<>(namesList);
        for (int num = 1; true; num++) {
            String str = newName + num;
            if (!namesTree.contains(str)) {
                itemName = str;
                break;
            }
        }
        Debug.trace("NewItemObject createItem pickName nom initial : " + itemName);
        BaseEditCommand comd = new BaseEditCommand();
        int tit = getNameTitleId();
        // Opens the name editor as command 1 with the proposed name and the list of existing
        // names.
        showEditCommand(myActivity, comd, 1, itemName, tit, namesList);
    }

    private int getNameTitleId()
    {
        int tit;
        switch (itemTyp) {
            // The editor title depends on the type, and any type other than 1 or 2 gets the task
            // title.
            case 1: tit = R.string.event_name; break;
            case 2: tit = R.string.group_name; break;
            default: tit = R.string.task_name; break;
        }
        return tit;
    }

    //===============================
    // onCommandOk Name
    // --- ok
    // --- ensuite, si tâche, aller à la sélection de durée
    // --- sinon (jalon, grpe), créer l'item
    // onCommandOk Duration
    // --- ok
    // --- créer la tâche
    //===============================
    @Override
    public void onCommandOk(ControlsActivity myActivity, int commandCode, Object result)
    {
        Debug.trace("NewItemObject onCommandOk code %d itemTyp %d", commandCode, itemTyp);
        switch (commandCode) {
            case 1:
                itemName = (String) result;
                // si création de tâche, aller à la sélection de durée
                if (itemTyp == 0) {
                    // Durations run from 1 minute up to the maximum number of days expressed in
                    // minutes, starting at the current taskDuration.
                    int maxDuration = Shared.MINUTES_IN_DAY * CalUtil.MAX_DURATION_DAYS; // minutes
                    showCounter(myActivity, 10, taskDuration,
                            1, maxDuration, R.string.duration, null);
                    // ensuite création tâche après la durée
                }// sinon créer tout de suite
                else createItem(myActivity);
                break;
            //============================
            case 10:
                // The counter returns minutes as an Integer, which is kept so a later rotation can
                // restore it.
                taskDuration = (Integer) result;
                createItem(myActivity);
                break;
            //============================
            default: super.onCommandOk(myActivity, commandCode, result);
        }
    }

    //===============================
    // showCounter
    //===============================
    protected void showCounter(ControlsActivity myActivity, int commandCode, int val, int minVal,
            int maxVal, int title, Bundle extraBundle)
    {
        Bundle bundle = getBaseExtraArgs(val, minVal, maxVal, title);
        // Extra arguments are added on top of the base value, range and title arguments.
        if (extraBundle != null) bundle.putAll(extraBundle);
        showCommandFragment(myActivity, new HoursMinCommand(), commandCode, bundle);
    }

    //===============================
    // createItem (après nom + ev durée)
    //===============================
    private void createItem(ControlsActivity myActivity)
    {
        Item afterItem = null;
        // With no positive uid, afterItem stays null and is passed as null to both
        // getGroupForAttach and insertItemBefore.
        if (uidAfter > 0) afterItem = Global.getProject().getItem(uidAfter);
        Project project = Global.getProject();
        Item attachTo = null;
        int groupUid = 0; // pour pointer vers le groupe s'il existe, sinon 0
        boolean hasGroup = false; // true si rattaché à un groupe
        boolean isEssential = true;

        // Groups are never attached; other types take the group returned for afterItem, along with
        // its essential flag and uid.
        if (itemTyp != 2) attachTo = project.getGroupForAttach(afterItem);
        if (attachTo != null) {
            hasGroup = true;
            // obtenir isEssential
            isEssential = attachTo.isEssential();
            groupUid = attachTo.getUid();
        }

        Item newItem;
        switch (itemTyp) {
            case 1:
                newItem = new Event(itemName, isEssential, hasGroup);
                break;
            case 2:
                newItem = new Group(itemName, isEssential);
                break;
            default:
                newItem = new Task(itemName, isEssential, hasGroup, taskDuration);
                break;
        }
        // If insertion fails, only a failure message is shown; nothing is computed and no new item
        // is set.
        if (project.insertItemBefore(newItem, afterItem)) {
            // Cas spécial où on a créé un groupe : essential et fixedBeg
            // Calculer à partir du premier membre
            if (itemTyp == 2) {
                // A new group takes its essential flag from its first member and, when any member
                // has a fixed time, its fixed begin from the earliest one.
                int newUid = newItem.getUid();
                ArrayList<Item> members = project.getGroupMembers(newUid);
                if (members.size() > 0) {
                    // conserver l'essentialité du premier membre
                    Item first = members.get(0);
                    newItem.setEssential(first.isEssential());
                    // fixedBegin = minimum des heures fixes des membres
                    if (ItemUtil.hasFixedMember(newUid)) {
                        newItem.setFixedBegin(ItemUtil.getMinMembersFixedTime(newUid));
                    }
                }
            }
            // Recomputes before handing the item over; groupUid is 0 when the item joined no
            // group.
            myActivity.compute();
            setNewItem(newItem);
            Debug.trace("NewItemObject createItem item créé nom " + itemName);
            myActivity.finishActionAddingNew(this, true, groupUid);
        } else {
            myActivity.showRequestFailure("NewItemObject createItem");
        }
    }
}
