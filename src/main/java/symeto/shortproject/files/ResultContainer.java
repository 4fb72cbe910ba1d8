/*
 * A list entry for a result file. Until clearSpecialLayout is called it uses the extended line
 * layout, an expanded view and its own private or public header; after that it falls back to the
 * base behaviour. isResultFile tells whether a file is this entry's file.
 */
package symeto.shortproject.files;

import android.content.Context;
import android.view.View;

import java.io.File;

import symeto.shortproject.R;

public class ResultContainer extends FileTreeObject {

	/**
	 * Starts true; once cleared nothing here sets it back.
	 */
	private boolean hasSpecialLayout = true;

	ResultContainer(int pUid, File pFile, int pFileType) {
		super(false, pUid, pFile, pFileType);
	}

	void clearSpecialLayout(){
		hasSpecialLayout= false;
	}

	@Override
	protected int getLayoutLine(Context context, int listWidth, boolean isExpanded) {
		return hasSpecialLayout ? R.layout.selectable_extended_line : super.getLayoutLine(context, listWidth, isExpanded);
	}

	@Override
	protected int getHeaderId() {
		if (!hasSpecialLayout) {
			return super.getHeaderId();
		} else {
			return isPrivateFile() ? R.string.private_project_result : R.string.public_project_result;
		}
	}

	@Override
	protected void fillView(View row, boolean isExpanded, boolean isSelected) {
		// The expanded flag follows the layout flag and ignores the value passed in.
		super.fillView(row, hasSpecialLayout, isSelected);
	}

	boolean isResultFile(File file){
		// Exact string comparison of paths, with no normalization.
		return file.getPath().equals(getPath()) ;
	}
}
