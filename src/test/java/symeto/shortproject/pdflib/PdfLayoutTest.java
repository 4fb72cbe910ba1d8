package symeto.shortproject.pdflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.model.DepLinks;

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

  /** A page that notes its lines, quarter curves and fitted texts, rounded to the point. */
  static class Recorder extends UserPage
  {
    final List<String> drawn = new ArrayList<>();

    Recorder(UserDocument doc)
    {
      super(doc, 1);
    }

    @Override
    public void drawLine(float x1, float y1, float x2, float y2, Paint painter)
    {
      drawn.add(Math.round(x1) + "," + Math.round(y1) + " " + Math.round(x2) + "," + Math.round(y2));
    }

    @Override
    public void drawQuarter(float px1, float py1, float px2, float py2, boolean varcx, Paint painter)
    {
      drawn.add("quarter " + Math.round(px1) + "," + Math.round(py1) + " " + Math.round(px2) + "," + Math.round(py2));
    }

    @Override
    public float drawText(String text, int alignment, float xBegin, float xEnd, float baseLineY, Paint painter)
    {
      drawn.add(text + " at " + Math.round(xBegin));
      return 0;
    }
  }

  private final UserDocument doc = new UserDocument(new Sheet());
  private final Paint pen = PdfUtil.getBlackStrokePainter(1f);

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
  public void typedLineTextStartsPastItsIconInAnIndentedColumn()
  {
    PdfBase base = new PdfBase(doc);
    Recorder page = new Recorder(doc);
    base.curPage = page;
    base.drawTypedLine(0, 100, 300, true, 0, "Design", base.normalPainter);
    // icon from 107 to 121, text from 128
    assertEquals("[Design at 128]", page.drawn.toString());
  }

  @Test
  public void headedTextIsMeasuredAsItIsDrawn()
  {
    float prefixEnd = PdfUtil.drawTextWithHeader(new Recorder(doc), 0, 499, 20, 20, "Description", "", 0);
    assertEquals(prefixEnd, PdfUtil.getTextWithHeaderLength("Description", "", 20), 0.01f);
  }

  @Test
  public void ganttItemsEndAtThePageBottomUnderHeaderRows()
  {
    PdfGanttBase gantt = new PdfGanttBase(doc, 144, 48, 24, 6) {};
    gantt.startGraph("Gantt", 100, 2);
    assertEquals(701, gantt.getTopItems() + 100 * gantt.getWidthByTimeUnit(), 0.01f);
  }

  @Test
  public void ganttLinkJogAcrossAPageEdgeIsDrawnOnBothPages()
  {
    // 18 columns of 24 a page, right to left from 451: topX 432 is the page edge (x 19 on the
    // first page, x 451 on the second). One time unit is 1 point, from y 234.
    PdfGanttBase gantt = new PdfGanttBase(doc, 144, 48, 24, 6) {};
    gantt.startGraph("Gantt", 467, 0);
    ArrayList<PointF[]> paths = new ArrayList<>();
    // (time, topX): down, curve, across to 426, jog to 438 over time 100..160, across, curve, down
    paths.add(new PointF[] {new PointF(40, 400), new PointF(94, 400), new PointF(100, 406), new PointF(100, 426),
        new PointF(160, 438), new PointF(160, 454), new PointF(166, 460), new PointF(200, 460)});
    gantt.fillLinkPaths(paths);
    for (int page = 0; page < 2; page++) {
      Recorder recorder = new Recorder(doc);
      gantt.curPage = recorder;
      gantt.drawLinks(page, pen);
      recorder.finishPage(doc);
      // the jog climbs 5 time units per topX unit, so it meets the page edge at time 130 (y 364)
      String jog = page == 0 ? "19,364 25,334" : "445,394 451,364";
      assertTrue(recorder.drawn.toString(), recorder.drawn.contains(jog));
    }
  }

  @Test
  public void forwardDependencyBendsOnTowardsItsTarget() throws Exception
  {
    // 3 items: steps of 90 right and 32 down, labels 139 wide, curves of radius 4
    PdfDepsBase deps = new PdfDepsBase(doc, 32, 139, 3);
    deps.startGraph(3, 4f);
    Constructor<DepLinks.LinkData> link = DepLinks.LinkData.class.getDeclaredConstructor(int.class, int.class, int.class, int.class);
    link.setAccessible(true);
    Recorder page = new Recorder(doc);
    deps.curPage = page;
    deps.drawLink(link.newInstance(0, 2, 0, 0), 0, pen);
    // leaves item 0's label at x 184, runs right to 4 short of item 2's entry at x 321, then curves down to it
    assertEquals("184,106 317,106", page.drawn.get(0));
    assertEquals("quarter 317,106 321,110", page.drawn.get(1));
  }
}
