package symeto.shortproject.central;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.files.MainActivity;
import symeto.shortproject.root.Global;

/** Jobs 34 and 35: the home menu's preferences (default calendar) and settings. */
public class PreferencesTest extends Host
{
  static SharedPreferences stored()
  {
    return RuntimeEnvironment.getApplication().getSharedPreferences("Short project", 0);
  }

  /** After a restart: home FAB, OK on the proposed name, the new project's screen. */
  static ProjectActivity newProject(MainActivity previous)
  {
    Ui.freshProcess(previous);
    MainActivity main = Ui.start(MainActivity.class, new Intent());
    Ui.fab(main, R.id.fab);
    Ui.ok(main);
    return Ui.start(ProjectActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
  }

  @Test
  public void defaultCalendarIsKeptAndUsed()
  {
    MainActivity main = Ui.start(MainActivity.class, new Intent());
    Ui.menu(main, R.id.item_prefs);
    PrefsActivity prefs = Ui.next(main, PrefsActivity.class);
    assertFalse(prefs.findViewById(R.id.fab).isEnabled());
    Ui.menu(prefs, R.id.item_def_fr);
    Ui.tap(prefs, "Rest weekdays", true);
    Ui.action(prefs, R.id.item_add_wednesday);
    assertEquals(Arrays.asList("Rest weekdays : Sunday, Wednesday, Saturday", "Annual days : 8",
        "Easter related days : 3", "Working hours (ordinary days) : 2"), Ui.lines(prefs));
    assertTrue(prefs.findViewById(R.id.fab).isEnabled());
    Ui.fab(prefs, R.id.fab);
    assertTrue(prefs.isFinishing());
    assertEquals(73, stored().getInt("Day flags", 0));
    assertEquals("0\t120\t127\t194\t226\t304\t314\t358\t200049\t200087\t200098\t", stored().getString("Cal keys", null));
    assertEquals("0\t510\t750\t0\t840\t1080\t", stored().getString("Periods", null));

    ProjectActivity project = newProject(main);
    assertTrue(Ui.lines(project).containsAll(Arrays.asList("Rest weekdays : Sunday, Wednesday, Saturday",
        "Annual days : 8", "Easter related days : 3")));
  }

  @Test
  public void settingsAreKeptAndUsed()
  {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    MainActivity main = Ui.start(MainActivity.class, new Intent());
    Ui.menu(main, R.id.item_settings);
    SettingsActivity settings = Ui.start(SettingsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
    Ui.tap(settings, "Line height", false);
    Ui.wheel(settings, R.id.picker_frame1, 20); // 20 steps of 4
    Ui.ok(settings);
    Ui.tap(settings, "Time step", true);
    Ui.action(settings, R.id.item_30_mn);
    Ui.tap(settings, "New project", true);
    Ui.action(settings, R.id.item_invert);
    Ui.tap(settings, "Default names", false);
    Ui.tap(settings, "Task", false);
    Ui.type(settings, "");
    assertFalse(Ui.okEnabled(settings));
    Ui.type(settings, "Job");
    Ui.ok(settings);
    assertEquals(Arrays.asList("Line height : 0.500 inches", "Time step : 30 minutes", "New projects area : Public",
        "Default names :", "Project : PRJ", "Task : Job", "Event : E", "Group : G"), Ui.lines(settings));
    Ui.fab(settings, R.id.fab);
    assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    assertEquals(80, stored().getInt("Line height", 0));
    assertEquals(30, stored().getInt("Min step", 0));
    assertFalse(stored().getBoolean("Mem area", true));
    assertEquals("Job", stored().getString("keyTskStrt", null));

    Ui.freshProcess(main);
    main = Ui.start(MainActivity.class, new Intent());
    ListView list = main.findViewById(R.id.listView1);
    float density = main.getResources().getDisplayMetrics().density;
    assertEquals((int) (80 * density), list.getAdapter().getView(0, null, list).getMinimumHeight());
    Ui.fab(main, R.id.fab);
    Ui.ok(main);
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    ProjectActivity project = Ui.start(ProjectActivity.class, intent);
    Ui.tap(project, "Begin", false); // a 30-minute step gives one time wheel with a step spinner
    assertNotNull(Ui.panel(project).findViewById(R.id.spinner_selection));
    Ui.panel(project).findViewById(R.id.btn_cancel).performClick();
    assertFalse(Global.getProject().getSaver().isPrivateAreaProject());
    Ui.fab(project, R.id.fab);
    shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(project).getResultIntent());
    CentralActivity central = Ui.next(main, CentralActivity.class);
    Ui.menu(central, R.id.item_add_task);
    assertEquals("Job1", Ui.edit(central).getText().toString());
  }
}
