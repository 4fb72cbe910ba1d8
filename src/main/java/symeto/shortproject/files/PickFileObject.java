/*
 * A picker entry that shows an outline when chosen or through its pick action, and on confirmation
 * (request 204) returns its file to the calling app. Result files get a PDF outline built here
 * from size and modification time; other files use getAndShowOutline.
 */
package symeto.shortproject.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import java.io.File;

import symeto.shortproject.R;
import symeto.shortproject.common.Outline;

public class PickFileObject extends FileTreeObject {

	PickFileObject(int pUid, File pFile, int pFileType) {
		super(false, pUid, pFile, pFileType);
	}

	@Override
	public void onPrepareActionMenu(FilesListActivity caller, Menu menu) {
		updateItemVisibility(menu, R.id.item_pick_ok, true);
		if (isResultFile()) {
			updateMenuItem(menu, R.id.item_display, true, caller.getString(R.string.display));
		}
		super.onPrepareActionMenu(caller, menu);
	}

	@Override
	void executeAction(FilesListActivity caller, int id) {
		if (id == R.id.item_pick_ok) {
			onPickOk(caller);
		} else {
			super.executeAction(caller, id);
		}
	}

	@Override
	void executeMainCommand(FilesListActivity caller) {
		onPickOk(caller);
	}

	private void onPickOk(FilesListActivity caller) {
		if (!isResultFile()) {
			getAndShowOutline(caller, 204, R.string.transmit);
		} else {
			showOutline(caller, getPdfOutline(caller), 204, R.string.transmit);
		}
	}

	private Outline getPdfOutline(Context context) {
		Outline result = new Outline();
		// Minutes since the epoch: lastModified milliseconds divided by 60000, then cast to int.
		int modDate = (int)(file.lastModified() / (1000 * 60));
		String format = "PDF - " + context.getString(R.string.size) + " " + getFileKb() + " kb";
		result.setResultInfos(getFileName(), format, modDate);
		return result;
	}

	private int getFileKb() {
		// Rounds up in units of 1000 bytes: 0 gives 0, 1 and 1000 give 1, 1001 gives 2.
		return (int)((file.length() +999 ) / 1000);
	}

	@Override
	public void onCommandOk(FilesListActivity caller, int requestCommand, Object result) {
		// pick confirmed
		if (requestCommand == 204) {
			onPickConfirmed(caller);
		} else {
			super.onCommandOk(caller, requestCommand, result);
		}
	}

	@Override
	boolean canExport() {
		// Export is not offered while picking.
		return false;
	}

	private void onPickConfirmed(FilesListActivity caller) {
		Uri fileUri = FilesHelpers.getUriForFile(caller, file);
		Intent returnIntent = new Intent();
		returnIntent.setData(fileUri);
		// The read flag lets the receiving app open the returned URI; the activity then closes
		// with RESULT_OK.
		returnIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		caller.setResult(Activity.RESULT_OK, returnIntent);
		caller.finish();
	}
}
