/*
 * Writes label/value detail rows down successive pages, starting a new page when the next row
 * would not fit above dataRect.bottom. Built with a UserDocument, it draws the rows. Built with
 * only a DataPage, it runs the same layout without drawing, so getPagesNumber reports how many
 * pages the content needs. Callers run startDetails, add their lines, then call finishDetails.
 * Text too long for one row is split into width-fitting pieces, and the first piece shares its row
 * with the header.
 */
package symeto.shortproject.pdflib;

import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import symeto.shortproject.common.Shared;

public class PdfDetailsBase extends PdfBase {

    private float curY;
    private int pageNumber = 0;
    private String pageHeader;
    /**
     * When false, no page is added, finished or drawn on, but curY and pageNumber still advance
     * exactly as when writing.
     */
    private boolean isForWriting;

    /**
     * After finishDetails, this is the last page's number, which is the page count.
     */
    protected int getPagesNumber() { return pageNumber; }

    public PdfDetailsBase(UserDocument doc) {
        super(doc);
        isForWriting = true;
    }
    protected PdfDetailsBase(DataPage dp) {
        super(dp);
        isForWriting = false;
    }

    protected void startDetails(String pageHeader) {
        this.pageHeader = pageHeader;
        newPage(true);
    }

    protected void finishDetails() { endPage();  }

    private void endPage() {
        if (isForWriting) finishCurPage();
    }


    private void newPage(boolean firstPage) {
        // The first page resets the count to 1, so one instance can lay out another section.
        if (firstPage) pageNumber = 1;
        else pageNumber++;
        // From the second page on, addDocPage adds "(n)" to the page title.
        if (isForWriting) addDocPage(pageHeader, pageNumber);
        curY = dataRect.top;
    }


    private void updateCurY(float lineHeight) {
        // For example, with a bottom of 800 and curY at 790, a 28-pt row triggers a new page
        // because 790 > 772.
        if (curY > dataRect.bottom - lineHeight) {
            endPage();
            newPage(false);
        }
    }

    private void addLine(String header, String text, boolean tallLine, int typeIndex, boolean pin) {
        // Header rows are 28 pt tall; wrapped continuation rows and typed rows are 19 pt.
        float h = tallLine ? 28 : 19;
        updateCurY(h);
        if (isForWriting) {
            if (header != null) drawHeaderedLine(curY, header, text, pin);
            else drawTypedLine(curY, dataRect.left, dataRect.right, tallLine, typeIndex, text, normalPainter);
        }
        // curY advances even when nothing is drawn, so the measuring pass breaks pages at the same
        // rows as the writing pass.
        curY += h;
    }

    private void addStandardLine(String header, String text, boolean pin) {
        addLine(header, text, true, -1, pin);
    }

    protected void addStandardLine(int resId, String text, boolean pin) {
        addStandardLine(res.getString(resId), text, pin);
    }

    /**
     * Null or empty text adds no row.
     */
    protected void addNotEmptyStandardLine(int resId, String text) {
        if (!Shared.isNullOrEmpty(text)) addStandardLine(resId, text, false);
    }


    protected void addLongStandardLine(int resId, String text) {
        if (!Shared.isNullOrEmpty(text)) {
            String header = res.getString(resId);
            // One row is used when header plus value is shorter than the width minus 14 pt;
            // otherwise the text is wrapped.
            if (isSingleLine(header, text)) addStandardLine(header, text, false);
            else addTheBlaBla(header, text);
        }
    }

    private boolean isSingleLine(String header, String val) {
        float length = PdfUtil.getTextWithHeaderLength(header, val, 14f);
        return length < dataRect.width() - 14f;
    }

    protected void addTypedText(String text, int typeIndex) {
        addLine(null, text, false, typeIndex, false);
    }


    protected void addNotEmptyBlaBla(int resId, String theBlaBla) {
        if (!Shared.isNullOrEmpty(theBlaBla)) addTheBlaBla(res.getString(resId), theBlaBla);
    }

    private void addTheBlaBla(String header, String theBlaBla) {
        boolean firstLine = true;
        for (String line : getBlaBlaLines(header, theBlaBla)) {
            // The first piece goes beside the header in a tall row, and the rest go in short rows
            // drawn through drawTypedLine with typeIndex -1.
            if (firstLine) addLine(header, line, true, -1, false);
            else addLine(null, line, false, -1, false);
            firstLine = false;
        }
    }

    private ArrayList<String> getBlaBlaLines(String header, String theBlaBla) {
        // The first row's budget is shorter by the header's width.
        float totLength = dataRect.width() - 14f;
        float headerLength = Shared.getTextLength(header, normalPainter);
        return splitBlaBla(theBlaBla, totLength, headerLength, normalPainter);
    }

    private ArrayList<String> splitBlaBla(String blabla, float totLength, float headerLength, Paint p) {
        ArrayList<String> res = new ArrayList<>();
        float firstLength = totLength - headerLength;
        // Splits on "\n", drops a trailing "\r" and trims each part. Blank lines disappear,
        // because trimming the remainder skips them; for example, "a\n\nb" yields "a" and "b".
        String s = blabla.trim();
        while (s.length() > 0) {
            int eolPos = s.indexOf("\n");
            if (eolPos >= 0) {
                String sLine = s.substring(0, eolPos);
                if (sLine.endsWith("\r")) sLine = s.substring(0, eolPos - 1);
                enter(res, sLine.trim() , firstLength, totLength, p);
                // A newline as the last character leaves nothing further to split.
                s = eolPos < s.length() - 1 ? s.substring(eolPos + 1).trim() : "";
            } else {
                enter(res, s , firstLength, totLength, p);
                s = "";
            }
        }
        return res;
    }

    // splits a line into pieces fitting the available width, breaking at spaces when possible
    private void enter(ArrayList<String> res, String s, float firstLength, float totLength, Paint p) {
        while (s.length() > 0) {
            // Only the first piece of the whole text, when res is still empty, gets the shorter
            // width that allows for the header.
            float lLength = res.isEmpty() ? firstLength : totLength;
            int length = Shared.getMaxChars(s, lLength, p);
            if (s.length() <= length) {
                res.add(s);
                s = "";
            } else {
                String l = s.substring(0, length);
                int pos = l.lastIndexOf(' ');
                // With no space inside the fitting prefix, the text is cut hard at the maximum
                // character count; otherwise it breaks at the last space, which is dropped.
                if (pos < 0) {
                    res.add(l);
                    s = s.substring(length).trim();
                } else {
                    res.add(s.substring(0, pos).trim());
                    s = pos < s.length() - 1 ? s.substring(pos + 1).trim() : "";
                }
            }
        }
    }

}
