/*
 * Tests the action-mode commands of a home list line: display, delete, move between the private
 * and public folders, and share. Each test writes files with User helpers, builds the home screen,
 * selects a line to get its menu, and picks a command. It then checks the panel text, the files on
 * disk and the listed lines. Provider roots are reset after every test.
 */
package symeto.shortproject.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.User;

/** The action-mode commands on a home file line. */
public class FileActionsTest extends Host
{
  /**
   * JUnit runs this after every test, whether it passed or failed, because the share test reads a
   * file through the app's file provider.
   */
  @After
  public void forgetProviderRoots() throws Exception
  {
    User.forgetProviderRoots();
  }

  @Test
  public void displayShowsTheOutline() throws Exception
  {
    User.project(User.privateDir(), "House-Ed2.xml", "House", "ShortProject");
    MainActivity home = User.home();
    User.pick(home, User.select(home, "House"), R.id.item_display);
    // The whole outline is compared as one string, so any change of label, date format or field
    // order in the panel breaks this check.
    assertEquals("Project House-Ed2 Name : House | Edition : 2 of Jan 7, 2024 20:40"
        + " | Begin time : Jan 8, 2024 8:00 AM | Content : Roof works | Tasks, groups, events : 2"
        + " | Walls | Roof OK", User.panelText(home));
    User.ok(home);
    // After OK the panel is gone and no activity was started: display only shows the outline.
    assertNull(User.panel(home));
    assertNull(User.started(home));
  }

  @Test
  public void deleteRemovesTheFileAfterConfirmation() throws Exception
  {
    File house = User.project(User.privateDir(), "House-Ed2.xml", "House", "ShortProject");
    // A non-empty directory can't be removed by a plain delete, so this entry gives the failing
    // case checked at the end.
    File locked = new File(User.privateDir(), "Locked-Ed1.xml");
    assertTrue(new File(locked, "inside").mkdirs());
    MainActivity home = User.home();

    User.pick(home, User.select(home, "House"), R.id.item_delete);
    assertEquals("Delete project House-Ed2 Cancel OK", User.panelText(home));
    // Cancel must leave the file where it was.
    User.cancel(home);
    assertTrue(house.exists());

    User.pick(home, User.select(home, "House"), R.id.item_delete);
    User.ok(home);
    assertFalse(house.exists());
    // The header count drops from 2 to 1 and only the locked entry is still listed.
    assertEquals("[Private projects : 1, Locked-Ed1]", User.lines(home).toString());

    // A file that can't be deleted stays, in the list too.
    User.pick(home, User.select(home, "Locked"), R.id.item_delete);
    User.ok(home);
    assertTrue(locked.exists());
    assertEquals("[Private projects : 1, Locked-Ed1]", User.lines(home).toString());
    // The failed delete is reported by exactly one toast.
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void moveGoesBetweenThePrivateAndPublicFolders() throws Exception
  {
    User.project(User.privateDir(), "House-Ed2.xml", "House", "ShortProject");
    MainActivity home = User.home();
    // Without the storage permission, nothing goes public.
    assertFalse(User.shows(User.select(home, "House"), R.id.item_public));
    home.clearSelection(true);

    // After the grant the home screen is built again, and the menu checks below run on the new
    // instance.
    User.grantStorage();
    home = User.home();
    MenuBuilder menu = User.select(home, "House");
    // A private line offers only the move to public.
    assertFalse(User.shows(menu, R.id.item_private));
    User.pick(home, menu, R.id.item_public);
    // The move keeps the file name and leaves nothing behind in the private folder.
    assertArrayEquals(new String[] {"House-Ed2.xml"}, User.publicDir().list());
    assertEquals(0, User.privateDir().list().length);
    assertEquals("[Public projects : 1, House-Ed2]", User.lines(home).toString());

    User.pick(home, User.select(home, "House"), R.id.item_private);
    assertEquals("[Private projects : 1, House-Ed2]", User.lines(home).toString());
    assertTrue(new File(User.privateDir(), "House-Ed2.xml").exists());

    // The same file name on both sides: neither line may move.
    User.project(User.publicDir(), "house-Ed2.xml", "House", "ShortProject");
    home = User.home();
    for (String line : new String[] {"Private projects", "Public projects"}) {
      List<String> lines = User.lines(home);
      // The line just after each header is that section's single project, selected by its own
      // text.
      menu = User.select(home, lines.get(lines.indexOf(line + " : 1") + 1));
      assertFalse(User.shows(menu, R.id.item_private) || User.shows(menu, R.id.item_public));
      home.clearSelection(true);
    }
  }

  @Test
  public void aMovedPdfTakesAFreeName() throws Exception
  {
    User.grantStorage();
    Files.write(new File(User.privateDir(), "House-Ed2.pdf").toPath(), new byte[10]);
    // Again a name that differs only in case, so the moved PDF must not replace it and takes the
    // name House-Ed2(2).pdf.
    Files.write(new File(User.publicDir(), "house-Ed2.pdf").toPath(), new byte[10]);
    PickFileActivity pick = Robolectric.buildActivity(PickFileActivity.class).setup().get();
    User.tap(pick, "Private PDF files");
    User.pick(pick, User.select(pick, "House-Ed2.pdf"), R.id.item_public);
    // The TreeSet sorts the listing so the check doesn't depend on File.list order; uppercase "H"
    // sorts before lowercase "h".
    assertEquals("[House-Ed2(2).pdf, house-Ed2.pdf]", new TreeSet<>(Arrays.asList(User.publicDir().list())).toString());
  }

  @Test
  public void shareSendsAContentUriOfTheFile() throws Exception
  {
    User.grantStorage();
    User.deviceStorage();
    File file = User.project(User.publicDir(), "House-Ed2.xml", "House", "ShortProject");
    MainActivity home = User.home();
    User.pick(home, User.select(home, "House"), R.id.item_export);

    // Export starts a chooser that wraps an ACTION_SEND intent.
    Intent chooser = shadowOf(home).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("application/xml", send.getType());
    // The read-grant flag lets the receiving app open the content URI.
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content://symeto.shortproject.fileprovider/public/Download/shortproject/House-Ed2.xml",
        uri.toString());
    // The app's provider serves that file.
    try (Cursor cursor = User.context().getContentResolver().query(uri, null, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals("House-Ed2.xml", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
      assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
    }
  }
}
