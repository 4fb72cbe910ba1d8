/*
 * Lays out a dependency graph as a staircase on one continuous tall canvas: item i gets a label
 * box at x (i+0.5)·hStep and y i·vStep. PagedPoint cuts that canvas into pages of getNbItemsByPage
 * rows each. startGraph must run before any drawing, because it sets graphHeight, hStep and
 * radius, which PagedPoint and every draw method use. Each draw method takes a page number and
 * puts on curPage only the part of a shape that falls on that page. A link runs horizontally from
 * its start box, turns through a quarter curve, then runs vertically across pages to an arrowhead
 * at the target box.
 */
package symeto.shortproject.pdflib;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import symeto.shortproject.model.DepLinks;

public class PdfDepsBase extends PdfBase {
    private float vStep, hStep, radius, arrowSize, labelWidth, widthPoints, hRatioStep;
    private float graphTop, graphBottom, graphHeight;
    private int itemsCount;
    private float groupDp;


    /**
     * Rows per page is the floor of graphHeight/stepHeight, and pages are rounded up with a
     * minimum of 1. For example, 700/40 gives 17 rows per page, and 40 items give (40+16)/17 = 3
     * pages. A step taller than graphHeight makes itemsByPage 0, and the integer division then
     * throws.
     */
    protected static int computeNbPages(float graphHeight, int itemsCount, float stepHeight) {
        int itemsByPage = (int)(graphHeight / stepHeight);
        return Math.max((itemsCount + itemsByPage - 1) / itemsByPage, 1);
    }

    public PdfDepsBase(UserDocument doc, float stepHeight, float labelWidth, float groupIndent) {
        super(doc);
        vStep = stepHeight;
        this.labelWidth = labelWidth;
        widthPoints = dataRect.width();
        // The arrowhead length is a third of a row.
        arrowSize = stepHeight / 3;
        // The inset of group borders; for example, a groupIndent of 1 gives 0.25 pt.
        groupDp = groupIndent * 0.5f - 0.25f;
    }


    protected void startGraph(int itemsCount, float radiusPoints) {
        this.itemsCount = itemsCount;
        graphTop = dataRect.top;
        // graphHeight covers whole rows only, so it can be shorter than the data rectangle, and
        // pages break on row boundaries.
        graphHeight = getNbItemsByPage() * vStep;
        graphBottom = graphTop + graphHeight;
        // The width left after one label is split into itemsCount+1 columns; for example, a width
        // of 500, a label of 100 and 9 items give hStep = 40.
        hStep = (widthPoints - labelWidth) / (itemsCount + 1);
        // The radius is capped at half a column so a curve fits within one column step.
        this.radius = radiusPoints < hStep / 2 ? radiusPoints : hStep / 2;
        // hRatioStep is the horizontal span over which endRatio spreads link arrival points,
        // capped at the label width.
        hRatioStep = Math.min(hStep - radius, labelWidth);
    }

    protected int getPagesCount() { return computeNbPages(dataRect.height(), itemsCount, vStep);  }

    protected int getNbItemsByPage() { return (int)(dataRect.height() / vStep); }



    protected void fillItemRectangle(int index, Paint p, String text, Paint textPainter) {
        // The box fills the middle 75% of its row, from 0.125 to 0.875 of vStep, starting half a
        // column into its own column.
        PagedPoint pt = new PagedPoint((index + 0.5f) * hStep , index * vStep);
        RectF r = new RectF(pt.x, pt.y + vStep * 0.125f, pt.x + labelWidth, pt.y + vStep * 0.875f);
        curPage.drawRectangle(r, p);
        drawCenteredText(text, pt, vStep, labelWidth, textPainter);
    }
    private void drawCenteredText(String text, PagedPoint pt, float height, float width, Paint p) {
        // The text baseline sits at 65% of the row.
        float y = pt.y + height * 0.65f;
        curPage.drawText(text, 1, pt.x + 7f, pt.x + width - 7f, y, p);
    }

    /**
     * Frames count consecutive items from start, with width labelWidth + count·hStep to cover
     * their staircase, inset by groupDp. The top and bottom edges are drawn only on the page that
     * holds them, while the sides may cross pages through drawVertLine.
     */
    protected void drawGroupBorder(int pageNumber, int start, int count, Paint p) {
        PagedPoint pStart = new PagedPoint((start + 0.5f) * hStep , start * vStep);

        PagedPoint pTopLeft = new PagedPoint(pStart, 0, vStep * 0.125f + groupDp);
        PagedPoint pTopRight = new PagedPoint(pTopLeft, labelWidth + count * hStep, 0);
        float height = vStep * (count + 0.75f) - groupDp * 2;
        PagedPoint pBottomLeft = new PagedPoint(pTopLeft, 0, height);
        PagedPoint pBottomRight = new PagedPoint(pTopRight, 0, height);

        if (pTopLeft.pageNumber == pageNumber) drawLine(pTopLeft, pTopRight, p);
        drawVertLine(pageNumber, new PagedPoint(pTopLeft, groupDp, 0), new PagedPoint(pBottomLeft, groupDp, 0), 0, p);
        drawVertLine(pageNumber, new PagedPoint(pTopRight, -groupDp, 0), new PagedPoint(pBottomRight, -groupDp, 0), 0, p);
        if (pBottomLeft.pageNumber == pageNumber) drawLine(pBottomLeft, pBottomRight, p);
    }

    private void drawLine(PagedPoint from, PagedPoint to, Paint p) {
        curPage.drawLine(from.x, from.y, to.x, to.y, p);
    }

    /**
     * Walks every page from from's page to to's page, in either direction, but draws only the
     * segment on pageNumber. On intermediate pages the segment spans graphTop to graphBottom. The
     * arrowhead appears only on the target's page and only when triSize > 0, so group borders pass
     * 0.
     */
    private void drawVertLine(int pageNumber, PagedPoint from, PagedPoint to, float triSize, Paint p) {
        if (from.pageNumber <= to.pageNumber) for (int pn = from.pageNumber; pn <= to.pageNumber; pn++) {
            if (pn == pageNumber) {
                float startY = pn == from.pageNumber ? from.y : graphTop;
                float stopY = pn == to.pageNumber ? to.y : graphBottom;
                curPage.drawLine(from.x, startY, from.x, stopY, p);
                if (triSize > 0 && pn == to.pageNumber) drawVerticalArrow(to.getPoint(), triSize, stopY < startY, p);
            }
        }
        else for (int pn = from.pageNumber; pn >= to.pageNumber; pn--) {
            if (pn == pageNumber) {
                float startY = pn == from.pageNumber ? from.y : graphBottom;
                float stopY = pn == to.pageNumber ? to.y : graphTop;
                curPage.drawLine(from.x, startY, from.x, stopY, p);
                if (triSize > 0 && pn == to.pageNumber) drawVerticalArrow(to.getPoint(), triSize, stopY < startY, p);
            }
        }
    }

    protected void drawLink(DepLinks.LinkData ldt, int pageNumber, Paint p) {
        // A reverse link, whose start comes after its end, leaves from the left side of the start
        // box instead of the right edge.
        boolean reverseLink = ldt.startIndex > ldt.endIndex;
        float xStart = (ldt.startIndex + 0.5f) * hStep;
        if (!reverseLink) xStart += labelWidth;
        // startRatio sets the exit height: 0 leaves at the row's lower edge (0.875), and 1 at its
        // upper edge (0.125).
        float yStart = (ldt.startIndex + 0.875f - ldt.startRatio * 0.75f) * vStep;
        PagedPoint from = new PagedPoint(xStart, yStart);
        float xStop = (ldt.endIndex + 0.5f) * hStep;
        // endRatio 1 adds no shift; smaller ratios move the arrival point by up to hRatioStep from
        // the box's left or right edge.
        float hTail = hRatioStep * (1 - ldt.endRatio);
        if (reverseLink) xStop += hTail;
        else xStop += labelWidth - hTail;
        // A forward link ends at the target box's top edge; a reverse link ends stepsCount rows
        // below the box's bottom edge.
        float yStop = (ldt.endIndex + 0.875f) * vStep;
        if (reverseLink) yStop += vStep * ldt.stepsCount;
        else yStop -= vStep * 0.75f;
        drawLink(pageNumber, from, new PagedPoint(xStop, yStop), p);
    }


    private void drawLink(int pageNumber, PagedPoint from, PagedPoint to, Paint p) {
        // The curve ends one radius above the start when the target is higher and one radius below
        // when it is lower, so the vertical leg continues from there.
        float signCurve = to.topY < from.topY ? radius : -radius;
        // The horizontal run stops one radius short of the target's x, on the start's side.
        float signRun = to.x < from.x ? radius : -radius;
        // curveRel sits directly above or below the target x at the curve's end, and it is where
        // the vertical leg begins.
        PagedPoint curveRel = new PagedPoint(from, to.x - from.x, -signCurve);
        if (pageNumber == from.pageNumber) {
            // The horizontal run and the curve are drawn only on the start's page; the vertical
            // leg may cross several pages.
            curPage.drawLine(from.x, from.y, to.x + signRun, from.y, p);
            curPage.drawQuarter(to.x + signRun, from.y, curveRel.x, curveRel.y, true, p);
        }
        drawVertLine(pageNumber, curveRel, to, arrowSize, p);
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void finishGraph() {
    }


    // point of the continuous graph, mapped to its page and its y on that page
    protected class PagedPoint {
        public final float x, y;
        public final int pageNumber;
        private final float topY;

        /**
         * The page is floor(topY / graphHeight), counted from 0, and y is the remainder placed
         * below dataRect.top. For example, with a graphHeight of 680, a topY of 700 maps to page 1
         * at top + 20.
         */
        public PagedPoint(float x, float topY) {
            this.x = x + dataRect.left;
            this.topY = topY;
            pageNumber = (int)(topY / graphHeight);
            y = topY + dataRect.top - pageNumber * graphHeight;

        }

        /**
         * Shifting along the continuous canvas lets the derived point fall on a different page
         * from pp.
         */
        public PagedPoint(PagedPoint pp, float shiftX, float shiftY) {
            this(pp.x + shiftX, pp.topY + shiftY);
        }

        public PointF getPoint() { return new PointF(x, y); }
    }
}
