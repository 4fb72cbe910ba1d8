package symeto.shortproject.lists;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.PlanSample;
import symeto.shortproject.R;
import symeto.shortproject.Screen;

/** Jobs 28, 29 and 30: the workload, responsible and margin lists of the project screen's menu. */
public class ListScreensTest extends Host
{
  private static <T extends Activity> T open(int menuItem, Class<T> screen) throws Exception
  {
    Intent intent = PlanSample.menu(PlanSample.openCentral(), menuItem);
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /** Texts with plain spaces (the icons sit on non-breaking spaces, times use narrow ones). */
  private static String plain(String text)
  {
    return text.replaceAll("\\h+", " ").trim();
  }

  private static List<String> lines(Activity screen)
  {
    List<String> lines = Screen.lines(screen.findViewById(R.id.listView1));
    lines.replaceAll(ListScreensTest::plain);
    return lines;
  }

  private static String text(Activity screen, int id)
  {
    return plain(Screen.texts(screen.findViewById(id)));
  }

  @Test
  public void workloadPerWorkedPeriod() throws Exception
  {
    WorkloadActivity screen = open(R.id.item_workload, WorkloadActivity.class);
    assertEquals("Mon Mar 4, 2024 8:30 AM", text(screen, R.id.textView_begin));
    List<String> lines = lines(screen);
    assertEquals(11, lines.size());
    // Design: 16 h over 16 h of work; Build: 40 h over 24 h, so 6 h 40 per 4 h period
    assertEquals("Mar 4 <8:30 AM - 12:30 PM> 4 h 4 h", lines.get(0));
    // Manual (ancillary, 8 h) counts in the total only; Build starts in the afternoon
    assertEquals("Mar 6 <8:30 AM - 12:30 PM> 0 mn 4 h", lines.get(4));
    assertEquals("Mar 6 <2:00 PM - 6:00 PM> 6 h 40 10 h 40", lines.get(5));
    // Site: 2 h over 4 h, the next morning after its elapsed delay
    assertEquals("Mar 7 <8:30 AM - 12:30 PM> 6 h 40 8 h 40", lines.get(6));
    // the weekend is skipped
    assertEquals("Mar 11 <8:30 AM - 12:30 PM> 6 h 40 6 h 40", lines.get(10));
    assertEquals("Totals 56 h 66 h", text(screen, R.id.line_totals));
  }

  @Test
  public void responsiblesAndWorkloads() throws Exception
  {
    ResponsActivity screen = open(R.id.item_respons, ResponsActivity.class);
    assertEquals(Arrays.asList("Design Ann 16 h", "Build Bob 40 h", "Review", "Check 0 mn",
        "Test 0 mn", "Docs", "» Manual Ann 8 h", "» Site Cy 2 h"), lines(screen));
    assertEquals("Totals 66 h", text(screen, R.id.line_totals));
  }

  @Test
  public void freeAndTotalMarginsOfEssentialItems() throws Exception
  {
    MarginsActivity screen = open(R.id.item_margins, MarginsActivity.class);
    // Check is followed at once by Test, which can slip 20 h before the essential end (Mar 11 2 PM)
    assertEquals(Arrays.asList("Design 0 mn 0 mn", "Build 0 mn 0 mn", "Review 0 mn 0 mn",
        "Check 0 mn 20 h", "Test 20 h 20 h"), lines(screen));
  }
}
