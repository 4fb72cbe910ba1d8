package symeto.shortproject.pdflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import symeto.shortproject.Host;
import symeto.shortproject.R;

/** Where the PDF pages put what they draw: tables, typed lines, headed text, Gantt and dependency links. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pages are started on the PDF back end stand-in's raster canvases
public class PdfLayoutTest extends Host
{
  /** The report pages' layout (data area 0..499 x 90..701) with a type icon for type 0 only. */
  static class Sheet extends DataPage
  {
    Sheet()
    {
      super(RuntimeEnvironment.getApplication().getResources(), 90, 32, 0);
    }

    @Override
    public void preparePage(UserPage page, String title) {}

    @Override
    public Bitmap getTypeIcon(int typeIndex)
    {
      return typeIndex == 0 ? Bitmap.createBitmap(14, 14, Bitmap.Config.ARGB_8888) : null;
    }
  }

  private final UserDocument doc = new UserDocument(new Sheet());

  @Test
  public void aFailedWriteIsNotReportedAsSuccess()
  {
    doc.addUserPage("Plan"); // still open, so the document can't be written
    assertFalse(doc.terminateDocument(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Plan.pdf")));
  }

  @Test
  public void aTablePageHoldsTheRowsItsPageCountAssumes()
  {
    PdfTablesBase table = new PdfTablesBase(doc);
    table.startTable(R.string.items_times, new int[] {R.string.item, R.string.begin, R.string.end}, true, true, 100, 100);
    float height = doc.getDataPage().getDataRect().height();
    int rows = (int) (height / 28); // one more than a page takes below its header row
    for (int i = 0; i < rows; i++)
      table.addLine("Item " + i, -1, Typeface.NORMAL, "", false, "", false);
    table.finishTable(true);
    assertEquals(PdfTablesBase.computeNbPages(height, rows, false), doc.getPages().size());
  }

  @Test
  public void ganttItemsEndAtThePageBottomUnderHeaderRows()
  {
    PdfGanttBase gantt = new PdfGanttBase(doc, 144, 48, 24, 6) {};
    gantt.startGraph("Gantt", 100, 2);
    assertEquals(701, gantt.getTopItems() + 100 * gantt.getWidthByTimeUnit(), 0.01f);
  }
}
