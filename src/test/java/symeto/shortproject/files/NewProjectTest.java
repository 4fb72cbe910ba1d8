/*
 * Tests project creation from the home FAB. A name panel proposes a default and checks each typed
 * name, then the project screen opens, and on its OK result the central screen follows. The new
 * project's data is read through Global, and no file exists until the central FAB saves. A project
 * screen closed without OK ends with a toast instead of the central screen.
 */
package symeto.shortproject.files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.User;
import symeto.shortproject.central.CentralActivity;
import symeto.shortproject.central.ProjectActivity;
import symeto.shortproject.common.LocalCalendar;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.model.ProjectData;
import symeto.shortproject.root.Global;

/** The home FAB asks for a name, opens the project screen, then the central screen. */
public class NewProjectTest extends Host
{
  @Test
  public void newProjectReachesCentral()
  {
    MainActivity main = User.home();
    User.fab(main, R.id.fab);
    // With an empty private folder the proposed name is PRJ1.
    assertEquals("PRJ1", User.edit(main).getText().toString());
    User.type(main, "Plan");
    User.ok(main);
    ProjectActivity project = User.follow(main, ProjectActivity.class);
    List<String> lines = User.lines(project);
    assertEquals("Name : Plan", lines.get(0));
    assertEquals("Edition : (initial)", lines.get(1));
    ProjectData data = Global.getProjectData();
    // Begin: tomorrow at the start of the first ordinary-day period (8:30).
    assertEquals((LocalCalendar.getDateNow() + 1) * 1440 + 510, data.getProjectBegin());
    assertEquals(5, data.getEstDuration());
    // The new project copies the calendar pairs and periods from the preferences.
    assertArrayEquals(Preferences.getPrefs().getCalPairs(), data.getCalPairs());
    assertArrayEquals(Preferences.getPrefs().getPeriods(), data.getPeriods());

    User.fab(project, R.id.fab);
    // The project FAB closes the screen with RESULT_OK, which is handed back to home on the next
    // line.
    assertEquals(Activity.RESULT_OK, shadowOf(project).getResultCode());
    User.result(main, project);
    CentralActivity central = User.follow(main, CentralActivity.class);
    assertEquals("Plan", central.getSupportActionBar().getTitle());
    // In memory only: no file until the first save, which the FAB makes at once.
    assertEquals(0, User.privateDir().list().length);
    User.fab(central, R.id.fab_central);
    assertArrayEquals(new String[] {"Plan-Ed1.xml"}, User.privateDir().list());
  }

  @Test
  public void namePanelRefusesBadNamesAndCancelShowsToast() throws Exception
  {
    User.write(User.privateDir(), "Plan-Ed1.xml", "<Root/>");
    User.write(User.privateDir(), "prj1-Ed2.xml", "<Root/>");
    MainActivity main = User.home();
    User.fab(main, R.id.fab);
    // PRJ1 is taken by prj1-Ed2.xml, so the next number, 2, is proposed.
    assertEquals("PRJ2", User.edit(main).getText().toString()); // first free number, any case
    // Each refused name disables OK and shows its own error; "PLAN" clashes with Plan-Ed1 whatever
    // the case.
    String[][] refused = {{" ", "Empty name"}, {"my/plan", "Forbidden characters"},
        {"a:b", "Forbidden characters"}, {"PLAN", "Name already used"}};
    for (String[] name : refused) {
      User.type(main, name[0]);
      assertFalse(name[0], User.okEnabled(main));
      assertEquals(name[1], User.edit(main).getError().toString());
    }
    User.type(main, "Plan 2");
    assertTrue(User.okEnabled(main));
    assertNull(User.edit(main).getError());
    User.ok(main);

    // The project screen closed without OK: the creation is cancelled.
    shadowOf(main).receiveResult(User.started(main), Activity.RESULT_CANCELED, null);
    assertEquals("Project creation canceled", ShadowToast.getTextOfLatestToast());
    // Drains every remaining started intent; none of them may be the central screen.
    for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
      assertFalse(String.valueOf(next.getComponent()).contains("CentralActivity"));
  }
}
