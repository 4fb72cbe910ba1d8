package symeto.shortproject.central;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.files.MainActivity;

/** Jobs 34 and 35: the home menu's preferences (default calendar) and settings. */
public class PreferencesTest extends Host
{
  static SharedPreferences stored()
  {
    return RuntimeEnvironment.getApplication().getSharedPreferences("Short project", 0);
  }

  @Test
  public void defaultCalendarIsKeptAndUsed() throws Exception
  {
    MainActivity main = Ui.start(MainActivity.class, new Intent());
    Ui.menu(main, R.id.item_prefs);
    PrefsActivity prefs = Ui.next(main, PrefsActivity.class);
    System.out.println(Ui.lines(prefs));
    Ui.menu(prefs, R.id.item_def_fr);
    Ui.tap(prefs, "Rest weekdays", true);
    Ui.action(prefs, R.id.item_add_wednesday);
    System.out.println(Ui.lines(prefs));
    Ui.fab(prefs, R.id.fab);
    System.out.println(stored().getAll());
    Ui.freshProcess(main);
    main = Ui.start(MainActivity.class, new Intent());
    Ui.fab(main, R.id.fab);
    Ui.ok(main);
    ProjectActivity project = Ui.start(ProjectActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
    System.out.println(Ui.lines(project));
  }

  @Test
  public void settingsAreKeptAndUsed() throws Exception
  {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    MainActivity main = Ui.start(MainActivity.class, new Intent());
    Ui.menu(main, R.id.item_settings);
    SettingsActivity settings = Ui.start(SettingsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
    Ui.tap(settings, "Line height", false);
    Ui.wheel(settings, R.id.picker_frame1, 20);
    Ui.ok(settings);
    Ui.tap(settings, "Time step", true);
    Ui.action(settings, R.id.item_30_mn);
    Ui.tap(settings, "New project", true);
    Ui.action(settings, R.id.item_invert);
    Ui.tap(settings, "Default names", false);
    Ui.tap(settings, "Task", false);
    Ui.type(settings, "Job");
    Ui.ok(settings);
    System.out.println(Ui.lines(settings));
    Ui.fab(settings, R.id.fab);
    System.out.println(stored().getAll());

    Ui.freshProcess(main);
    main = Ui.start(MainActivity.class, new Intent());
    android.widget.ListView list = main.findViewById(R.id.listView1);
    System.out.println(list.getAdapter().getView(0, null, list).getMinimumHeight() + " density " + main.getResources().getDisplayMetrics().density);
    Ui.fab(main, R.id.fab);
    Ui.ok(main);
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    ProjectActivity project = Ui.start(ProjectActivity.class, intent);
    Ui.tap(project, "Begin", false);
    System.out.println("spinner " + Ui.panel(project).findViewById(R.id.spinner_selection));
    Ui.panel(project).findViewById(R.id.btn_cancel).performClick();
    Ui.fab(project, R.id.fab);
    shadowOf(main).receiveResult(intent, android.app.Activity.RESULT_OK, shadowOf(project).getResultIntent());
    CentralActivity central = Ui.next(main, CentralActivity.class);
    System.out.println("private " + symeto.shortproject.root.Global.getProject().getSaver().isPrivateAreaProject());
    Ui.menu(central, R.id.item_add_task);
    System.out.println("task " + Ui.edit(central).getText());
  }
}
