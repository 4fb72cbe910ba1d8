/*
 * Stands for one file on disk in the files tree and carries out its actions: display, delete, move
 * between private and public, rename and send. The menu is built from the file type and the
 * activity's name sets. Some actions act at once; others open a command dialog whose result
 * returns through onCommandOk, with 203 for delete and 208 for rename. After a change the object
 * updates its File and type and reports to the activity, with action 4 for removal and 8
 * otherwise.
 */
package symeto.shortproject.files;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.commands.ConfirmCommand;
import symeto.shortproject.commands.FileNameCommand;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Outline;

public class FileTreeObject extends BaseFileObject
{
	/**
	 * Replaced after a move, rename or import, so the object keeps tracking the file.
	 */
	File file;

	@Override
	public int getLineIconId(boolean isExpanded)
	{
		return isResultFile() ? R.mipmap.pdf : R.mipmap.xml;
	}

	FileTreeObject(boolean _isLevel1, int _uid, File _file, int _fileType)
	{
		super(_isLevel1, _uid, _fileType);
		file = _file;
	}

	@Override
	public CharSequence getText(Context context, boolean isExpanded)
	{
		return getDisplayText((int)file.length());
	}

	String getFileName()
	{
		return file.getName();
	}

	String getDisplayName()
	{
		return getFileName();
	}

	String getDisplayText(int fileSize)
	{
		return FilesUtil.fileText(getDisplayName(), fileSize);
	}

	String getPath()
	{
		return file == null ? null : file.getPath();
	}

	private boolean canMove(FilesListActivity context)
	{
		boolean can;
		// A project file may move only when the other side has a name set and no file with the
		// same name ignoring case. A result file may always move, and other types never do.
		if(isDataFile())
		{
			String fileName = getFileName();
			TreeSet<String> set = context.getLoweredProjectFileNames(!isPrivateFile());
			can = (set != null) && !FilesUtil.lowerContains(fileName, set);
		}
		else
			can = isResultFile();
		return can;
	}

	boolean hasPublicAccess(Context context)
	{
		return FilesUtil.canReadWritePublic(context);
	}

	public void onPrepareActionMenu(FilesListActivity context, Menu menu)
	{
		updateItemVisibility(menu, R.id.item_display, true);
		updateItemVisibility(menu, R.id.item_delete, true);
		// Moving to private needs no public access; moving to public does.
		updateItemVisibility(menu, R.id.item_private, canMove(context) && !isPrivateFile());
		updateItemVisibility(menu, R.id.item_public, hasPublicAccess(context) && canMove(context) && isPrivateFile());
		updateItemVisibility(menu, R.id.item_rename, isResultFile());
		updateItemVisibility(menu, R.id.item_export, canExport());
	}

	@Override
	public int getMenuId()
	{
		return R.menu.files_menu;
	}

	@Override
	public int getActionTitle()
	{
		return 0;
	}

	void executeAction(FilesListActivity context, int itemId)
	{
		Debug.trace("FileTreeObject executeAction itemId",itemId);
		switch(itemId)
		{
		case R.id.item_display:
			onDisplay(context);
			break;

		case R.id.item_delete:
			showConfirmDelete(context);
			break;

		case R.id.item_private:
		case R.id.item_public:
			processMove(context);
			break;

		case R.id.item_rename:
			setupRename(context);
			break;

		case R.id.item_export:
			FilesHelpers.sendFile(context,file);
			break;
		default:
		}
	}

	void executeMainCommand(FilesListActivity context)
	{
		onDisplay(context);
	}

	private void onDisplay(FilesListActivity context)
	{
		// PDF results open in a viewer. XML files show their outline with display code 206 and
		// button id 0.
		if(isResultFile())
			FilesHelpers.displayPdf(context, file);
		else
			getAndShowOutline(context, 206, 0);
	}


	void getAndShowOutline(FilesListActivity context, int commandCode, int btnId)
	{
		Outline outline = FilesHelpers.getOutline(file);
		if(outline == null)
			context.showRequestFailure("FileHelpers outline null");
		else
		{
			showOutline(context, outline, commandCode, btnId);
		}
	}

	void showOutline(FilesListActivity context, Outline outline, int commandCode, int btnId)
	{
		FilesHelpers.showOutline(context, outline, commandCode, context.getString(R.string.outline_file) + " " + file.getName(), btnId);
	}


	void showConfirmDelete(FilesListActivity context)
	{
		showConfirm(context, R.string.conf_del_file, getFileName(), 203);
	}

	protected void showConfirm(FilesListActivity context, int titleId, String msg, int requestCode)
	{
		Bundle args = new Bundle();
		args.putString("Msg", msg);
		args.putInt("Key title", titleId);
		context.showCommandFragment(new ConfirmCommand(), requestCode, args);
	}

	private void finish(FilesListActivity context, boolean isOk,int action)
	{
		if(isOk)
			context.finishAction(action, this);
		else
			context.showRequestFailure("FileTreeObject finish");
	}

	private void processMove(FilesListActivity context)
	{
		int oldFileType = getFileType();
		// For example, private result 3 becomes public 4.
		int newFileType = altFileType(oldFileType);
		// Only result moves pass the target section's lowered names; project moves were already
		// limited by canMove to free names.
		TreeSet<String> existingNames = isResultFile() ? context.getLoweredFileNames(newFileType) : null;
		File movedFile = FilesHelpers.processMoving(context, file, oldFileType, existingNames);
		boolean isOk =  (movedFile != null);
		if(isOk)
		{
			file = movedFile;
			setFileType(newFileType);
			context.finishActionExpanding(8, FilesListActivity.getFileTypeUid(newFileType));
		}
		else
			context.showRequestFailure("FileTreeObject processMove");
	}

	private void setupRename(FilesListActivity context)
	{
		// The lowered names come from the result section matching this file's privacy, 3 or 4.
		ArrayList<String> existingFileNames = getExistingResultFileNames(context);
		Debug.trace("FileTreeObject setupRename fileName " + getFileName() + " nb existing " + existingFileNames.size());
		Bundle args = new Bundle();
        args.putString("Value", getFileName());
        args.putInt("Key title", R.string.rename);
        args.putStringArrayList("Key map", existingFileNames);

		context.showCommandFragment(new FileNameCommand(), 208, args);
	}

	public void onCommandOk(FilesListActivity context, int what, Object object)
	{
		switch(what)
		{
			// delete confirmed
			case 203:
				// File.delete returns false on failure, which shows a failure instead of removing
				// the entry.
				boolean isOk = file.delete();
				Debug.trace("FileTreeObject onCommandOk delete");
				finish(context, isOk, 4);
				break;

			// new name chosen
			case 208:
				String newName = (String)object;
				processRename(context, newName);
				break;
		}
	}

	private void processRename(FilesListActivity context, String newName)
	{
		String oldName = getFileName();
		Debug.trace("FileListActivity processRename file " + oldName );
		File newFile = FilesHelpers.processRename(context, file, newName);
		boolean isOk = (newFile != null);
		// On failure the file reference stays unchanged, and finish reports the failure.
		if(isOk)
			file = newFile;
		finish(context, isOk, 8);
	}

	private ArrayList<String> getExistingResultFileNames(FilesListActivity context)
	{
		ArrayList<String> existingNames = new ArrayList<>();
		if(isPrivateFile())
			existingNames.addAll(context.getLoweredFileNames(3));
		else
			existingNames.addAll(context.getLoweredFileNames(4));
		return existingNames;
	}

	boolean canExport()
	{
		// Every file may be sent; subclasses can override this.
		return true;
	}



}
