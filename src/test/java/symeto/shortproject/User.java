package symeto.shortproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import symeto.shortproject.adapters.SelectablesListActivity;
import symeto.shortproject.central.CentralActivity;
import symeto.shortproject.central.ProjectActivity;
import symeto.shortproject.files.MainActivity;
import symeto.shortproject.files.TextFile;

/**
 * What a user does on the app's screens: project files to open, the launcher, a tap or a
 * selection on a list line, action-mode and options menu items, command panels and dialogs, the
 * screens the app starts and the results they hand back.
 */
public class User
{
  // Storage

  public static Context context()
  {
    return RuntimeEnvironment.getApplication();
  }

  public static void grantStorage()
  {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * As on a device, the external storage root holds Download (Robolectric puts that root apart),
   * and FileProvider forgets the roots it cached for an earlier test's temporary folders.
   */
  public static void deviceStorage() throws Exception
  {
    File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().toPath());
    forgetProviderRoots();
  }

  /** FileProvider keeps the roots it read in a static map; tests after this one have other folders. */
  public static void forgetProviderRoots() throws Exception
  {
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }

  public static File privateDir()
  {
    return context().getExternalFilesDir("shortproject");
  }

  public static File publicDir()
  {
    return TextFile.getDir(context(), "shortproject", 2);
  }

  // Project files

  /** Ordinary day hours 8:00-12:00 and 13:00-17:00. */
  public static final String HOURS_8_TO_17 =
      "<PRD ORDD=\"T\" STRT=\"480\" STOP=\"720\"/><PRD ORDD=\"T\" STRT=\"780\" STOP=\"1020\"/>";
  /** Ordinary day hours 8:30-12:30 and 14:00-18:00 (the app's default). */
  public static final String HOURS_8_30_TO_18 =
      "<PRD ORDD=\"T\" STRT=\"510\" STOP=\"750\"/><PRD ORDD=\"T\" STRT=\"840\" STOP=\"1080\"/>";

  /**
   * A project file as XmlSave writes it: the PROJ attributes (NAME, BEG, ESDR, ED, TMOD...), the
   * ordinary day hours with Saturday and Sunday off, the items and their links.
   */
  public static String xml(String prog, String project, String hours, String items, String links)
  {
    return "<Root PROG=\"" + prog + "\" ED=\"1\"><PROJ " + project + "><CALS DF=\"65\">" + hours
        + "</CALS></PROJ><ITMS>" + items + "</ITMS><LKS NUM=\"" + (links.split("<LINK ", -1).length - 1)
        + "\">" + links + "</LKS></Root>";
  }

  /** Writes a file (a project file, or any text) in dir. */
  public static File write(File dir, String fileName, String content) throws Exception
  {
    dir.mkdirs();
    File file = new File(dir, fileName);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /** Tasks Walls (1 day) then Roof after it (2 days), begin Mon 2024-01-08 08:00, edition 2. */
  public static File project(File dir, String fileName, String name, String prog) throws Exception
  {
    return write(dir, fileName, xml(prog, "NAME=\"" + name + "\" CONT=\"Roof works\" BEG=\"28411680\""
        + " ESDR=\"5\" ED=\"2\" TMOD=\"28411000\"", HOURS_8_TO_17,
        "<TASK NAME=\"Walls\" UID=\"1\" ESS=\"T\" DUR=\"480\"/><TASK NAME=\"Roof\" UID=\"2\" ESS=\"T\" DUR=\"960\"/>",
        "<LINK SUCC=\"2\" PRED=\"1\"/>"));
  }

  /**
   * Plan-Ed1.xml from Monday 4 March 2024 08:30: Design (Ann) -> Build (Bob, worked delay 4 h) ->
   * Review; Check after Design, then Test; group Docs after Design with ancillary Manual (Ann) and
   * Site (Cy, 1 h elapsed delay after Manual).
   */
  public static final String PLAN_SAMPLE = xml("ShortProject",
      "NAME=\"Plan\" BEG=\"28492350\" ESDR=\"10\" ED=\"1\" TMOD=\"28490000\"", HOURS_8_30_TO_18,
      "<TASK NAME=\"Design\" UID=\"1\" RSPN=\"Ann\" ESS=\"T\" DUR=\"960\" WKLD=\"960\"/>"
      + "<TASK NAME=\"Build\" UID=\"2\" RSPN=\"Bob\" ESS=\"T\" DUR=\"1440\" WKLD=\"2400\"/>"
      + "<EVT NAME=\"Review\" UID=\"3\" ESS=\"T\"/>"
      + "<TASK NAME=\"Check\" UID=\"7\" ESS=\"T\" DUR=\"240\"/>"
      + "<TASK NAME=\"Test\" UID=\"8\" ESS=\"T\" DUR=\"240\"/>"
      + "<GRP NAME=\"Docs\" UID=\"4\"/>"
      + "<TASK NAME=\"Manual\" UID=\"5\" RSPN=\"Ann\" HGRP=\"T\" DUR=\"480\" WKLD=\"480\"/>"
      + "<TASK NAME=\"Site\" UID=\"6\" RSPN=\"Cy\" HGRP=\"T\" DUR=\"240\" WKLD=\"120\"/>",
      "<LINK SUCC=\"2\" PRED=\"1\" WDEL=\"240\"/><LINK SUCC=\"3\" PRED=\"2\"/>"
      + "<LINK SUCC=\"4\" PRED=\"1\"/><LINK SUCC=\"6\" PRED=\"5\" EDEL=\"60\"/>"
      + "<LINK SUCC=\"7\" PRED=\"1\"/><LINK SUCC=\"8\" PRED=\"7\"/>");

  /**
   * Writes Plan-Ed&lt;edition&gt;.xml in the private area (begin on the given day at 08:30, default
   * hours, one essential task Build of 3 worked days) and opens it from the launcher.
   */
  public static CentralActivity openPlan(LocalDate begin, int edition) throws Exception
  {
    int day = (int) begin.toEpochDay();
    return open("Plan-Ed" + edition + ".xml", xml("ShortProject", "NAME=\"Plan\" BEG=\"" + (day * 1440 + 510)
        + "\" ESDR=\"10\" ED=\"" + edition + "\" TMOD=\"" + (day * 1440) + "\"", HOURS_8_30_TO_18,
        "<TASK NAME=\"Build\" UID=\"1\" ESS=\"T\" DUR=\"1440\"/>", ""));
  }

  // Screens started and their results

  public static void idle()
  {
    ShadowLooper.idleMainLooper();
  }

  /** The launcher screen. */
  public static MainActivity home()
  {
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    return home;
  }

  /** Writes a project file in the private folder and opens it from the launcher. */
  public static CentralActivity open(String fileName, String xml) throws Exception
  {
    write(privateDir(), fileName, xml);
    return open(fileName.replace(".xml", ""));
  }

  /** Launcher: tap the line showing displayName, OK on the outline panel; returns the project screen. */
  public static CentralActivity open(String displayName)
  {
    MainActivity home = home();
    tap(home, displayName);
    ok(home);
    return follow(home, CentralActivity.class);
  }

  /** The intent of the screen the activity started last, past the storage permission request. */
  public static Intent started(Activity activity)
  {
    ShadowActivity.IntentForResult next;
    do
      next = shadowOf(activity).getNextStartedActivityForResult();
    while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction()));
    return next == null ? null : next.intent;
  }

  /**
   * Starts the screen the activity started last, with the intent it built, carried through a
   * Parcel as the system carries it between activities (the extras arrive as copies).
   */
  public static <T extends Activity> T follow(Activity from, Class<T> cls)
  {
    Intent intent = started(from);
    assertNotNull("nothing started", intent);
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    T next = Robolectric.buildActivity(cls, parceled(intent)).setup().get();
    idle();
    return next;
  }

  /** Hands a finished screen's result back to the screen that started it, as the framework does. */
  public static void result(Activity parent, Activity child)
  {
    Intent data = shadowOf(child).getResultIntent();
    shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
        data == null ? null : parceled(data));
    idle();
  }

  private static Intent parceled(Intent intent)
  {
    Parcel parcel = Parcel.obtain();
    intent.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Intent copy = Intent.CREATOR.createFromParcel(parcel);
    copy.setExtrasClassLoader(User.class.getClassLoader());
    parcel.recycle();
    return copy;
  }

  /** Project screen menu "Edit project": the project header screen. */
  public static ProjectActivity editProject(CentralActivity central)
  {
    option(central, R.id.item_edit_project);
    return follow(central, ProjectActivity.class);
  }

  // What the screen shows

  /** A shown text with the app's non-breaking hyphen and its no-break and narrow spaces made plain. */
  public static String plain(CharSequence text)
  {
    return text.toString().replace('\u2011', '-').replaceAll("\\h", " ");
  }

  /** The list lines, made plain. */
  public static List<String> lines(Activity activity)
  {
    List<String> lines = Screen.lines(activity.findViewById(R.id.listView1));
    lines.replaceAll(line -> plain(line).replaceAll(" +", " ").trim());
    return lines;
  }

  /** The visible texts of a view, made plain. */
  public static String text(Activity activity, int id)
  {
    return plain(Screen.texts(activity.findViewById(id))).replaceAll(" +", " ").trim();
  }

  /** Index of the first line containing text. */
  public static int line(Activity activity, String text)
  {
    List<String> lines = lines(activity);
    for (int i = 0; i < lines.size(); i++)
      if (lines.get(i).contains(text))
        return i;
    throw new AssertionError(text + " not in " + lines);
  }

  // Lists and menus

  /** Touches the first line containing text at x, as OnListTouch sees it: the touch, then the item click. */
  private static void touch(Activity activity, String text, float x)
  {
    ListView list = activity.findViewById(R.id.listView1);
    int pos = line(activity, text);
    long now = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, 10, 0));
    list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    idle();
  }

  /** Taps right of the icon: the line's main command (or a title's expansion). */
  public static void tap(Activity activity, String text)
  {
    touch(activity, text, activity.getResources().getDimension(R.dimen.touch_size) + 40);
  }

  /** Selects the line (icon zone) and returns its action-mode menu, as the activity prepares it. */
  public static MenuBuilder select(SelectablesListActivity activity, String text)
  {
    touch(activity, text, 2);
    MenuBuilder menu = new MenuBuilder(activity);
    activity.onCreateActionMode(null, menu);
    activity.onPrepareActionMode(null, menu);
    return menu;
  }

  public static boolean shows(Menu menu, int id)
  {
    MenuItem item = menu.findItem(id);
    assertNotNull("no menu item " + id, item);
    return item.isVisible();
  }

  /** Picks an offered item of the action-mode menu, through the activity's ActionMode.Callback. */
  public static void pick(SelectablesListActivity activity, Menu menu, int id)
  {
    assertTrue("menu item not offered", shows(menu, id));
    activity.onActionItemClicked(null, menu.findItem(id));
    idle();
  }

  /**
   * Picks an item of the options menu the screen builds and prepares itself, through its own
   * handler; an open action bar (selection) is closed first (its done button), as it covers the menu.
   */
  public static void option(Activity activity, int id)
  {
    if (activity instanceof SelectablesListActivity)
      ((SelectablesListActivity) activity).finishActionMode();
    MenuBuilder menu = new MenuBuilder(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    assertTrue("menu item not offered", shows(menu, id));
    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    idle();
  }

  /** Picks an item of the popup menu on top. */
  public static void popup(int id)
  {
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    idle();
  }

  public static void fab(Activity activity, int id)
  {
    activity.findViewById(id).performClick();
    idle();
  }

  // Command panels and dialogs

  public static View panel(Activity activity)
  {
    Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("Command tag");
    return fragment == null || !fragment.isAdded() ? null : fragment.getView();
  }

  /** What the panel shows: its texts, with its list's lines (" | " between them). */
  public static String panelText(Activity activity)
  {
    return plain(texts(panel(activity))).replaceAll(" +", " ").trim();
  }

  private static String texts(View view)
  {
    if (view instanceof ListView)
      return String.join(" | ", Screen.lines((ListView) view)) + " ";
    if (!(view instanceof ViewGroup))
      return view.isShown() ? Screen.texts(view) : "";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
      sb.append(texts(((ViewGroup) view).getChildAt(i)));
    return sb.toString();
  }

  public static EditText edit(Activity activity)
  {
    return panel(activity).findViewById(R.id.edit1);
  }

  public static void type(Activity activity, String text)
  {
    edit(activity).setText(text);
    idle();
  }

  /** Turns the wheel in the given picker frame of the panel to a value, as a user would. */
  public static void wheel(Activity activity, int frameId, int value)
  {
    NumberPicker picker = panel(activity).findViewById(frameId).findViewById(R.id.numberPicker1);
    int old = picker.getValue();
    picker.setValue(value);
    shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    idle();
  }

  public static boolean okEnabled(Activity activity)
  {
    return panel(activity).findViewById(R.id.btn_ok).isEnabled();
  }

  public static void ok(Activity activity)
  {
    press(activity, R.id.btn_ok);
  }

  public static void cancel(Activity activity)
  {
    press(activity, R.id.btn_cancel);
  }

  private static void press(Activity activity, int buttonId)
  {
    View button = panel(activity).findViewById(buttonId);
    assertTrue(button.isShown() && button.isEnabled());
    button.performClick();
    idle();
  }

  /** The AlertDialog on top (ConfirmFragment). */
  public static AlertDialog dialog()
  {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  public static void dialogOk()
  {
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }
}
