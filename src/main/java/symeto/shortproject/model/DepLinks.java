/*
 * Builds one LinkData per predecessor reference among the given items. Each LinkData records the
 * rows of both ends, a type taken from the sign of the project's link margin, and a member count
 * for some group links. getLinkDatas resets the shared state and runs processLinks. processLinks
 * first creates every link. It then sorts the links and groups them twice, once by start row and
 * once by end row, so that links meeting at a row get spread over fractional attach positions.
 */
package symeto.shortproject.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.TreeSet;

import symeto.shortproject.root.Global;

public class DepLinks {
    private Item[] items;
    private ArrayList<LinkData> linksList = new ArrayList<>();
    private Project project;
    /**
     * Maps each item uid to its position in items. It is rebuilt on every processLinks call and
     * lets addLink turn a predecessor uid into a row.
     */
    private TreeMap<Integer, Integer> indexes = new TreeMap<>();

    public ArrayList<LinkData> getLinkDatas(Item[] items){
        this.items = items;
        project = Global.getProject();
        linksList = new ArrayList<>();
        processLinks();
        return linksList;
    }

    private void processLinks() {
        int index = 0;
        indexes = new TreeMap<>();
        for(Item item : items){
            indexes.put(item.getUid(),index);
            index++;
        }
        index = 0;
        for(Item item : items){
            int linksNb = item.getLinksCount();
            for(int j = 0; j < linksNb; j++){
                // A predecessor uid that is missing from items, or unknown to the project, yields
                // no link.
                addLink(index,item,item.getPredUidAt(j),item.getPredDelayAt(j), item.isPredWorkedDelayAt(j));
            }
            index++;
        }
        // Sorting by start row makes links leaving the same row consecutive, which the grouping
        // loop relies on.
        sortLinksList(true);
        ArrayList<LinkData> leftLinks = new ArrayList<>();
        ArrayList<LinkData> rightLinks = new ArrayList<>();
        int indexBound = -1;
        for(LinkData ld : linksList){
            int sIndex = ld.startIndex;
            // A new start row closes the previous group: its links get their ratios and both lists
            // are emptied. The first call sees empty lists and does nothing.
            if(sIndex != indexBound){
                processRatios(leftLinks,rightLinks,true);
                indexBound = sIndex;
            }
            // Links whose other end lies on an earlier row are spread separately from those going
            // to the same or a later row, so each side gets its own spacing.
            if(ld.endIndex < sIndex)
                leftLinks.add(ld);
            else
                rightLinks.add(ld);
        }
        processRatios(leftLinks,rightLinks,true);
        sortLinksList(false);
        indexBound = -1;
        for(LinkData ld : linksList){
            int eIndex = ld.endIndex;
            if(eIndex != indexBound){
                processRatios(leftLinks,rightLinks,false);
                indexBound = eIndex;
            }
            // Same split as in the first pass, now grouped by the end row.
            if(ld.endIndex < ld.startIndex)
                leftLinks.add(ld);
            else
                rightLinks.add(ld);
        }
        processRatios(leftLinks,rightLinks,false);
    }

    private void addLink(int index, Item item, int predUid, int delay, boolean workedDelay) {
        int itemUid = item.getUid();
        int startIndex = index;
        Integer stopIndex = indexes.get(predUid);
        Item stopItem = project.getItem(predUid);
        if(stopIndex != null && stopItem != null) {
            // link type derived from the sign of the margin: positive -> 1, negative -> 2, zero -> 0
            int linkType = project.getTimes().getLinkMargin(predUid, itemUid,delay, workedDelay);
            if (linkType > 0) linkType = 1;
            if (linkType < 0) linkType = 2;
            int stepsCount = 0;
            // stepsCount is non-zero only when the predecessor sits on an earlier row, is a group,
            // and the item is not a direct member of that group. It is then the group's member
            // count.
            if (index > stopIndex && stopItem.isGroup()) {
                Item group = project.getGroupForMember(itemUid);
                if (group == null || group.getUid() != predUid)
                    stepsCount = project.getGroupMembersCount(predUid);
            }
            linksList.add(new LinkData(startIndex, stopIndex, linkType, stepsCount));
        }
    }

    /**
     * Links equal on start, end and type compare as 0, so the TreeSet keeps only one of them.
     */
    private void sortLinksList(final boolean isStart) {
        TreeSet<LinkData> treeSet = new TreeSet<>(new Comparator<LinkData>() {
            @Override
            public int compare(LinkData o1, LinkData o2) {
                int diff;
                if(isStart) {
                    diff = o1.startIndex - o2.startIndex;
                    if (diff == 0) diff = o1.endIndex - o2.endIndex;
                } else {
                    diff = o1.endIndex - o2.endIndex;
                    if(diff == 0) diff = o1.startIndex - o2.startIndex;
                }
                if (diff == 0) return o1.linkType - o2.linkType;
                return diff;
            }
        });
        treeSet.addAll(linksList);
        linksList = new ArrayList<>(treeSet);
    }

    private void processRatios(ArrayList<LinkData> leftLinks, ArrayList<LinkData> rightLinks, boolean isStart) {
        int i = 0;
        for(int nb = leftLinks.size(); i < nb; i++) {
            // Ratios sit at the centres of nb equal slices. With 3 links they are 1/6, 1/2 and
            // 5/6, so no link touches a row edge.
            float ratio = (i + 0.5f) / nb;
            LinkData ld = leftLinks.get(i);
            if(isStart) ld.startRatio = ratio;
            else ld.endRatio = ratio;
        }
        leftLinks.clear();
        i = 0;
        for(int nb = rightLinks.size(); i < nb; i++){
            float ratio = (i + 0.5f) / nb;
            LinkData ld = rightLinks.get(i);
            if(isStart) ld.startRatio = ratio;
            else ld.endRatio = ratio;
        }
        rightLinks.clear();
    }

    public static class LinkData{
        public float startRatio = 0.5f;
        public float endRatio = 0.5f;
        public int startIndex;
        /**
         * Row of the predecessor, not of the item that holds the link.
         */
        public int endIndex;
        LinkData(int startIndex, int endIndex, int linkType, int stepsCount){
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.linkType = linkType;
            this.stepsCount = stepsCount;
        }
        public int linkType;
        public int stepsCount;
    }


}
