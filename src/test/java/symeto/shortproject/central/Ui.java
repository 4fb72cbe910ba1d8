package symeto.shortproject.central;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import symeto.shortproject.R;
import symeto.shortproject.Screen;
import symeto.shortproject.adapters.SelectablesListActivity;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.files.MainActivity;
import symeto.shortproject.root.Global;

/** Acts on the app's screens the way a user does (tap, select, menu, command panels). */
public class Ui
{
  /** A restart of the app: no project in memory, preferences read again from storage. */
  public static void freshProcess(Activity any)
  {
    Global.clearProject();
    Preferences.setPrefs(any, null);
  }

  public static <T extends Activity> T start(Class<T> cls, Intent intent)
  {
    T activity = Robolectric.buildActivity(cls, intent).setup().get();
    ShadowLooper.idleMainLooper();
    return activity;
  }

  /** Starts the activity the given one started last, with its intent. */
  public static <T extends Activity> T next(Activity from, Class<T> cls)
  {
    Intent intent = shadowOf(from).getNextStartedActivity();
    if (!intent.getComponent().getClassName().equals(cls.getName()))
      throw new AssertionError("started " + intent.getComponent().getClassName());
    return start(cls, intent);
  }

  public static void fab(Activity activity, int id)
  {
    activity.findViewById(id).performClick();
    ShadowLooper.idleMainLooper();
  }

  public static void menu(Activity activity, int id)
  {
    shadowOf(activity).clickMenuItem(id);
    ShadowLooper.idleMainLooper();
  }

  /** A shown text with its narrow/no-break spaces (formatted times) as plain spaces. */
  public static String plain(CharSequence text)
  {
    return text.toString().replaceAll("\\h", " ");
  }

  /** The list lines, with the narrow/no-break spaces of formatted times as plain spaces. */
  public static List<String> lines(Activity activity)
  {
    List<String> lines = Screen.lines(activity.findViewById(R.id.listView1));
    lines.replaceAll(Ui::plain);
    return lines;
  }

  public static int find(Activity activity, String start)
  {
    List<String> lines = lines(activity);
    for (int i = 0; i < lines.size(); i++)
      if (lines.get(i).startsWith(start))
        return i;
    throw new AssertionError("no line " + start + " in " + lines);
  }

  /** Taps a line right of its icon (main command) or on its icon (select). */
  public static void tap(Activity activity, int line, boolean select)
  {
    ListView list = activity.findViewById(R.id.listView1);
    float touch = activity.getResources().getDimension(R.dimen.touch_size);
    long t = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, select ? 1 : touch + 10, 1, 0));
    View row = list.getAdapter().getView(line, null, list);
    list.performItemClick(row, line, list.getAdapter().getItemId(line));
    ShadowLooper.idleMainLooper();
  }

  public static void tap(Activity activity, String start, boolean select)
  {
    tap(activity, find(activity, start), select);
  }

  /** Picks an item of the selected line's action-mode menu. */
  public static void action(Activity activity, int id)
  {
    ((SelectablesListActivity) activity).onActionItemClicked(null, new RoboMenuItem(id));
    ShadowLooper.idleMainLooper();
  }

  public static View panel(Activity activity)
  {
    Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("Command tag");
    return f == null || !f.isAdded() ? null : f.getView();
  }

  public static EditText edit(Activity activity)
  {
    return panel(activity).findViewById(R.id.edit1);
  }

  public static void type(Activity activity, String text)
  {
    edit(activity).setText(text);
    ShadowLooper.idleMainLooper();
  }

  /** Turns the wheel in the given picker frame of the panel to a value, as a user would. */
  public static void wheel(Activity activity, int frameId, int value)
  {
    NumberPicker picker = panel(activity).findViewById(frameId).findViewById(R.id.numberPicker1);
    int old = picker.getValue();
    picker.setValue(value);
    shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    ShadowLooper.idleMainLooper();
  }

  /** Presses OK on the AlertDialog on top (ConfirmFragment). */
  public static void dialogOk()
  {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Picks an item of the popup menu on top. */
  public static void popup(int id)
  {
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    ShadowLooper.idleMainLooper();
  }

  public static boolean okEnabled(Activity activity)
  {
    return panel(activity).findViewById(R.id.btn_ok).isEnabled();
  }

  public static void ok(Activity activity)
  {
    panel(activity).findViewById(R.id.btn_ok).performClick();
    ShadowLooper.idleMainLooper();
  }

  /**
   * Writes Plan-Ed&lt;edition&gt;.xml in the private area (begin on the given day at 08:30, default
   * hours, Saturday and Sunday off, one essential task of 3 worked days), then opens it from the
   * home list: tap its line, Open in the outline panel.
   */
  public static CentralActivity openPlan(LocalDate begin, int edition) throws Exception
  {
    int day = (int) begin.toEpochDay();
    String xml = "<Root PROG=\"ShortProject\" ED=\"1\"><PROJ NAME=\"Plan\" BEG=\"" + (day * 1440 + 510)
        + "\" ESDR=\"10\" ED=\"" + edition + "\" TMOD=\"" + (day * 1440) + "\"><CALS DF=\"65\">"
        + "<PRD ORDD=\"T\" STRT=\"510\" STOP=\"750\"/><PRD ORDD=\"T\" STRT=\"840\" STOP=\"1080\"/></CALS></PROJ>"
        + "<ITMS><TASK NAME=\"Build\" UID=\"1\" ESS=\"T\" DUR=\"1440\"/></ITMS><LKS NUM=\"0\"/></Root>";
    File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("shortproject");
    Files.write(new File(dir, "Plan-Ed" + edition + ".xml").toPath(), xml.getBytes("UTF-8"));
    MainActivity main = start(MainActivity.class, new Intent());
    tap(main, "Plan", false);
    ok(main);
    return next(main, CentralActivity.class);
  }

  /** Central menu "Edit project": the project screen, started with the central screen's intent. */
  public static ProjectActivity editProject(CentralActivity central)
  {
    menu(central, R.id.item_edit_project);
    return start(ProjectActivity.class, shadowOf(central).getNextStartedActivityForResult().intent);
  }
}
