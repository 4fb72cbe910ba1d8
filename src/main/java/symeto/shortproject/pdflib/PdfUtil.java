/*
 * Builds Paint objects for PDF drawing, and draws or measures a two-part header text: an italic
 * coloured prefix followed by black normal text. Each getter returns a new Paint, so a caller can
 * change one without affecting others. getTextWithHeaderLength measures what drawTextWithHeader
 * draws, less the gap between the two parts.
 */
package symeto.shortproject.pdflib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import symeto.shortproject.common.Shared;

public class PdfUtil {
    public static Paint getBlackTextPainter(float size, int style) {
        return getTextPainter(Color.BLACK, size, style);
    }

    public static Paint getTextPainter(int color, float size, int style) {
        Paint painter = new Paint();
        painter.setTextSize(size);
        painter.setTypeface(Typeface.defaultFromStyle(style));
        painter.setColor(color);

        return painter;
    }

    public static Paint getFillPainter(int color) {
        Paint painter = new Paint();
        painter.setColor(color);
        painter.setStyle(Paint.Style.FILL);

        return painter;
    }

    public static Paint getBlackStrokePainter(float width) {
        Paint painter = new Paint();
        painter.setColor(Color.BLACK);
        painter.setStyle(Paint.Style.STROKE);
        painter.setStrokeWidth(width);

        return painter;
    }

    public static Paint getStrokePainter(int color, float width) {
        Paint painter = new Paint();
        painter.setColor(color);
        painter.setStyle(Paint.Style.STROKE);
        painter.setStrokeWidth(width);

        return painter;
    }

    public static Bitmap getBitmap(Resources res, int bitmapId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With false, the whole bitmap is decoded rather than only its size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, bitmapId, options);
    }

    /**
     * Draws the prefix with " : " appended, then the suffix after a gap of interPrefixSuffix.
     * Returns the x where the prefix ends, which excludes that gap.
     */
    public static float drawTextWithHeader(UserPage page, float leftmargin, float rightmargin,
                                           float bottom, float textSize, String prefix, String suffix, float interPrefixSuffix) {
        prefix += " : ";

        // The prefix is drawn 7% larger than textSize.
        Paint painter = getHeaderTextPainter(1.07f * textSize);
        page.drawText(prefix, 0, leftmargin, rightmargin, bottom, painter);

        float prefixLength = Shared.getTextLength(prefix, painter);

        float prefixEnd = leftmargin + prefixLength;
        leftmargin = prefixEnd + interPrefixSuffix;
        // The suffix is skipped once the prefix and gap reach rightmargin. With leftmargin 20,
        // prefix length 80 and gap 10, the suffix starts at 110 and is drawn only if rightmargin
        // exceeds 110.
        if (leftmargin < rightmargin) {
            page.drawText(suffix, 0, leftmargin, rightmargin, bottom, getBlackTextPainter(textSize, Typeface.NORMAL));
        }

        return prefixEnd;
    }

    /**
     * Italic header painter, built fresh on each call.
     */
    private static Paint getHeaderTextPainter(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        // Couleur rgb(176, 64, 0)
        paint.setColor(0xFFB04000);
        return paint;
    }

    public static float getTextWithHeaderLength(String prefix, String suffix, float textSize) {
        Paint painter = getHeaderTextPainter(1.07f * textSize);
        // Measures the prefix 7% larger with the same " : " separator, as drawTextWithHeader draws
        // it, plus the suffix in black normal text.
        float prefixLength = Shared.getTextLength(prefix + " : ", painter);

        painter = getBlackTextPainter(textSize, Typeface.NORMAL);
        // The total leaves out whatever gap the caller passes to drawTextWithHeader as
        // interPrefixSuffix.
        return prefixLength + Shared.getTextLength(suffix, painter);
    }
}
