package symeto.shortproject.lists;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.User;
import symeto.shortproject.central.CentralActivity;

/** The workload, responsible and margin lists of the project screen's menu. */
public class ListScreensTest extends Host
{
  private static <T extends Activity> T open(int menuItem, Class<T> screen) throws Exception
  {
    CentralActivity central = User.open("Plan-Ed1.xml", User.PLAN_SAMPLE);
    User.option(central, menuItem);
    return User.follow(central, screen);
  }

  @Test
  public void workloadPerWorkedPeriod() throws Exception
  {
    WorkloadActivity screen = open(R.id.item_workload, WorkloadActivity.class);
    assertEquals("Mon Mar 4, 2024 8:30 AM", User.text(screen, R.id.textView_begin));
    List<String> lines = User.lines(screen);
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
    assertEquals("Totals 56 h 66 h", User.text(screen, R.id.line_totals));
  }

  @Test
  public void responsiblesAndWorkloads() throws Exception
  {
    ResponsActivity screen = open(R.id.item_respons, ResponsActivity.class);
    assertEquals(Arrays.asList("Design Ann 16 h", "Build Bob 40 h", "Review", "Check 0 mn",
        "Test 0 mn", "Docs", "» Manual Ann 8 h", "» Site Cy 2 h"), User.lines(screen));
    assertEquals("Totals 66 h", User.text(screen, R.id.line_totals));
  }

  @Test
  public void freeAndTotalMarginsOfEssentialItems() throws Exception
  {
    MarginsActivity screen = open(R.id.item_margins, MarginsActivity.class);
    // Check is followed at once by Test, which can slip 20 h before the essential end (Mar 11 2 PM)
    assertEquals(Arrays.asList("Design 0 mn 0 mn", "Build 0 mn 0 mn", "Review 0 mn 0 mn",
        "Check 0 mn 20 h", "Test 20 h 20 h"), User.lines(screen));
  }
}
