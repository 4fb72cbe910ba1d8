/*
 * A MainActivity list entry for a project file, opened through an outline dialog. prepareOpen
 * reads the file's outline and shows it with request 204; confirming brings onCommandOk to
 * openProject, which loads the project through Saver and then opens central editing, or first asks
 * with request 205 when the load counted errors. A failed load shows request 201. Other commands
 * and actions go to FileTreeObject.
 */
package symeto.shortproject.files;

import android.view.Menu;

import java.io.File;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.adapters.SelectablesListActivity;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Outline;
import symeto.shortproject.model.Saver;

public class MainFileObject extends FileTreeObject {

	MainFileObject(int pUid, File pFile, int pFileType) {
		super(false, pUid, pFile, pFileType);
	}

	/**
	 * Returns null after logging an error when the list activity is not a MainActivity.
	 */
	private MainActivity getMainCaller(SelectablesListActivity selectablesListActivity) {
		MainActivity result = null;
		try {
			result = (MainActivity)selectablesListActivity;
		} catch (ClassCastException e){
			Debug.error("MainFileObject getMainCaller classCastException");
		}
		return result;
	}

	@Override
	String getDisplayName() {
		// The list shows the file name without its extension.
		return FilesUtil.getFileNameWithoutExtension(getFileName());
	}

	@Override
	String getDisplayText(int fileSize) {
		// Always passes -1, whatever size is given.
		return super.getDisplayText(-1);
	}

	@Override
	public void onPrepareActionMenu(FilesListActivity caller, Menu menu) {
		updateItemVisibility(menu, R.id.item_open, true);
		super.onPrepareActionMenu(caller, menu);
	}

	@Override
	void showConfirmDelete(FilesListActivity caller){
		// Request 203 is not handled in this class and goes to the base onCommandOk.
		showConfirm(caller, R.string.conf_del_project, getText(caller, true).toString(), 203);
	}

	@Override
	public void executeAction(FilesListActivity caller, int id) {
		if (id == R.id.item_open) {
			prepareOpen(caller);
		} else {
			super.executeAction(caller, id);
		}
	}

	@Override
	void executeMainCommand(FilesListActivity caller) {
		prepareOpen(caller);
	}

	private void prepareOpen(FilesListActivity caller) {
		Outline outline = FilesHelpers.getOutline(file);
		if (outline != null){
			// An erroneous outline is shown with request 206 and no button id, so it cannot be
			// confirmed as an open.
			if (!outline.isErroneous()){
				TreeSet<String> names = caller.getLoweredProjectFileNames(isPrivateFile());
				// A newer edition of the same project in the same storage area only adds a
				// warning; the open button is still offered.
				if (FilesUtil.hasUpperEdition(getFileName(), names)) {
					outline.setWarning(caller.getString(R.string.upper_edition));
				}
				showOutline(caller, outline, 204, R.string.open);
			} else {
				showOutline(caller, outline, 206, 0);
			}
		} else {
			caller.showRequestFailure("MainFileObject prepareOpen pb");
		}
	}


	@Override
	void showOutline(FilesListActivity caller, Outline outLine, int requestCommand, int btnId){
		String title = caller.getString(R.string.outline_project) + " " + getDisplayName();
		FilesHelpers.showOutline(caller, outLine, requestCommand, title, btnId);
	}

	private void openProject(MainActivity caller){
		// A negative count means the load failed, zero a clean load, and a positive value the
		// number of errors; for example 3 runs compute and then asks with request 205 before
		// editing.
		int errorCount = Saver.openProject(caller, getFileName(), isPrivateFile());
		Debug.trace("MainFileObject Project  errorCount", errorCount);
		if (errorCount < 0) {
			showConfirm(caller, R.string.restore_failure, getFileName(), 201);
		} else {
			// compute runs after every successful load, with or without errors, before any
			// editing.
			caller.compute();
			if (errorCount == 0) {
				caller.editCentral(isPrivateFile());
			} else {
				showConfirm(caller, R.string.restore_errors, getFileName(), 205);
			}
		}
	}

	@Override
	public void onCommandOk(FilesListActivity caller, int requestCommand, Object result) {
		switch (requestCommand) {
			// open confirmed
			case 204:
				MainActivity mainCaller = getMainCaller(caller);
				openProject(mainCaller);
				break;
			// opened with errors, edit anyway
			case 205:
				MainActivity activity = getMainCaller(caller);
				if (activity != null) {
					activity.editCentral(isPrivateFile());
				} else {
					caller.showRequestFailure("MainFileObject onCommanfdOk main null");
				}
				break;
			default:
				super.onCommandOk(caller, requestCommand, result);
		}
	}

	@Override
	public int getLineIconId(boolean isExpanded) {
		return R.mipmap.program;
	}

}
