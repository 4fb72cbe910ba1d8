package symeto.shortproject.model;

import android.graphics.Point;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

import symeto.shortproject.common.Debug;

public class Compute extends Times
{
    private SparseArray<ItemInfo> infosMap = null;
    private SparseIntArray succsMap;
    private int[] predsCounts;
    private int projectEssEnd;
    private int projectEssRelEnd;
    private Item[] items;
    private int maxLoops;

    Compute(Project sp)
    {
        super(sp);
    }

    private int getBeginTimeWithDelay(int requestedBegin, int delay)
    {
        if (delay == 0) return requestedBegin;
        if (delay > 0)
            return getTimeAfter(requestedBegin, delay, false);
        else
            return getTimeBefore(requestedBegin, -delay, false);
    }

    @Override
    protected ItemInfo getItemInfoForUid(int theUid)
    {
        if (infosMap == null) return null;
        return infosMap.get(theUid);
    }

    private void setItemInfo(int theUid, ItemInfo itemInfo)
    {
        if (infosMap == null) infosMap = new SparseArray<>();
        infosMap.put(theUid, itemInfo);
    }

    private ItemInfo getItemInfoForIndex(int theIndex)
    {
        return getItemInfoForUid(items[theIndex].getUid());
    }

    /**
     * Successor keys are predUid*100000+succUid, and the key predUid*100000 marks the start of
     * pred's block, so pred's successors sit just after that marker and before (predUid+1)*100000.
     * For pred 7 with successors 3 and 12 the keys are 700000, 700003 and 700012; if the marker is
     * at index k, the range is k+1..k+2. With no successors, last stays -1 and the range is empty
     * (y = x-1).
     */
    private Point getMapIndexRange(int predUid)
    {
        // calcule la plage d'indices des succs de predUid dans la table des successeurs
        // symbole 100000 utilisé pour différencier les clés spéciales préd*100000+succ
        // (la clé préd*100000 est réservée au début de plage)
        // TODO : étudier les risques d'interférence dans le cas d'un projet de + de 100000 tâches...
        int first = succsMap.indexOfKey(predUid * 100000) + 1;
        int last = -1;
        int endRange = (predUid + 1) * 100000;
        for (int i = first; i < succsMap.size(); i++)
        {
            if (succsMap.keyAt(i) < endRange)
                last++;
            else break;
        }
        return new Point(first, first + last);
    }

    private int getSuccUidForMapIndex(int mapIndex)
    {
        return succsMap.keyAt(mapIndex) % 100000;
    }

    private int getSuccsMapValue(int predUid, int succUid)
    {
        int mapKey = predUid * 100000 + succUid;
        // 999999999 means the link margin has not been computed yet; getLinkMargin fills it in on
        // first use.
        return succsMap.get(mapKey, 999999999);
    }

    private void setSuccsMapKey(int predUid, int succUid)
    {
        int mapKey = getMapKey(predUid, succUid);
        succsMap.put(mapKey, 999999999);
    }

    private void updateSuccsMapValue(int predUid, int succUid, int newValue)
    {
        int mapKey = getMapKey(predUid, succUid);
        if (succsMap.indexOfKey(mapKey) >= 0) succsMap.put(mapKey, newValue);
        else Debug.error("Compute updateSuccsMap clé absente pour predUid %d succsUid %d", predUid, succUid);
    }

    //********************* gestion des calculs **************

    public boolean compute()
    {
        /// Calcule les dates de début et fin des items et identifie les éléments critiques
        boolean retval = computeDates();
        if (retval)
        {
            computeProjectEnds();
            identifyCriticals();
        }
        else
        {
            // When computing fails, both ends collapse to the project begin and no criticals are
            // marked.
            projectEssEnd = project.getProjectBegin();
            projectEssRelEnd = 0;
            project.setEnds(projectEssEnd, projectEssEnd);
        }
        return retval;
    }

    private boolean computeDates()
    {
        /// détermine les dates de début et de fin les plus tôt en descendant la liste des items
        /// les items sont ignorées tant que leurs prédécesseurs sont inconnus
        /// les itérations se terminent quand toutes les dates sont connues
        /// ou si la liste des appels a été balayée sans succès (>maxLoops).
        fillTables();
        // Any positive start value works here: it only has to let the first pass begin.
        int totEntries = 1000;  // départ suffisamment large
        // permet de vérifier qu'une itération au cours de laquelle aucune date n'a pu être calculée n'a
        // pas été atteinte et de fournir un compte d'entrées restant à traiter
        int nLoops = 0;         // compte le nombre d'itérations, évite une boucle infinie
        boolean retval = true;
        while (totEntries > 0 && nLoops <= maxLoops)
        {
            totEntries = 0;
            nLoops++;
            for (int n = 0; n < items.length; n++)
            {  // traite tous les items par indice croissant de début
                Item item = items[n];
                int itemUid = item.getUid();
                // predsCounts holds the state of each item: above 0 means still waiting on that
                // many predecessors (plus its group), 0 means ready, and -1 means already
                // computed.
                if (predsCounts[n] > 0) totEntries++;  // incomplet : la fin d'un prédécesseur est encore inconnue
                else if (predsCounts[n] == 0)
                {
                    // les données d'un prédécesseur sont complètes, sa date de fin est donc maintenant disponible
                    // (a group with members releases its successors once its end is known, in
                    // checkForGroupEnd)
                    if (!item.isGroup() || !project.hasMembers(itemUid))
                        retval = updateSuccCounts(itemUid) && retval;
                    computeDates(item);  // calcule les dates extrêmes en fonction des dates de fin des prédécesseurs
                    predsCounts[n] = -1;  // interdit le traitement en double
                    if (item.isGroup()) retval = updateMembersCounts(n) && retval;
                    else
                    {
                        if (item.hasGroup()) retval = checkForGroupEnd(n) && retval;
                    }
                }
            }
        }
        // Success needs fewer than maxLoops passes; counts that never reach 0, as with a link
        // cycle, end the loop at the limit and give false.
        retval = retval && nLoops < maxLoops;
        return retval;
    }

    private void fillTables()
    {
        // remplit les tables succMap et predCount
        // invoqué à chaque calcul
        succsMap = new SparseIntArray();
        SparseIntArray groupMap = new SparseIntArray();
        items = project.getSortedItems();
        predsCounts = new int[items.length];
        // Infos are rebuilt on each computation, so cached margins and succession maps never
        // outlive a change.
        infosMap = null;
        int projectBegin = project.getProjectBegin();
        // Each pass over the sorted list computes at least one ready item unless counts are stuck,
        // so a few passes beyond the item count are enough.
        maxLoops = items.length + 2;
        for (int i = 0; i < items.length; i++)
        {
            Item item = items[i];
            ItemInfo info = new ItemInfo(item.isEssential(), projectBegin, projectBegin);
            int itemUid = item.getUid();
            setItemInfo(itemUid, info);
            // The marker key is needed even for items with no successors, because getMapIndexRange
            // searches for it.
            setSuccsMapKey(itemUid, 0);  // initialise une entrée dont la clé sert de début de plage mapSuccs
            // calcul des successeurs de ce sommet
            int linksCount = item.getLinksCount();
            for (int li = 0; li < linksCount; li++)
                setSuccsMapKey(item.getPredUidAt(li), itemUid);
            // TODO : étudier les risques d'interférence dans le cas d'un projet de + de 100000 tâches...
            // calcule le nb de prédécesseurs pour initier un suivi de prise en compte des dates
            // connues au fur et à mesure du déroulement du calcul (sets de sommets précédents complets)
            int nPreds = 0;
            // A fixed begin ignores links, so its count starts at 0 and later decrements from its
            // predecessors are skipped quietly.
            if (!item.isFixedBegin()) nPreds = linksCount;
            // si date de début fixe, les prédécesseurs ne sont pas pris en compte
            // un membre de groupe attend en plus le calcul de son groupe
            if (project.isGroupMember(item)) nPreds++;
            predsCounts[i] = nPreds;
            if (item.isGroup()) groupMap.put(itemUid, project.getGroupMembersCount(itemUid));
        }
    }

    private boolean updateSuccCounts(int predUid)
    {
        /// décrémente les compteurs de maillons aboutissant au prédécesseur donné
        boolean retval = true;
        Point ptrange = getMapIndexRange(predUid);  // identifie les indices des entrées concernées
        for (int i = ptrange.x; i <= ptrange.y; i++)
        {
            int succUid = getSuccUidForMapIndex(i);
            int succIndex = project.getIndexFromUid(succUid);
            if (predsCounts[succIndex] > 0) predsCounts[succIndex] -= 1;
            else
            {
                if (!items[succIndex].isFixedBegin())
                {
                    retval = false;
                    Debug.error("Compute updateSuccCounts pb predsCount<0 predUid %d succIndex %d", predUid, succIndex);
                }
            }
        }
        return retval;
    }

    private boolean updateMembersCounts(int groupIndex)
    {
        // décrémente les compteurs de maillons aboutissant aux membres du groupe donné
        boolean retval = true;
        int lastMemberIndex = project.getLastMemberIndex(groupIndex);
        // Group members take the indices just after the group, up to lastMemberIndex, in the
        // sorted list.
        for (int i = groupIndex + 1; i <= lastMemberIndex; i++)
        {
            if (predsCounts[i] > 0) predsCounts[i] -= 1;
            else
            {
                if (!items[i].isFixedBegin())
                {
                    retval = false;
                    Debug.error("Compute updateMemberCounts pb count %d groupIndex %d index %d",
                            predsCounts[i], groupIndex, i);
                }
            }
        }
        return retval;
    }

    private boolean checkForGroupEnd(int memberIndex)
    {
        // recherche si tous les membres du groupe sont déjà calculées
        // et si oui calcule la nouvelle date de fin de groupe
        boolean retval = false;
        int groupIndex = project.getGroupIndexForMemberIndex(memberIndex);
        int lastMemberIndex = project.getLastMemberIndex(groupIndex);
        int firstMemberIndex = groupIndex + 1;
        if (firstMemberIndex > 0 && lastMemberIndex >= firstMemberIndex)
        {
            retval = true;
            boolean allInfosDone = true;
            for (int i = firstMemberIndex; i <= lastMemberIndex; i++)
            {
                // A member is done only when its count is -1. Any member still waiting or ready
                // delays the group end.
                if (predsCounts[i] >= 0) allInfosDone = false;
            }
            if (allInfosDone)
            {
                // tous les membres ont des dates calculées
                int maxEnd = 0;
                for (int i = firstMemberIndex; i <= lastMemberIndex; i++)
                {
                    ItemInfo info = getItemInfoForIndex(i);
                    maxEnd = Math.max(maxEnd, info.absoluteEnd);
                }
                ItemInfo groupInfo = getItemInfoForIndex(groupIndex);
                groupInfo.setNewAbsoluteEnd(maxEnd);
                retval = updateSuccCounts(items[groupIndex].getUid());
            }
        }
        else Debug.error("Compute checkforGoupEnd error memberIndex %d firstMemberIndex %d lastMemberIndex %d",
                memberIndex, firstMemberIndex, lastMemberIndex);
        return retval;
    }

    private void computeDates(Item item)
    {
        int myUid = item.getUid();
        int earliestBegin = project.getProjectBegin();
        int earliestBeginR = 0;
        // withRelative keeps the worked-time begin (earliestBeginR) alongside the absolute one. It
        // is dropped as soon as any input has no relative value.
        boolean withRelative = true;
        // allLinksFixed is false while the begin is known only in relative worked time, after a
        // worked-delay link. It is turned back into an absolute date from the project begin when a
        // calendar-delay link comes or the loop ends.
        boolean allLinksFixed = true;
        if (item.isFixedBegin())
        {
            earliestBegin = item.getFixedBegin();
            withRelative = false;
        }
        else
        {
            if (project.isGroupMember(item))
            {
                int groupUid = project.getGroupForMember(myUid).getUid();
                ItemInfo groupInfo = getItemInfoForUid(groupUid);
                earliestBegin = groupInfo.absoluteBegin;
                if (groupInfo.hasRelativeBegin())
                {
                    earliestBeginR = groupInfo.getRelativeBegin();
                }
                else
                {
                    withRelative = false;
                    // With no relative begin from the group, relative times are not kept for the
                    // member.
                    earliestBeginR = 999999999;
                }
            }
            for (int li = 0; li < item.getLinksCount(); li++)
            {
                // recherche la contrainte d'ordre la plus forte
                int predUid = item.getPredUidAt(li);
                int pDelay = item.getPredDelayAt(li);
                ItemInfo predInfo = getItemInfoForUid(predUid);
                if (pDelay == 0)
                {
                    if (allLinksFixed)
                    {
                        earliestBegin = Math.max(earliestBegin, predInfo.absoluteEnd);
                        if (withRelative && predInfo.hasRelativeEnd())
                        {
                            withRelative = true;
                        }
                        else withRelative = false;
                    }
                    if (withRelative)
                        earliestBeginR = Math.max(earliestBeginR, predInfo.getRelativeEnd());
                }
                else
                {
                    if (item.isPredWorkedDelayAt(li))
                    {
                        if (withRelative)
                        {
                            earliestBeginR = Math.max(earliestBeginR,
                                    predInfo.getRelativeEnd() + pDelay);
                            allLinksFixed = false;
                        }
                        else
                            earliestBegin = Math.max(earliestBegin,
                                    getBeginTimeWithDelay(predInfo.absoluteEnd, pDelay));
                    }
                    else
                    {
                        // A calendar delay can only add to an absolute date, so any pending
                        // relative begin is turned into an absolute one first.
                        if (!allLinksFixed)
                        {
                            earliestBegin = getBeginTimeWithDelay(project.getProjectBegin(), earliestBeginR);
                            allLinksFixed = true;
                        }
                        earliestBegin = Math.max(earliestBegin, predInfo.absoluteEnd + pDelay);
                        // A calendar delay cannot be stated in worked time, so this item keeps no
                        // relative times.
                        withRelative = false;
                    }
                }
            }
            if (!allLinksFixed)
                earliestBegin = getBeginTimeWithDelay(project.getProjectBegin(), earliestBeginR);
        }
        // Even with zero length, the begin goes through the same getTimeAfter rule as the end.
        int absBegin = getTimeAfter(earliestBegin, 0, false);
        int absEnd;
        int duration = 0;
        if (item.isTask())
        {
            if (item.isFixedEnd())
            {
                absEnd = item.getFixedEnd();
                // A fixed end breaks the link between relative begin and duration, so no relative
                // times are stored.
                withRelative = false;
            }
            else
            {
                duration = ((Task) item).getDuration();
                absEnd = getTimeAfter(absBegin, duration, true);
            }
        }
        else
        {
            absEnd = absBegin;
            duration = 0;
        }
        int relBegin = earliestBeginR;
        // Relative times count worked units, so a duration of 5 from a relative begin of 10 gives
        // a relative end of 15.
        int relEnd = relBegin + duration;
        ItemInfo info = getItemInfoForUid(myUid);
        info.setAbsoluteTimes(absBegin, absEnd);
        if (withRelative) info.setRelativeTimes(relBegin, relEnd);
    }

    private void computeProjectEnds()
    {
        // calcule les fins absolue et relative du projet
        int prjBeginAbs = project.getProjectBegin();
        projectEssEnd = prjBeginAbs;
        projectEssRelEnd = 0;
        int prjEndAbs = prjBeginAbs;
        if (infosMap != null)
        {
            ItemInfo lastItemInfo = null;
            for (int i = 0; i < infosMap.size(); i++)
            {
                ItemInfo info = infosMap.valueAt(i);
                // The overall end covers every item, essential or not.
                prjEndAbs = Math.max(prjEndAbs, info.absoluteEnd);
                // Only a strictly later essential end replaces the last essential item, so on ties
                // the first in uid order gives projectEssRelEnd.
                if (info.isEssential() &&
                        info.absoluteEnd > projectEssEnd)
                {
                    projectEssEnd = info.absoluteEnd;
                    lastItemInfo = info;
                }
            }
            if (lastItemInfo != null) projectEssRelEnd = lastItemInfo.getRelativeEnd();
        }
        project.setEnds(projectEssEnd, prjEndAbs);
    }

    private void identifyCriticals()
    {
        // élabore les chemins critiques à partir des cases liant à l'une des tâches dont la fin==projectEssEnd
        ArrayList<Integer> itemsToCheck = new ArrayList<>();
        for (Item item : items)
        {
            if (item.isEssential())
            {
                int uid = item.getUid();
                ItemInfo info = getItemInfoForUid(uid);
                if (info.absoluteEnd == projectEssEnd)
                {
                    info.setCritical();
                    addToItemsToCheck(itemsToCheck, uid);
                }
                else if (item.isFixedBegin()) addToItemsToCheck(itemsToCheck, uid);
            }
        }
        int n = -1;
        // Items are appended while this loop runs, so it indexes the list instead of iterating
        // over it.
        while (++n < itemsToCheck.size())
        {
            int theUid = itemsToCheck.get(n);
            ItemInfo succInfo = getItemInfoForUid(theUid);
            Item theItem = project.getItem(theUid);
            if (theItem.isGroup())
            {
                // recherche d'abord si les membres d'un groupe participent à la fin du groupe
                for (Item member : project.getGroupMembers(theUid))
                {
                    if (checkForCriticalMember(succInfo, theUid, member))
                        addToItemsToCheck(itemsToCheck, member.getUid());
                }
            }
            for (int i = 0; i < theItem.getLinksCount(); i++)
            {
                // puis les items liées par des maillons critiques
                int predUid = theItem.getPredUidAt(i);
                if (checkForCritical(succInfo, theUid, predUid,
                        theItem.getPredDelayAt(i), theItem.isPredWorkedDelayAt(i)))
                    addToItemsToCheck(itemsToCheck, predUid);
            }
        }
    }

    private boolean checkForCritical(ItemInfo succInfo, int succUid, int predUid, int pDelay, boolean isWorked)
    {
        // teste si le pred est ou non critique (marge du maillon <= 0)
        boolean retval = false;
        ItemInfo predInfo = getItemInfoForUid(predUid);
        if (!predInfo.isCritical())
        {
            // A link with no positive margin carries the delay back to its predecessor.
            if (getLinkMargin(predUid, succUid, pDelay, isWorked, predInfo, succInfo) <= 0)
            {
                predInfo.setCritical();
                retval = true;
            }
        }
        return retval;
    }

    private boolean checkForCriticalMember(ItemInfo groupInfo, int groupUid, Item member)
    {
        // teste si le membre contribue ou pas à la date de fin du groupe
        boolean retval = false;
        int memberUid = member.getUid();
        ItemInfo info = getItemInfoForUid(memberUid);
        // A member is critical when its relative end reaches the group's relative end.
        if (!info.isCritical() && groupInfo.getRelativeEnd() - info.getRelativeEnd() <= 0)
        {
            info.setCritical();
            retval = true;
        }
        return retval;
    }

    //*********************** méthodes du Times ***************************

    /// remplit les marges de l'item dont Uid est donnée
    @Override
    protected boolean fillMargins(int theUid)
    {
        boolean retval = false;
        ItemInfo info = getItemInfoForUid(theUid);
        if (info.areAllSuccsFilled() || fillAllSuccs(theUid, info, 0))
        {
            retval = true;
            // Both margins start from the gap between the item's relative end and the essential
            // project end. Then every essential successor outside the item's own group can only
            // shrink them.
            int bm_u = projectEssRelEnd - info.getRelativeEnd();
            int bM_u = bm_u;
            for (int is = 0; is < info.getAllSuccsCount(); is++)
            {
                int succUid = info.getSuccUidAt(is);
                Item item = project.getItem(succUid);
                if (item.isEssential() && (!project.isMemberOfGroup(succUid, theUid)))
                {
                    int margin_rel = info.getSuccRelMarginAt(is);
                    // Only fixed-begin or task successors limit bm_u. Milestones and groups are
                    // passed through via the all-successor map.
                    if (item.isFixedBegin() || item.isTask()) bm_u = Math.min(bm_u, margin_rel);
                    if (item.isFixedBegin()) bM_u = Math.min(bM_u, margin_rel);
                    else
                    {    // margin_rel n'inclut pas le décalage de fin en fonction de end_rel
                        if (item.isTask())
                        {
                            ItemInfo succInfo = getItemInfoForUid(succUid);
                            int end_rel = succInfo.getRelativeEnd();
                            // Worked example: margin_rel 2, projectEssRelEnd 40 and successor end
                            // 35 give at most 7.
                            bM_u = Math.min(bM_u, margin_rel + projectEssRelEnd - end_rel);
                        }
                    }
                }
            }
            info.setMargins(bm_u, bM_u);
        }
        else Debug.error("Compute fillMargins echec pour uid", theUid);
        return retval;
    }

    private void fillDirectSuccs(int theUid, ItemInfo itemInfo)
    {
        // remplit le tableau des cases successeurs directs immédiats
        // avec marges relatives à la date de fin du prédécesseur
        SparseIntArray map_suc_u = new SparseIntArray();
        Point keyRange = getMapIndexRange(theUid);
        for (int is = keyRange.x; is <= keyRange.y; ++is)
        {
            int succUid = getSuccUidForMapIndex(is);
            Links links = project.getItem(succUid);
            int pDelay = links.getPredDelay(theUid);
            boolean isWorked = links.isPredWorkedDelay(theUid);
            int linkMargin = getLinkMargin(theUid, succUid, pDelay, isWorked, itemInfo, null);
            map_suc_u.put(succUid, linkMargin);
        }
        itemInfo.setDirectSuccessorsMap(map_suc_u);
    }

    private boolean fillAllSuccs(int theUid, ItemInfo itemInfo, int nLoops)
    {
        boolean retval = true;
        // nLoops counts recursion depth, so link chains deeper than maxLoops fail rather than
        // recursing without end.
        if (++nLoops > maxLoops)
        {
            Debug.error("Compute fillFullSuccs level excess uid", theUid);
            retval = false;
        }
        else
        {
            if (!itemInfo.areDirectSuccsFilled()) fillDirectSuccs(theUid, itemInfo);
            // ajoute les cases qui ne doivent être vérifiées pour la suite que si elles se subtituent à une état antérieur
            ArrayList<Integer> caseForAllToCheck = new ArrayList<>();
            SparseIntArray map_succ_ui = new SparseIntArray();
            for (int is = 0; is < itemInfo.getDirectSuccsCount(); ++is)
            {
                int succUid = itemInfo.getDirectSuccUidAt(is);
                map_succ_ui.put(succUid, itemInfo.getDirectSuccRelMarginAt(is));
                addToItemsToCheck(caseForAllToCheck, succUid);
            }
            Item item = project.getItem(theUid);
            if (item.isGroup())
            {
                // les membres du groupe sont considérés comme des successeurs ajoutés
                int endRel_u = getItemInfoForUid(theUid).getRelativeEnd();
                for (Item m : project.getGroupMembers(theUid))
                {
                    int mUid = m.getUid();
                    ItemInfo mInfo = getItemInfoForUid(mUid);
                    // Members count as successors of their group, with a margin equal to how early
                    // their relative end falls before the group end.
                    int margin_rel = endRel_u - mInfo.getRelativeEnd();
                    int ipmu = map_succ_ui.indexOfKey(mUid);
                    if (ipmu >= 0) margin_rel = Math.min(margin_rel, map_succ_ui.valueAt(ipmu));
                    else addToItemsToCheck(caseForAllToCheck, mUid);
                    map_succ_ui.put(mUid, margin_rel);
                }
            }
            if (item.hasGroup())
            {
                // le groupe est considéré comme un successeur ajouté
                Item group = project.getGroupForMember(theUid);
                if (group != null)
                {
                    int groupUid = group.getUid();
                    ItemInfo groupInfo = getItemInfoForUid(groupUid);
                    if (!groupInfo.areDirectSuccsFilled()) fillDirectSuccs(groupUid, groupInfo);
                    // Successors of the group are reached through the member, adding the member's
                    // slack inside the group to the group's own link margin.
                    int margin = groupInfo.getRelativeEnd() - itemInfo.getRelativeEnd();


                    for (int ri = 0; ri < groupInfo.getDirectSuccsCount(); ++ri)
                    {
                        int succUid = groupInfo.getDirectSuccUidAt(ri);
                        // The group's own members are skipped, so a member does not reach its
                        // siblings through the group.
                        if (!project.isMemberOfGroup(succUid, groupUid))
                        {
                            int oldMargin = map_succ_ui.get(succUid, 999999999);
                            int newMargin = Math.min(oldMargin,
                                    margin + groupInfo.getDirectSuccRelMarginAt(ri));
                            if (newMargin != oldMargin) map_succ_ui.put(succUid, newMargin);
                            // A successor is queued only the first time it is seen. Later paths
                            // only lower its margin.
                            if (oldMargin == 999999999) addToItemsToCheck(caseForAllToCheck, succUid);
                        }
                    }
                }
            }
            // analyse récursive
            for (int ci = 0; ci < caseForAllToCheck.size(); ++ci)
            {
                int succUid = caseForAllToCheck.get(ci);
                ItemInfo succInfo = getItemInfoForUid(succUid);
                // Defaulting to 0 cannot happen for queued entries, since every queued uid was put
                // in the map first.
                int margin_rel_ui = map_succ_ui.get(succUid, 0);
                if (succInfo.areAllSuccsFilled() || fillAllSuccs(succUid, succInfo, nLoops))
                {
                    for (int ic = 0; ic < succInfo.getAllSuccsCount(); ++ic)
                    {
                        int bSuccUid = succInfo.getSuccUidAt(ic);
                        int oldMargin = map_succ_ui.get(bSuccUid, 999999999);
                        // Margins add up along a path and the smallest one wins: margin 2 to B and
                        // 3 from B to C gives 5 to C, unless another path is shorter.
                        int newMargin = Math.min(oldMargin,
                                margin_rel_ui + succInfo.getSuccRelMarginAt(ic));
                        if (newMargin != oldMargin) map_succ_ui.put(bSuccUid, newMargin);
                        if (oldMargin == 999999999) addToItemsToCheck(caseForAllToCheck, bSuccUid);
                    }
                }
                else return false;
            }
            itemInfo.setAllSuccsMap(map_succ_ui);
            Debug.trace("Compute fillAllSuccs theUid %d level %d nb total succs %d",
                    theUid, nLoops, map_succ_ui.size());
        }
        return retval;
    }

    private void addToItemsToCheck(ArrayList<Integer> itemsToCheck, int succUid)
    {
        // ajoute la case successeur à la liste des cases à vérifier ultérieurement
        // pour peu qu'elle n'y soit pas déjà.
        if (!itemsToCheck.contains(succUid))
            itemsToCheck.add(succUid);
    }

    private int getLinkMargin(int predUid, int succUid, int pDelay, boolean isWorked, ItemInfo predInfo, ItemInfo succInfo)
    {
        // calcule la marge maillon un pred/succ et la mémorise au premier appel
        int margin = getSuccsMapValue(predUid, succUid);
        if (margin == 999999999)
        {
            if (predInfo == null) predInfo = getItemInfoForUid(predUid);
            if (succInfo == null) succInfo = getItemInfoForUid(succUid);
            if (predInfo != null && succInfo != null)
            {
                Item group = project.getGroupForMember(succUid);
                // A link from a member's own group is measured end to end, not from the
                // predecessor's end to the successor's begin.
                boolean pIsGroup = (group != null && group.getUid() == predUid);
                margin = computeLinkMargin(predInfo, succInfo, pDelay, isWorked, pIsGroup);
                // The margin is cached in the same key used to list successors, so it must exist
                // from fillTables or only an error is logged.
                updateSuccsMapValue(predUid, succUid, margin);
            }
            else
            {
                Debug.error("Compute getLinkMargin lien erronné predUId %d succUid %d", predUid, succUid);
                // Without item infos the margin falls back to 0, which identifyCriticals treats as
                // critical.
                margin = 0;
            }
        }
        return margin;
    }

    private int computeLinkMargin(ItemInfo predInfo, ItemInfo succInfo, int pDelay, boolean isWorked, boolean pIsGroup)
    {
        /// calcule la marge d'une case précédent une autre liée
        int mtag;
        int xpred;
        if (!pIsGroup)
        {
            // par défaut calcul de la marge par rapport à la date de fin du prédécesseur
            xpred = predInfo.getMarginedRelEnd(pDelay, isWorked);
            mtag = succInfo.getRelativeBegin() - xpred;
        }
        else mtag = predInfo.getRelativeEnd() - succInfo.getRelativeEnd();
        return mtag;
    }

    @Override
    protected int getLinkMargin(int predUid, int succUid, int pDelay, boolean isWorked)
    {
        return getLinkMargin(predUid, succUid, pDelay, isWorked, null, null);
    }

    private int getMapKey(int predUid, int succUid)
    {
        return predUid * 100000 + succUid;
    }

}
