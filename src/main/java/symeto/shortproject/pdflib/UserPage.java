package symeto.shortproject.pdflib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;

import symeto.shortproject.common.Shared;

/**
 * Wraps one started PDF page. Every drawing method takes user coordinates, with (0, 0) at the
 * top-left corner inside the margins, and adds LEFT_MARGIN and TOP_MARGIN before drawing on the
 * canvas.
 */
public class UserPage
{
   private static final float LEFT_MARGIN = 48f;
   private static final float TOP_MARGIN = 48f;

   private PdfDocument.Page page;
   private Canvas canvas;
   private Path path;

   public UserPage( UserDocument userDoc, int pageNumber )
   {
      // Width 595 and height 841, in PdfDocument units. getUserWidth 499 is 595 - 48 - 48.
      // getUserHeight 733 leaves 841 - 48 - 733 = 60 below the drawing area.
      PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder( 595, 841, pageNumber ).create();

      // This instance owns the started page until finishPage passes it back to the document.
      page = userDoc.startPage( pageInfo );
      canvas = page.getCanvas();
   }

   public int getPageNumber()
   {
      return page.getInfo().getPageNumber();
   }

// ------------!!------------------------------------------------
// ------------!!
// ------------!!---------- Points used in the client's frame of references have coordinates (0, 0) at the top-left corner
// ------------!!---------- drawX methods have a point parameter used in the top-left client frame of reference and add
// ------------!!---------- the left and top margins (i.e. the origin is offsetted before really computing the canvas
// ------------!!---------- coordinates)
// ------------!!
// ------------!!------------------------------------------------

   /**
    * @param text
    * @param x coordinate in the user frame of reference
    * @param baseLineY top coordinate in the user frame of reference
    * @param painter
    */
   public void drawText( String text, float x, float baseLineY, Paint painter )
   {
      // Null text draws nothing.
      if ( text != null )
         canvas.drawText( text, x + LEFT_MARGIN, baseLineY + TOP_MARGIN, painter );
   }

   /**
    * Draws the supplied text within an available width, left aligned,
    * centred or right aligned, following the alignment parameter.
    * @param alignment 0 left, 1 centred, 2 right
    * @param painter
    * @return the width of the text that has been drawn (that may be truncated)
    */
   public float drawText( String text, int alignment, float xBegin, float xEnd, float baseLineY, Paint painter )
   {
      float len = Shared.getTextLength( text, painter );
      float availableWidth = xEnd - xBegin;

      // The placeholder "??" is measured again, so len can still exceed availableWidth. For
      // alignments 1 and 2 the shift then becomes negative and the text starts left of xBegin.
      if ( len > availableWidth )
      {
         text = Shared.ellipsizeTooLong( text, availableWidth, painter );
         if ( text == null ) // area really too small
            text = "??";
         len = Shared.getTextLength( text, painter );
      }

      float shift = 0;

      // Example: availableWidth 100 and len 40 give shift 30 when centred and 60 when right
      // aligned. Any alignment other than 1 or 2 acts as left.
      if ( alignment == 1 )
         shift = (availableWidth - len) / 2;
      else if ( alignment == 2 )
         shift = availableWidth - len;
      xBegin += shift;

      // xBegin stays in user coordinates because the margins are added by the single-line
      // drawText.
      drawText( text, xBegin, baseLineY, painter );

      return len;
   }

   public void drawBitmap( Bitmap bitmap, RectF target )
   {
      // A null source rectangle draws the whole bitmap, scaled into the offsetted target.
      canvas.drawBitmap( bitmap, null, offsetted(target), null );
   }

   public void drawRectangle( RectF rect, Paint painter )
   {
      canvas.drawRect( offsetted(rect), painter );
   }

   public void drawPolygon( PointF[] points, Paint painter )
   {
      // A null or empty array draws nothing.
      if ( (points != null) && (points.length > 0) )
      {
         // One Path is reused across calls and reset each time, so no polygon carries over into
         // the next. The contour is not closed, so a stroke painter leaves the last-to-first edge
         // undrawn.
         if ( path == null )
            path = new Path();
         else
            path.reset();

         PointF pt = points[0];
         path.moveTo( pt.x + LEFT_MARGIN, pt.y + TOP_MARGIN  );
         for ( int i = 1; i < points.length; ++i )
         {
            PointF point = points[i];
            path.lineTo( point.x + LEFT_MARGIN, point.y + TOP_MARGIN );
         }
         canvas.drawPath( path, painter );
      }
   }

   public void drawLine( float x1, float y1, float x2, float y2, Paint painter )
   {
      canvas.drawLine( x1 + LEFT_MARGIN, y1 + TOP_MARGIN,
                       x2 + LEFT_MARGIN, y2 + TOP_MARGIN, painter );
   }

   /**
    * Draws a curve between two points.
    * first point is (px1, py1)
    * second point is (px2, py2)
    * varcx: when true the curve center is (px1, py2)
    *        when false the curve center is (px2, py1)
    * @param curvePainter   : default painter used for the drawing
    */
   public void drawQuarter( float px1, float py1, float px2, float py2, boolean varcx, Paint curvePainter )
   {
      float absDx = Math.abs(px1-px2);
      float absDy = Math.abs(py1-py2);
      // With a zero extent on either axis there is no arc, so a straight line is drawn instead.
      // drawLine adds the margins itself.
      if ( (absDx == 0) || (absDy == 0) )
      {
         drawLine( px1, py1, px2, py2, curvePainter );
      }
      else
      {
         // The center already includes the margins because it goes straight to the canvas.
         PointF center = varcx ? new PointF(px1+LEFT_MARGIN, py2+TOP_MARGIN)
                               : new PointF(px2+LEFT_MARGIN, py1+TOP_MARGIN);

         // The oval has radii absDx and absDy around the center, so the 90-degree sweep traces a
         // quarter ellipse.
         RectF rectfArc = new RectF( center.x-absDx, center.y-absDy, center.x+absDx, center.y+absDy );

         // Angles are in degrees, clockwise from the positive x axis, with y pointing down.
         // Example: varcx true, px2 > px1 and py1 > py2 put point 1 below the center and point 2
         // to its right, so the sweep runs from 0 to 90.
         float start = 0;
         if ( varcx )
         {
            if ( px2 > px1 )
               start = py1 > py2 ? 0 : -90;
            else
               start = py1 > py2 ? 90 : 180;
         }
         else
         {
            if ( px2 > px1 )
               start = py1 > py2 ? 180 : 90;
            else
               start = py1 > py2 ? -90 : 0;
         }

         // useCenter false draws only the curve, with no wedge to the center.
         canvas.drawArc( rectfArc, start, 90, false, curvePainter );
      }
   }

   /**
    * Draws a vertical text whose baseline will be on the left
    * @param text
    * @param x left baseline x
    * @param baseLineY top y
    * @param painter
    */
   public void drawVerticalText( String text, float x, float baseLineY, Paint painter )
   {
      canvas.save();
      // The pivot is the margin-adjusted baseline start, the same canvas point drawText reaches
      // after adding the margins. The text therefore turns 90 degrees clockwise around its own
      // start.
      canvas.rotate( 90f, x + LEFT_MARGIN, baseLineY + TOP_MARGIN );
      drawText( text, x, baseLineY, painter );
      // The restore must follow so that later drawing on this page is not rotated.
      canvas.restore();
   }

   /**
    * Draws a vertical text within a available height, left aligned,
    * centred or right aligned, following the alignment parameter.
    * @param text
    * @param baseLineX
    * @param baseLineY
    * @param availableHeight
    * @param alignment (0 left, 1 centred, 2 right)
    * @param painter
    */
   public void drawVerticalText( String text, float baseLineX, float baseLineY, float availableHeight, int alignment, Paint painter )
   {
      canvas.save();
      canvas.rotate( 90f, baseLineX + LEFT_MARGIN, baseLineY + TOP_MARGIN );
      // After the rotation the text x axis runs down the page, so availableHeight becomes the
      // width between xBegin and xEnd.
      drawText( text, alignment, baseLineX, baseLineX + availableHeight, baseLineY, painter );
      canvas.restore();
   }

   /**
    * Returns a rectangle whose coordinates are in the canvas frame of reference
    * @param userRect : coordinates used in the client code frame of reference, i.e. (0,0) top left
    */
   private RectF offsetted( RectF userRect )
   {
      // Returns a new rectangle and leaves userRect unchanged.
      return new RectF( userRect.left + LEFT_MARGIN, userRect.top + TOP_MARGIN,
                        userRect.right + LEFT_MARGIN, userRect.bottom + TOP_MARGIN );
   }

   public void finishPage( PdfDocument pdfDocument )
   {
      pdfDocument.finishPage( page );
   }

   /**
    * User frame of references : (0,0) is the top-left of a page
    * @return page width inside the border
    */
   public static int getUserWidth()
   {
       return 499;
   }
   /**
   * User frame of references : (0,0) is the top-left of a page
   * @return page height inside the border
   */
   public static int getUserHeight()
   {
       return 733;
   }
}
