/*
 * Robolectric tests that open a one-task plan, go to its project header screen and change the
 * calendar through options menus, picker wheels, OK presses and action-mode items. After each
 * change they check the End line of the task Build, which lasts three worked days. The helpers
 * read the End line and add a calendar day: menu item, wheels, OK, label, OK. A third test applies
 * the calendar templates and checks the calendar lines and the report type.
 */
package symeto.shortproject.central;

import static org.junit.Assert.*;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.User;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.root.Global;

/** The calendar edited on the project screen moves the task's computed end. */
public class CalendarTest extends Host
{
  /**
   * User.line finds the first line containing "End" and throws an AssertionError if there is none.
   */
  static String end(ProjectActivity project)
  {
    return User.lines(project).get(User.line(project, "End"));
  }

  /** Adds a calendar line by its menu item: wheels (frame, value pairs), OK, then its label. */
  static void addDay(ProjectActivity project, int menuId, String label, int... wheels)
  {
    User.option(project, menuId);
    // wheels holds pairs, a frame id then its value, so an odd length makes wheels[i + 1] throw.
    for (int i = 0; i < wheels.length; i += 2)
      User.wheel(project, wheels[i], wheels[i + 1]);
    // The order is fixed: wheels, OK, then the label typed into the panel's edit field, then OK
    // again.
    User.ok(project);
    User.type(project, label);
    User.ok(project);
  }

  @Test
  public void nonWorkedDaysMoveTheEnd() throws Exception
  {
    // Easter 2027 is Sunday 28 March; the 3-day task runs Mon 29 to Wed 31 March.
    ProjectActivity project = User.editProject(User.openPlan(LocalDate.of(2027, 3, 29), 1));
    // Build's 1440 worked minutes are three 8-hour days of the default hours, so starting Monday
    // 29 at 8:30 it ends Wednesday 31 at 18:00.
    assertEquals("End : Mar 31 6:00 PM", end(project));
    assertEquals("Estimated duration : 10 Days", User.lines(project).get(User.line(project, "Estimated")));
    // Each day off inside the span pushes the end one worked day on: with Monday 29 off, the task
    // runs 30 and 31 March and 1 April.
    addDay(project, R.id.item_easter, "Easter Mon", R.id.picker_frame2, 2); // Easter week, Monday
    assertEquals("End : Apr 1 6:00 PM", end(project));
    // With 29 and 30 March off, it runs 31 March, 1 and 2 April.
    addDay(project, R.id.item_annual, "Mar 30", R.id.picker_frame2, 88); // day 88 of the year
    assertEquals("End : Apr 2 6:00 PM", end(project));
    // With 31 March off as well, it runs Thursday 1 and Friday 2, then Monday 5 after the weekend.
    addDay(project, R.id.item_ranked, "Last Wed", R.id.picker_frame0, 3, R.id.picker_frame1, 5,
        R.id.picker_frame2, 4); // March, last, Wednesday
    assertEquals("End : Apr 5 6:00 PM", end(project));
    // Taking 5 April off moves the third worked day to Tuesday 6.
    addDay(project, R.id.item_date, "Apr 5", R.id.picker_frame0, 2027, R.id.picker_frame2, 94);
    assertEquals("End : Apr 6 6:00 PM", end(project));
    // Saturday 3 April is added as a worked day, so 1, 2 and 3 April finish the task.
    addDay(project, R.id.item_add_ex, "Sat Apr 3", R.id.picker_frame0, 2027, R.id.picker_frame2, 92);
    assertEquals("End : Apr 3 6:00 PM", end(project));
    User.option(project, R.id.item_range); // Apr 1 and 2
    User.wheel(project, R.id.picker_frame0, 2027);
    User.wheel(project, R.id.picker_frame2, 90);
    User.ok(project);
    // Frame 1 sets the range to 2 days. With 1 and 2 April off, the task runs 3 April, skips
    // Sunday 4 and Monday 5, then runs 6 and 7 April.
    User.wheel(project, R.id.picker_frame1, 2);
    User.ok(project);
    assertEquals("End : Apr 7 6:00 PM", end(project));
    // Making Tuesday a rest weekday takes 6 April out, so the third day becomes Thursday 8.
    User.pick(project, User.select(project, "Rest weekdays"), R.id.item_add_tuesday);
    assertEquals("End : Apr 8 6:00 PM", end(project));

    // The estimated duration line now carries the overrun warning beside its 10 days.
    List<String> lines = User.lines(project);
    assertTrue(lines.containsAll(Arrays.asList("Rest weekdays : Sunday, Tuesday, Saturday",
        "Day : Mar 30 <Mar 30>", "Day : Mar last Wed <Last Wed>", "Day : Mon Easter w <Easter Mon>",
        "Date : Monday, April 5, 2027 <Apr 5>", "Date : Saturday, April 3, 2027 <Sat Apr 3>",
        "Range : Apr 1, 2027 - 2 days",
        "Estimated duration : 10 Days Warning : Project exceeds the estimated duration")));
  }

  @Test
  public void workingHoursMoveTheEnd() throws Exception
  {
    // Default hours 8:30-12:30 and 14:00-18:00: the task runs Mon 4 to Wed 6 January 2027.
    ProjectActivity project = User.editProject(User.openPlan(LocalDate.of(2027, 1, 4), 1));
    // Three 8-hour days from Monday 4 January at 8:30 end Wednesday 6 at 18:00.
    assertEquals("End : Jan 6 6:00 PM", end(project));
    User.option(project, R.id.item_day_of_week_period); // Monday 8:30-12:30 only
    // Three panels follow, each closed by OK; their wheels set the Monday period in the comment
    // above.
    User.ok(project);
    User.wheel(project, R.id.picker_frame1, 12);
    User.wheel(project, R.id.picker_frame2, 3);
    User.ok(project);
    User.wheel(project, R.id.picker_frame1, 2);
    User.ok(project);
    // Monday now gives 4 hours instead of 8, so 4 hours spill onto Thursday: 8:30 to 12:30.
    assertEquals("End : Jan 7 12:30 PM", end(project));
    User.option(project, R.id.item_dated_period); // Tuesday 5 January 8:30-18:30
    User.ok(project);
    User.ok(project);
    User.wheel(project, R.id.picker_frame0, 2027);
    User.wheel(project, R.id.picker_frame2, 4);
    User.ok(project);
    // Tuesday's 10 hours make 4 + 10 + 8 = 22, leaving 2 hours for Thursday: 8:30 to 10:30.
    assertEquals("End : Jan 7 10:30 AM", end(project));
    User.option(project, R.id.item_ordinary_day_period); // 18:00-20:00 on ordinary days
    User.wheel(project, R.id.picker_frame1, 18);
    User.wheel(project, R.id.picker_frame2, 0);
    User.ok(project);
    User.wheel(project, R.id.picker_frame1, 20);
    User.wheel(project, R.id.picker_frame2, 0);
    User.ok(project);
    // Two more hours on each ordinary day give Wednesday 10, and 4 + 10 + 10 = 24 hours end
    // Wednesday at 20:00.
    assertEquals("End : Jan 6 8:00 PM", end(project));
    assertTrue(User.lines(project).containsAll(Arrays.asList("Period : <6:00 PM - 8:00 PM>",
        "Period : Monday <8:30 AM - 12:30 PM>", "Period : Tue Jan 5, 2027 <8:30 AM - 6:30 PM>")));

    // Changing the date of the dated period keeps the date picked.
    User.pick(project, User.select(project, "Period : Tue"), R.id.item_modify_day);
    // Frame 2 goes from 4 to 5, and the date shown goes from Tuesday 5 to Wednesday 6 January.
    User.wheel(project, R.id.picker_frame2, 5);
    User.ok(project);
    assertTrue(User.lines(project).contains("Period : Wed Jan 6, 2027 <8:30 AM - 6:30 PM>"));
  }

  @Test
  public void templatesReplaceTheCalendar() throws Exception
  {
    ProjectActivity project = User.editProject(User.openPlan(LocalDate.of(2027, 1, 4), 1));
    // Each template replaces the whole calendar, and the lines from Rest weekdays down give its
    // counts.
    User.option(project, R.id.item_def_uk);
    assertEquals(Arrays.asList("Rest weekdays : Sunday, Saturday", "Annual days : 3", "Ranked days : 3",
        "Easter related days : 2", "Working hours (ordinary days) : 2"), calendarLines(project));
    // The UK template sets report type 2; the US one below sets 1.
    assertEquals(2, Global.getProjectData().getReportType());
    User.option(project, R.id.item_def_fr);
    assertEquals(Arrays.asList("Rest weekdays : Sunday, Saturday", "Annual days : 8", "Easter related days : 3",
        "Working hours (ordinary days) : 2"), calendarLines(project));
    User.option(project, R.id.item_def_us);
    assertEquals(Arrays.asList("Rest weekdays : Sunday, Saturday", "Annual days : 4", "Ranked days : 6",
        "Working hours (ordinary days) : 2"), calendarLines(project));
    assertEquals(1, Global.getProjectData().getReportType());
    User.tap(project, "Ranked"); // Memorial Day is the last Monday of May
    assertTrue(User.lines(project).contains("Day : May last Mon <Holiday 7>"));
    // A second tap folds the ranked days back up, so the next lists show only counts.
    User.tap(project, "Ranked");
    User.option(project, R.id.item_def_other);
    assertEquals(Arrays.asList("Rest weekdays : Sunday, Saturday", "Annual days : 5", "Easter related days : 2",
        "Working hours (ordinary days) : 2"), calendarLines(project));
    User.option(project, R.id.item_from_prefs);
    // The stored calendar pairs are copied into the project and compared element by element.
    assertArrayEquals(Preferences.getPrefs().getCalPairs(), Global.getProjectData().getCalPairs());
  }

  static List<String> calendarLines(ProjectActivity project)
  {
    List<String> lines = User.lines(project);
    // The lines above the calendar are dropped; this throws if no line contains Rest weekdays.
    return lines.subList(User.line(project, "Rest weekdays"), lines.size());
  }
}
