/*
 * Holds the page geometry shared by the PDF reports: a data rectangle between header and footer
 * spanning the user page width, plus lazily loaded icons. It also draws the footer page numbers, a
 * title in the header and a filled header box with an optional document icon. Subclasses supply
 * per-page preparation and the icons for each type index. nbPages stays 0 until setNbPages is
 * called, and while it is 0 the footer shows only the page number.
 */
package symeto.shortproject.pdflib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import symeto.shortproject.R;

public abstract class DataPage {
    private RectF dataRect;
    private Bitmap cartoucheIcon;
    private Bitmap pinIcon;
    private Resources res;
    private int nbPages;

    public DataPage(Resources res, int headerHeight, int footerHeight, int docIconId){
        super();
        // A docIconId of 0 loads nothing, so getDocIcon returns null and drawCartouche skips the
        // icon.
        if (docIconId != 0) cartoucheIcon = PdfUtil.getBitmap(res, docIconId);
        this.res = res;
        // The rectangle runs the full user width from headerHeight down to footerHeight above the
        // page bottom; for example, a height of 842 with a footer of 40 gives a bottom of 802.
        dataRect = new RectF(0, headerHeight, UserPage.getUserWidth(), UserPage.getUserHeight() - footerHeight);
        nbPages = 0;
    }



    public RectF getDataRect() { return dataRect; }

    public void setNbPages(int nbPages) { this.nbPages = nbPages; }

    public Resources getResources() { return res; }

    public Bitmap getDocIcon() { return cartoucheIcon; }



    /**
     * The pin bitmap is decoded on the first call and cached for later ones.
     */
    public Bitmap getPinIcon() {
        if (pinIcon == null) pinIcon = PdfUtil.getBitmap(res, R.mipmap.pin21);
        return pinIcon;
    }

    /**
     * Produces "3 / 10" when the total is known and "3" otherwise, centered with baseline baseY
     * below the data bottom.
     */
    protected void writeFooter(UserPage page, float baseY, Paint p) {
        int pageNum = page.getPageNumber();
        String footer = String.valueOf(pageNum);
        if (nbPages > 0) footer += " / " + nbPages;
        page.drawText(footer, 1, dataRect.left, dataRect.right, baseY + dataRect.bottom, p);
    }

    protected void drawTitle(UserPage page, String title, float baseY, Paint p) {
        // The baseline sits baseY above the data top, inside the header band.
        page.drawText(title, 1, dataRect.left, dataRect.right, dataRect.top - baseY, p);
    }


    /**
     * The box runs from the page top to ptsHeight-1 across the data width, filled and then
     * outlined with a 2-pt black stroke. The icon square sits at off = (ptsHeight/2 -
     * iconHeight)/2 from the page origin; for example, 60 and 20 give a square from 5 to 25.
     */
    protected RectF drawCartouche(UserPage page, float ptsHeight, float iconHeight, int color) { //iconHeight <= 0 => no icon
        RectF r = new RectF(dataRect.left, 0, dataRect.right, ptsHeight - 1);
        page.drawRectangle(r, PdfUtil.getFillPainter(color));
        page.drawRectangle(r, PdfUtil.getBlackStrokePainter(2));
        if (iconHeight > 0) {
            Bitmap ic = getDocIcon();
            float off = (ptsHeight / 2 - iconHeight) / 2;
            RectF iconR = new RectF(off, off, off + iconHeight, off + iconHeight);
            if (ic != null) page.drawBitmap(ic, iconR);
        }
        return r;
    }


    public abstract void preparePage(UserPage page, String title);

    public abstract Bitmap getTypeIcon(int typeIndex);

}
