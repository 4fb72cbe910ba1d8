/*
 * Tests two import routes: a VIEW intent that hands a file to MainActivity, and the data-files
 * screen turning a loose XML file into a project. The helpers build the home screen on a file URI
 * and then follow the central screen it starts. Before each visit to the data-files screen, a
 * static path length cached in TextFile is reset through reflection. The cases cover a missing
 * file, a file from another program, a project that already exists, and which import commands are
 * offered.
 */
package symeto.shortproject.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.User;
import symeto.shortproject.central.CentralActivity;

/** A project handed over by another app, and a loose XML file made a project. */
public class ImportTest extends Host
{
  private static File download()
  {
    // The shared Download folder, where these tests write the files received from other apps.
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
  }

  private static MainActivity viewed(File file)
  {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
    MainActivity home = Robolectric.buildActivity(MainActivity.class, view).setup().get();
    User.idle();
    return home;
  }

  private static void opensInCentral(MainActivity home, String... items)
  {
    // Each item must appear somewhere in the joined lines; on failure the message shows the whole
    // list.
    String lines = User.lines(User.follow(home, CentralActivity.class)).toString();
    for (String item : items)
      assertTrue(lines, lines.contains(item));
  }

  @Test
  public void aViewIntentOpensTheProject() throws Exception
  {
    // Checks the manifest: a VIEW of a text/xml content URI resolves to MainActivity.
    assertEquals(MainActivity.class.getName(), User.context().getPackageManager()
        .resolveActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://a/b"),
            "text/xml"), 0).activityInfo.name);
    opensInCentral(viewed(User.project(download(), "mail.xml", "House", "ShortProject")), "Walls", "Roof");
  }

  @Test
  public void aViewIntentRefusesOrWarns() throws Exception
  {
    MainActivity home = viewed(new File(download(), "missing.xml"));
    // A missing file gives the open-failure panel, and OK then starts nothing.
    assertEquals("File open failure external call failure Cancel OK", User.panelText(home));
    User.ok(home);
    assertNull(User.started(home));

    home = viewed(User.project(download(), "other.xml", "Barn", "Other"));
    // A project written with "Other" as its last argument is refused with the restore-failure
    // panel.
    assertEquals("Project restore failure Erroneous file Cancel OK", User.panelText(home));

    // The same project file exists already: asked first, then opened.
    User.project(User.privateDir(), "House-Ed2.xml", "House", "ShortProject");
    home = viewed(User.project(download(), "mail.xml", "House", "ShortProject"));
    assertEquals("Project already exists, import anyway? House-Ed2 Cancel OK", User.panelText(home));
    // Nothing starts until the user confirms with OK.
    assertNull(User.started(home));
    User.ok(home);
    opensInCentral(home, "Walls");
  }

  private DataFilesActivity dataFiles(MainActivity home) throws Exception
  {
    // Download's path length is kept once read; each test has its own temporary Download.
    Field pathSize = TextFile.class.getDeclaredField("downloadsPathSize");
    pathSize.setAccessible(true);
    pathSize.setInt(null, 0);
    User.option(home, R.id.item_data_files);
    return User.follow(home, DataFilesActivity.class);
  }

  @Test
  public void dataFilesImportsALooseXmlFileAsAProject() throws Exception
  {
    User.grantStorage();
    // The loose file sits in a subfolder of Download and is listed by its path below Download,
    // /mail/plan.xml.
    File mail = User.project(new File(download(), "mail"), "plan.xml", "Shed", "ShortProject");
    User.project(User.privateDir(), "House-Ed2.xml", "House", "ShortProject");
    MainActivity home = User.home();
    DataFilesActivity data = dataFiles(home);
    User.tap(data, "Other XML files (Download) : 1");
    MenuBuilder menu = User.select(data, "/mail/plan.xml");
    // For a new project, both private and public import are offered.
    assertTrue(User.shows(menu, R.id.item_import_public));
    User.pick(data, menu, R.id.item_import_private);
    assertTrue(User.panelText(data).startsWith("File plan.xml Name : Shed"));
    assertTrue(User.panelText(data).endsWith("Cancel Import"));
    User.ok(data);

    // Import moves the file: the source is gone and the project is saved under the name
    // Shed-Ed2.xml.
    assertFalse(mail.exists());
    assertTrue(new File(User.privateDir(), "Shed-Ed2.xml").exists());
    assertEquals("[Private projects : 2, House-Ed2.xml (1 kb), Shed-Ed2.xml (1 kb)]", User.lines(data).toString());
    // A RESULT_OK from the data-files screen makes home list the new project too.
    shadowOf(home).receiveResult(new Intent(home, DataFilesActivity.class), Activity.RESULT_OK, null);
    assertEquals("[Private projects : 2, House-Ed2, Shed-Ed2]", User.lines(home).toString());
  }

  @Test
  public void importIsOfferedOnlyWhereTheProjectIsNew() throws Exception
  {
    User.grantStorage();
    File dir = User.privateDir();
    // Shed exists as edition 2 in private and edition 3 in public, and copy.xml is one more Shed.
    User.project(dir, "Shed-Ed2.xml", "Shed", "ShortProject");
    User.project(User.publicDir(), "Shed-Ed3.xml", "Shed", "ShortProject");
    User.project(dir, "copy.xml", "Shed", "ShortProject");
    User.project(dir, "odd.xml", "Odd", "Other");
    DataFilesActivity data = dataFiles(User.home());
    // The count of 2 covers copy.xml and odd.xml, the two files not named like projects.
    User.tap(data, "Other private XML files : 2");

    MenuBuilder menu = User.select(data, "copy.xml");
    // Private import is withheld for copy.xml; public import is still offered, but with a
    // higher-edition warning.
    assertFalse(User.shows(menu, R.id.item_import_private));
    User.pick(data, menu, R.id.item_import_public);
    assertTrue(User.panelText(data).startsWith("File copy.xml A higher edition exists | Name : Shed"));
    User.cancel(data);

    // A file from another program offers no import command at all.
    assertFalse(User.shows(User.select(data, "odd.xml"), R.id.item_import));
    // A tap shows the outline.
    User.tap(data, "odd.xml");
    assertTrue(User.panelText(data).startsWith("File odd.xml Unexpected file"));
  }
}
