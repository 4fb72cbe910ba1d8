/*
 * Checks the launcher's file list: which names in the private folder count as projects, the line
 * shown when none do, and how the public area joins the list once storage permission is granted.
 * Each test writes files directly, then starts MainActivity through User.home and reads its lines.
 */
package symeto.shortproject.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;

import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.User;

/** The launcher lists the project files of the private folder. */
public class BrowseFilesTest extends Host
{
  @Test
  public void listsPrivateProjectsUnderTheirTitle() throws Exception
  {
    for (String name : new String[] {"Alpha-Ed1.xml", "Beta-Ed1.xml", "notes.xml"})
      User.write(User.privateDir(), name, "<Root/>");

    List<String> lines = User.lines(User.home());
    assertEquals("Private projects : 2", lines.get(0));
    assertEquals(3, lines.size());
    assertTrue(lines.get(1).contains("Alpha"));
    assertTrue(lines.get(2).contains("Beta"));
  }

  @Test
  public void showsTheNoFilesLineWhenEmpty()
  {
    assertEquals("*** No files ***", User.lines(User.home()).get(0));
  }

  @Test
  public void listsOnlyEditionedNamesAndThePublicAreaOnceGranted() throws Exception
  {
    // Only the last name qualifies. The others have no edition, a lowercase ed, edition 0, no
    // digits, characters after the number, or a pdf extension; the accepted one shows that a title
    // may contain a dash and an edition may have two digits.
    for (String name : new String[] {"plan.xml", "plan-ed1.xml", "plan-Ed0.xml", "plan-Ed.xml",
        "plan-Ed2x.xml", "plan-Ed2.pdf", "Big-Plan-Ed12.xml"})
      User.write(User.privateDir(), name, "<Root/>");
    User.project(User.publicDir(), "Shed-Ed1.xml", "Shed", "ShortProject");

    MainActivity home = User.home();
    assertEquals("[Private projects : 1, Big-Plan-Ed12]", User.lines(home).toString());
    // The first start asks for the storage permission; once granted, the public area is listed.
    assertEquals(6, shadowOf(home).getNextStartedActivityForResult().requestCode);
    User.grantStorage();
    int granted = PackageManager.PERMISSION_GRANTED;
    // Both requested permissions are reported as granted, under the same request code the first
    // start used.
    home.onRequestPermissionsResult(6, new String[2], new int[] {granted, granted});
    // The new title comes collapsed (only listed titles keep their expansion): tap it.
    User.tap(home, "Public projects : 1");
    assertEquals("[Private projects : 1, Big-Plan-Ed12, Public projects : 1, Shed-Ed1]",
        User.lines(home).toString());
  }
}
