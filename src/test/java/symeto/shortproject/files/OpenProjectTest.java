/*
 * Tests opening saved projects from the home list. A tap shows an outline panel, and its buttons
 * decide whether the central screen starts. The tap helper builds the home screen on first use
 * only, so each test writes its files before the list is read. The cases cover computed dates, a
 * warning for an older edition, refused files, and a project repaired on load.
 */
package symeto.shortproject.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.User;
import symeto.shortproject.central.CentralActivity;

/** Open a saved project from the home list into the project screen. */
public class OpenProjectTest extends Host
{
  /**
   * Null until the first tap, then kept for the rest of the test.
   */
  private MainActivity home = null;

  private String tap(String line)
  {
    if (home == null)
      home = User.home();
    User.tap(home, line);
    return User.panelText(home);
  }

  @Test
  public void tapOpensTheProjectWithItsComputedDates() throws Exception
  {
    User.project(User.privateDir(), "House-Ed2.xml", "House", "ShortProject");
    // A valid project ends its panel with Cancel and Open.
    assertTrue(tap("House-Ed2").endsWith("Cancel Open"));
    User.ok(home);

    CentralActivity central = User.follow(home, CentralActivity.class);
    // Each item shows its begin and end, computed from the project begin when opened.
    assertEquals("[Walls 8 8:00 AM 8 5:00 PM, Roof 9 8:00 AM 10 5:00 PM]", User.lines(central).toString());
    assertTrue(User.text(central, R.id.textView_ess_end).contains("Jan 10 5:00 PM"));
  }

  @Test
  public void outlineWarnsOrRefusesBeforeOpening() throws Exception
  {
    File dir = User.privateDir();
    User.project(dir, "House-Ed2.xml", "House", "ShortProject");
    User.project(dir, "House-Ed3.xml", "House", "ShortProject");
    User.project(dir, "Barn-Ed1.xml", "Barn", "Other");
    User.project(dir, "Bad-Ed1.xml", "Bad:name", "ShortProject");
    // Two PROJ elements: the XML is well formed but the project is not.
    User.write(dir, "Twice-Ed1.xml", "<Root PROG=\"ShortProject\" ED=\"1\"><PROJ/><PROJ/><ITMS/><LKS/></Root>");
    User.write(dir, "Text-Ed1.xml", "not xml");

    // An older edition: a warning line, and it can still be opened.
    assertTrue(tap("House-Ed2").startsWith("Project House-Ed2 A higher edition of this project exists"));
    User.cancel(home);
    // The highest edition has no warning.
    assertFalse(tap("House-Ed3").contains("higher edition"));
    User.cancel(home);

    // Refused files: the error line and only an OK that opens nothing.
    String[][] refused = {{"Barn", "Unexpected file"}, {"Twice", "Erroneous file"},
        {"Bad", "Erroneous file"}, {"Text", "Bad XML file"}};
    for (String[] file : refused) {
      String panel = tap(file[0]);
      assertTrue(panel, panel.startsWith("Project " + file[0] + "-Ed1 " + file[1]));
      // Refused files offer only OK, and OK just closes the panel.
      assertTrue(panel, panel.endsWith(" OK"));
      User.ok(home);
      assertNull(User.panel(home));
    }
    // None of the four refusals started an activity.
    assertNull(User.started(home));
  }

  @Test
  public void aRepairedProjectOpensAfterTheErrorsNotice() throws Exception
  {
    File file = User.project(User.privateDir(), "Shed-Ed1.xml", "Shed", "ShortProject");
    // Adds a RAT attribute to the element that has DUR="960"; the project still opens, after a
    // notice that names the file.
    Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()))
        .replace("DUR=\"960\"", "DUR=\"960\" RAT=\"150\"").getBytes());
    tap("Shed");
    User.ok(home);
    assertTrue(User.panelText(home).startsWith("Project restored with errors Shed-Ed1.xml"));
    // The first OK only brings up the errors notice; the second one opens the project.
    assertNull(User.started(home));
    User.ok(home);
    assertEquals(2, User.lines(User.follow(home, CentralActivity.class)).size());
  }
}
