package symeto.shortproject.pdflib;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import symeto.shortproject.Host;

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
}
