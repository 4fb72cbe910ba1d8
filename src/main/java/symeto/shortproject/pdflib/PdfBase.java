/*
 * Holds the shared state for drawing PDF reports: the target document, the current page, the data
 * rectangle and resources taken from the DataPage, and a 14-pt normal text paint. Subclasses open
 * a page with addDocPage, draw rows at a running y with the header, icon and pin helpers, and
 * close the page with finishCurPage. When built from a DataPage alone, doc is null, so addDocPage
 * opens no page and curPage stays null. In that case the draw helpers must not be called;
 * PdfDetailsBase guards them with its isForWriting flag.
 */
package symeto.shortproject.pdflib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

public class PdfBase {
    private UserDocument doc;

    protected RectF dataRect;
    protected UserPage curPage;
    protected Resources res;
    Paint normalPainter;

    private PdfBase(UserDocument doc, DataPage page) {
        this.doc = doc;
        dataRect = page.getDataRect();
        normalPainter = PdfUtil.getBlackTextPainter(14f, Typeface.NORMAL);
        res = page.getResources();

    }


    PdfBase(UserDocument doc) { this(doc, doc.getDataPage());  }

    PdfBase(DataPage dp) { this(null, dp); }



    /**
     * Clamps val to the range; for example, inRange(12, 0, 10) returns 10. If min exceeds max, max
     * wins because it is checked last.
     */
    float inRange(float val, float min, float max) {
        if (val < min) val = min;
        if (val > max) val = max;
        return val;
    }



    protected void addDocPage(String reportName, int pageCount) {
        // A page count of 1 gives "Report"; a count of 3 gives "Report (3)".
        String ext = pageCount == 1 ? "" : " (" + pageCount + ")";
        String title = reportName + ext;
        if (doc != null) curPage = doc.addUserPage(title);
    }

    protected void finishCurPage() { if (curPage != null) curPage.finishPage(doc); }


    void drawHeaderedLine(float curY, String header, String text, boolean pin) {
        // 19.6 is 28 × 0.7, the baseline of a tall 28-pt row, the same value drawTypedLine uses
        // for tall lines.
        float y = curY + 19.6f;
        // A pin reserves 21 pt on the left, and the pin is drawn at the x that drawTextWithHeader
        // returns.
        float leftMargin = pin ? 21f : 0;
        float right = PdfUtil.drawTextWithHeader(curPage, dataRect.left, dataRect.right, y, 14f, header, text, leftMargin);
        if (pin) drawPin(right, y);
    }

    void drawTypedLine(float curY, float left, float right, boolean tallLine, int typeIndex, String text, Paint p) {
        Bitmap bmp = doc.getDataPage().getTypeIcon(typeIndex);
        // With an icon, the icon occupies 7 to 21 pt and the text starts at 28; without one, the
        // text starts at 7.
        float leftMargin = (bmp == null ? 7f : 28f);
        // The baseline is at 70% of the row height: 19.6 for a tall row, 13.3 for a short one.
        float y = curY + (tallLine ? 28 : 19) * 0.7f;
        curPage.drawText(text, 0, left + leftMargin, right - 7f, y, p);
        if (bmp != null) {
            RectF iconR = new RectF(left + 7f, y - 14f, left + 21f, y);
            curPage.drawBitmap(bmp, iconR);
        }
    }


    void drawPinnableLine(float curY, float left, float right, String text, boolean center, boolean pin, Paint p) {
        float y = curY + 19.6f;
        float lnPin = pin ? 21f : 7f;
        // Alignment 1 centers the text, as the footer in DataPage also uses it.
        int align = center ? 1 : 2;
        float lastX = curPage.drawText(text, align,  left + lnPin, right - 7f, y, p);
        if (pin) {
            float pinX = center ? (left + right - 7f - lastX - lnPin) / 2 : right - 7f - lastX - 21f;
            drawPin(pinX, y);
        }
    }


    private void drawPin(float pinX, float y) {
        Bitmap bmp = doc.getDataPage().getPinIcon();
        // The pin is a 14-pt square 3.5 pt right of pinX, with its bottom on the text baseline.
        RectF iconR = new RectF(pinX + 3.5f, y - 14f, pinX + 17.5f, y);
        curPage.drawBitmap(bmp, iconR);
    }



    /**
     * Draws two strokes from the tip, each spreading triSize/3 sideways. When top is true, the
     * strokes end triSize lower on the page, so the head points up.
     */
    void drawVerticalArrow(PointF point, float triSize, boolean top, Paint p) {
        float hSide = triSize / 3;
        float h = top ? triSize : -triSize;
        curPage.drawLine(point.x, point.y, point.x + hSide, point.y + h, p);
        curPage.drawLine(point.x, point.y, point.x - hSide, point.y + h, p);
    }

}
