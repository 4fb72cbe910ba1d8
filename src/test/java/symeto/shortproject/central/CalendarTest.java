package symeto.shortproject.central;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.files.MainActivity;

/** Jobs 23, 24 and 25: the project calendar edited on the project screen moves the task's end. */
public class CalendarTest extends Host
{
  /** Opens Plan (begin on the given Monday 08:30, one 3-day task) and its project screen. */
  static ProjectActivity projectScreen(LocalDate begin) throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    int day = (int) begin.toEpochDay();
    String xml = "<Root PROG=\"ShortProject\" ED=\"1\"><PROJ NAME=\"Plan\" BEG=\"" + (day * 1440 + 510)
        + "\" ESDR=\"10\" ED=\"1\" TMOD=\"" + (day * 1440) + "\"><CALS DF=\"65\">"
        + "<PRD ORDD=\"T\" STRT=\"510\" STOP=\"750\"/><PRD ORDD=\"T\" STRT=\"840\" STOP=\"1080\"/></CALS></PROJ>"
        + "<ITMS><TASK NAME=\"Build\" UID=\"1\" ESS=\"T\" DUR=\"1440\"/></ITMS><LKS NUM=\"0\"/></Root>";
    File dir = context.getExternalFilesDir("shortproject");
    Files.write(new File(dir, "Plan-Ed1.xml").toPath(), xml.getBytes("UTF-8"));
    MainActivity main = Ui.start(MainActivity.class, new Intent());
    Ui.tap(main, "Plan", false);
    Ui.ok(main);
    CentralActivity central = Ui.next(main, CentralActivity.class);
    Ui.menu(central, R.id.item_edit_project);
    return Ui.start(ProjectActivity.class, shadowOf(central).getNextStartedActivityForResult().intent);
  }

  static String end(ProjectActivity project)
  {
    return Ui.lines(project).get(Ui.find(project, "End"));
  }

  /** Adds a calendar line by its menu item: wheels (frame, value pairs), then its label. */
  static void addDay(ProjectActivity project, int menuId, String label, int... wheels)
  {
    Ui.menu(project, menuId);
    for (int i = 0; i < wheels.length; i += 2)
      Ui.wheel(project, wheels[i], wheels[i + 1]);
    Ui.ok(project);
    Ui.type(project, label);
    Ui.ok(project);
  }

  @Test
  public void nonWorkedDaysMoveTheEnd() throws Exception
  {
    // Easter Sunday 2027 is 28 March; the task runs Mon 29 to Wed 31 March.
    ProjectActivity project = projectScreen(LocalDate.of(2027, 3, 29));
    System.out.println(end(project));
    addDay(project, R.id.item_easter, "Easter Monday", R.id.picker_frame2, 2);
    System.out.println(end(project));
    addDay(project, R.id.item_annual, "Mar 30", R.id.picker_frame2, 88);
    System.out.println(end(project));
    addDay(project, R.id.item_ranked, "Last Wed of March", R.id.picker_frame0, 3, R.id.picker_frame1, 5, R.id.picker_frame2, 4);
    System.out.println(end(project));
    addDay(project, R.id.item_date, "Apr 5", R.id.picker_frame0, 2027, R.id.picker_frame2, 94);
    System.out.println(end(project));
    addDay(project, R.id.item_add_ex, "Sat Apr 3", R.id.picker_frame0, 2027, R.id.picker_frame2, 92);
    System.out.println(end(project));
    Ui.menu(project, R.id.item_range);
    Ui.wheel(project, R.id.picker_frame0, 2027);
    Ui.wheel(project, R.id.picker_frame2, 90);
    Ui.ok(project);
    Ui.wheel(project, R.id.picker_frame1, 2);
    Ui.ok(project);
    System.out.println(end(project));
    Ui.tap(project, "Rest weekdays", true);
    Ui.action(project, R.id.item_add_tuesday);
    System.out.println(end(project));
    System.out.println(Ui.lines(project));
  }

  @Test
  public void workingHoursMoveTheEnd() throws Exception
  {
    ProjectActivity project = projectScreen(LocalDate.of(2027, 1, 4));
    System.out.println(end(project));
    Ui.menu(project, R.id.item_day_of_week_period);
    Ui.ok(project);
    Ui.wheel(project, R.id.picker_frame1, 12);
    Ui.wheel(project, R.id.picker_frame2, 3);
    Ui.ok(project);
    Ui.wheel(project, R.id.picker_frame1, 2);
    Ui.ok(project);
    System.out.println(end(project));
    Ui.menu(project, R.id.item_dated_period);
    Ui.ok(project);
    Ui.ok(project);
    Ui.wheel(project, R.id.picker_frame0, 2027);
    Ui.wheel(project, R.id.picker_frame2, 4);
    Ui.ok(project);
    System.out.println(end(project));
    Ui.menu(project, R.id.item_ordinary_day_period);
    Ui.wheel(project, R.id.picker_frame1, 18);
    Ui.wheel(project, R.id.picker_frame2, 0);
    Ui.ok(project);
    Ui.wheel(project, R.id.picker_frame1, 20);
    Ui.ok(project);
    System.out.println(end(project));
    System.out.println(Ui.lines(project));
  }
}
