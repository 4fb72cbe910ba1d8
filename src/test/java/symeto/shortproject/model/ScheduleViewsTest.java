package symeto.shortproject.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.util.SparseIntArray;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.User;
import symeto.shortproject.root.Global;

/**
 * The computations under the Gantt chart, the workload list and the margin list
 * on the sample project: 8 h days (08:30-12:30, 14:00-18:00), Saturday and Sunday off.
 */
public class ScheduleViewsTest extends Host
{
  private static final int MAR_4 = 19786;

  /** Restores and computes the sample project as MainFileObject.openProject does, without the screens. */
  private static Project load() throws Exception
  {
    User.write(User.privateDir(), "Plan-Ed1.xml", User.PLAN_SAMPLE);
    if (Saver.openProject(User.context(), "Plan-Ed1.xml", true) != 0 || !Global.compute())
      throw new IllegalStateException("Plan-Ed1.xml not restored");
    return Global.getProject();
  }

  private static Item item(Project project, String name)
  {
    for (Item item : project.getSortedItems())
      if (item.getName().equals(name))
        return item;
    throw new AssertionError(name);
  }

  @Test
  public void ganttAxisGivesWidthToWorkedTimeOnly() throws Exception
  {
    load();
    GanttTimes times = new GanttTimes(0);
    // a day is 2 h of gap, 4 h, 1 h of gap, 4 h: 660 minutes of axis
    List<String> bars = new ArrayList<>();
    for (Point p : times.getXBeginsEnds())
      bars.add(p.x + "-" + p.y);
    // Design, Build, Review, Check, Test, Docs, Manual, Site
    assertEquals("[120-1320, 1740-3660, 3720-3720, 1440-1680, 1740-1980, 1440-2340, 1440-1980, "
        + "2100-2340]", bars.toString());
    // each date line sits in the gap before the day's first period; Saturday and Sunday take
    // no width, so Friday is followed by Monday 11 at once
    SparseIntArray dates = times.getXForDates();
    assertEquals(60, dates.get(MAR_4));
    assertEquals(2700, dates.get(MAR_4 + 4));
    assertEquals(3360, dates.get(MAR_4 + 5));
    assertEquals(3360, dates.get(MAR_4 + 7));
    // the chart fits up to the day after the project end (Tuesday 12)
    assertEquals(4080, times.getXDateEndProject());
  }

  @Test
  public void fixedEndTaskSpreadsItsWorkloadOverItsWorkedTime() throws Exception
  {
    Project project = load();
    // Test (4 h, essential) pinned from Wednesday 2 PM to Thursday 12:30 PM: 8 worked hours
    Task test = (Task) item(project, "Test");
    test.setFixedBegin((MAR_4 + 2) * 1440 + 840);
    test.setFixedEnd((MAR_4 + 3) * 1440 + 750);
    test.setWorkload(480);
    Global.compute();
    List<String> periods = new ArrayList<>();
    for (Wkld w : Wkld.fillWorkloads())
      periods.add(w.period.key - MAR_4 + "/" + w.period.value1 + " " + Math.round(w.ess) + " "
          + Math.round(w.tot));
    // Wednesday PM: Build 400 + Test 240 essential, + Manual 240; Thursday AM: Build 400 +
    // Test 240 essential, + Site 120
    assertEquals("2/840 640 880", periods.get(5));
    assertEquals("3/510 640 760", periods.get(6));
    assertEquals(11, periods.size());
  }

  @Test
  public void fixedBeginSuccessorBoundsTheTotalMargin() throws Exception
  {
    Project project = load();
    Times times = project.getTimes();
    int check = item(project, "Check").getUid();
    int test = item(project, "Test").getUid();
    // Check (ends Wednesday 12:30 PM) is followed at once by Test (ends Wednesday 6 PM); the
    // essential end is Monday 2 PM: 20 worked hours later
    assertEquals(new Point(0, 1200), times.getItemMargins(check));
    assertEquals(new Point(1200, 1200), times.getItemMargins(test));

    // Test pinned on Thursday 8:30 AM: Check may only slip until then, 4 worked hours
    item(project, "Test").setFixedBegin((MAR_4 + 3) * 1440 + 510);
    Global.compute();
    assertEquals(new Point(240, 240), project.getTimes().getItemMargins(check));
    assertEquals(new Point(960, 960), project.getTimes().getItemMargins(test));
  }

  @Test
  public void groupSuccessorWaitsForTheGroupEnd() throws Exception
  {
    // Docs holds Manual, which follows Draft (2 days) listed after it; Print follows Docs
    User.write(User.privateDir(), "Book-Ed1.xml", User.xml("ShortProject",
        "NAME=\"Book\" BEG=\"28492350\" ESDR=\"10\" ED=\"1\" TMOD=\"28490000\"", User.HOURS_8_30_TO_18,
        "<GRP NAME=\"Docs\" UID=\"1\"/><TASK NAME=\"Manual\" UID=\"2\" HGRP=\"T\" DUR=\"480\"/>"
        + "<TASK NAME=\"Draft\" UID=\"3\" DUR=\"960\"/><TASK NAME=\"Print\" UID=\"4\" DUR=\"480\"/>",
        "<LINK SUCC=\"2\" PRED=\"3\"/><LINK SUCC=\"4\" PRED=\"1\"/>"));
    assertEquals(0, Saver.openProject(User.context(), "Book-Ed1.xml", true));
    Global.compute();
    Times times = Global.getProject().getTimes();
    // Manual ends Thursday 6 PM, so Print begins Friday 8:30 AM and not with Docs on Monday
    assertEquals((MAR_4 + 2) * 1440 + 1080, times.getItemEnd(2));
    assertEquals(times.getItemEnd(1), times.getItemEnd(2));
    assertEquals((MAR_4 + 3) * 1440 + 510, times.getItemBegin(4));
  }
}
