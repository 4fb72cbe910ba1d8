/*
 * Finds storage folders: the public Downloads directory, and named folders either in the app's
 * external files area or under Downloads. Folders are created as a side effect of the lookup, and
 * a failure returns null with an error log.
 */
package symeto.shortproject.files;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import symeto.shortproject.common.Debug;

public class TextFile {

	/**
	 * Cached length of the Downloads path; 0 means not yet known, so it is looked up again on each
	 * call while the directory is unavailable.
	 */
	private static int downloadsPathSize = 0;

	static File getDownloadsDirectory(){
		File result = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (result != null){
			// The mkdirs result is ignored; the directory is returned even if it could not be
			// created.
			result.mkdirs();
		}
		return result;
	}

	static int getDownloadsPathSize(){
		if (downloadsPathSize <= 0) {
			File file = getDownloadsDirectory();
			if (file != null) {
				downloadsPathSize = file.getPath().length();
			}
		}
		return downloadsPathSize;
	}

	public static File getDir(Context context, String folderName, int dirType){
		File result = null;
		// When external storage is not mounted, both directory types return null.
		if (TextFile.checkMounted()) {
			// 1: private app storage, otherwise a folder in public downloads
			if (dirType == 1) {
				result = context.getExternalFilesDir(folderName);
			} else {
				File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				if (root != null){
					root.mkdirs();
					result = new File(root, folderName);
					// mkdir creates only this last level; the Downloads root was created just
					// above.
					result.mkdir();
				}
			}
		}
		if (result == null){
			Debug.error("Echec création directory " + folderName + " type ", dirType);
		}
		return result;
	}

	private static boolean checkMounted(){
		boolean result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!result) {
			Debug.trace("external memory unavailable");
		}
		return result;
	}

}
