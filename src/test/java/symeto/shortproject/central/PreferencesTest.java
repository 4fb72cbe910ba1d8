/*
 * Robolectric tests of the home menu's preferences and settings screens. Each changes values
 * through menus, wheels, action-mode items and typed text, saves with the FAB and checks what is
 * stored in the shared preferences file named Short project. freshProcess then stands in for a
 * restart, and a new project made from the home FAB must show the stored values.
 */
package symeto.shortproject.central;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.User;
import symeto.shortproject.files.MainActivity;
import symeto.shortproject.root.Global;

/** The home menu's preferences (default calendar) and settings. */
public class PreferencesTest extends Host
{
  static SharedPreferences stored()
  {
    // Mode 0 is Context.MODE_PRIVATE; the name must match the file the app writes, or the
    // assertions read defaults.
    return User.context().getSharedPreferences("Short project", 0);
  }

  /** After a restart: home FAB, OK on the proposed name, the new project's screen. */
  private ProjectActivity newProject() throws Exception
  {
    // This clears the static project and preferences as Host does between tests, so the home
    // screen reads them back from storage.
    freshProcess();
    MainActivity main = User.home();
    User.fab(main, R.id.fab);
    User.ok(main);
    return User.follow(main, ProjectActivity.class);
  }

  @Test
  public void defaultCalendarIsKeptAndUsed() throws Exception
  {
    MainActivity main = User.home();
    User.option(main, R.id.item_prefs);
    PrefsActivity prefs = User.follow(main, PrefsActivity.class);
    // The save FAB starts disabled; the edits below enable it.
    assertFalse(prefs.findViewById(R.id.fab).isEnabled());
    User.option(prefs, R.id.item_def_fr);
    User.pick(prefs, User.select(prefs, "Rest weekdays"), R.id.item_add_wednesday);
    assertEquals(Arrays.asList("Rest weekdays : Sunday, Wednesday, Saturday", "Annual days : 8",
        "Easter related days : 3", "Working hours (ordinary days) : 2"), User.lines(prefs));
    assertTrue(prefs.findViewById(R.id.fab).isEnabled());
    User.fab(prefs, R.id.fab);
    assertTrue(prefs.isFinishing());
    // The stored strings are compared whole, tab-separated with a trailing tab.
    assertEquals(73, stored().getInt("Day flags", 0));
    assertEquals("0\t120\t127\t194\t226\t304\t314\t358\t200049\t200087\t200098\t", stored().getString("Cal keys", null));
    // The ordinary hours are stored in minutes of the day, 510 to 750 and 840 to 1080, as in
    // HOURS_8_30_TO_18.
    assertEquals("0\t510\t750\t0\t840\t1080\t", stored().getString("Periods", null));

    // A project created after the restart starts from the saved calendar, Wednesday off included.
    ProjectActivity project = newProject();
    assertTrue(User.lines(project).containsAll(Arrays.asList("Rest weekdays : Sunday, Wednesday, Saturday",
        "Annual days : 8", "Easter related days : 3")));
  }

  @Test
  public void settingsAreKeptAndUsed() throws Exception
  {
    User.grantStorage();
    MainActivity main = User.home();
    User.option(main, R.id.item_settings);
    SettingsActivity settings = User.follow(main, SettingsActivity.class);
    User.tap(settings, "Line height");
    User.wheel(settings, R.id.picker_frame1, 20); // 20 steps of 4
    User.ok(settings);
    User.pick(settings, User.select(settings, "Time step"), R.id.item_30_mn);
    User.pick(settings, User.select(settings, "New project"), R.id.item_invert);
    User.tap(settings, "Default names");
    User.tap(settings, "Task");
    User.type(settings, "");
    // An empty name disables OK, which is checked before Job is typed.
    assertFalse(User.okEnabled(settings));
    User.type(settings, "Job");
    User.ok(settings);
    assertEquals(Arrays.asList("Line height : 0.500 inches", "Time step : 30 minutes", "New projects area : Public",
        "Default names :", "Project : PRJ", "Task : Job", "Event : E", "Group : G"), User.lines(settings));
    User.fab(settings, R.id.fab);
    assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    // Twenty wheel steps of 4 are stored as 80, which the list shows as 0.500 inches.
    assertEquals(80, stored().getInt("Line height", 0));
    assertEquals(30, stored().getInt("Min step", 0));
    // Inverting the new-project area to Public stores false.
    assertFalse(stored().getBoolean("Mem area", true));
    assertEquals("Job", stored().getString("keyTskStrt", null));

    freshProcess();
    main = User.home();
    ListView list = main.findViewById(R.id.listView1);
    float density = main.getResources().getDisplayMetrics().density;
    // The row's minimum height is the stored 80 in dp, turned into pixels by the display density.
    assertEquals((int) (80 * density), list.getAdapter().getView(0, null, list).getMinimumHeight());
    User.fab(main, R.id.fab);
    User.ok(main);
    ProjectActivity project = User.follow(main, ProjectActivity.class);
    User.tap(project, "Begin"); // a 30-minute step gives one time wheel with a step spinner
    assertNotNull(User.panel(project).findViewById(R.id.spinner_selection));
    User.cancel(project);
    // Following the Public setting, the new project is saved outside the private area.
    assertFalse(Global.getProject().getSaver().isPrivateAreaProject());
    User.fab(project, R.id.fab);
    // The header screen's result goes back to home, which then starts the project screen.
    User.result(main, project);
    CentralActivity central = User.follow(main, CentralActivity.class);
    User.option(central, R.id.item_add_task);
    // The proposed name for a new task is the stored Task name followed by 1.
    assertEquals("Job1", User.edit(central).getText().toString());
  }
}
