/*
 * Holds the single in-memory project and the Bundle that serializes it, in static fields shared by
 * every activity of the process. When only the bundle is known, for example after an activity
 * hands one over from its intent, getProject rebuilds the project from it on first use.
 * setProjectWithBundle replaces both and has the new project fill a fresh bundle, while compute
 * reaches the project's times through getProject.
 */
package symeto.shortproject.root;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import symeto.shortproject.common.Debug;
import symeto.shortproject.model.Compute;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.ProjectData;
import symeto.shortproject.model.Times;

public class Global {

  private static Bundle projectBundle;
  private static Project project;

  public static boolean checkProjectNull(Context context) { return project == null; }

  public static Bundle getProjectBundle() { return projectBundle; }

  public static void restoreProjectBundle(Bundle bundle) { projectBundle = bundle; }

  /**
   * Returns null without touching the project when no bundle exists; otherwise the project writes
   * into this same Bundle object, and the three flags are passed to it unchanged.
   */
  public static Bundle updateProjectBundle(boolean itemsTable, boolean data, boolean saver) {
    if (projectBundle == null)
      return null;

    getProject().updateProjectBundle(projectBundle, itemsTable, data, saver);

    return projectBundle;
  }

  /**
   * The bundle must be created first, because updateProjectBundle returns null when the bundle is
   * null.
   */
  public static Bundle setProjectWithBundle(Project p) {
    projectBundle = new Bundle();

    project = p;

    return updateProjectBundle(true, true, true);
  }

  public static void setProjectWithEmptyBundle(Project p) {
    projectBundle = new Bundle();
    project = p;
  }

  public static void clearProject() { projectBundle = null; project = null; }


  public static void restoreNewProject(Context context, ProjectData projData) {
    Debug.trace("Model restoreNewProject ");

    setProjectWithBundle(new Project(context, projData));
  }

  public static Resources getResources() { return RootActivity.getProjectResources(); }

  /**
   * Lazy rebuild: a non-null project is never replaced here, and when both fields are null this
   * returns null, which getTimes and getProjectData turn into a null result.
   */
  public static Project getProject() {

    if (project == null && projectBundle != null) {
      Debug.trace("Model getProject create project");
      project = Project.createProject(projectBundle);
    }

    return project;
  }

  public static Times getTimes() { return getProject() == null ? null : getProject().getTimes(); }

  public static ProjectData getProjectData() { return getProject() == null ? null : getProject().getProjectData(); }

  /**
   * The times object is cast to Compute; with no project this returns false without computing.
   */
  public static boolean compute() {

    Compute computing = (Compute)getTimes();

    return computing != null && computing.compute();
  }
}
