package symeto.shortproject.files;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

import symeto.shortproject.R;

/**
 * Lets another app pick a PDF or project file. RESULT_OK is set only when a pick is confirmed.
 */
public class PickFileActivity extends FilesListActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.selecting_file);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays cancelled if the user leaves without confirming.
		setResult(Activity.RESULT_CANCELED);
		loadAds();
		startActivity(savedInstanceState);
	}

	@Override
	protected FileTreeObject getFileObject(File file, boolean privateLine) {
		FileTreeObject result = null;
		String fileName = file.getName();
		if (FilesUtil.checkFile(file.getName(), "pdf")) {
			// PDFs use line kinds 3 and 4, projects 1 and 2 (private and public). Other files give
			// null.
			int lineKind = privateLine ? 3 : 4;
			result = new PickFileObject(nextFileObjectUid(lineKind), file, lineKind);
		} else if (FilesUtil.chekProjectFile(fileName)) {
			int lineKind = privateLine ? 1 : 2;
			result = new PickFileObject(nextFileObjectUid(lineKind), file, lineKind);
		}
		return result;
	}

	@Override
	protected boolean canViewOkButton() {
		return false;
	}

}
