/*
 * Edits a file's base name while keeping its extension fixed. The extension is shown separately
 * and appended back to produce the result. When the full name clashes with an existing one, a
 * counted suffix is put before the extension instead of rejecting the name.
 */
package symeto.shortproject.commands;

import android.os.Bundle;
import android.widget.TextView;

import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.files.FilesUtil;

public class FileNameCommand extends BaseEditCommand {

    /**
     * extension is the original one. suffixedExtension is what gets appended and shown; it equals
     * extension until a clash is found.
     */
    private String extension, suffixedExtension;
    private TextView tv_extension;

    @Override
    protected void processStart(Bundle arguments, String startText) {
        tv_extension = (TextView) frame.findViewById(R.id.textView_ext);

        String fileName = getArgText(arguments),
            ext = FilesUtil.getExtension(fileName);
        extension = ext;
        suffixedExtension = ext;
        dataType = 0;
        super.processStart(arguments, startText);
    }

    @Override
    protected String getInitialText(String argText) {
        return FilesUtil.getFileNameWithoutExtension(argText);
    }
    
    @Override
    protected String getCurrentText() {
        // The text from the edit field holds only the base name, so the current suffix and
        // extension are appended here.
        return super.getCurrentText() + suffixedExtension;
    }

    @Override
    protected boolean hasDuplicate(String curXName, TreeSet<String> duplicatesList) {
    	// Checks the full name, base plus extension. On a clash, FilesUtil.suffixCount finds a
    	// count over the existing names, and that count goes into the suffix before the extension.
    	if (super.hasDuplicate(curXName + extension, duplicatesList)) {
    		int count = FilesUtil.suffixCount(curXName, extension, duplicatesList);
    		suffixedExtension = FilesUtil.getFileSuffix(count, extension);
    	} else
    		suffixedExtension = extension;
    	tv_extension.setText(suffixedExtension);
    	// Always returns false, so a duplicate never blocks the input; it only changes the shown
    	// suffix.
    	return false;
    }
}
