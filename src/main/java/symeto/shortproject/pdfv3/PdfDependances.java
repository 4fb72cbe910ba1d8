/*
 * Draws the dependency graph into PDF pages: each item becomes a filled, labelled rectangle, each
 * group gets a coloured border, and links are drawn between items. The static getDepsPagesCount
 * predicts the page count from a DataPage. addGraph starts the graph, then for every page adds a
 * document page, draws that page's slice of item rectangles, then group borders, then links, and
 * finishes the page. Colours come from whether the item is critical, essential or neither.
 */
package symeto.shortproject.pdfv3;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import symeto.shortproject.R;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.model.DepLinks;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Times;
import symeto.shortproject.pdflib.DataPage;
import symeto.shortproject.pdflib.PdfDepsBase;
import symeto.shortproject.pdflib.PdfUtil;
import symeto.shortproject.pdflib.UserDocument;
import symeto.shortproject.root.Global;

class PdfDependances extends PdfDepsBase
{
   private Times times;
   private ItemUtil itemUtil;

   /**
    * The page count comes from the data area height, the item count and the constant 32, which is
    * also the first value passed to the base constructor.
    */
   static int getDepsPagesCount( DataPage dataPage, int nbItems )
   {
      return PdfDepsBase.computeNbPages( dataPage.getDataRect().height(), nbItems, 32 );
   }

   PdfDependances( UserDocument udoc )
   {
      super( udoc, 32f, 144f, 3f );
      times = Global.getTimes();
      itemUtil = new ItemUtil( true /* forPdf */ );
   }

   /**
    * Only tasks can be critical, so groups and events always get the essential or default colours.
    */
   private boolean isCritical( Item item )
   {
      return item.isTask() && times.isCritical(item.getUid() );
   }

   void addGraph( Item[] items )
   {
      int nbItems = items.length;
      startGraph( nbItems, 4f );
      int nbPages = getPagesCount();
      int itemsByPage = getNbItemsByPage();
      Project project = Global.getProject();
      String title = res.getString(R.string.dependences);

      for ( int page = 0; page < nbPages; ++page )
      {
         addDocPage( title, page+1 );

         // Example with itemsByPage 10 and 25 items: page 0 draws indices 0..9 and page 2 draws
         // 20..24, because lastPageIndex is clipped to nbItems.
         int firstPageIndex = page*itemsByPage;
         int lastPageIndex = Math.min( nbItems, firstPageIndex+itemsByPage );
         for ( int index = firstPageIndex; index < lastPageIndex; ++index )
            drawItemRect( items[index], index );

         // groups pass after sequence to draw the border group over precedent items
         for ( int index = 0; index < nbItems; ++index )
         {
            // Every group in the whole array is visited, not only this page's slice, and the page
            // is passed so drawGroupBorder can place the border for this page.
            Item item = items[index];
            if ( item.isGroup() )
            {
               int nbGroupMembers = project.getGroupMembersCount( item.getUid() );
               drawGroupBorder( page, index, nbGroupMembers, getGroupBorderStrokePainter(item) );
            }
         }

         // draw links after items
         DepLinks links = new DepLinks();
         // The link data is rebuilt from the full items array on every page, and each link is
         // drawn with the current page so it is placed for that page.
         for ( DepLinks.LinkData data : links.getLinkDatas( items ) )
            drawLink( data, page );

         // Each page must be finished before the next addDocPage starts a new one.
         finishCurPage();
      }

      finishGraph();
   }

   private void drawItemRect( Item item, int index )
   {
      itemUtil.setItem( item );
      String text = itemUtil.getCheckedName();
      Paint textPainter = item.isTask() ? PdfUtil.getBlackTextPainter( 14f, Typeface.NORMAL )
                                         : PdfUtil.getBlackTextPainter( 13f, Typeface.ITALIC );
      // The critical colour wins over essential, so a critical essential task is filled with the
      // critical colour.
      int argbColor = isCritical(item) ? 0xFFFF9696
                                       : (item.isEssential() ? 0xFF31FF6B : 0xFF5096FF);
      Paint fillPainter = PdfUtil.getFillPainter( argbColor );
      fillItemRectangle( index, fillPainter, text, textPainter );
   }

   private Paint getGroupBorderStrokePainter( Item item )
   {
      Paint result;
      if ( isCritical(item) )
         result = PdfUtil.getStrokePainter( Color.RED, 3f );
      else if ( item.isEssential() )
         result = PdfUtil.getStrokePainter( Color.GREEN, 3f );
      else
         result = PdfUtil.getStrokePainter( Color.BLUE, 3f );
      return result;
   }

   private void drawLink( DepLinks.LinkData data, int page )
   {
      Paint linkPainter = getStrokePainter( data.linkType, 1f );
      drawLink( data, page, linkPainter );
   }

   private Paint getStrokePainter( int linkType, float width )
   {
      // Type 2 gets 0xFF7F00FF and type 0 gets red; any other value falls through to black.
      if ( linkType == 2 )
         return PdfUtil.getStrokePainter( 0xFF7F00FF, width );
      if ( linkType == 0 )
         return PdfUtil.getStrokePainter( Color.RED, width );
      // other link types
      return PdfUtil.getStrokePainter( Color.BLACK, width );
   }
}
