package symeto.shortproject.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.Screen;

/** Job 1: the launcher lists the project files of the private folder. */
public class BrowseFilesTest extends Host
{
  private List<String> homeLines()
  {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    return Screen.lines(activity.findViewById(R.id.listView1));
  }

  @Test
  public void listsPrivateProjectsUnderTheirTitle() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    File dir = context.getExternalFilesDir("shortproject");
    for (String name : new String[] {"Alpha-Ed1.xml", "Beta-Ed1.xml", "notes.xml"})
      Files.write(new File(dir, name).toPath(), "<Root/>".getBytes());

    List<String> lines = homeLines();
    assertEquals("Private projects : 2", lines.get(0));
    assertEquals(3, lines.size());
    assertTrue(lines.get(1).contains("Alpha"));
    assertTrue(lines.get(2).contains("Beta"));
  }

  @Test
  public void showsTheNoFilesLineWhenEmpty()
  {
    assertEquals("*** No files ***", homeLines().get(0));
  }

  @Test
  public void listsOnlyEditionedNamesAndThePublicAreaOnceGranted() throws Exception
  {
    File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("shortproject");
    for (String name : new String[] {"plan.xml", "plan-ed1.xml", "plan-Ed0.xml", "plan-Ed.xml",
        "plan-Ed2x.xml", "plan-Ed2.pdf", "Big-Plan-Ed12.xml"})
      Files.write(new File(dir, name).toPath(), "<Root/>".getBytes());
    User.project(User.publicDir(), "Shed-Ed1.xml", "Shed", "ShortProject");

    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals("[Private projects : 1, Big-Plan-Ed12]", User.lines(home).toString());
    // The first start asks for the storage permission; once granted, the public area is listed.
    assertEquals(6, shadowOf(home).getNextStartedActivityForResult().requestCode);
    User.grantStorage();
    int granted = PackageManager.PERMISSION_GRANTED;
    home.onRequestPermissionsResult(6, new String[2], new int[] {granted, granted});
    // The new title comes collapsed (only listed titles keep their expansion): tap it.
    User.tap(home, "Public projects : 1");
    assertEquals("[Private projects : 1, Big-Plan-Ed12, Public projects : 1, Shed-Ed1]",
        User.lines(home).toString());
  }
}
