package symeto.shortproject.files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.central.CentralActivity;
import symeto.shortproject.central.ProjectActivity;
import symeto.shortproject.central.Ui;
import symeto.shortproject.common.LocalCalendar;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.model.ProjectData;
import symeto.shortproject.root.Global;

/** Job 2: the home FAB asks for a name, opens the project screen, then the central screen. */
public class NewProjectTest extends Host
{
  @Test
  public void newProjectReachesCentral()
  {
    MainActivity main = Ui.start(MainActivity.class, new Intent());
    Ui.fab(main, R.id.fab);
    assertEquals("PRJ1", Ui.edit(main).getText().toString());
    Ui.type(main, "Plan");
    Ui.ok(main);
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    ProjectActivity project = Ui.start(ProjectActivity.class, intent);
    List<String> lines = Ui.lines(project);
    assertEquals("Name : Plan", lines.get(0));
    assertEquals("Edition : (initial)", lines.get(1));
    ProjectData data = Global.getProjectData();
    // Begin: tomorrow at the start of the first ordinary-day period (8:30).
    assertEquals((LocalCalendar.getDateNow() + 1) * 1440 + 510, data.getProjectBegin());
    assertEquals(5, data.getEstDuration());
    assertArrayEquals(Preferences.getPrefs().getCalPairs(), data.getCalPairs());
    assertArrayEquals(Preferences.getPrefs().getPeriods(), data.getPeriods());

    Ui.fab(project, R.id.fab);
    assertEquals(Activity.RESULT_OK, shadowOf(project).getResultCode());
    shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(project).getResultIntent());
    CentralActivity central = Ui.next(main, CentralActivity.class);
    assertEquals("Plan", central.getSupportActionBar().getTitle());
    // In memory only: no file until the first save.
    assertEquals(0, RuntimeEnvironment.getApplication().getExternalFilesDir("shortproject").list().length);
  }

  @Test
  public void namePanelRefusesBadNamesAndCancelShowsToast() throws Exception
  {
    File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("shortproject");
    Files.write(new File(dir, "Plan-Ed1.xml").toPath(), "<Root/>".getBytes());
    Files.write(new File(dir, "prj1-Ed2.xml").toPath(), "<Root/>".getBytes());
    MainActivity main = Ui.start(MainActivity.class, new Intent());
    Ui.fab(main, R.id.fab);
    assertEquals("PRJ2", Ui.edit(main).getText().toString()); // first free number, any case
    String[][] refused = {{" ", "Empty name"}, {"my/plan", "Forbidden characters"},
        {"a:b", "Forbidden characters"}, {"PLAN", "Name already used"}};
    for (String[] name : refused) {
      Ui.type(main, name[0]);
      assertFalse(name[0], Ui.okEnabled(main));
      assertEquals(name[1], Ui.edit(main).getError().toString());
    }
    Ui.type(main, "Plan 2");
    assertTrue(Ui.okEnabled(main));
    assertNull(Ui.edit(main).getError());
    Ui.ok(main);

    // The project screen closed without OK: the creation is cancelled.
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
    assertEquals("Project creation canceled", ShadowToast.getTextOfLatestToast());
    for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
      assertFalse(String.valueOf(next.getComponent()).contains("CentralActivity"));
  }
}
