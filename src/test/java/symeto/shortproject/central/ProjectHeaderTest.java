package symeto.shortproject.central;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** Jobs 21 and 22: the project header edited from the project screen. */
public class ProjectHeaderTest extends Host
{
  static final int MONDAY = (int) LocalDate.of(2027, 1, 4).toEpochDay();

  /** Writes Plan-Ed1.xml: begin Monday 4 Jan 2027 08:30, one essential 3-day task. */
  static void writePlan(String cals) throws Exception
  {
    writePlan(cals, 1);
  }

  static void writePlan(String cals, int edition) throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    File dir = context.getExternalFilesDir("shortproject");
    String xml = "<Root PROG=\"ShortProject\" ED=\"1\"><PROJ NAME=\"Plan\" BEG=\"" + (MONDAY * 1440 + 510)
        + "\" ESDR=\"10\" ED=\"" + edition + "\" TMOD=\"" + (MONDAY * 1440) + "\"><CALS DF=\"65\">" + cals
        + "<PRD ORDD=\"T\" STRT=\"510\" STOP=\"750\"/><PRD ORDD=\"T\" STRT=\"840\" STOP=\"1080\"/></CALS></PROJ>"
        + "<ITMS><TASK NAME=\"Build\" UID=\"1\" ESS=\"T\" DUR=\"1440\"/></ITMS><LKS NUM=\"0\"/></Root>";
    Files.write(new File(dir, "Plan-Ed" + edition + ".xml").toPath(), xml.getBytes("UTF-8"));
  }

  /** Opens Plan from the home list (tap, then Open in the outline panel). */
  static CentralActivity openPlan(MainActivity main)
  {
    Ui.tap(main, Ui.find(main, "Plan"), false);
    Ui.ok(main);
    return Ui.next(main, CentralActivity.class);
  }

  @Test
  public void headerEditsComeBackToCentral() throws Exception
  {
    writePlan("");
    MainActivity main = Ui.start(MainActivity.class, new Intent());
    CentralActivity central = openPlan(main);
    Ui.menu(central, R.id.item_edit_project);
    Intent intent = shadowOf(central).getNextStartedActivityForResult().intent;
    ProjectActivity project = Ui.start(ProjectActivity.class, intent);

    Ui.tap(project, "Name", false);
    Ui.type(project, "Plan B");
    Ui.ok(project);
    Ui.tap(project, "Begin", false);
    Ui.wheel(project, R.id.picker_frame0, MONDAY + 7);
    Ui.wheel(project, R.id.picker_frame1, 9);
    Ui.ok(project);
    Ui.menu(project, R.id.item_add_content);
    Ui.type(project, "Kick-off notes");
    Ui.ok(project);
    Ui.tap(project, "Estimated", false);
    Ui.wheel(project, R.id.picker_frame1, 12);
    Ui.ok(project);
    System.out.println(Ui.lines(project));
    Ui.fab(project, R.id.fab);
    assertEquals(Activity.RESULT_OK, shadowOf(project).getResultCode());
    shadowOf(central).receiveResult(intent, Activity.RESULT_OK, shadowOf(project).getResultIntent());
    System.out.println(central.getSupportActionBar().getTitle());
    System.out.println(((android.widget.TextView) central.findViewById(R.id.textView_begin)).getText());
    System.out.println(Ui.lines(central));
  }

  @Test
  public void resetEditionThenSaveWritesEd1() throws Exception
  {
    writePlan("", 3);
    MainActivity main = Ui.start(MainActivity.class, new Intent());
    CentralActivity central = openPlan(main);
    Ui.menu(central, R.id.item_edit_project);
    Intent intent = shadowOf(central).getNextStartedActivityForResult().intent;
    ProjectActivity project = Ui.start(ProjectActivity.class, intent);
    System.out.println(Ui.lines(project));
    Ui.menu(project, R.id.item_reset_edition);
    Ui.dialogOk();
    System.out.println(Ui.lines(project));
    Ui.fab(project, R.id.fab);
    shadowOf(central).receiveResult(intent, Activity.RESULT_OK, shadowOf(project).getResultIntent());
    Ui.fab(central, R.id.fab_central);
    Ui.popup(R.id.item_save_new);
    File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("shortproject");
    System.out.println(java.util.Arrays.toString(dir.list()));
  }
}
