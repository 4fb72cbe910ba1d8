/*
 * Draws the Gantt chart into PDF pages with time running down the page and one column per item
 * across it, plus a strip at the right edge for dates and hours. createGantt reads item begin and
 * end positions, inter-periods, date positions and hour positions from GanttTimes. It then scales
 * minutes to page units with widthByMinute and builds link paths once. Each page draws the time
 * strip, task columns, gray inter-period fills, event and group columns with labels, and finally
 * the links. fillTimes shares ganttDates, hours, widthByMinute and nbMinutesDisplayed with
 * createGantt, so it only works after createGantt has set them.
 */
package symeto.shortproject.pdfv3;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.SparseIntArray;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.Shared;
import symeto.shortproject.model.GanttLinks2;
import symeto.shortproject.model.GanttTimes;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Times;
import symeto.shortproject.model.TypedName;
import symeto.shortproject.pdflib.DataPage;
import symeto.shortproject.pdflib.PdfGanttBase;
import symeto.shortproject.pdflib.PdfUtil;
import symeto.shortproject.pdflib.UserDocument;
import symeto.shortproject.root.Global;

class PdfGantt extends PdfGanttBase
{
   static int getPagesCount( DataPage dataPage, int nbItems )
   {
      // The 48 units subtracted match the date and hour strip that fillTimes draws at the right of
      // the data area, and 24 matches the value passed to the base constructor.
      float width = dataPage.getDataRect().width() - 48f;
      return PdfGanttBase.computeNbPages( nbItems, width, 24f );
   }

   private Times times;
   private boolean is24h;

   private Paint thinLinePainter, linkPainter, timePainter, grayFillPainter;
   /**
    * The values are minute offsets; fillTimes turns them into y with top + widthByMinute * value.
    */
   private SparseIntArray ganttDates; // dates keys and vertical x values to display gantt dates
   private ArrayList<Point> hours, interPeriods;
   private float widthByMinute;
   private int nbMinutesDisplayed;

   PdfGantt( UserDocument udoc, boolean machine24h )
   {
      super( udoc, 144f, 48f, 24f, 6f );
      is24h = machine24h;
      linkPainter = PdfUtil.getStrokePainter( 0xFF555555, 1f );
      thinLinePainter = PdfUtil.getBlackStrokePainter( 1f );
      timePainter = PdfUtil.getBlackTextPainter( 13f, Typeface.NORMAL );
      grayFillPainter = PdfUtil.getFillPainter( Color.LTGRAY );
      times = Global.getTimes();
   }

   void createGantt( Item[] itemsList )
   {
      int nbItems = itemsList.length;

      GanttTimes ganttTimes = new GanttTimes( 750 );

      // --------
      // -------- Compute informations for gantt creation
      // --------

      // items begins and ends
      Point[] itemsBeginsEnds = ganttTimes.getXBeginsEnds();

      // inter periods times
      interPeriods = ganttTimes.getInterPeriods();

      // day dates : keys and vertical values
      ganttDates = ganttTimes.getXForDates();

      // vertical positions and times for hours
      hours = ganttTimes.getHours();

      // At least 750 minutes are always shown, even when the project ends earlier.
      nbMinutesDisplayed = Math.max( ganttTimes.getXDateEndProject(), 750 );

      // --------
      // -------- Gantt creation
      // --------

      String title = res.getString(R.string.gantt);
      startGraph( title, nbMinutesDisplayed, 0 );
      // Link paths below are scaled with this factor, so it must be fetched before fillLinkPaths.
      widthByMinute = getWidthByTimeUnit();

      // Compute links paths
      GanttLinks2 ganttLinks = new GanttLinks2( itemsBeginsEnds );
      // Link paths are computed once and reused for every page through drawLinks.
      fillLinkPaths( ganttLinks.getUnscaledLinkPaths( 6f, widthByMinute, 24f ) );

      // Items names and critical status
      ArrayList<TypedName> namesList = TypedName.getGanttNames( itemsList, 0/*textWidth*/, null );

      int nbPages = getPagesCount(nbItems );
      int itemsByPage = getItemsByPage();

      for ( int page = 0; page < nbPages; ++page )
      {
         // Column positions use index minus firstPageIndex, so each page restarts at column 0.
         int firstPageIndex = page*itemsByPage;
         int lastPageIndex = Math.min( nbItems, firstPageIndex+itemsByPage );
         int itemsOnPage = lastPageIndex - firstPageIndex;

         newPage( page, itemsOnPage );

         // The drawing order sets the layering: the time strip, then task columns, then gray
         // inter-periods over them, then event and group columns and labels, and finally links on
         // top.
         fillTimes();

         for ( int index = firstPageIndex; index < lastPageIndex; ++index )
         {
            Item item = itemsList[index];
            if ( item.isTask() )
            {
               Point beginEnd = itemsBeginsEnds[index];
               Paint fillPainter = getFillPainter( item );
               addTaskColumn( index-firstPageIndex, beginEnd.x, beginEnd.y, fillPainter );
            }
         }

         // Gray spans are painted after the task columns so they cover them, and before events,
         // groups and labels so those stay visible.
         fillGrayed( interPeriods, grayFillPainter );

         for ( int index = firstPageIndex; index < lastPageIndex; ++index )
         {
            Item item = itemsList[index];
            Point beginEnd = itemsBeginsEnds[index];

            // draw backgrounds : events and groups
            if ( !item.isTask() )
            {
               Paint fillPainter = getFillPainter( item );
               if ( item.isEvent() )
                  addEventColumn( index-firstPageIndex, beginEnd.x, fillPainter );
               else if ( item.isGroup() )
                  addGroupColumn( index-firstPageIndex, beginEnd.x, beginEnd.y, fillPainter );
            }

            TypedName typedName = namesList.get(index);
            Paint labelPainter = getLabelPainter( typedName.getTypefaceCode(), typedName.isCritical() );
            drawItemLabel( index-firstPageIndex, typedName.ganttName, labelPainter );
         }

         drawLinks( page, linkPainter );
         finishCurPage();
      }
   }

   private Paint getFillPainter( Item item )
   {
      if ( isCritical(item) )
         return PdfUtil.getFillPainter( Color.RED );
      if ( item.isEssential() )
         return PdfUtil.getFillPainter( Color.GREEN );

      return PdfUtil.getFillPainter( Color.BLUE );
   }

   private boolean isCritical( Item item )
   {
      return item.isTask() && times.isCritical(item.getUid() );
   }

   private Paint getLabelPainter( int typefaceCode, boolean critical )
   {
      int color = critical ? Color.RED : Color.BLACK;
      return PdfUtil.getTextPainter( color, 13f, typefaceCode );
   }

   private void fillTimes()
   {
      // page coordinates of gantt dates and hours
      float top = getTopItems();
      float bottomDates = dataRect.bottom;
      // The 48-wide right strip is split at xCenterDates: hours go in the left half and dates in
      // the right half.
      float leftHours = dataRect.right-48f;
      float rightHours = dataRect.right;
      float xCenterDates = (leftHours + rightHours) / 2;

      // Dates date columns
      curPage.drawLine( xCenterDates, top, xCenterDates, bottomDates, thinLinePainter );
      int ix = 0;

      float last_y = top;
      // Vertical text is rotated 90 degrees about its anchor, so this x offset moves the labels
      // clear of the centre line.
      float xTime = xCenterDates+7.2000003f;

      // texts are not drawn below this limit
      float maxY = bottomDates - Shared.getTextLength("123", timePainter);

      while ( ix < ganttDates.size() )
      {
         int dateKey = ganttDates.keyAt(ix);
         float dateValue = ganttDates.valueAt(ix);
         float yDate = top + (widthByMinute*dateValue);

         // A date is skipped when its y is not below the end of the previously drawn label, which
         // prevents overlapping text.
         if ( yDate > last_y )
         {
            if ( yDate < maxY )
            {
               int nextDateValue = (ix<ganttDates.size()-1) ? ganttDates.valueAt(ix+1) : nbMinutesDisplayed;

               // The label may use the span to the next date, or to nbMinutesDisplayed for the
               // last date, minus 4. Example: dates at 0 and 1440 minutes with widthByMinute 0.5
               // give len 716.
               float len = (nextDateValue - dateValue)*widthByMinute - 4; // hours can be drawn on short days
               if ( len > 0 )
               {
                  String s = MyDateFormat.dayMonthString(dateKey, true);
                  curPage.drawVerticalText( s, xTime, yDate+2, len, 0, timePainter );
                  curPage.drawLine( xCenterDates, yDate, rightHours, yDate, thinLinePainter );

                  // The next allowed y is the label end, capped at len, plus a gap of 4.
                  yDate += Math.min( len, Shared.getTextLength(s, timePainter) );
                  last_y = yDate + 4;
               }
            }
         }
         ++ix;
      }

      // Hours time columns
      xTime = leftHours + 7.2000003f;
      last_y = top;
      // Hour labels follow the same overlap and bottom limits as the dates but have no length cap,
      // because the overload without a height is used.
      for ( int i = 0; i < hours.size(); ++i )
      {
         Point hour = hours.get(i);
         int hourValue = hour.x;
         float hourY = hour.y;
         hourY = top + (widthByMinute * hourY);

         if ( hourY > last_y && hourY < maxY )
         {
            String s = MyDateFormat.hoursString( is24h, hourValue, true, true );
            curPage.drawVerticalText( s, xTime, hourY+2, timePainter );

            float len = Shared.getTextLength(s, timePainter);
            curPage.drawLine( leftHours, hourY, xCenterDates, hourY, thinLinePainter );
            last_y = hourY + (len + 4);
         }
      }
   }
}
