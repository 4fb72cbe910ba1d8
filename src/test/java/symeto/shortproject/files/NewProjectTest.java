package symeto.shortproject.files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.central.CentralActivity;
import symeto.shortproject.central.ProjectActivity;
import symeto.shortproject.central.Ui;
import symeto.shortproject.root.Global;

/** Job 2: the home FAB asks a name, then the project screen, then the central screen. */
public class NewProjectTest extends Host
{
  @Test
  public void newProjectReachesCentral() throws Exception
  {
    MainActivity main = Ui.start(MainActivity.class, new Intent());
    Ui.fab(main, R.id.fab);
    System.out.println("edit " + Ui.edit(main).getText());
    Ui.type(main, "Plan");
    Ui.ok(main);
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    ProjectActivity project = Ui.start(ProjectActivity.class, intent);
    System.out.println(Ui.lines(project));
    Ui.fab(project, R.id.fab);
    System.out.println(shadowOf(project).getResultCode());
    shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(project).getResultIntent());
    CentralActivity central = Ui.next(main, CentralActivity.class);
    System.out.println(Ui.lines(central));
  }
}
