/*
 * Tests PickFileActivity as the target of another app's GET_CONTENT intent. A chosen file comes
 * back as a content URI with a read grant, and a PDF gets a made-up outline. The class also checks
 * that a project named !TestPick exposes a hidden test menu in the project screen. Provider roots
 * are reset after each test.
 */
package symeto.shortproject.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.User;
import symeto.shortproject.central.ProjectActivity;

/** Another app picks a file; the hidden test menu of a project named !TestPick. */
public class PickFileTest extends Host
{
  /**
   * Runs after every test, since picking hands out URIs from the app's file provider.
   */
  @After
  public void forgetProviderRoots() throws Exception
  {
    User.forgetProviderRoots();
  }

  @Test
  public void getContentReturnsTheChosenFile() throws Exception
  {
    User.deviceStorage();
    User.project(User.privateDir(), "House-Ed2.xml", "House", "ShortProject");
    // A 1500-byte PDF, listed below as 2 kb.
    Files.write(new File(User.privateDir(), "House-Ed2.pdf").toPath(), new byte[1500]);
    Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("application/xml")
        .addCategory(Intent.CATEGORY_OPENABLE);
    // Checks the manifest: PickFileActivity is the first match for an openable XML GET_CONTENT.
    List<ResolveInfo> apps = User.context().getPackageManager().queryIntentActivities(get, 0);
    assertEquals(PickFileActivity.class.getName(), apps.get(0).activityInfo.name);

    // Names the resolved class, so the activity gets the same intent another app would send.
    get.setClassName(User.context(), apps.get(0).activityInfo.name);
    PickFileActivity pick = Robolectric.buildActivity(PickFileActivity.class, get).setup().get();
    // The PDF section stays collapsed: only its header is listed.
    assertEquals("[Private projects : 1, House-Ed2.xml (1 kb), Private PDF files : 1]", User.lines(pick).toString());
    User.tap(pick, "House-Ed2.xml");
    assertTrue(User.panelText(pick).startsWith("File House-Ed2.xml Name : House"));
    assertTrue(User.panelText(pick).endsWith("Cancel Transmit"));
    User.ok(pick);

    ShadowActivity shadow = shadowOf(pick);
    // Confirming finishes the activity with RESULT_OK and a private-root content URI that carries
    // a read grant.
    assertTrue(pick.isFinishing());
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    assertEquals("content://symeto.shortproject.fileprovider/private/shortproject/House-Ed2.xml",
        shadow.getResultIntent().getData().toString());
    assertTrue((shadow.getResultIntent().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

    // A PDF gets a made-up outline.
    pick = Robolectric.buildActivity(PickFileActivity.class, get).setup().get();
    User.tap(pick, "Private PDF files");
    MenuBuilder menu = User.select(pick, "House-Ed2.pdf");
    // For a PDF line, the pick command in the menu opens the same confirmation panel.
    User.pick(pick, menu, R.id.item_pick_ok);
    assertTrue(User.panelText(pick).startsWith("File House-Ed2.pdf Name : House-Ed2.pdf"));
    assertTrue(User.panelText(pick).contains("Content : PDF - Size 2 kb"));
    User.ok(pick);
    assertTrue(shadowOf(pick).getResultIntent().getData().toString().endsWith("/House-Ed2.pdf"));
  }

  /**
   * The name "!TestPick" unlocks two items: a build-code toast, and the pick screen, which lists
   * no files.
   */
  @Test
  public void aProjectNamedTestPickShowsTheTestMenu()
  {
    MainActivity home = User.home();
    User.fab(home, R.id.fab);
    User.type(home, "!TestPick");
    User.ok(home);
    ProjectActivity project = User.follow(home, ProjectActivity.class);

    User.option(project, R.id.item_build_code);
    assertEquals("2.2.0.002", ShadowToast.getTextOfLatestToast());
    User.option(project, R.id.item_test_pick);
    assertEquals("[*** No files ***]", User.lines(User.follow(project, PickFileActivity.class)).toString());
  }
}
