package symeto.shortproject.pdflib;

import android.graphics.Paint;
import android.graphics.Typeface;

import symeto.shortproject.common.Shared;

/**
 * Three-column table under a header row; every row is 28 high and curY is the top of the last row
 * drawn.
 */
public class PdfTablesBase extends PdfBase {
    private int pageNumber;
    private float curY;
    private String pageHeader;

    private String col1Title;
    private String col2Title;
    private String col3Title;
    private float[] vLines; // Les x[] des 4 colonnes
    private boolean col2Centered;
    private boolean col3Centered;

    private Paint gridPainter;

    protected static int computeNbPages(float zoneHeight, int nbItems, boolean hasTotalLine) {
        // One row per 28 units, less one for the column-header row, and the total line takes a row
        // too. zoneHeight 700 gives 24 rows, so 48 items plus a total line need 3 pages. A
        // zoneHeight below 56 makes itemsByPage 0 and the division throws.
        int itemsByPage = (int) (zoneHeight / 28) - 1;
        return Math.max(((hasTotalLine ? nbItems + 1 : nbItems) + itemsByPage - 1) / itemsByPage, 1);
    }

    public PdfTablesBase(UserDocument userDocument) {
        super(userDocument);
        gridPainter = PdfUtil.getBlackStrokePainter(1f);
    }

    protected void startTable(int headerId, int[] titleIds,
                              boolean col2Center, boolean col3Center, float col2Width, float col3Width) {
        pageHeader = res.getString(headerId);
        col1Title = res.getString(titleIds[0]);
        col2Title = res.getString(titleIds[1]);
        col3Title = res.getString(titleIds[2]);
        col2Centered = col2Center;
        col3Centered = col3Center;
        initGrid(col2Width, col3Width);
        newPage(true);
    }

    private void newPage(boolean firstPage) {
        if (firstPage) pageNumber = 1; else pageNumber++;

        addDocPage(pageHeader, pageNumber);

        curY = dataRect.top;
        // Le texte de l'en-tête est en top + 28 - 8.4
        float topHeader = curY + 19.6f;
        Paint painter = PdfUtil.getBlackTextPainter(14f, Typeface.NORMAL);
        // Titles are padded by 7 inside each column.
        curPage.drawText(col1Title, 1, vLines[0] + 7f, vLines[1] - 7f, topHeader, painter);
        curPage.drawText(col2Title, 1, vLines[1] + 7f, vLines[2] - 7f, topHeader, painter);
        curPage.drawText(col3Title, 1, vLines[2] + 7f, vLines[3] - 7f, topHeader, painter);
    }

    private void endPage(boolean last) {
        // Inner row lines are never drawn. A continued page gets only the frame and the header
        // line; the last page also gets a line above its final row.
        if (!last) {
            // draw horizontal: curY + 28, top + 28 et top
            float[] hLines = new float[3];
            hLines[0] = curY + 28f;
            hLines[1] = dataRect.top + 28f;
            hLines[2] = dataRect.top;
            drawGrid(hLines, vLines);
        } else {
            // draw horizontal: curY + 28, curY, top + 28 et top
            float[] hLines = new float[4];
            hLines[0] = curY + 28f;
            hLines[1] = curY;
            hLines[2] = dataRect.top + 28f;
            hLines[3] = dataRect.top;
            drawGrid(hLines, vLines);
        }

        // Finalisation de la page
        finishCurPage();
    }

    private void drawGrid(float[] hLines, float[] vLines) {
        // Dessin dans le rectangle left-right vLines[], top-bottom (hLines[])
        float left = vLines[0];
        float right = vLines[vLines.length-1];
        // hLines are listed bottom first; the vertical lines cover the same span either way.
        float top = hLines[0];
        float bottom = hLines[hLines.length-1];

        // Lignes horizontales
        for (float h : hLines) curPage.drawLine(left, h, right, h, gridPainter);
        // Lignes verticales
        for (float v : vLines) curPage.drawLine(v, top, v, bottom, gridPainter);
    }

    private void initGrid(float col2Width, float col3Width) {
        // The first column takes whatever width the other two leave.
        float col1Width = dataRect.width() - col2Width - col3Width;

        vLines = new float[] {dataRect.left,
                dataRect.left + col1Width,
                dataRect.left + col1Width + col2Width,
                dataRect.right};
    }

    private void addTableLine(String col1Text, int col1Type,
                              int col1Style, int style2, String col2Text, boolean showPin2,
                              String col3Text, boolean showPin3) {
        // Dans la première colonne, le texte commence en début
        boolean col1StartPos = true;

        // Vérification de la nécessité de créer une nouvelle page
        if (curY+28f > dataRect.bottom-28f) {
            // The page is closed before the next one starts, so its grid uses this page's curY.
            endPage(false);
            newPage(false);
        }

        curY += 28f;
        // col1Style is compared with Typeface styles and is used as the first column's style.
        Paint painter1 = (col1Style == Typeface.NORMAL) ? normalPainter :
                PdfUtil.getBlackTextPainter(14f, col1Style);
        Paint painter2 = (style2 == Typeface.NORMAL) ? normalPainter :
                PdfUtil.getBlackTextPainter(14f, style2);
        drawTypedLine(curY, vLines[0], vLines[1], col1StartPos, col1Type, col1Text, painter1);

        drawPinnableLine(curY, vLines[1], vLines[2], col2Text, col2Centered, showPin2, painter2);
        drawPinnableLine(curY, vLines[2], vLines[3], col3Text, col3Centered, showPin3, painter2);
    }

    protected void addLine(String col1Text, int col1Type,
                           int col1Style, String col2Text, boolean showPin2, String col3Text, boolean showPin3) {
        addTableLine(col1Text, col1Type, col1Style, Typeface.NORMAL, col2Text, showPin2, col3Text, showPin3);
    }

    protected void addTotalLine(int totalId, boolean show2, String col2Text, boolean show3, String col3Text) {
        // Une ligne de totaux en bold, y compris pour le titre
        addTableLine(res.getString(totalId), -1, Typeface.BOLD, Typeface.BOLD,
                show2 ? col2Text : "", false, show3 ? col3Text : "", false);
    }

    protected void finishTable(boolean last) {
        endPage(last);
    }

    protected float getColWidth(String s, boolean normal, boolean pinned) {
        Paint painter = normal ? normalPainter :
                PdfUtil.getBlackTextPainter(14f, Typeface.BOLD);
        // Marge plus large si la colonne porte une épingle
        float leftMargin = 21f;
        if (!pinned) leftMargin = 7f;
        // A pinned text 100 wide needs 100·1.2 + 21 + 7 = 148; unpinned it needs 134.
        return Shared.getTextLength(s, painter) * 1.2f + leftMargin + 7f;
    }
}
