package symeto.shortproject.files;

import android.content.Context;
import android.view.View;

import java.io.File;

import symeto.shortproject.R;

public class ResultContainer extends FileTreeObject {

	/**
	 * Uses the extended layout and a per-area header until clearSpecialLayout is called. After
	 * that it behaves like a plain line.
	 */
	private boolean haSpecialLayout = true;

	ResultContainer(int pKey, File pFile, int pLineKind) {
		super(false, pKey, pFile, pLineKind);
	}

	void clearSpecialLayout(){
		haSpecialLayout= false;
	}

	@Override
	protected int getLayoutLine(Context context, int lineKind, boolean isCurrentOption) {
		return haSpecialLayout ? R.layout.selectable_extended_line : super.getLayoutLine(context, lineKind, isCurrentOption);
	}

	@Override
	protected int getHeaderId() {
		if (!haSpecialLayout) {
			return super.getHeaderId();
		} else {
			return isPrivateFile() ? R.string.private_project_result : R.string.public_project_result;
		}
	}

	@Override
	protected void fillView(View row, boolean nameText, boolean lastText) {
		// The name flag follows the layout flag and ignores the value passed in.
		super.fillView(row, haSpecialLayout, lastText);
	}

	boolean isResultFile(File file){
		// Exact path string comparison, with no normalisation.
		return file.getPath().equals(getPath()) ;
	}
}
