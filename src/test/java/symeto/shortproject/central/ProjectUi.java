package symeto.shortproject.central;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import symeto.shortproject.R;
import symeto.shortproject.Screen;
import symeto.shortproject.adapters.SelectablesListActivity;
import symeto.shortproject.files.MainActivity;

/** Drives the project screens as a user does: files in the private folder, taps, menus, panels. */
class ProjectUi
{
  /** Monday 2024-01-08 08:30 in absolute minutes (the app's GMT minutes since 1970). */
  static final int BEGIN = 19730 * 1440 + 510;

  /** Spec(8h) -> Build(16h, worked delay 60) -> Review(event); Docs group {Manual, Help}; Extra ancillary. */
  static final String ITEMS =
      "<TASK NAME=\"Spec\" UID=\"1\" ESS=\"T\" DUR=\"480\"/>"
    + "<TASK NAME=\"Build\" UID=\"2\" ESS=\"T\" DUR=\"960\"/>"
    + "<EVT NAME=\"Review\" UID=\"3\" ESS=\"T\"/>"
    + "<GRP NAME=\"Docs\" UID=\"4\" ESS=\"T\"/>"
    + "<TASK NAME=\"Manual\" UID=\"5\" ESS=\"T\" HGRP=\"T\" DUR=\"240\"/>"
    + "<TASK NAME=\"Help\" UID=\"6\" ESS=\"T\" HGRP=\"T\" DUR=\"120\"/>"
    + "<TASK NAME=\"Extra\" UID=\"7\" DUR=\"60\"/>";
  static final String LINKS =
      "<LINK SUCC=\"2\" PRED=\"1\" WDEL=\"60\"/><LINK SUCC=\"3\" PRED=\"2\"/>";

  static File dir()
  {
    return RuntimeEnvironment.getApplication().getExternalFilesDir("shortproject");
  }

  static File write(String fileName, String name, int edition, String items, String links)
      throws Exception
  {
    String xml = "<Root PROG=\"ShortProject\" ED=\"1\"><PROJ NAME=\"" + name + "\" BEG=\"" + BEGIN
        + "\" ESDR=\"10\" ED=\"" + edition + "\" TMOD=\"" + BEGIN + "\"><CALS DF=\"65\">"
        + "<PRD ORDD=\"T\" STRT=\"510\" STOP=\"750\"/><PRD ORDD=\"T\" STRT=\"840\" STOP=\"1080\"/>"
        + "</CALS></PROJ><ITMS>" + items + "</ITMS><LKS NUM=\"2\">" + links + "</LKS></Root>";
    File file = new File(dir(), fileName);
    Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  static void idle()
  {
    ShadowLooper.idleMainLooper();
  }

  static MainActivity home()
  {
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    return home;
  }

  /** Home: tap the line showing displayName, confirm the outline panel; returns the project screen. */
  static CentralActivity open(MainActivity home, String displayName)
  {
    tap(home, line(home, displayName), false);
    click(home, R.id.btn_ok);
    return (CentralActivity) follow(home);
  }

  /**
   * Starts the activity the given one started last, with the intent it built, carried through a
   * Parcel as the system carries it between activities (the extras arrive as copies).
   */
  static Activity follow(Activity from)
  {
    started = shadowOf(from).getNextStartedActivityForResult().intent;
    Intent intent = parceled(started);
    Class<? extends Activity> cls;
    try {
      cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
    Activity next = Robolectric.buildActivity(cls, intent).setup().get();
    idle();
    return next;
  }

  /** Index of the first line containing text (the app shows "-" as a non-breaking hyphen). */
  static int line(Activity activity, String text)
  {
    List<String> lines = lines(activity);
    for (int i = 0; i < lines.size(); i++)
      if (lines.get(i).contains(text))
        return i;
    throw new AssertionError(text + " not in " + lines);
  }

  /** The intent of the last activity followed. */
  static Intent started;

  /** Hands a finished child's result back to its parent, as the framework does. */
  static void result(Activity parent, Activity child)
  {
    Intent data = shadowOf(child).getResultIntent();
    shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(),
        data == null ? null : parceled(data));
    idle();
  }

  static Intent parceled(Intent intent)
  {
    Parcel parcel = Parcel.obtain();
    intent.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Intent copy = Intent.CREATOR.createFromParcel(parcel);
    copy.setExtrasClassLoader(ProjectUi.class.getClassLoader());
    parcel.recycle();
    return copy;
  }

  /** The visible texts of each line, with the app's non-breaking hyphen and spaces made plain. */
  static List<String> lines(Activity activity)
  {
    List<String> lines = new ArrayList<>();
    for (String line : Screen.lines(activity.findViewById(R.id.listView1)))
      lines.add(plain(line));
    return lines;
  }

  static String plain(String text)
  {
    return text.replace('\u2011', '-').replaceAll("[\u00A0\u202F]", " ");
  }

  /** Taps a list line as OnListTouch sees it: in the icon zone (select) or right of it (main command). */
  static void tap(Activity activity, int line, boolean select)
  {
    ListView list = activity.findViewById(R.id.listView1);
    float x = select ? 2 : activity.getResources().getDimension(R.dimen.touch_size) + 20;
    shadowOf(list).getOnTouchListener().onTouch(list,
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
    View view = list.getAdapter().getView(line, null, list);
    list.performItemClick(view, line, list.getAdapter().getItemId(line));
    idle();
  }

  /** The action-mode menu of the selected line, prepared by the activity. */
  static Menu actionMenu(SelectablesListActivity activity)
  {
    int menuId = activity.getCurrentObject().getMenuId();
    Menu menu = new PopupMenu(activity, activity.findViewById(R.id.listView1)).getMenu();
    activity.getMenuInflater().inflate(menuId, menu);
    activity.onPrepareActionMode(null, menu);
    return menu;
  }

  static void action(SelectablesListActivity activity, Menu menu, int itemId)
  {
    MenuItem item = menu.findItem(itemId);
    activity.onActionItemClicked(null, item);
    idle();
  }

  /** Select line, then run an action-mode item. */
  static void selectAndRun(SelectablesListActivity activity, int line, int itemId)
  {
    tap(activity, line, true);
    action(activity, actionMenu(activity), itemId);
  }

  /** Options menu item; an open action bar (selection) is closed first (its done button), as it covers the menu. */
  static void option(Activity activity, int itemId)
  {
    if (activity instanceof SelectablesListActivity)
      ((SelectablesListActivity) activity).finishActionMode();
    shadowOf(activity).clickMenuItem(itemId);
    idle();
  }

  static View panel(AppCompatActivity activity)
  {
    Fragment frg = activity.getSupportFragmentManager().findFragmentByTag("Command tag");
    return frg == null || !frg.isAdded() ? null : frg.getView();
  }

  static void click(AppCompatActivity activity, int buttonId)
  {
    panel(activity).findViewById(buttonId).performClick();
    idle();
  }

  static void type(AppCompatActivity activity, String text)
  {
    ((EditText) panel(activity).findViewById(R.id.edit1)).setText(text);
    idle();
  }

  /** Turns the hours wheel of an hours/minutes panel by the given number of hours. */
  static void turnHours(AppCompatActivity activity, int hours)
  {
    NumberPicker picker = panel(activity).findViewById(R.id.picker_frame1)
        .findViewById(R.id.numberPicker1);
    picker.setValue(picker.getValue() + hours);
  }

  static AlertDialog dialog()
  {
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  static void dialogOk()
  {
    dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
  }

  static String text(Activity activity, int id)
  {
    return plain(Screen.texts(activity.findViewById(id)).trim());
  }

  static Context context()
  {
    return RuntimeEnvironment.getApplication();
  }
}
