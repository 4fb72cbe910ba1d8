/*
 * Checks that the PDF report page draws every item type with the same icon bitmap the app's lists
 * use, after loading and computing a project.
 */
package symeto.shortproject.pdfv3;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

import symeto.shortproject.Host;
import symeto.shortproject.common.ItemTypes;
import symeto.shortproject.files.ExportPdfTest;
import symeto.shortproject.files.MainActivity;
import symeto.shortproject.model.Saver;
import symeto.shortproject.pdflib.PdfUtil;
import symeto.shortproject.root.Global;

/** The PDF pages mark each item with the same type icon as the lists (index 6 is group_anc). */
public class ProjectDataPageTest extends Host
{
  @Test
  public void pdfTypeIconsAreTheListTypeIcons() throws Exception
  {
    Robolectric.buildActivity(MainActivity.class).setup(); // the app's start loads its preferences
    // The plan is read from its UTF-8 bytes, as a file stream would supply it.
    Saver.openProjectStream(new ByteArrayInputStream(ExportPdfTest.PLAN.getBytes("UTF-8")), false);
    Global.compute();
    Resources res = RuntimeEnvironment.getApplication().getResources();
    ProjectDataPage page = new ProjectDataPage(res);
    // Types 0 to 8 are checked. Bitmap.sameAs passes only when size, configuration and every pixel
    // match.
    for (int type = 0; type < 9; type++)
      assertTrue("type " + type, page.getTypeIcon(type).sameAs(PdfUtil.getBitmap(res, ItemTypes.getTypeIcon(type))));
  }
}
