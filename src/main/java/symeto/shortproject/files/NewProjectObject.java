/*
 * Creates a new project. It proposes a free default name, shows a name-editing dialog, and when
 * the dialog returns request 4 it builds the project and starts ProjectActivity. The constructor
 * opens the dialog only when isInit is true; a restored instance just waits for the result that
 * MainActivity.onCommandOk forwards.
 */
package symeto.shortproject.files;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.central.ProjectActivity;
import symeto.shortproject.commands.BaseEditCommand;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.model.Project;
import symeto.shortproject.root.Global;

public class NewProjectObject implements NewProjectInterface {

	private TreeSet<String> projectNames;

	NewProjectObject(MainActivity caller, boolean isInit, TreeSet<String> projectNames){
		this.projectNames = projectNames;
		if (isInit){
			updateName(caller, getNewName());
		}
	}

	/**
	 * Appends the smallest counter from 1 that lowerContains does not find among the lowered
	 * names; with start "P" and names p1 and p2 taken, the loop stops at 3 and returns P3.
	 */
	private String getNewName() {
		String nameStart = Preferences.getPrefs().getNameStart(0);
		int loopNum = 1;
		if (projectNames != null){
			while (FilesUtil.lowerContains(nameStart + loopNum, projectNames)) {
				loopNum++;
			}
		}
		Debug.trace("NewProjectObject gertNewName name " + nameStart + loopNum);
		return nameStart + loopNum;
	}

	private void updateName(FilesListActivity caller, String newName){
		Bundle bundle = new Bundle();
		bundle.putString("Value", newName);
		bundle.putInt("Key title", R.string.project_name);
		bundle.putBoolean("Key option", true);
		bundle.putBoolean("Key new", true);
		// Existing names are passed to the dialog only when the set is known.
		if (projectNames != null) {
			bundle.putStringArrayList("Key map", new ArrayList<>(projectNames));
		}
		caller.showCommandFragment(new BaseEditCommand(), 4, bundle);
	}

	private void newProjet(MainActivity caller, String name){
		// The flow is cleared before leaving, so later command results no longer reach this
		// object.
		caller.clearNewProject();
		Bundle bundle = Global.setProjectWithBundle(new Project(caller, name));
		Intent intent = new Intent(caller, ProjectActivity.class);
		intent.putExtra("Is new", true);
		intent.putExtra("Proj bundle", bundle);
		intent.putStringArrayListExtra("Project names", projectNames != null ? new ArrayList<>(projectNames) : new ArrayList<String>());
		// Result 1001 returns to MainActivity.onActivityResult, which opens central editing or
		// reports a cancel.
		caller.startActivityForResult(intent, 1001);
		Debug.trace("NewProjectObject NewProject nom " + name);
	}

	@Override
	public void onCommandOk(MainActivity caller, int requestCommand, Object result) {
		// name edited
		if (requestCommand == 4) {
			newProjet(caller, (String)result);
		}
	}
}
