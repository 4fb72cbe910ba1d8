/*
 * Drives the project header editor from the central screen through the shared User helpers and
 * checks the edits in three places: the editor's own lines, the central screen once the result
 * comes back, and the project data held in Global. Each test opens a plan on MONDAY, edits header
 * fields with the pickers, and confirms each edit with OK before asserting. The last test follows
 * an edition reset through to a save and checks which edition files end up in the private folder.
 */
package symeto.shortproject.central;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.User;
import symeto.shortproject.root.Global;

/** The project header edited on the project screen, reached from "Edit project". */
public class ProjectHeaderTest extends Host
{
  /**
   * Monday 4 January 2027; openPlan builds each plan around this day, and the date wheel values
   * are derived from its epoch day.
   */
  static final LocalDate MONDAY = LocalDate.of(2027, 1, 4);

  @Test
  public void headerEditsComeBackToCentral() throws Exception
  {
    CentralActivity central = User.openPlan(MONDAY, 1);
    ProjectActivity project = User.editProject(central);

    User.tap(project, "Name");
    User.type(project, "Plan B");
    User.ok(project);
    User.tap(project, "Begin");
    // The date wheel takes an epoch-day value, so MONDAY plus 7 selects Monday 11 January; only
    // the hours wheel is then set, to 9, for the expected 9:30 AM.
    User.wheel(project, R.id.picker_frame0, (int) MONDAY.toEpochDay() + 7);
    User.wheel(project, R.id.picker_frame1, 9);
    User.ok(project);
    User.option(project, R.id.item_add_content);
    User.type(project, "Kick-off notes");
    User.ok(project);
    User.tap(project, "Estimated");
    User.wheel(project, R.id.picker_frame1, 12);
    User.ok(project);
    assertTrue(User.lines(project).containsAll(Arrays.asList("Name : Plan B", "Begin : Jan 11, 2027 9:30 AM",
        "End : Jan 14 9:30 AM", "Estimated duration : 12 Days", "Content : Kick-off notes")));

    // The FAB closes the editor with RESULT_OK, and User.result hands that result back to central;
    // the title, the begin header and the first task line change only after that.
    User.fab(project, R.id.fab);
    assertEquals(Activity.RESULT_OK, shadowOf(project).getResultCode());
    User.result(central, project);
    assertEquals("Plan B", central.getSupportActionBar().getTitle());
    assertEquals("Begin  Mon Jan 11, 2027 9:30 AM",
        User.plain(((TextView) central.findViewById(R.id.textView_begin)).getText()));
    // Build's line moves with the new begin, from Jan 11 9:30 AM to Jan 14 9:30 AM, the same dates
    // the header editor showed as End.
    assertEquals("Build 11 9:30 AM 14 9:30 AM", User.lines(central).get(0));
    assertEquals("Kick-off notes", Global.getProjectData().getContent());
    assertEquals(12, Global.getProjectData().getEstDuration());
  }

  @Test
  public void minutesPastMidnightMoveTheBeginDay() throws Exception
  {
    ProjectActivity project = User.editProject(User.openPlan(MONDAY, 1));
    User.tap(project, "Begin");
    // Frame 1 holds hours and frame 2 steps minutes in tens, so 23 and then 5 give 23:50; turning
    // frame 2 back to 0 wraps past 23:59.
    User.wheel(project, R.id.picker_frame1, 23);
    User.wheel(project, R.id.picker_frame2, 5); // 23:50
    User.wheel(project, R.id.picker_frame2, 0); // on past 23:59
    User.ok(project);
    // The wrap carries into the next day, so the begin becomes (epoch day + 1) × 1440, which is
    // Tuesday midnight in absolute minutes.
    assertEquals((MONDAY.toEpochDay() + 1) * 1440, Global.getProjectData().getProjectBegin());
  }

  /** Begin Jan 31 moved to February, then to March past the task fixed at Mar 10 8:30. */
  @Test
  public void monthPickKeepsTheDayInRange() throws Exception
  {
    // February 2027 has 28 days, so Jan 31 plus 38 days is Mar 10; the plan begins Jan 31 at 8:30
    // (510 minutes), and Build is pinned at Mar 10 8:30.
    int jan31 = (int) LocalDate.of(2027, 1, 31).toEpochDay(), mar10 = jan31 + 38;
    ProjectActivity project = User.editProject(User.open("Plan-Ed1.xml", User.xml("ShortProject",
        "NAME=\"Plan\" BEG=\"" + (jan31 * 1440 + 510) + "\" ESDR=\"10\" ED=\"1\" TMOD=\"" + jan31 * 1440 + "\"",
        User.HOURS_8_30_TO_18,
        "<TASK NAME=\"Build\" UID=\"1\" ESS=\"T\" DUR=\"1440\" BEG=\"" + (mar10 * 1440 + 510) + "\"/>", "")));
    User.pick(project, User.select(project, "Begin"), R.id.item_modify_year);
    User.wheel(project, R.id.picker_frame2, 2);
    User.ok(project);
    // February cannot hold day 31, so the day is brought back to 28: Mar 10 minus 10 days is Feb
    // 28, still at 8:30.
    assertEquals((mar10 - 10) * 1440 + 510, Global.getProjectData().getProjectBegin()); // Feb 28
    User.pick(project, User.select(project, "Begin"), R.id.item_modify_year);
    User.wheel(project, R.id.picker_frame2, 3);
    User.ok(project);
    // Moving the month to March gives Build's pinned begin, Mar 10 8:30, rather than a later day
    // in March.
    assertEquals(mar10 * 1440 + 510, Global.getProjectData().getProjectBegin());
  }

  @Test
  public void resetEditionThenSaveWritesEd1() throws Exception
  {
    // The plan is opened as edition 3, so its source file is Plan-Ed3.xml.
    CentralActivity central = User.openPlan(MONDAY, 3);
    ProjectActivity project = User.editProject(central);
    assertEquals("Edition : 3 of Jan 4, 2027 00:00", User.lines(project).get(1));
    User.option(project, R.id.item_reset_edition);
    // The reset waits for the confirmation dialog; the edition line reads (initial) only after OK.
    User.dialogOk();
    assertEquals("Edition : (initial)", User.lines(project).get(1));
    User.fab(project, R.id.fab);
    User.result(central, project);

    // Save new after the reset writes Plan-Ed1.xml and leaves the edition-3 file in place.
    User.fab(central, R.id.fab_central);
    User.popup(R.id.item_save_new);
    File dir = User.privateDir();
    assertTrue(new File(dir, "Plan-Ed1.xml").exists());
    assertTrue(new File(dir, "Plan-Ed3.xml").exists());
  }
}
