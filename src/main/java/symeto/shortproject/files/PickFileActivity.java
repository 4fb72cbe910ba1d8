/*
 * A file picker that lists PDF and project files so another app can receive one as a URI through
 * PickFileObject. The result stays cancelled until a pick is confirmed, and the OK button is
 * hidden because picking goes through each entry.
 */
package symeto.shortproject.files;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

import symeto.shortproject.R;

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
		setResult(Activity.RESULT_CANCELED);
		loadAds();
		startActivity(savedInstanceState);
	}

	@Override
	protected FileTreeObject getFileObject(File file, boolean isPrivate) {
		FileTreeObject result = null;
		String fileName = file.getName();
		// PDFs are checked first; any other file that is not a project file gets null.
		if (FilesUtil.checkFile(file.getName(), "pdf")) {
			// PDFs use file types 3 and 4, projects 1 and 2 (private and public). Other files give
			// null.
			int fileType = isPrivate ? 3 : 4;
			result = new PickFileObject(nextFileObjectUid(fileType), file, fileType);
		} else if (FilesUtil.checkProjectFile(fileName)) {
			int fileType = isPrivate ? 1 : 2;
			result = new PickFileObject(nextFileObjectUid(fileType), file, fileType);
		}
		return result;
	}

	@Override
	protected boolean canViewOkButton() {
		return false;
	}

}
