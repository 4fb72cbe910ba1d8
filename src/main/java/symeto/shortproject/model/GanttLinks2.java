/*
 * Turns the predecessor references of the project's sorted items into drawable link paths. The
 * constructor takes one Point per sorted item; its x and y are passed as the centre and the
 * start/stop position of a link end. getUnscaledLinkPaths derives a horizontal step and builds one
 * GanttLink per predecessor. It then decides which links break, gives each link end a row fraction
 * and a stagger, and asks each link for its points. getScaledPaths converts those paths to final
 * coordinates. linksList is rebuilt on each call.
 */
package symeto.shortproject.model;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

import symeto.shortproject.root.Global;

public class GanttLinks2 {
    public static ArrayList<PointF[]> getScaledPaths(ArrayList<PointF[]> globalUnscaledPoints, final float xDelta, final float benchScale, final float rowUnitStep) {
        ArrayList<PointF[]> globalScaledPoints = new ArrayList<>();
        for (PointF[] unscaled : globalUnscaledPoints) {
            PointF[] scaledPoints = GanttLink.computeScaledPathLink(unscaled, xDelta, benchScale, rowUnitStep);
            globalScaledPoints.add(scaledPoints);
        }
        return globalScaledPoints;
    }

    private ArrayList<GanttLink> linksList = new ArrayList<>();
    private Project project;
    private TreeMap<Integer, Integer> indexes = new TreeMap<>();
    private Item[] items;
    /**
     * Indexed by position in the sorted items, so it needs one entry per sorted item.
     */
    private Point[] xBeginsEnds;

    public GanttLinks2(Point[] xBeginsEnds){
        this.xBeginsEnds = xBeginsEnds;
        project = Global.getProject();
        items = project.getSortedItems();
    }

    private ArrayList<GanttLink> getGanttLinks(float rowUnitStep, float deltaPixelAfterXMinStart) {
        linksList = new ArrayList<>();
        processLinks(rowUnitStep, deltaPixelAfterXMinStart);
        return linksList;
    }

    public ArrayList<PointF[]> getUnscaledLinkPaths(float rowUnitStep, float scale, float rowHeight){
        // Dividing by scale expresses the step in unscaled x units; once x is multiplied by a
        // benchScale equal to scale, it spans rowUnitStep. Half of it serves as dXStep, the
        // stagger per end, both in processBreakings and in the path.
        final float xStep = rowUnitStep / scale;
        float deltaPixelAfterXMinStart = xStep / 2;
        ArrayList<GanttLink> ganttLinks = getGanttLinks(xStep, deltaPixelAfterXMinStart);
        ArrayList<PointF[]> globalUnscaledPoints = new ArrayList<>();
        for (GanttLink ganttLink : ganttLinks) {
            PointF[] unscaledPoints = ganttLink.computeUnscaledPathLink(rowHeight, rowUnitStep, xStep, deltaPixelAfterXMinStart);
            globalUnscaledPoints.add(unscaledPoints);
        }
        return globalUnscaledPoints;
    }

    private void processLinks(float rowUnitStep, float deltaFromStart) {
        int index = 0;
        indexes = new TreeMap<>();
        for (Item item : items) {
            indexes.put(item.getUid(), index);
            index++;
        }
        index = 0;
        for (Item item : items) {
            int linksNb = item.getLinksCount();
            for (int j = 0; j < linksNb; j++) {
                addLink(index, item, item.getPredUidAt(j),rowUnitStep);
            }
            index++;
        }
        // Breaking must be resolved before sorting, because LinkWraper ordering reads isBreaked.
        processBreakings(rowUnitStep, deltaFromStart);
        TreeSet<LinkWraper> sortedLinks;
        // The first pass covers begin-side ends and the second end-side ends; each link end falls
        // in exactly one pass.
        sortedLinks = sortLinksList(true);
        // Collects one row's wrappers. It shadows the field of the same name, which still holds
        // the GanttLinks.
        ArrayList<LinkWraper> linksList = new ArrayList<>();
        int indexBound = -1;
        for (LinkWraper lw : sortedLinks) {
            int sIndex = lw.getPrimaryIndex();
            // A change of row closes the previous group, which processRatios spreads and clears;
            // the first call sees an empty list.
            if (sIndex != indexBound) {
                processRatios(linksList,true);
                indexBound = sIndex;
            }
            linksList.add(lw);
        }
        processRatios(linksList,true);
        sortedLinks = sortLinksList(false);
        indexBound = -1;
        for (LinkWraper lw : sortedLinks) {
            int eIndex = lw.getPrimaryIndex();
            if (eIndex != indexBound) {
                processRatios(linksList,false);
                indexBound = eIndex;
            }
            linksList.add(lw);
        }
        processRatios(linksList,false);
    }

    private void addLink(int index, Item item, int predUid, float rowUnitStep) {
        Item stopItem = project.getItem(predUid);
        Integer stopIndex = indexes.get(predUid);
        if(stopIndex != null && stopItem != null) {
            // The start end always uses type 0, so it is placed from x, minus step for non-task
            // items.
            Point beginItem = xBeginsEnds[index];
            float startX = GanttLink.getAdaptedStart(0, beginItem.x, beginItem.y, item.isTask(), item.isGroup(), rowUnitStep);
            Point beginStopItem = xBeginsEnds[stopIndex];
            int linkTypeCode;
            // Type 1 marks a link from a member to its own group. Its stop attaches on the begin
            // side and is placed from the group's x, minus step; type 0 places it from y instead.
            if(project.isMemberOfGroup(item.getUid(), predUid))
                linkTypeCode = 1;
            else linkTypeCode = 0;
            float stopX = GanttLink.getAdaptedStop(linkTypeCode, beginStopItem.x, beginStopItem.y, stopItem.isTask(), stopItem.isGroup(), rowUnitStep);
            linksList.add(new GanttLink(linkTypeCode, index, stopIndex, startX,stopX));
        }
    }

    // counts layout: [0] begin/up, [1] begin/down, [2] end/up, [3] end/down
    private void processBreakings(float rowUnitStep, float dXStep){
        // All links are counted before any resolveBreaked call, so each link sees the final counts
        // of both its rows.
        TreeMap<Integer,int[]> processedIndexes = new TreeMap<>();
        for (GanttLink gl : linksList) {
            int[] startCounts = processedIndexes.get(gl.getIntStartIndex());
            if(startCounts == null) startCounts = new int[] {0, 0 ,0, 0};
            int[] stopCounts = processedIndexes.get(gl.getIntStopIndex());
            if(stopCounts == null) stopCounts = new int[] {0, 0 ,0, 0};
            if(gl.isLinkUpping()){
                if(gl.isStartBegin()) startCounts[0] ++;
                else startCounts[2] ++;
                if(gl.isStopEnd()) stopCounts[2] ++;
                else stopCounts[0] ++;
            } else {
                if(gl.isStartBegin()) startCounts[1] ++;
                else startCounts[3] ++;
                if(gl.isStopEnd()) stopCounts[3] ++;
                else stopCounts[1] ++;
            }
            processedIndexes.put(gl.getIntStartIndex(),startCounts);
            processedIndexes.put(gl.getIntStopIndex(), stopCounts);
        }
        for(GanttLink gl : linksList){
            int[] startCounts = processedIndexes.get(gl.getIntStartIndex());
            int[] stopCounts = processedIndexes.get(gl.getIntStopIndex());
            gl.resolveBreaked(rowUnitStep, dXStep, startCounts, stopCounts);
        }
    }

    /**
     * With isStart true it gathers start ends of start-begin links and stop ends of the other
     * links, in compareTo order; false gathers the remaining ends.
     */
    private TreeSet<LinkWraper> sortLinksList(boolean isStart) {
        TreeSet<LinkWraper> linkWrapers = new TreeSet<>();
        for(GanttLink gl : linksList){
            if(isStart){
                if(gl.isStartBegin())
                    linkWrapers.add(new LinkWraper(true,gl));
                if(! gl.isStopEnd())
                    linkWrapers.add(new LinkWraper(false,gl));
            } else {
                if(gl.isStopEnd())
                    linkWrapers.add(new LinkWraper(false,gl));
                if(! gl.isStartBegin())
                    linkWrapers.add(new LinkWraper(true,gl));
            }
        }
        return linkWrapers;
    }

    /**
     * breakIndex is the first wrapper whose other end has a smaller row index. If there is none it
     * stays 0, and every wrapper takes the i >= breakIndex branches.
     */
    private void processRatios(ArrayList<LinkWraper> links, boolean isStart) {
        int breakIndex = 0;
        int nb = links.size();
        for(int i = 0; i < nb; i++){
            LinkWraper lw = links.get(i);
            int start = lw.getPrimaryIndex();
            int stop = lw.getSecondaryIndex();
            if(stop < start) {
                breakIndex = i;
                break;
            }
        }
        int i = 0;
        for(; i < nb; i++) {
            // Example with 4 wrappers and breakIndex 2: ratios 0.125, 0.375, 0.625, 0.875 and
            // staggers 4, 3, 3, 4. In the end-side pass the last two ratios become 0.875 and
            // 0.625.
            float ratio = (i + 0.5f) / nb;
            LinkWraper lw = links.get(i);
            int dIndex = (i >= breakIndex) ? i + 1 : nb - i;
            if(!isStart && i >= breakIndex){
                float nbFollowing = i - breakIndex + 0.5f;
                ratio = 1 - (nbFollowing / links.size());
            }
            lw.setRatio(ratio);
            lw.setPrimaryDIndex(dIndex);
        }
        links.clear();
    }

    private class LinkWraper implements Comparable<LinkWraper>{
        final GanttLink ganttLink;
        private final boolean isForStart;

        LinkWraper(boolean isForStart, GanttLink ganttLink) {
            this.ganttLink = ganttLink;
            this.isForStart = isForStart;
        }

        /**
         * Orders by this end's row, then broken-upping before unbroken before broken-downing, then
         * the other end's row (reversed for broken links), then stop ends before start ends.
         */
        @Override
        public int compareTo(LinkWraper other) {
            float diff = getPrimaryIndex() - other.getPrimaryIndex();
            if(diff == 0)diff = getBreakUpCode() - other.getBreakUpCode();
            if(diff == 0) {
                diff = getSecondaryIndex() - other.getSecondaryIndex();
                if(ganttLink.isBreaked()) diff = -diff;
            }
            if(diff == 0) {
                if(isForStart != other.isForStart)
                    return (isForStart) ? 1 : -1;
            }
            return (diff == 0) ? 0 : (diff > 0) ? 1: -1;
        }

        private int getBreakUpCode() {
            if(! ganttLink.isBreaked()) return 1;
            return ganttLink.isLinkUpping() ? 0 : 2;
        }

        /**
         * The int cast drops any fraction set earlier, so the row stays comparable after the first
         * pass.
         */
        int getPrimaryIndex(){
            return (int) (isForStart ? ganttLink.getStartIndex() : ganttLink.getStopIndex());
        }

        int getSecondaryIndex(){
            return (int) (isForStart ? ganttLink.getStopIndex() : ganttLink.getStartIndex());
        }

        /**
         * Writes the fraction into the start or stop index of the GanttLink, whichever end this
         * wrapper stands for.
         */
        void setRatio(float ratio){
            if(isForStart) ganttLink.updateStartIndex(ratio);
            else ganttLink.updateStopIndex(ratio);
        }

        void setPrimaryDIndex(int i) {
            if(isForStart) ganttLink.setStartDIndex(i);
            else ganttLink.setStopDIndex(i);
        }
    }

}
