/*
 * Draws a Gantt chart onto PDF pages, with time running down the page and one column per item.
 * Columns are laid out leftward from graphRight, with a header band on the right and a label band
 * across the top. A subclass calls startGraph to fix the time scale and fillLinkPaths to store the
 * scaled link paths. Then, for each page, it calls newPage followed by the column, label,
 * grayed-area and drawLinks calls, which all read the shared scale fields and draw on curPage.
 * Link points carry a horizontal distance that runs across all pages; PagedPoint turns it into a
 * page number and an x on that page, so each link is drawn once per page and only its pieces on
 * that page appear.
 */
package symeto.shortproject.pdflib;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import symeto.shortproject.model.GanttLinks2;

public abstract class PdfGanttBase extends PdfBase {
    /**
     * Non-static so it reads the enclosing graphWidth and graphRight, which means it must only be
     * built after the constructor has set them. topX is a distance leftward from graphRight
     * counted over consecutive pages; with graphRight 800 and graphWidth 500, topX 650 gives
     * pageNumber 1 and x = 800 - 650 + 500 = 650.
     */
    public class PagedPoint {
        public final float y;
        final float topX;
        public final int pageNumber;
        public final float x;

        PagedPoint(float y, float topX) {
            this.y = y;
            this.topX = topX;
            pageNumber = (int) (topX / graphWidth);
            x = graphRight - topX + pageNumber * graphWidth;
        }

        /**
         * The PointF's x becomes y and its y becomes topX.
         */
        PagedPoint(PointF point) {
            this(point.x, point.y);
        }

        PointF getPoint() {
            return new PointF (x, y);
        }
    }

    private Paint blackThinStroke; // Stylo noir de fin d'une épaisseur

    private float labelsWidth;
    private float headerWidth;
    private float hStep;
    private float graphLeft;
    private float graphRight;
    private float graphWidth;
    private int itemsByPage;
    private float topGrid;
    private float diamondDY;
    private float arrowSize;
    private float labelOffset;

    private String pageTitle;
    private int nbTimeUnits;
    private float widthByTimeUnit;
    private float topItems;
    private float bottomItems;

    private ArrayList<PointF[]> linkPaths;

    /**
     * Rounds nbItems / itemsByPage up and never returns less than 1; 25 items with graphWidth 500
     * and stepWidth 50 give 10 per page and 3 pages. A graphWidth below stepWidth makes
     * itemsByPage 0 and the integer division throws.
     */
    protected static int computeNbPages(int nbItems, float graphWidth, float stepWidth) {
        int itemsByPage = (int) (graphWidth / stepWidth);
        return Math.max((nbItems + itemsByPage - 1) / itemsByPage, 1);
    }

    public PdfGanttBase(UserDocument userDocument, float leftWidth, float headerWidth, float hStep, float diamondDY) {
        super(userDocument);
        this.labelsWidth = leftWidth;
        this.headerWidth = headerWidth;
        this.hStep = hStep;
        this.diamondDY = diamondDY;
        arrowSize = hStep / 3.0f;
        labelOffset = leftWidth * 0.03f;

        // The time axis starts below a label band whose height is the leftWidth argument.
        topGrid = dataRect.top + leftWidth;
        graphRight = dataRect.right - headerWidth;
        // Nombre d'unités (mois, dates) possibles par page
        itemsByPage = (int) ((dataRect.width() - headerWidth) / hStep);
        // Rounded down to whole columns so that each page holds an exact number of items and
        // graphLeft falls on a column edge.
        graphWidth = itemsByPage * hStep;
        graphLeft = graphRight - graphWidth;

        blackThinStroke = PdfUtil.getBlackStrokePainter(1f);
    }

    protected int getItemsByPage() {
        return itemsByPage;
    }

    protected int getPagesCount(int nbItems) {
        return computeNbPages(nbItems, graphWidth, hStep);
    }

    // Début de la construction d'un graphique
    protected void startGraph(String title, int nbTimeUnits, float headerHeight) {
        // Must run before fillLinkPaths and any drawing, since those read pageTitle, nbTimeUnits,
        // topItems and widthByTimeUnit set here.
        pageTitle = title;
        this.nbTimeUnits = nbTimeUnits;

        // Requires nbTimeUnits > 0. The height below the label band is split evenly over the
        // header rows and the time units, and headerHeight is counted in time units.
        widthByTimeUnit = (dataRect.height() - labelsWidth) / (nbTimeUnits + headerHeight);
        // With a height of 700, labelsWidth 100, 10 time units and headerHeight 2, widthByTimeUnit
        // is 600 / 12 = 50 and topItems is topGrid + 100.
        topItems = topGrid + widthByTimeUnit * headerHeight;
        bottomItems = dataRect.bottom;
    }

    /**
     * Uses topItems and widthByTimeUnit, so it must follow startGraph; drawLinks reads the stored
     * result on every page.
     */
    protected void fillLinkPaths(ArrayList<PointF[]> paths) {
        // Mise à jour des chemins, translation et échelle
        linkPaths = GanttLinks2.getScaledPaths(paths, topItems, widthByTimeUnit, 1);
    }

    protected float getWidthByTimeUnit() {
        return widthByTimeUnit;
    }

    protected float getTopItems() {
        return topItems;
    }

    protected void newPage(int pageIndex, int nbItems) {
        // pageIndex is 0-based, while page numbers start at 1.
        addDocPage(pageTitle, pageIndex + 1);

        // The frame is only as wide as the header plus this page's columns, so a partial last page
        // gets a narrower grid.
        float rightWidth = headerWidth + nbItems * hStep;
        float bottomGrid = dataRect.bottom;
        float leftGrid = dataRect.right - rightWidth;

        float rightGrid = leftGrid + rightWidth;
        // graphLeft is overwritten per page; fillGrayed, drawHorizontal and drawOblique use it as
        // the left edge of the current page.
        graphLeft = leftGrid;

        // Outer frame, then the line separating the header band at graphRight, then the line under
        // the label band, which reaches dataRect.right.
        curPage.drawRectangle(new RectF(leftGrid, dataRect.top, rightGrid, bottomGrid), blackThinStroke);
        curPage.drawLine(graphRight, bottomGrid, graphRight, dataRect.top, blackThinStroke);
        curPage.drawLine(leftGrid, topGrid, graphRight+headerWidth, topGrid, blackThinStroke);
    }

    protected void fillGrayed(ArrayList<Point> notToDrawAreas, Paint grayPainter) {
        // notToDrawAreas : pairs (x, y)
        // x is the first item not to draw (0 is the first item)
        // y is the next item to draw
        for (Point area : notToDrawAreas) {
            // Areas that start at or past the last time unit are skipped, and ends beyond it are
            // clamped; with 10 units, (8, 12) grays rows 8 to 10.
            if (area.x >= nbTimeUnits) continue;
            float maxY = Math.min(area.y, nbTimeUnits);
            float top = topItems + area.x * widthByTimeUnit;
            float bottom = topItems + maxY * widthByTimeUnit;
            RectF rf = new RectF(graphLeft, top, graphRight, bottom);
            curPage.drawRectangle(rf, grayPainter);
        }
    }

    protected void addTaskColumn(int itemNbInPage, float y1, float y2, Paint rectPainter) {
        // A task starting before 0 is extended up to topGrid, and one ending at or past
        // nbTimeUnits runs down to bottomItems.
        float bottom = (y2 < nbTimeUnits) ? (topItems + y2 * widthByTimeUnit) : bottomItems;
        float top = (y1 >= 0) ? (topItems + y1 * widthByTimeUnit) : topGrid;
        // Largeur d'une colonne à l'intérieur du graphique (3/4 du pas de dessin)
        float left = graphRight - itemNbInPage * hStep - hStep * 7f/8f;
        // Leaves hStep/8 on each side, so the bar is centred in its column; item 0 is the
        // rightmost column.
        float right = left + hStep * 3f/4f;
        RectF rf = new RectF(left, top, right, bottom);
        curPage.drawRectangle(rf, rectPainter);
    }

    protected void addEventColumn(int itemNbInPage, float y, Paint fillPainter) {
        // Events outside [0, nbTimeUnits] are not drawn.
        if ((y < 0) || (y > nbTimeUnits)) return;
        // Le centre x est au milieu d'une colonne
        float center_x = graphRight - itemNbInPage * hStep - hStep / 2f;
        float center_y = topItems + y * widthByTimeUnit;

        fillDiamond(center_x, center_y, fillPainter);
    }

    private void fillDiamond(float center_x, float center_y, Paint rectPainter) {
        // Half-width is 3/8 of a column, so the diamond is 3/4 of the column wide and 2 *
        // diamondDY tall.
        float width_2 = hStep * 3f/8f;
        fillDiamond(center_x, center_y, width_2, diamondDY, rectPainter);
    }

    /**
     * Vertices run bottom, left, top, right around the centre.
     */
    private void fillDiamond(float center_x, float center_y, float width_2, float height_, Paint rectPainter) {
        PointF[] vertices = new PointF[4];
        vertices[0] = new PointF(center_x, center_y + height_);
        vertices[1] = new PointF(center_x - width_2, center_y);
        vertices[2] = new PointF(center_x, center_y - height_);
        vertices[3] = new PointF(center_x + width_2, center_y);
        curPage.drawPolygon(vertices, rectPainter);
    }

    protected void addGroupColumn(int itemNbInPage, float y1, float y2, Paint painter) {
        if ((y1 > nbTimeUnits) || (y2 < 0)) return;
        // La largeur d'une colonne à l'intérieur du graphique est le pas de dessin
        float left = graphRight - itemNbInPage * hStep;
        // Position verticale du début (y1) et de la fin (y2)
        float deb_y = topItems + y1 * widthByTimeUnit;
        // Above, left is the right edge of column itemNbInPage, not its left edge.
        float fin_y = topItems + y2 * widthByTimeUnit;
        // Keeps the end at least diamondDY below the start, so the two markers do not overlap for
        // very short groups.
        fin_y = Math.max(fin_y, deb_y + diamondDY);

        // mid1_x and mid2_x bound a thin bar on the right half of the column, with mid2_x matching
        // the diamond's right tip.
        float centerDiamond_x = left - hStep / 2f;
        float mid1_x = centerDiamond_x + hStep * 3f/16f;
        float mid2_x = centerDiamond_x + hStep * 3f/8f;
        // A visible start gets a diamond plus a diamondDY-high block hanging down from it; a start
        // before the axis gets no marker.
        if (y1 >= 0) {
            fillDiamond(centerDiamond_x, deb_y, painter);
            curPage.drawRectangle(new RectF(centerDiamond_x, deb_y, mid2_x, deb_y+diamondDY), painter);
        } else {
            // Set after fin_y was computed, so the minimum spacing used the unclamped start.
            deb_y = topGrid;
        }
        if (y2 < nbTimeUnits) {
            fillDiamond(centerDiamond_x, fin_y, painter);
            curPage.drawRectangle(new RectF(centerDiamond_x, fin_y, mid2_x, fin_y-diamondDY), painter);
        } else {
            // An end past the last time unit has no marker, and the bar runs to the bottom of the
            // grid.
            fin_y = bottomItems;
        }
        // The bar is drawn last, between the possibly replaced deb_y and fin_y.
        curPage.drawRectangle(new RectF(mid1_x, deb_y, mid2_x, fin_y), painter);
    }

    protected void drawItemLabel(int itemNbInPage, String text, Paint painter) {
        float left = graphRight - itemNbInPage * hStep;
        // Places the label's x at 0.7 of the column's width from its right edge.
        left -= hStep * 0.7f;
        // labelOffset keeps a margin at both ends of the label band.
        float top = dataRect.top + labelOffset;
        curPage.drawVerticalText(text, left, top,  labelsWidth - 2*labelOffset, 0, painter);
    }

    /**
     * Drawn only on the page of the centre point, and only when its y lies in [topItems,
     * bottomItems).
     */
    private void drawQuarter(int pageNumber, PagedPoint center, PagedPoint end, boolean down, Paint painter) {
        if (center.pageNumber == pageNumber) {
            float y = center.y;
            if (!((y < topItems) || (y >= bottomItems)))
                curPage.drawQuarter(center.x, y, end.x, end.y, down, painter);
        }
    }

    /**
     * Drawn only on p1's page and at p1.x for both ends; p2 supplies only its y.
     */
    private void drawVertical(int pageNumber, PagedPoint p1, PagedPoint p2, Paint painter) {
        if (p1.pageNumber == pageNumber) {
            float y1 = inRange(p1.y, topItems, bottomItems);
            float y2 = inRange(p2.y, topItems, bottomItems);
            // Nothing is drawn when inRange gives the same value for both ends.
            if (y1 == y2) return;

            curPage.drawLine(p1.x, y1, p1.x, y2, painter);
        }
    }

    /**
     * The arrow is drawn only on the page holding its point.
     */
    private void drawArrow(int pageNumber, PagedPoint point, boolean up, Paint painter) {
        if (pageNumber == point.pageNumber)
            drawVerticalArrow(point.getPoint(), arrowSize, up, painter);
    }

    private void drawHorizontal(int pageNumber, PagedPoint p1, PagedPoint p2, Paint painter) {
        float y = p1.y;
        if ((y < topItems) || (y >= bottomItems)) return;
        // Orders the ends so that p1 is on the lower page number, which lies further right.
        if (p1.pageNumber > p2.pageNumber) {
            PagedPoint tmp = p1;
            p1 = p2;
            p2 = tmp;
        }

        // The segment crosses every page from p1's to p2's; on p1's page it starts at p1.x, on
        // p2's page it ends at p2.x, and otherwise it runs to the page edges.
        if ((pageNumber < p1.pageNumber) || (pageNumber > p2.pageNumber)) return;

        float x1 = (pageNumber == p1.pageNumber) ? p1.x : graphRight;
        float x2 = (pageNumber == p2.pageNumber) ? p2.x : graphLeft;

        curPage.drawLine(x1, y, x2, y, painter);
    }

    private void drawOblique(int pageNumber, PagedPoint p1, PagedPoint p2, Paint painter) {
        if ((p1.y < topItems) || (p2.y > bottomItems)) return;
        // Swaps so that p1 has the larger topX, meaning it lies further left or on a later page.
        if (p1.topX < p2.topX) {
            PagedPoint tmp = p1;
            p1 = p2;
            p2 = tmp;
        }

        if ((pageNumber < p2.pageNumber) || (pageNumber > p1.pageNumber)) return;

        // Slope in y per unit of horizontal distance. With p1 at topX 650 and y 100, p2 at topX
        // 350 and y 160, a = 60 / 300 = 0.2.
        float a = (p2.y - p1.y) / (p1.topX - p2.topX);

        float x1 = (pageNumber == p1.pageNumber) ? p1.x : graphLeft;
        float x2 = (pageNumber == p2.pageNumber) ? p2.x : graphRight;

        float y1 = p1.y;
        float y2 = p2.y;
        float diff = a * (x2 - x1);
        // An end off this page is moved to the page edge along the slope. In the example, on page
        // 0 with graphLeft 300, x1 = 300 and y1 = 160 - 0.2 * 150 = 130.
        if (pageNumber != p1.pageNumber) y1 = y2 - diff;
        if (pageNumber != p2.pageNumber) y2 = y1 + diff;

        curPage.drawLine(x1, y1, x2, y2, painter);
    }

    /**
     * linkPaths is set only by fillLinkPaths, so that must have run first.
     */
    protected void drawLinks(int pageNumber, Paint painter) {
        for (PointF[] path : linkPaths) drawLink(pageNumber, path, painter);
    }

    /**
     * Needs at least 4 points. The link is drawn as a vertical drop, a quarter turn and a
     * horizontal run, then, if there are more than 6 points, an oblique and a second horizontal
     * run from points 4 and 5. It ends with a quarter turn into the final vertical and an arrow on
     * the last point.
     */
    private void drawLink(int pageNumber, PointF[] path, Paint painter) {
        int nbPoints = path.length;
        PagedPoint p1 = new PagedPoint(path[0]);
        PagedPoint p2 = new PagedPoint(path[1]);
        drawVertical(pageNumber, p1, p2, painter);

        PagedPoint p3 = new PagedPoint(path[2]);
        PagedPoint p4 = new PagedPoint(path[3]);
        drawQuarter(pageNumber, p2, p3, false, painter);
        drawHorizontal(pageNumber, p3, p4, painter);

        if (nbPoints > 6) {
            PagedPoint p5 = new PagedPoint(path[4]);
            PagedPoint p6 = new PagedPoint(path[5]);
            drawOblique(pageNumber, p4, p5, painter);
            drawHorizontal(pageNumber, p5, p6, painter);
            p4 = p6;
        }

        // The last two points are taken from the end of the path, so they follow directly after
        // point 3 or point 5.
        PagedPoint p7 = new PagedPoint(path[nbPoints-2]);
        PagedPoint p8 = new PagedPoint(path[nbPoints-1]);
        drawQuarter(pageNumber, p4, p7, true, painter);
        drawVertical(pageNumber, p7, p8, painter);

        drawArrow(pageNumber, p8, p8.y < p4.y, painter); // up if going up.
    }
}
