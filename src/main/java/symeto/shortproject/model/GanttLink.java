/*
 * Computes the polyline of one dependency link in a Gantt chart and scales finished paths. Each
 * end's row is held as a float: the integer part is the row, and the fraction, set later through
 * updateStartIndex/updateStopIndex, spreads links that share a row. Callers set fractions and
 * staggers, then call resolveBreaked, then computeUnscaledPathLink, which reads all of them. Type
 * 0 sets both side flags, type 1 only start-begin, type 2 only stop-end.
 */
package symeto.shortproject.model;

import android.graphics.PointF;

import java.util.ArrayList;

class GanttLink {

    /**
     * Start-begin types use the centre, others xPixelStart. Tasks keep that value. Other items
     * move step outward, and a group's end-side start first stays at least step right of the
     * centre. Example: type 0, centre 50, step 8, not a task gives 42.
     */
    static float getAdaptedStart(int linkType, float xPixelCenter, float xPixelStart, boolean isTask, boolean isGroup, float step) {
        boolean isStartMargin = isStartBeginLink(linkType);
        float xAdaptedStart = (isStartMargin) ? xPixelCenter : xPixelStart;
        if(isTask) return xAdaptedStart;
        if(isGroup && ! isStartMargin) xAdaptedStart = Math.max(xAdaptedStart, xPixelCenter + step);
        return isStartMargin ? xAdaptedStart - step : xAdaptedStart + step;
    }

    static float getAdaptedStop(int linkType, float xPixelCenter, float xPixelStop, boolean isTask, boolean isGroup, float step) {
        boolean isStopMargin = isStopEndLink(linkType);
        float xAdaptedStop = (isStopMargin) ? xPixelStop : xPixelCenter;
        if(isTask) return xAdaptedStop;
        if(isGroup && isStopMargin) xAdaptedStop = Math.max(xAdaptedStop, xPixelCenter + step);
        return isStopMargin ? xAdaptedStop + step : xAdaptedStop - step;
    }

    /**
     * x becomes x*benchScale+xDelta and y becomes y*rowUnitStep, written into new PointF objects.
     */
    static PointF[] computeScaledPathLink(PointF[] source, float xDelta, float benchScale, float rowUnitStep) {
        int nbPoints = source.length;
        PointF[] scaledPoints = new PointF[nbPoints];
        for(int i = 0; i < nbPoints; i++){
            PointF point = source[i];
            float xs = point.x * benchScale + xDelta;
            float ys = point.y * rowUnitStep;
            scaledPoints[i] = new PointF(xs,ys);
        }
        return scaledPoints;
    }

    private float startIndex;
    private float stopIndex;
    private float xStart;
    private float xStop;
    private int startDIndex = 0;
    private int stopDIndex = 0;
    private int linkType;
    /**
     * resolveBreaked sets the final value. A broken link detours through a horizontal segment near
     * a row boundary.
     */
    private boolean isBreaked = true;

    GanttLink(int linkType, int startIndex, int stopIndex, float xStart, float xStop){
        this.linkType = linkType;
        this.startIndex = startIndex;
        this.stopIndex = stopIndex;
        this.xStart = xStart;
        this.xStop = xStop;
    }

    /**
     * Reduces to row + 0.125 + 0.75*fraction, keeping the end within the middle three quarters of
     * its row. Fraction 0.5 on row 3 gives 3.5; an index with no fraction gives row + 0.125.
     */
    private float getRationedStart(){
        int startI = (int) startIndex;
        return 0.125f + 0.25f * startI + 0.75f * startIndex;
    }

    private float getRationedStop(){
        int intIndex = (int) stopIndex;
        return 0.125f + 0.25f * intIndex + 0.75f * stopIndex;
    }

    int getIntStartIndex(){
        return (int) startIndex;
    }

    int getIntStopIndex(){
        return (int) stopIndex;
    }
    boolean isStartBegin(){
        return isStartBeginLink(linkType);
    }
    boolean isStopEnd(){
        return isStopEndLink(linkType);
    }

    private static boolean isStartBeginLink(int linkType){
        return linkType == 0
                || linkType == 1;
    }

    private static boolean isStopEndLink(int linkType){
        return linkType == 0
                || linkType == 2;
    }

    float getStartIndex() {
        return startIndex;
    }

    float getStopIndex() {
        return stopIndex;
    }

    /**
     * Replaces only the fraction and keeps the row; this relies on a non-negative index, so the
     * int cast truncates to the row.
     */
    void updateStartIndex(float ratioIndex) {
        int index = (int) startIndex;
        startIndex = index + ratioIndex;
    }

    void updateStopIndex(float ratioIndex) {
        int index = (int) stopIndex;
        stopIndex = index + ratioIndex;
    }

    void setStartDIndex(int startDIndex) {
        this.startDIndex = startDIndex;
    }

    void setStopDIndex(int stopDIndex) {
        this.stopDIndex = stopDIndex;
    }

    boolean isLinkUpping(){
        return startIndex > stopIndex;
    }

    boolean isBreaked() {
        return isBreaked;
    }

    // counts layout: [0] begin/up, [1] begin/down, [2] end/up, [3] end/down
    void resolveBreaked(float rowUnitStep, float dXStep, int[] startCounts, int[] stopCounts){
        // Only links whose ends attach on the same side can break. For type 0 the link breaks when
        // xStart-xStop is below 2*rowUnitStep plus dXStep for each counted end on its direction at
        // both rows. Example: rowUnitStep 10, dXStep 5 and two counted ends give 30; xStart 100
        // and xStop 80 give 20, so the link breaks.
        boolean isStartBegin = isStartBegin();
        boolean isStopEnd = isStopEnd();
        if(isStartBegin != isStopEnd)
            isBreaked = false;
        if(isStartBegin == isStopEnd()){
            float xBetweenDelta = xStart - xStop;
            float diff;
            if(isStartBegin) {
                int countBetween = (isLinkUpping()) ? startCounts[0] : startCounts[1];
                countBetween += (isLinkUpping()) ? stopCounts[0] : stopCounts[1];
                diff = rowUnitStep * 2 + dXStep * countBetween;
                isBreaked = xBetweenDelta < diff;
            } else {
                int countBetween = (isLinkUpping()) ? startCounts[2] : startCounts[3];
                countBetween += (isLinkUpping()) ? stopCounts[2] : stopCounts[3];
                diff = rowUnitStep * 2 + dXStep * countBetween + xBetweenDelta;
                isBreaked = diff > 0;
            }
        } else isBreaked = false;
    }

    /**
     * Path: start point, a corner onto a vertical run at deltaFirstPoint, then either straight to
     * the stop row (six points) or, when broken, via a horizontal detour at yMiddle (eight
     * points), ending at the stop point.
     */
    PointF[] computeUnscaledPathLink(float rowHeight, float rowUnitStep, float deltaFromStart, float dXStep){
        ArrayList<PointF> points = new ArrayList<>();
        //compute rations
        int startI =  getIntStartIndex();
        int stopI =  getIntStopIndex();
        boolean isUpping = startI > stopI;
        float ratedStart = getRationedStart();
        float ratedStop = getRationedStop();
        float yStart = ratedStart * rowHeight;
        float yStop = ratedStop * rowHeight;
        //base points
        float xDelta = xStart - xStop;
        PointF ptStop = new PointF(xStop,yStop);
        PointF ptStart = new PointF(xStart, yStart);
        boolean isStartBegin = isStartBegin();
        boolean isStopEnd = isStopEnd();
        // Each stagger step pushes the vertical run dXStep further from the end. Example:
        // deltaFromStart 10, dXStep 5 and startDIndex 2 give -20.
        float deltaAfterStart = -deltaFromStart - startDIndex * dXStep;
        float deltaBeforeStop = stopDIndex * dXStep + deltaFromStart;
        float deltaInStart = (isStartBegin) ? deltaAfterStart : - deltaAfterStart;
        float deltaFirstPoint;
        // With ends on different sides, the run goes beside whichever end lets it clear both. For
        // a start-begin link it sits before the start when the stop is further right, otherwise
        // before the stop.
        if(isStartBegin != isStopEnd) {
            if (isStartBegin) {
                if(xStop > xStart) deltaFirstPoint = deltaAfterStart;
                else deltaFirstPoint = -xDelta - deltaBeforeStop;
            } else {
                if(xStop > xStart) deltaFirstPoint = - xDelta + deltaBeforeStop;
                else  deltaFirstPoint = - deltaAfterStart;
            }
        } else deltaFirstPoint = deltaInStart;
        deltaFirstPoint += xStart;
        float firstDelta = (isStartBegin) ? deltaFromStart : - deltaFromStart;
        // This point and the next form the first corner: deltaFromStart along the start row, then
        // rowUnitStep up or down the run.
        PointF ptStartBeginModifiedIfNeeded = new PointF(deltaFirstPoint + firstDelta, yStart);
        float deltaYFirstSerie = isUpping ? - rowUnitStep : rowUnitStep;
        PointF ptStartPlusDelta = new PointF(deltaFirstPoint, yStart + deltaYFirstSerie);
        points.add(ptStart);
        points.add(ptStartBeginModifiedIfNeeded);
        points.add(ptStartPlusDelta);
        if(isBreaked){
            float deltaXSecondSerie = (isStopEnd) ? deltaBeforeStop : - deltaBeforeStop;
            float secondPlusXStop = xStop + deltaXSecondSerie;
            //compute y intermediate segment
            float yeffBefRow = yStart / rowHeight;
            float yeffAftRow = yStop / rowHeight;
            float yeffMiddle = (yeffBefRow + yeffAftRow) / 2;
            // Rounding the mean of the two row positions picks the row boundary nearest their
            // midpoint as the detour height.
            int closeRatedY = Math.round(yeffMiddle);
            float yMiddle = closeRatedY * rowHeight;
            float minBrkVMargin = rowHeight / 8;
            float deltaBreakStart = Math.abs(yMiddle - yStart);
            // Corners keep rowHeight/8 from yMiddle unless the end is closer than rowUnitStep plus
            // that margin; then the offset is the distance minus rowUnitStep. Example: rowHeight
            // 40, rowUnitStep 4, distance 6 gives 2.
            float deltaB = (deltaBreakStart < rowUnitStep + minBrkVMargin) ? deltaBreakStart - rowUnitStep : minBrkVMargin;
            deltaB = (isUpping) ? deltaB : - deltaB;
            PointF firstPointSecondSerie = new PointF(deltaFirstPoint, yMiddle + deltaB);
            float deltaBreakStop = Math.abs(yMiddle - yStop);
            float deltaE = (deltaBreakStop < rowUnitStep + minBrkVMargin) ? deltaBreakStop - rowUnitStep : minBrkVMargin;
            deltaE = (isUpping) ? deltaE : - deltaE;
            PointF secondPlusDelta = new PointF(secondPlusXStop, yMiddle - deltaE);
            PointF prepareLastPoint = new PointF(secondPlusXStop,  yStop - deltaYFirstSerie);
            points.add(firstPointSecondSerie);
            points.add(secondPlusDelta);
            points.add(prepareLastPoint);
            float lastXDelta = isStopEnd ? - deltaFromStart : deltaFromStart;
            PointF lastPoint = new PointF(secondPlusXStop + lastXDelta, yStop);
            points.add(lastPoint);
        } else {
            PointF prepareLastPoint = new PointF(deltaFirstPoint, yStop - deltaYFirstSerie);
            float lastXDelta = isStopEnd ? - deltaFromStart : deltaFromStart;
            PointF lastPoint = new PointF(deltaFirstPoint + lastXDelta, yStop);
            points.add(prepareLastPoint);
            points.add(lastPoint);}
        points.add(ptStop);
        PointF[] result = new PointF[points.size()];
        result = points.toArray(result);
        return result;
    }
}
