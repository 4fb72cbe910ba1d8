package symeto.shortproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import symeto.shortproject.central.CentralActivity;
import symeto.shortproject.files.MainActivity;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Saver;
import symeto.shortproject.root.Global;

/**
 * Issue 6 helper: writes a small project file "Plan-Ed1.xml" (from Monday 4 March 2024 08:30,
 * hours 08:30-12:30 and 14:00-18:00) in the private folder and opens it from the launcher, as a
 * user would: tap its line, OK on the outline panel, then the CentralActivity MainActivity starts.
 */
public class PlanSample
{
  public static final String XML = "<Root PROG=\"ShortProject\" ED=\"1\">"
      + "<PROJ NAME=\"Plan\" BEG=\"28492350\" ESDR=\"10\" ED=\"1\" TMOD=\"28490000\">"
      + "<CALS DF=\"65\"><PRD ORDD=\"T\" STRT=\"510\" STOP=\"750\"/>"
      + "<PRD ORDD=\"T\" STRT=\"840\" STOP=\"1080\"/></CALS></PROJ><ITMS>"
      + "<TASK NAME=\"Design\" UID=\"1\" RSPN=\"Ann\" ESS=\"T\" DUR=\"960\" WKLD=\"960\"/>"
      + "<TASK NAME=\"Build\" UID=\"2\" RSPN=\"Bob\" ESS=\"T\" DUR=\"1440\" WKLD=\"2400\"/>"
      + "<EVT NAME=\"Review\" UID=\"3\" ESS=\"T\"/>"
      + "<TASK NAME=\"Check\" UID=\"7\" ESS=\"T\" DUR=\"240\"/>"
      + "<TASK NAME=\"Test\" UID=\"8\" ESS=\"T\" DUR=\"240\"/>"
      + "<GRP NAME=\"Docs\" UID=\"4\"/>"
      + "<TASK NAME=\"Manual\" UID=\"5\" RSPN=\"Ann\" HGRP=\"T\" DUR=\"480\" WKLD=\"480\"/>"
      + "<TASK NAME=\"Site\" UID=\"6\" RSPN=\"Cy\" HGRP=\"T\" DUR=\"240\" WKLD=\"120\"/>"
      + "</ITMS><LKS NUM=\"6\"><LINK SUCC=\"2\" PRED=\"1\" WDEL=\"240\"/><LINK SUCC=\"3\" PRED=\"2\"/>"
      + "<LINK SUCC=\"4\" PRED=\"1\"/><LINK SUCC=\"6\" PRED=\"5\" EDEL=\"60\"/>"
      + "<LINK SUCC=\"7\" PRED=\"1\"/><LINK SUCC=\"8\" PRED=\"7\"/></LKS></Root>";

  private static void write() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    Files.write(new File(context.getExternalFilesDir("shortproject"), "Plan-Ed1.xml").toPath(),
        XML.getBytes("UTF-8"));
  }

  /** Restores and computes the project as MainFileObject.openProject does, without the screens. */
  public static Project load() throws Exception
  {
    write();
    if (Saver.openProject(RuntimeEnvironment.getApplication(), "Plan-Ed1.xml", true) != 0
        || !Global.compute())
      throw new IllegalStateException("Plan-Ed1.xml not restored");
    return Global.getProject();
  }

  /** Writes the file, opens it from the launcher and returns the project screen. */
  public static CentralActivity openCentral() throws Exception
  {
    write();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView list = main.findViewById(R.id.listView1);
    tap(list, 1, 300);
    ShadowLooper.idleMainLooper();
    main.findViewById(R.id.btn_ok).performClick();
    ShadowLooper.idleMainLooper();
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    return Robolectric.buildActivity(CentralActivity.class, intent).setup().get();
  }

  /** A tap at x on a list line, as OnListTouch sees it: the touch-down, then the item click. */
  public static void tap(ListView list, int position, float x)
  {
    long t = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0);
    list.dispatchTouchEvent(down);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
  }

  /**
   * Picks an item of the options menu the screen builds and prepares itself, through its own
   * handler; returns the intent it started.
   */
  public static Intent menu(Activity activity, int itemId)
  {
    Menu menu = new MenuBuilder(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    MenuItem item = menu.findItem(itemId);
    if (!item.isVisible())
      throw new IllegalStateException("menu item hidden");
    activity.onOptionsItemSelected(item);
    return shadowOf(activity).getNextStartedActivity();
  }
}
