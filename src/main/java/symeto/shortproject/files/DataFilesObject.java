/*
 * Extends a listed file with import of other XML files into the project directories. The
 * constructor reads the file's outline once to derive the name the imported file would take. The
 * menu offers import only to a side where that name is free. The import action shows the outline
 * with code 210 for private or 211 for public, and once confirmed the file is moved and retyped as
 * project type 1 or 2.
 */
package symeto.shortproject.files;

import android.view.Menu;

import java.io.File;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Outline;

public class DataFilesObject extends FileTreeObject
{
	/**
	 * The outline's extended name plus .xml, kept only when the outline reads without error. A
	 * null value hides every import entry.
	 */
	private String otherFileImportName;

	DataFilesObject(int objectUid, File _file, int _fileType) {
		super(false, objectUid, _file, _fileType);
		if(isOtherFile())
		{
			Outline outline = FilesHelpers.getOutline(_file);
			if((outline != null) && !outline.isErroneous())
				otherFileImportName = getNewFileName(outline);
		}
	}

	private boolean isOtherFile()
	{
		return BaseFileObject.isOtherFile(getFileType());
	}


	private boolean isOtherExtXml()
	{
		return getFileType() == 7;
	}

	@Override
	String getDisplayName()
	{
		// For type 7 the shown name is the path with its first getDownloadsPathSize characters
		// removed. For example, a size of 20 on a 30-character path leaves the last 10 characters.
		if(!isOtherExtXml())
			return super.getDisplayName();
		else
		{
			int index = TextFile.getDownloadsPathSize();
			return getPath().substring(index);
		}
	}

	@Override
	public void onPrepareActionMenu(FilesListActivity context, Menu menu)
	{
		super.onPrepareActionMenu(context, menu);
		boolean canImportPrivate = false;
		boolean canImportPublic = false;
		if(isOtherFile())
		{
			if(otherFileImportName != null)
			{
				// Each side is offered only when none of its project file names equals the import
				// name ignoring case. The public side also needs public access.
				canImportPrivate = !FilesUtil.lowerContains(otherFileImportName, context.getLoweredProjectFileNames(true));
				if(hasPublicAccess(context))
					canImportPublic = !FilesUtil.lowerContains(otherFileImportName, context.getLoweredProjectFileNames(false));
			}
		}
		updateItemVisibility(menu, R.id.item_import, canImportPrivate || canImportPublic);
		updateItemVisibility(menu, R.id.item_import_private, canImportPrivate);
		updateItemVisibility(menu, R.id.item_import_public, canImportPublic);
	}

	private String getNewFileName(Outline outline)
	{
		return outline.getExtendedName() + ".xml";
	}

	@Override
	public void executeAction(FilesListActivity context, int itemId)
	{
		switch(itemId)
		{
		case R.id.item_import_private:
		case R.id.item_import_public:
			// The request code carries the target side through the outline dialog back to
			// onCommandOk.
			int importCode = (itemId == R.id.item_import_private) ? 210 : 211;
			Outline outline = FilesHelpers.getOutline(file);
			if(outline != null)
				prepareImport(context, outline, importCode);
			else
				context.showRequestFailure("DataFileObject executeAction import");
			break;
		default:
			super.executeAction(context, itemId);
		}

	}

	@Override
	public void onCommandOk(FilesListActivity context, int what, Object object)
	{
		switch(what)
		{
		case 210:
		case 211:
			processImport(context, what);
			break;
		default:
			super.onCommandOk(context, what, object);
		}
	}

	private void prepareImport(FilesListActivity context, Outline outline, int what)
	{
		Debug.trace("DataFileActivity prepareImport name " + getFileName() + " fileType", getFileType());
		if(!outline.isErroneous())
		{
			// A valid name with a positive edition passes, and an existing higher edition only
			// adds a warning. Otherwise an error is set, but the outline is still shown with the
			// same code and the import button.
			if(FilesUtil.checkFileName(outline.name) && (outline.edition > 0))
			{
				if(FilesUtil.hasUpperEdition(getNewFileName(outline), context.getLoweredProjectFileNames(what == 210)))
				outline.setWarning(context.getString(R.string.import_lower_edition));
			}
			else
			{
				outline.setError(context.getString(R.string.invalid_name_ed));
			}
			showOutline(context, outline, what, R.string.import_file);
		}
		else
			showOutline(context, outline, 206, 0);
	}

	private void processImport(FilesListActivity context, int what)
	{
		// The outline is read again from the file here; the constructor's field is not reused.
		String fileName = FilesHelpers.getOutline(file).getExtendedName() + ".xml";
		int fileType = (what == 210) ? 1 : 2;
		File dstDirectory = context.getExtDirectory(fileType);
	    File dstFile = new File(dstDirectory, fileName);
		// On success the object points at the moved file and takes the project type, so it lists
		// in its new section. A failed rename leaves everything unchanged.
		if(file.renameTo(dstFile))
		{
			file = dstFile;
			setFileType(fileType);
			context.showToast(context.getString(R.string.project_imported) + "\u00a0:" + fileName);
			// Passes the uid of the new type's section so the activity can expand it.
			context.finishActionExpanding(8, FilesListActivity.getFileTypeUid(fileType));
			Debug.trace("DataFilesActivity processImport ok fileName " + fileName);
		}
		else
			context.showRequestFailure("DataFilesObject processImport rename failure");


	}



}
