package symeto.shortproject.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.Screen;
import symeto.shortproject.central.CentralActivity;

/** Job 3: open a saved project from the home list into the project screen. */
public class OpenProjectTest extends Host
{
  private MainActivity home = null;

  private String tap(String line)
  {
    if (home == null)
      home = Robolectric.buildActivity(MainActivity.class).setup().get();
    User.tap(home, line);
    return User.panelText(home);
  }

  private CentralActivity central()
  {
    Intent intent = User.started(home);
    assertEquals(CentralActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(CentralActivity.class, intent).setup().get();
  }

  @Test
  public void tapOpensTheProjectWithItsComputedDates() throws Exception
  {
    User.project(User.privateDir(), "House-Ed2.xml", "House", "ShortProject");
    assertTrue(tap("House-Ed2").endsWith("Cancel Open"));
    User.press(home, R.id.btn_ok);

    CentralActivity central = central();
    assertEquals("[Walls 8 8:00 AM 8 5:00 PM, Roof 9 8:00 AM 10 5:00 PM]",
        User.plain(Screen.lines(central.findViewById(R.id.listView1)).toString()));
    assertTrue(User.plain(Screen.texts(central.findViewById(R.id.textView_ess_end))).contains("Jan 10 5:00 PM"));
  }

  @Test
  public void outlineWarnsOrRefusesBeforeOpening() throws Exception
  {
    File dir = User.privateDir();
    User.project(dir, "House-Ed2.xml", "House", "ShortProject");
    User.project(dir, "House-Ed3.xml", "House", "ShortProject");
    User.project(dir, "Barn-Ed1.xml", "Barn", "Other");
    User.project(dir, "Bad-Ed1.xml", "Bad:name", "ShortProject");
    Files.write(new File(dir, "Twice-Ed1.xml").toPath(), ("<Root PROG=\"ShortProject\" ED=\"1\"><PROJ/><PROJ/>"
        + "<ITMS/><LKS/></Root>").getBytes());
    Files.write(new File(dir, "Text-Ed1.xml").toPath(), "not xml".getBytes());

    // An older edition: a warning line, and it can still be opened.
    assertTrue(tap("House-Ed2").startsWith("Project House-Ed2 A higher edition of this project exists"));
    User.press(home, R.id.btn_cancel);
    assertFalse(tap("House-Ed3").contains("higher edition"));
    User.press(home, R.id.btn_cancel);

    // Refused files: the error line and only an OK that opens nothing.
    String[][] refused = {{"Barn", "Unexpected file"}, {"Twice", "Erroneous file"},
        {"Bad", "Erroneous file"}, {"Text", "Bad XML file"}};
    for (String[] file : refused) {
      String panel = tap(file[0]);
      assertTrue(panel, panel.startsWith("Project " + file[0] + "-Ed1 " + file[1]));
      assertTrue(panel, panel.endsWith(" OK"));
      User.press(home, R.id.btn_ok);
      assertNull(User.panel(home));
    }
    assertNull(User.started(home));
  }

  @Test
  public void aRepairedProjectOpensAfterTheErrorsNotice() throws Exception
  {
    File file = User.project(User.privateDir(), "Shed-Ed1.xml", "Shed", "ShortProject");
    Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()))
        .replace("DUR=\"960\"", "DUR=\"960\" RAT=\"150\"").getBytes());
    tap("Shed");
    User.press(home, R.id.btn_ok);
    assertTrue(User.panelText(home).startsWith("Project restored with errors Shed-Ed1.xml"));
    assertNull(User.started(home));
    User.press(home, R.id.btn_ok);
    assertEquals(2, Screen.lines(central().findViewById(R.id.listView1)).size());
  }
}
