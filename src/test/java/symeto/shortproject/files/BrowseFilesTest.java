package symeto.shortproject.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
}
