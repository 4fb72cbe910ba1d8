/*
 * Checks the in-app help screen. Help opened from the project screen loads the objective page, its
 * back and forward buttons follow the WebView history, and leaving asks for confirmation. About
 * opened from a graph screen closes on back without asking.
 */
package symeto.shortproject.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.User;
import symeto.shortproject.central.CentralActivity;
import symeto.shortproject.graphs.GraphActivity;

/** Help and About show their res/raw pages; back and forward follow the page history. */
public class HelpTest extends Host
{
  /**
   * This URL prefix loads the app's res/raw pages into the WebView.
   */
  private static final String RAW = "file:///android_res/raw/";

  /** The screen's menu item: the help screen it starts. */
  private static HelpActivity open(Activity screen, int menuItem)
  {
    // The menu item starts the help screen, and follow returns the activity it started.
    User.option(screen, menuItem);
    return User.follow(screen, HelpActivity.class);
  }

  /** The button states after the screen's 500 ms poll. */
  private static String buttons(HelpActivity help)
  {
    // Idling 600 ms lets the 500 ms poll run at least once before the buttons are read.
    ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    return help.findViewById(R.id.button_last).isEnabled() + " "
        + help.findViewById(R.id.button_forward).isEnabled();
  }

  private static String page(int raw) throws Exception
  {
    // The try block closes the raw resource stream even if reading fails.
    try (InputStream in = Global.getResources().openRawResource(raw)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void helpPagesFollowTheirHistoryAndAskBeforeLeaving() throws Exception
  {
    HelpActivity help = open(User.open("Plan-Ed1.xml", User.PLAN_SAMPLE), R.id.item_help);
    WebView web = help.findViewById(R.id.webView1);
    ShadowWebView shadow = shadowOf(web);
    assertEquals(RAW + "objective.html", shadow.getLastLoadedUrl());
    // The objective page links to About, which justifies pushing that page as the next history
    // entry.
    assertTrue(page(R.raw.objective).contains("href=\"about_short_project_planning.html\""));
    // With no history yet, both buttons start disabled.
    assertEquals("false false", buttons(help));

    // the WebView records the loaded page, then the About link followed in it
    shadow.pushEntryToHistory(RAW + "objective.html");
    shadow.pushEntryToHistory(RAW + "about_short_project_planning.html");
    assertEquals("true false", buttons(help));
    help.findViewById(R.id.button_last).performClick();
    assertEquals(RAW + "objective.html", web.getUrl());
    assertEquals("false true", buttons(help));
    help.findViewById(R.id.button_forward).performClick();
    assertEquals(RAW + "about_short_project_planning.html", web.getUrl());

    // back walks the history first, then asks before leaving help
    help.onBackPressed();
    assertEquals(RAW + "objective.html", web.getUrl());
    // With no history left to walk back, back opens a dialog. The screen finishes only after OK is
    // pressed, after the dialog has been shown by idling.
    help.onBackPressed();
    User.idle();
    assertFalse(help.isFinishing());
    User.dialogOk();
    assertTrue(help.isFinishing());
  }

  @Test
  public void aboutFromAGraphClosesWithoutAsking() throws Exception
  {
    CentralActivity central = User.open("Plan-Ed1.xml", User.PLAN_SAMPLE);
    User.option(central, R.id.item_gantt);
    HelpActivity about = open(User.follow(central, GraphActivity.class), R.id.item_about);
    assertEquals(RAW + "about_short_project_planning.html",
        shadowOf((WebView) about.findViewById(R.id.webView1)).getLastLoadedUrl());
    assertTrue(page(R.raw.about_short_project_planning).contains("Short Project"));
    // Help started from a graph with the About item finishes on a single back, with no dialog.
    about.onBackPressed();
    assertTrue(about.isFinishing());
  }
}
