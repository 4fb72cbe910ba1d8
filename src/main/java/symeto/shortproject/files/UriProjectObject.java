/*
 * Imports a project from a URI given to MainActivity. On a fresh start the import is posted to the
 * current thread's queue. It reads the file's outline, checks the name against existing projects
 * in the target area, then loads the project through Saver and opens central editing. Problems are
 * shown as confirm dialogs whose codes (207 failure, 213 name clash, 214 loaded with errors) come
 * back through onCommandOk, which ends the flow, imports anyway or edits anyway. The URI is opened
 * once for the outline and again for loading.
 */
package symeto.shortproject.files;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.commands.ConfirmCommand;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Outline;
import symeto.shortproject.model.Saver;
import symeto.shortproject.xml.XmlRestore;

public class UriProjectObject implements NewProjectInterface {

	private String extendedName;
	private Uri uri;
	private boolean isPrivateFile;

	UriProjectObject(MainActivity caller, boolean isInit, Uri uri){
		// Placeholder shown in messages until the outline supplies the real name.
		extendedName = "???";
		this.uri = uri;
		// The target storage area is fixed when the object is built and is used for both the clash
		// check and the load.
		isPrivateFile = FilesUtil.isNewProjectPrivateCheckingPermissions(caller);
		if (isInit) {
			processOpenFile(caller);
		}
	}

	protected void showConfirm(FilesListActivity caller, int titleId, String msg, int requestCommand){
		Bundle bundle = new Bundle();
		bundle.putString("Msg", msg);
		bundle.putInt("Key title", titleId);
		caller.showCommandFragment(new ConfirmCommand(), requestCommand, bundle);
	}

	private void processOpenFile(MainActivity caller) {
		// The Handler uses the looper of the thread running onCreate, so the posted work runs
		// after onCreate returns.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
            @Override
            public void run() {
				InputStream inputStream = getInputStreamFromUri(caller);
				if (inputStream != null) {
					if (checkForImportProblem(caller, inputStream)) {
						openUriProject(caller);
					}
				} else {
					showConfirm(caller, R.string.file_open_failure, "external call failure", 207);
				}
            }
        });
	}

	private InputStream getInputStreamFromUri(Context context){
		InputStream inputStream= null;
		try {
			// Gives null on FileNotFoundException; the caller then shows request 207.
			inputStream = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			Debug.error("UriFilerObject getInputStreamFromUri fileNotFound " + e.getLocalizedMessage());
		}
		return inputStream;
	}

	private boolean checkForImportProblem(MainActivity caller, InputStream inputStream){
		boolean result = true;
		Outline outline = XmlRestore.getOutline(inputStream);
		if (!outline.isErroneous()) {
			extendedName = outline.getExtendedName();
			// The name is compared as a file name; an existing project with the same name or a
			// newer edition asks with request 213, whose confirmation imports anyway.
			String fileName = extendedName + ".xml";
			TreeSet<String> treeSet = caller.getLoweredProjectFileNames(isPrivateFile);
			// Without a name set, no clash check is made and the import goes ahead.
			if (treeSet != null) {
				if (FilesUtil.lowerContains(fileName, treeSet)) {
					showConfirm(caller, R.string.import_same, extendedName, 213);
					result = false;
				} else if (FilesUtil.hasUpperEdition(fileName, treeSet)) {
					showConfirm(caller, R.string.import_lower_edition, extendedName, 213);
					result = false;
				}
			}
		} else {
			Debug.trace("UriFileObject checkForImportProblem outline erroneous");
			finishFailure(caller, caller.getString(R.string.erroneous_file));
			result = false;
		}
		return result;
	}

	private void openUriProject(MainActivity caller){
		// A new stream is opened for loading; the count means the same as in Saver.openProject,
		// negative being a failure.
		InputStream inputStream = getInputStreamFromUri(caller);
		int errorCount = Saver.openProjectStream(inputStream, isPrivateFile);
		if (errorCount < 0) {
			finishFailure(caller, extendedName);
		} else {
			caller.compute();
			if (errorCount == 0) {
				finishEditing(caller);
			} else {
				showConfirm(caller, R.string.restore_errors, extendedName, 214);
			}
		}
	}

	private void finishEditing(MainActivity caller){
		// The flow is cleared before central editing starts, so later results no longer reach this
		// object.
		caller.clearNewProject();
		caller.editCentral(isPrivateFile);
	}

	private void finishFailure(MainActivity caller, String msg){
		showConfirm(caller, R.string.restore_failure, msg, 207);
	}

	@Override
	public void onCommandOk(MainActivity caller, int requestCommand, Object result) {
		switch (requestCommand){
			// failure acknowledged
			case 207:
				// Acknowledging a failure only ends the flow; the file list stays open.
				caller.clearNewProject();
				break;
			// import confirmed despite an existing project
			case 213:
				openUriProject(caller);
				break;
			// opened with errors, edit anyway
			case 214:
				finishEditing(caller);
				break;
		}
	}
}
