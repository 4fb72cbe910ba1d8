/*
 * Holds a project in three parts: general data, the ordered items table and the edit state. Two
 * lookups are rebuilt from the table: each uid's position and each group's extent. A group is a
 * group item followed by the contiguous items flagged as having a group, and the first unflagged
 * item ends it. Each method that changes the order or the group flags calls fillIndex afterwards.
 * The parts pass through a Bundle under fixed keys.
 */
package symeto.shortproject.model;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;

import java.util.ArrayList;

import symeto.shortproject.common.Debug;
import symeto.shortproject.common.LocalCalendar;
import symeto.shortproject.common.Shared;
import symeto.shortproject.root.Global;

/**
 *
 * Un projet : informations générales, table des tâches
 * et informations d'édition
 *
 */
public class Project  {

    //=========================================================
    //================= Structure d'informations ==============
    //
    //=========================================================

    /**
     * Entête du projet : informations générales non calculées
     */
    private ProjectData projectData;

    /**
     * Table des tâches
     */
    private ItemsTable itemsTable;

    /**
     * Informations d'édition
     */
    private Saver saver;

    private SparseIntArray indexFromUid;
    /**
     * Holds two kinds of entry: a member's uid maps to its group's uid, which is positive, while a
     * group's uid maps to minus the index just after its last member, which is negative. Lookups
     * tell the two apart by sign.
     */
    private SparseIntArray groupIndexes;

     /**
     * Structures provisoirement hors parcelable
     * construites par un tri sur les dates
     */

    private Compute times;


    /**
     * Instantané des dates fin mini et maxi du projet
     * immuable pour un état donné du projet
     */
    private int projectEssEnd;
    /**
     * Both ends start equal to the begin in the new-project constructor; elsewhere they are
     * assigned only by setEnds, so the other constructors leave them at 0.
     */
    private int projectTotalEnd;

    //=========================================================
    //========= Constructeurs hors état sauvegardé ============

    /**
     *        Constructeur par défaut d'un projet vide
     *            au lendemain, en début de journée,
     *            sans entête et sans tâche
     *       Hors état sauvegardé sauf si modifié
     *
     *       @param name : nom du projet
     */

    public Project(Context context, String name) {
        projectData = new ProjectData(name);
        itemsTable = new ItemsTable();
        saver = new Saver(context);
        // initObject must run before the begin is computed, because the start of day is read from
        // times.
        initObject();
        int today = LocalCalendar.getDateNow();
        // The begin counts minutes and falls at the next day's start: with today as day 10 and an
        // ordinary start of 480, it is MINUTES_IN_DAY * 11 + 480.
        setUpdatedBegin(Shared.MINUTES_IN_DAY * (today +1) + times.getOrdinaryStartOfDay());
        projectEssEnd = projectData.getProjectBegin();
        projectTotalEnd = projectEssEnd;
    }

    //=========================================================
    //======================= Constructeur =================
    //                de retour de repository

    /**
     * Construction d'un projet sans tâche (agenda)
     * à partir de ses divers composants
     * Instance de retour de la lecture du fichier
     * ou restaurée d'une déconnexion
     * Mis dans l'état "sauvegardé" (donc non modifié)
     */

    public Project(String name, int origin, int estDuration, int edition,  int timeModif, String fileName, boolean isPublic)
    {
        projectData = new ProjectData(name, estDuration);
        itemsTable = new ItemsTable();
        saver = new Saver(edition, timeModif, fileName, isPublic);
        initObject();
        projectData.setNewBegin(origin);
    }

    //=========================================================
    //========================= Accesseurs ====================

    private void setUpdatedBegin(int updatedBegin) {
        projectData.setNewBegin(updatedBegin);
    }

    public void createTimes() {
        setUpdatedBegin(getProjectBegin());
        // Replaces times with a new Compute built on this project; restoreProjectData calls this
        // after it swaps in new data.
        times = new Compute(this);
    }

    public Project(Context context, ProjectData projectData) {
        this.projectData = projectData;
        itemsTable = new ItemsTable();
        saver = new Saver(context);
        initObject();
    }

    private void initObject() {
        fillIndex();
        times = new Compute(this);
    }

    public ProjectData getProjectData() {
        return projectData;
    }


    public int getProjectBegin() {
        return projectData.getProjectBegin();
    }

    public Saver getSaver() {
        return saver;
    }


    public boolean isModified() {
        return saver.isModified();
    }

    public boolean isSavedProject() {
        return saver.isSavedProject();
    }

    public Times getTimes() {
        return times;
    }

    //=========================================================
    //================  Fin des accesseurs ====================
    //=========================================================

// fonctions renvoyant un item ou sa position et gérant les index

    public ItemsTable getItemsTable() {
        return itemsTable;
    }

    public Item[] getSortedItems() {
        return itemsTable.getSortedItems();
    }

    int getItemsNumber() {
        return itemsTable.getItemsNumber();
    }

    int getNextUid() {
        int indexCount = indexFromUid.size();
        // SparseIntArray keeps its keys in ascending order, so the last key is the highest uid now
        // present. The result is one more than that, or 1 for an empty project; uids 2, 5 and 9
        // give 10.
        if (indexCount== 0) return 1;
        int lastUid = indexFromUid.keyAt(indexCount - 1);
        return ++lastUid;
    }

    int getIndexFromUid(int curUid) {
        return indexFromUid.get(curUid, -1);
    }

    public Item getItem(int curUid) {
        int searchIndex = getIndexFromUid(curUid);
        if (searchIndex >= 0) {
            return itemsTable.getItemForIndex(searchIndex);
        } else {
            Debug.error("Project getItem non trouvé uid %d index %d", curUid, searchIndex);
            return null;
        }
    }

    private Item getPrecedingItem(Item curItem) {
        // A null item stands for the end of the table and gives the last item; the first item, or
        // an item not in the table, gets null.
        int curIndex = (curItem != null) ? getIndexFromUid(curItem.getUid())
                :getItemsNumber();
        int precedingIndex = curIndex - 1;
        if (precedingIndex >= 0) {
            return itemsTable.getItemForIndex(precedingIndex);
        } else {
            return null;
        }
    }

    public Group getGroupForMember(int curUid) {
        // Only a member maps to a positive group uid; a group's own entry is negative and an
        // absent uid gives -1, so both return null.
        int groupUid = groupIndexes.get(curUid, -1);
        if (groupUid < 0) {
            return null;
        } else {
            return (Group) getItem(groupUid);
        }
    }

    int getGroupIndexForMemberIndex(int memberIndex) {
        int memberUid = itemsTable.getItemForIndex(memberIndex).getUid();
        int groupUid = groupIndexes.get(memberUid, -1);
        // For an item that is not a member, the lookup gives -1 or a negative group entry, which
        // normally resolves to index -1.
        return getIndexFromUid(groupUid);
    }

    public ArrayList<Item> getGroupMembers(int groupUid) {
        int groupIndex = getIndexFromUid(groupUid);
        int lastIndex = getLastMemberIndex(groupIndex);
        int stop = lastIndex + 1;
        ArrayList<Item> members = new ArrayList<>();
        // The members are the items from the slot after the group through its last member;
        // groupUid must be a group in the table.
        for (int i = groupIndex + 1; i < stop; i++) {
            members.add(itemsTable.getItemForIndex(i));
        }
        return members;
    }

    public boolean isMemberOfGroup(int curUid, int groupUid) {
        Item group = getGroupForMember(curUid);
        return group != null && group.getUid() == groupUid;
    }

    // pour un groupe, groupIndexes contient l'opposé de l'index suivant son dernier membre
    int getLastMemberIndex(int groupIndex) {
        Item group = itemsTable.getItemForIndex(groupIndex);
        // Example: a group at 0 with members at 1 and 2 and an unflagged item at 3 stores -3, so
        // the last member index is 3 - 1 = 2. A group with no members gives its own index.
        int lastIndex = -groupIndexes.get(group.getUid(), -1) - 1;
        return lastIndex;
    }

    public int getGroupMembersCount(int curUid) {
        int groupIndex = getIndexFromUid(curUid);
        int lastMember = -groupIndexes.get(curUid, -1);
        // The group above gives 3 - 0 - 1 = 2. For a non-group the result is never positive: an
        // absent entry gives 1 - index - 1, and a member's positive group uid gives a negative
        // value.
        return lastMember - groupIndex - 1;
    }

    public boolean hasMembers(int curUid) {
        return getGroupMembersCount(curUid) > 0;
    }

    boolean isGroupMember(Item curItem) {
        return curItem.hasGroup() && getGroupForMember(curItem.getUid()) != null;
    }

    public boolean isGroupLastMember(Item curItem) {
        int curIndex = getIndexFromUid(curItem.getUid());
        int groupIndex = getGroupIndexForMemberIndex(curIndex);
        if (groupIndex < 0) {
            return false;
        }
        int lastIndex = getLastMemberIndex(groupIndex);
        return curIndex == lastIndex;
    }

    public boolean canFixMember(int curUid) {
        Item group = getGroupForMember(curUid);
        return group == null || group.isFixedBegin();
    }

    /**
     * Contrôle qu'un groupe peut être expansé,
     * c.a.d. qu'aucun de ses membres n'est porteur
     * d'une date fixée
     */

    public boolean canUnfixGroup(int groupUid) {
        ArrayList<Item> members = getGroupMembers(groupUid);
        for (final Item member : members) {
            if (member.isFixedBegin()) {
                return false;
            }
        }
        return true;
    }

    //=========================================================
    //=============  Ajout d'une tache au sein d'un groupe
    //        par appartenance au groupe qui la précède
    //=========================================================


    public boolean canEnterPrecedingGroup(Item curItem ) {
        // An item may join only from outside any group, and never as a group itself.
        if (curItem.isGroup() || curItem.hasGroup()) {
            return false;
        }
        Item preceding = getPrecedingItem(curItem);
        if (preceding == null) {
            return false;
        }
        boolean isMember = preceding.hasGroup();
        // The target is the preceding item's group if that item is a member, or the preceding item
        // itself if it is a group. A flagged item with no registered group gives null, and the
        // join is refused.
        Item precedingGroup = isMember ? getGroupForMember(preceding.getUid())
                : (preceding.isGroup() ? preceding : null);
        if (precedingGroup == null) {
            return false;
        }
        if (curItem.isEssential() != precedingGroup.isEssential()) {
            return false;
        }
        // times must accept the item's successors, and the group must not be one of them.
        if (!times.checkAndFillSuccs(curItem.getUid())) {
            return false;
        }
        if (times.hasSuccessor(curItem.getUid(), precedingGroup.getUid())) {
            return false;
        }
        if (curItem.isFixedBegin()) {
            // A fixed item may join only a fixed group whose fixed begin is not later than its
            // own.
            return precedingGroup.isFixedBegin()
                    && curItem.getFixedBegin() >= precedingGroup.getFixedBegin();
        } else {
            return true;
        }
    }

    public boolean updateGroupAttachment(boolean attach, Item curItem) {
        if (attach) {
            if (!canEnterPrecedingGroup(curItem)) {
                return false;
            }
        } else {
            // Only the last member may leave, because fillIndex ends the group at the first
            // unflagged item; clearing a middle member's flag would also cut off every member
            // below it.
            if (!isGroupLastMember(curItem)) {
                return false;
            }
        }
        curItem.setHasGroup(attach);
        fillIndex();
        return true;
    }

    public Group getGroupForAttach(Item curItem) {
        Item preceding = getPrecedingItem(curItem);
        if (preceding == null) {
            return null;
        }
        if (preceding.isGroup()) {
            return (Group) preceding;
        }
        if (preceding.hasGroup()) {
            return getGroupForMember(preceding.getUid());
        }
        return null;
    }

    public boolean canGoUp(Item curItem) {
            int curIndex = getIndexFromUid(curItem.getUid());
            int minIndex = 0;
            if (curItem.hasGroup()) {
                int groupIndex = getGroupIndexForMemberIndex(curIndex);
                if (groupIndex >= 0) {
                    minIndex = groupIndex + 1;
                }
            }
            return curIndex > minIndex;
    }

    public boolean canGoDown(Item curItem) {
        int curIndex = getIndexFromUid(curItem.getUid());
        int maxIndex = getItemsNumber() - 1;
        if (curItem.hasGroup()) {
            int groupIndex = getGroupIndexForMemberIndex(curIndex);
            if (groupIndex >= 0) {
                maxIndex = getLastMemberIndex(groupIndex);
            }
        } else if (curItem.isGroup()) {
            // For a group the whole block must fit, so its last member index is compared with the
            // end of the table.
            curIndex = getLastMemberIndex(curIndex);
        }
        return curIndex < maxIndex;
    }


    public void moveDown(Item curItem) {
        int curIndex = getIndexFromUid(curItem.getUid());
        // The block to move is either the item alone or a group together with all its members.
        int dec = curItem.isGroup() ? 1 + getGroupMembersCount(curItem.getUid()) : 1;
        int nextIndex = curIndex + dec;
        Item item = itemsTable.getItemForIndex(nextIndex);
        // If the next item is a group, the block jumps past that whole group, so it never lands
        // among its members. Example: moving G in [G, A, B, X] gives dec 3, next index 3 and
        // newStart 3, and the table becomes [X, G, A, B]. canGoDown must be true, or the next
        // index falls outside the table.
        int newStart = item.isGroup() ? getLastMemberIndex(nextIndex) : nextIndex;
        itemsTable.move(curIndex, dec, newStart);
        fillIndex();
    }

    public void moveUp(Item curItem) {
        int curIndex = getIndexFromUid(curItem.getUid());
        int prevIndex = curIndex -1;
        Item preceding = itemsTable.getItemForIndex(prevIndex);
         // Moving up is done by moving the preceding block down past this item. When a non-member
         // sits right after a group's last member, that block is the whole group. Example: moving
         // X up in [G, A, X] moves G and A down, giving [X, G, A]. canGoUp must be true.
         Item precedingGroup = !isGroupMember(curItem) && isGroupMember(preceding)
                 ? getGroupForMember(preceding.getUid()) : preceding;
         if (precedingGroup != null) {
             moveDown(precedingGroup);
         } else {
             Debug.error("Project moveUp preceding group null curUid", curItem.getUid());
         }
    }

    public boolean insertItemBefore(Item item, Item anchor) {
        if (item == null) {
            return false;
        }
        // An item whose uid is already in the table is refused, so no uid appears twice.
        if (getIndexFromUid(item.getUid()) >= 0) {
            return false;
        }
        // cas d'ajout en queue
        if (anchor == null) {
            // A null anchor appends the item at the end; otherwise the item takes the anchor's
            // position and the anchor moves down one slot.
            itemsTable.appendOneItem(item);
        } else {
            int anchorIndex = getIndexFromUid(anchor.getUid());
            if (anchorIndex < 0) {
                return false;
            }
            if (!itemsTable.insertOneItemAt(item, anchorIndex)) {
                return false;
            }
        }
        fillIndex();
        return true;
    }


    public void deleteItem(Item item) {
       // The item is found by Item.equals, not by uid; the lookups are rebuilt only when an item
       // was removed.
       if (itemsTable.deleteOneItem(item)) {
           fillIndex();
       }
    }

    void setEnds(int essEnd, int totalEnd) {
        projectEssEnd = essEnd;
        projectTotalEnd = totalEnd;
    }

    public int getEndDate(boolean isEssential) {
        return isEssential ? projectEssEnd : projectTotalEnd;
    }

    /**
     * Construction de la table des positions
     */
    private void fillIndex() {
        Item[] items = itemsTable.getSortedItems();
        indexFromUid = new SparseIntArray();
        groupIndexes = new SparseIntArray();
        // 0 means no group is open, so only a positive uid opens a run.
        int groupUid = 0;
        for (int i = 0; i < items.length; i++) {
            Item item = items[i];
            int curUid = item.getUid();
            indexFromUid.put(curUid, i);
            // Reaching an unflagged item while a group is open closes that group at this index,
            // stored negated.
            if (groupUid > 0 && !item.hasGroup()) {
                groupIndexes.put(groupUid, -i);
                groupUid = 0;
            }
            // The close check runs first, so an unflagged group right after another group's
            // members ends that group before opening its own. A group still open at the end of the
            // table closes at the item count.
            if (item.isGroup()) {
                groupUid = curUid;
            } else if (groupUid > 0 && item.hasGroup()) {
                groupIndexes.put(curUid, groupUid);
            }
        }
        if (groupUid > 0) {
            groupIndexes.put(groupUid, - items.length);
        }
    }


    //=========================================================
    //=========================================================
    //           Accès au repository
    //=========================================================
    //=========================================================

    private Project() {}

    //=========================================================
    //  Reconstruction à partir d'un bundle de l'état sauvegardé
    //=========================================================

    public static Project createProject(Bundle bundle) {
        // Uses the same keys as updateProjectBundle. The lookups and times are not in the bundle
        // and are rebuilt by initObject.
        Project project = new Project();
        project.projectData = bundle.getParcelable("Project data");
        project.itemsTable = bundle.getParcelable("Items table");
        project.saver = bundle.getParcelable("Edition");
        project.initObject();
        Debug.trace("Project createProject from bundle index size", project.indexFromUid.size());
        return project;
    }

    //=========================================================
    //  Création du bundle à partir de l'objet
    //=========================================================

    public Bundle updateProjectBundle(Bundle bundle, boolean doItemsTable, boolean doData, boolean doSaver) {
        if (doItemsTable) {
            bundle.putParcelable("Items table", itemsTable);
        }
        if (doData) {
            bundle.putParcelable("Project data", projectData);
        }
        if (doSaver) {
            bundle.putParcelable("Edition", saver);
        }
        return bundle;
    }


    public boolean restoreItem(Item item) {
        // The replacement takes the position of the item with the same uid; an unknown uid gives
        // -1 and is refused. The lookups are rebuilt because the new item's group flag may differ,
        // and only the items table is pushed through Global.
        int curIndex = getIndexFromUid(item.getUid());
        if (itemsTable.restoreItem(item, curIndex)) {
            fillIndex();
            return Global.updateProjectBundle(true, false, false) != null;
        } else {
            return false;
        }
    }

    public boolean restoreProjectData(ProjectData projectData) {
        this.projectData = projectData;
        createTimes();
        return  Global.updateProjectBundle(false, true, false) != null;
    }

}
