/*
 * Lists project files and runs the flows that create, import and open projects. On a fresh start
 * onCreate asks for storage permissions. If the launching intent carries a URI, onCreate hands it
 * to a UriProjectObject; otherwise a new-project flow is rebuilt after recreation from the "New
 * prj" flag saved in onSaveInstanceState. The newProject field holds the active flow, onCommandOk
 * routes dialog results to it while no list item is current, and clearNewProject ends it. Child
 * activities report back through onActivityResult, which reloads the file lists after screens that
 * may change files.
 */
package symeto.shortproject.files;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.central.CentralActivity;
import symeto.shortproject.central.PrefsActivity;
import symeto.shortproject.central.SettingsActivity;
import symeto.shortproject.common.Debug;
import symeto.shortproject.model.ProjectData;
import symeto.shortproject.root.Global;

public class MainActivity extends FilesListActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Active new-project or import flow, or null; set in onCreate and okClicked and cleared only
	 * through clearNewProject, which the flows also call.
	 */
	private NewProjectInterface newProject;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected int getMenuId() {
		return R.menu.main_menu;
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permissions are requested only on a fresh start, so recreating the activity does not ask
		// again.
		if (savedInstanceState == null){
			checkPermissions();
		}
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			Debug.trace("MainActivity onCreate appel avec uri : " + uri.getPath());
			// The import runs only when isInit is true; after recreation the object is rebuilt
			// from the same intent without reprocessing the file.
			newProject = new UriProjectObject(this, savedInstanceState == null, uri);
		} else {
			if (savedInstanceState != null){
				if (savedInstanceState.containsKey("New prj")) {
					// isInit false skips the initial name prompt; the object only has to exist so
					// the edited name can still reach it through onCommandOk.
					newProject = new NewProjectObject(this, false, getLoweredProjectNames());
					Debug.trace("MainActivity onCreate restauration nouveau projet en cours");
				}
			}
		}
		// The result given to a calling activity is cancelled by default.
		setResult(Activity.RESULT_CANCELED);
		setActionBarIcon(R.mipmap.ic_launcher);
		loadAds();
		startActivity(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only a flag is saved, not the flow's state; onCreate reads it only when the intent has
		// no URI.
		if (newProject != null)
			savedInstanceState.putBoolean("New prj", true);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is ProjectActivity for a new project; 1005, 1006 and 1008 are central, export and
		// data files; 1002 (settings) and other codes only reach the control update at the end.
		switch (requestCode) {
			// new project edited in ProjectActivity
			case 1001:
				if (resultCode == RESULT_OK && data != null) {
					// When Global.checkProjectNull returns true, the project is rebuilt from the
					// ProjectData parcelable returned by ProjectActivity before central editing
					// opens.
					if (Global.checkProjectNull(this)) {
						ProjectData projectData = data.getParcelableExtra("Cur data");
						Global.restoreNewProject(this, projectData);
					}
					// The saver's private flag picks the storage area, so central receives the
					// file names of the area the project belongs to.
					editCentral(Global.getProject().getSaver().isPrivateAreaProject());
				} else {
					showToast(R.string.project_canceled);
				}
				break;
			case 1007:
				if (resultCode == Activity.RESULT_CANCELED) {
					// A cancelled 1007 result closes this activity too.
					finish();
				}
				break;
			// central, export and data files: the files may have changed
			case 1005: case 1006: case 1008:
				fillFilesMaps(true);
				replaceList();
				break;
		}
		// Runs for every request code, handled or not.
		callUpdateControlsEnabling( true );
	}

	@Override
	protected FileTreeObject getFileObject(File file, boolean isPrivate) {
		FileTreeObject result = null;
		// File types: 1 for private and 2 for public project files. PickFileActivity also uses 3
		// and 4 for PDFs.
		int fileType = isPrivate ? 1 : 2;
		// Files that fail checkProjectFile get null.
		if (FilesUtil.checkProjectFile(file.getName())) {
			result = new MainFileObject(nextFileObjectUid(fileType), file, fileType);
		}
		return result;
	}

	/**
	 * Merges project names from the private and public areas, so a proposed name is checked
	 * against both; the TreeSet drops names present in both and keeps them sorted.
	 */
	TreeSet<String> getLoweredProjectNames(){
		TreeSet<String> result = new TreeSet<>();
		for (String fileName : getLoweredProjectFileNames(true)){
			result.add(FilesUtil.getProjectName(fileName));
		}
		for (String fileName : getLoweredProjectFileNames(false)){
			result.add(FilesUtil.getProjectName(fileName));
		}
		return result;
	}

	@Override
	protected void okClicked() {
		Debug.trace("MainActivity okClicked");
		// Selection is cleared first because onCommandOk routes results to newProject only while
		// getCurrentObject is null.
		clearSelection(true);
		newProject = new NewProjectObject(this, true, getLoweredProjectNames());
	}

	void clearNewProject(){
		// The null check only guards the trace; the field is cleared either way.
		if (newProject != null)
			Debug.trace("MainActivity clearNewProject");
		newProject = null;
	}

	@Override
	public void onCommandCanceled(int requestCommand) {
		clearNewProject();
		super.onCommandCanceled(requestCommand);
	}

	@Override
	public void onCommandOk(int requestCommand, Object value) {

		// With no current list item, results belong to the new-project or import flow; otherwise
		// the selected file entry handles them through the base class.
		if (getCurrentObject() == null && newProject != null){
			newProject.onCommandOk(this, requestCommand, value);
			// just to reset
			callUpdateControlsEnabling(true);
		} else {
			super.onCommandOk(requestCommand, value);
		}
	}

	void editCentral(boolean isPrivateProject) {
		TreeSet<String> names = getLoweredProjectFileNames(isPrivateProject);
		// A null name set from getLoweredProjectFileNames becomes an empty list.
		ArrayList<String> projectFileNames = names != null ? new ArrayList<>(names) : new ArrayList<String>();
		Intent intent = new Intent(this, CentralActivity.class);
		intent.putExtra("Proj files", projectFileNames);
		intent.putStringArrayListExtra("Project names", new ArrayList<>(getLoweredProjectNames()));
		intent.putExtra("Proj bundle", Global.getProjectBundle());
		// Request 1005 makes onActivityResult reload the lists when central returns.
		startActivityForResult(intent, 1005);
	}

	// public access

	private void checkPermissions(){
		if (hasPublicAccess()){
			Debug.trace("PlannerActivity checkPermissions permissions ok");
		} else {
			Debug.trace("PlannerActivity checkPermissions request permissions");
			String[] permissions = new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE};
			// Request code 6 is not checked in onRequestPermissionsResult, which handles any
			// result the same way.
			ActivityCompat.requestPermissions(this,
					permissions,
					6);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Both permissions must be granted, in the order requested; on success public access is
		// rechecked and the lists are reloaded so public files appear. One denial leaves the lists
		// as they are.
		if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			Debug.trace("PlannerActivity onRequestPermissionResult permissions accordées");
			checkPublicAccess();
			fillFilesMaps(true);
			replaceList();
		} else {
			Debug.trace("PlannerActivity onRequestPermissionResult permissions refusées nb results",  grantResults.length);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class runs first; this method returns true even for items not matched below.
		super.onOptionsItemSelected(item);
		Intent intent;
		switch (item.getItemId()) {
			case R.id.item_prefs:
				intent = new Intent(this, PrefsActivity.class);
				startActivity(intent);
				break;
			case R.id.item_pdf_export:
				intent = new Intent(this, ExportActivity.class);
				startActivityForResult(intent, 1006);
				break;
			case R.id.item_settings:
				intent = new Intent(this, SettingsActivity.class);
				startActivityForResult(intent, 1002);
				break;
			case R.id.item_data_files:
				intent = new Intent(this, DataFilesActivity.class);
				startActivityForResult(intent, 1008);
				break;
		}
		return true;
	}

	@Override
	protected boolean canClickOk() {
		// OK is always enabled here; pressing it starts a new project through okClicked.
		return true;
	}

}
