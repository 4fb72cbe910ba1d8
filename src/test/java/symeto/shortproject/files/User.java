package symeto.shortproject.files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import symeto.shortproject.R;
import symeto.shortproject.Screen;
import symeto.shortproject.adapters.SelectablesListActivity;

/** What a user does on the file screens: tap or select a line, pick an action, answer a panel. */
class User
{
  static Context context()
  {
    return RuntimeEnvironment.getApplication();
  }

  static void grantStorage()
  {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * As on a device, the external storage root holds Download (Robolectric puts that root apart),
   * and FileProvider forgets the roots it cached for an earlier test's temporary folders.
   */
  static void deviceStorage() throws Exception
  {
    File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().toPath());
    forgetProviderRoots();
  }

  /** FileProvider keeps the roots it read in a static map; tests after this one have other folders. */
  static void forgetProviderRoots() throws Exception
  {
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }

  static File privateDir()
  {
    return context().getExternalFilesDir("shortproject");
  }

  static File publicDir()
  {
    return TextFile.getDir(context(), "shortproject", 2);
  }

  /** A project file as XmlSave writes it: tasks T1 (1 day) then T2 after T1, begin Mon 2024-01-08 08:00. */
  static File project(File dir, String fileName, String name, String prog) throws Exception
  {
    String xml = "<Root PROG=\"" + prog + "\" ED=\"1\"><PROJ NAME=\"" + name + "\" CONT=\"Roof works\""
        + " BEG=\"28411680\" ESDR=\"5\" ED=\"2\" TMOD=\"28411000\"><CALS DF=\"65\">"
        + "<PRD ORDD=\"T\" STRT=\"480\" STOP=\"720\"/><PRD ORDD=\"T\" STRT=\"780\" STOP=\"1020\"/>"
        + "</CALS></PROJ><ITMS><TASK NAME=\"Walls\" UID=\"1\" ESS=\"T\" DUR=\"480\"/>"
        + "<TASK NAME=\"Roof\" UID=\"2\" ESS=\"T\" DUR=\"960\"/></ITMS>"
        + "<LKS NUM=\"1\"><LINK SUCC=\"2\" PRED=\"1\"/></LKS></Root>";
    dir.mkdirs();
    File file = new File(dir, fileName);
    Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The list lines, with the app's non-breaking hyphens and spaces made plain. */
  static List<String> lines(SelectablesListActivity activity)
  {
    List<String> lines = Screen.lines(activity.findViewById(R.id.listView1));
    lines.replaceAll(User::plain);
    return lines;
  }

  static String plain(String text)
  {
    return text.replace('\u2011', '-').replaceAll("[\u00a0\u202f]", " ");
  }

  /** The next screen the activity started for a result, past the storage permission request. */
  static Intent started(Activity activity)
  {
    ShadowActivity.IntentForResult next;
    do
      next = shadowOf(activity).getNextStartedActivityForResult();
    while (next != null && next.requestCode == 6);
    return next == null ? null : next.intent;
  }

  /** Taps the first line containing text, at x (icon zone when x is small). */
  private static void touch(SelectablesListActivity activity, String text, float x)
  {
    ListView list = activity.findViewById(R.id.listView1);
    List<String> lines = lines(activity);
    int pos = 0;
    while (pos < lines.size() && !lines.get(pos).contains(text))
      pos++;
    assertTrue(text + " not in " + lines, pos < lines.size());
    long now = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, 10, 0));
    list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    idle();
  }

  /** Tap to the right of the icon: the line's main command. */
  static void tap(SelectablesListActivity activity, String text)
  {
    touch(activity, text, activity.getResources().getDimension(R.dimen.touch_size) + 40);
  }

  /** Selects the line (icon zone) and returns its action-mode menu, as the activity prepares it. */
  static MenuBuilder select(SelectablesListActivity activity, String text)
  {
    touch(activity, text, 2);
    MenuBuilder menu = new MenuBuilder(activity);
    activity.onCreateActionMode(null, menu);
    activity.onPrepareActionMode(null, menu);
    return menu;
  }

  static boolean shows(MenuBuilder menu, int id)
  {
    MenuItem item = menu.findItem(id);
    return item != null && item.isVisible();
  }

  static void pick(SelectablesListActivity activity, MenuBuilder menu, int id)
  {
    assertTrue("menu item not offered", shows(menu, id));
    activity.onActionItemClicked(null, menu.findItem(id));
    idle();
  }

  static View panel(SelectablesListActivity activity)
  {
    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("Command tag");
    return fragment == null || !fragment.isAdded() ? null : fragment.getView();
  }

  /** What the panel shows: its texts, with its list's lines (" | " between them). */
  static String panelText(SelectablesListActivity activity)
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

  static void press(SelectablesListActivity activity, int buttonId)
  {
    View button = panel(activity).findViewById(buttonId);
    assertTrue(button.isShown() && button.isEnabled());
    button.performClick();
    idle();
  }
}
