package symeto.shortproject.central;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.root.Global;

/** Jobs 21 and 22: the project header edited on the project screen, reached from "Edit project". */
public class ProjectHeaderTest extends Host
{
  static final LocalDate MONDAY = LocalDate.of(2027, 1, 4);

  @Test
  public void headerEditsComeBackToCentral() throws Exception
  {
    CentralActivity central = Ui.openPlan(MONDAY, 1);
    ProjectActivity project = Ui.editProject(central);

    Ui.tap(project, "Name", false);
    Ui.type(project, "Plan B");
    Ui.ok(project);
    Ui.tap(project, "Begin", false);
    Ui.wheel(project, R.id.picker_frame0, (int) MONDAY.toEpochDay() + 7);
    Ui.wheel(project, R.id.picker_frame1, 9);
    Ui.ok(project);
    Ui.menu(project, R.id.item_add_content);
    Ui.type(project, "Kick-off notes");
    Ui.ok(project);
    Ui.tap(project, "Estimated", false);
    Ui.wheel(project, R.id.picker_frame1, 12);
    Ui.ok(project);
    assertTrue(Ui.lines(project).containsAll(Arrays.asList("Name : Plan B", "Begin : Jan 11, 2027 9:30 AM",
        "End : Jan 14 9:30 AM", "Estimated duration : 12 Days", "Content : Kick-off notes")));

    Ui.fab(project, R.id.fab);
    assertEquals(Activity.RESULT_OK, shadowOf(project).getResultCode());
    shadowOf(central).receiveResult(project.getIntent(), Activity.RESULT_OK, shadowOf(project).getResultIntent());
    assertEquals("Plan B", central.getSupportActionBar().getTitle());
    assertEquals("Begin  Mon Jan 11, 2027 9:30 AM",
        Ui.plain(((TextView) central.findViewById(R.id.textView_begin)).getText()));
    assertEquals("Build 11 9:30 AM 14 9:30 AM", Ui.lines(central).get(0));
    assertEquals("Kick-off notes", Global.getProjectData().getContent());
    assertEquals(12, Global.getProjectData().getEstDuration());
  }

  @Test
  public void resetEditionThenSaveWritesEd1() throws Exception
  {
    CentralActivity central = Ui.openPlan(MONDAY, 3);
    ProjectActivity project = Ui.editProject(central);
    assertEquals("Edition : 3 of Jan 4, 2027 00:00", Ui.lines(project).get(1));
    Ui.menu(project, R.id.item_reset_edition);
    Ui.dialogOk();
    assertEquals("Edition : (initial)", Ui.lines(project).get(1));
    Ui.fab(project, R.id.fab);
    shadowOf(central).receiveResult(project.getIntent(), Activity.RESULT_OK, shadowOf(project).getResultIntent());

    Ui.fab(central, R.id.fab_central);
    Ui.popup(R.id.item_save_new);
    File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("shortproject");
    assertTrue(new File(dir, "Plan-Ed1.xml").exists());
    assertTrue(new File(dir, "Plan-Ed3.xml").exists());
  }
}
