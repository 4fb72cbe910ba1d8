/*
 * Lists the data screen's XML files. Project files get types 1 and 2, other XML files get 5 and 6,
 * and when public access is available the other XML files from downloads get type 7. getFileObject
 * picks the type and object class for each added file, and the filling flag tells the downloads
 * pass apart from the normal one.
 */
package symeto.shortproject.files;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

import symeto.shortproject.R;

public class DataFilesActivity extends FilesListActivity
{
	private boolean isFillingDownloadFiles;

	@Override
	protected String getActionBarTitle()
	{
		return getString(R.string.data_files);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState) ;
		startActivity(savedInstanceState);
	}



	@Override
	protected FileTreeObject getFileObject(File file, boolean isPrivateType)
	{
		FileTreeObject result;
		// The flag is true only during the downloads pass of fillFilesMaps, so those files all
		// become type 7 without any name checks. A non-XML file yields null.
		if(isFillingDownloadFiles)
			result = new DataFilesObject(nextFileObjectUid(7), file, 7);
		else
		{
			String fileName = file.getName();
			if(FilesUtil.checkXmlFile(fileName))
			{
				if(FilesUtil.checkProjectFile(fileName))
				{
					int fileType = isPrivateType ? 1 : 2;
					result = new FileTreeObject(false, nextFileObjectUid(fileType), file,fileType);
				}
				else
				{
					int fileType = isPrivateType ? 5 : 6;
					result = new DataFilesObject(nextFileObjectUid(fileType), file, fileType);
				}



			}
			else
				result = null;
		}

		return result;
	}

	@Override
	protected void fillFilesMaps(boolean resetSelection)
	{
		// The flag is cleared before the parent pass so its files are typed from their names. It
		// is set again only for the downloads list.
		isFillingDownloadFiles = false;
		super.fillFilesMaps(resetSelection);
		if(hasPublicAccess())
		{
			isFillingDownloadFiles = true;
			ArrayList<File> files = FilesUtil.getDownloadsOtherFiles();
			if((files != null) && (files.size() > 0))
				addFiles(files.toArray(new File[0]), false);
		}
	}



	@Override
	protected int populateForFiles()
	{
		// Adds the private, public and downloads sections for other XML files after the parent's
		// sections, and returns the sum of all their counts.
		return super.populateForFiles() + populate(R.string.other_xml_private, 5)
				+ populate(R.string.other_xml_public, 6) + populate(R.string.other_xml_files, 7);
	}


	@Override
	protected boolean canViewOkButton()
	{
		return false;
	}

}
