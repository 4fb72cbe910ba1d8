/*
 * Gives each listed file a numeric type that places it in one of three groups: project data,
 * result or other XML. The type also marks the file as private or public. Objects are ordered and
 * matched by type first and then by lowercased display name, and the uid passed to the parent
 * plays no part in either. Subclasses supply the file and display names. getKeyObject builds a
 * bare object of a given type whose names are both null.
 */
package symeto.shortproject.files;

import android.content.Context;

import symeto.shortproject.adapters.TreeSelectable;
import symeto.shortproject.common.Shared;

abstract class BaseFileObject extends TreeSelectable implements Comparable<BaseFileObject>
{
	private int fileType;

	BaseFileObject(boolean _isLevel1, int _uid, int _fileType)
	{
		super(_isLevel1,_uid);
		//don't take uid for unique value : used for comparison when mapping
		fileType = _fileType;
	}

	int getFileType()
	{
		return fileType;
	}

	void setFileType(int _fileType)
	{
		fileType = _fileType;
	}

	boolean isPrivateFile()
	{
		return isPrivateFile(fileType);
	}
	boolean isResultFile()
	{
		return isResultFile(fileType);
	}

	boolean isDataFile()
	{
		return isDataFile(fileType);
	}

	// file types: 1/2 private/public project, 3/4 private/public result, 5/6/7 other xml private/public/outside
	public static boolean isPrivateFile(int fileType)
	{
		return (fileType == 1) || (fileType == 3)
				|| (fileType == 5);
	}

	static boolean isDataFile(int fileType)
	{
		return (fileType == 1) || (fileType == 2);
	}

	static boolean isResultFile(int fileType)
	{
		return (fileType == 3) || (fileType == 4);
	}


	static boolean isOtherFile(int fileType)
	{
		return (fileType== 5) || (fileType== 6)
				|| (fileType== 7);
	}

	abstract String getFileName();
	abstract String getDisplayName();

	String getLoweredFileName()
	{
		String value = getFileName();
		return (value == null) ? null : value.toLowerCase();
	}

	private String getLoweredDisplayName()
	{
		String value = getDisplayName();
		return (value == null) ? null : value.toLowerCase();
	}


	public int compareTo(BaseFileObject object) {
		int compare;
		// Types are compared first, so a type 3 object always sorts before a type 5 one (3 - 5 =
		// -2). Only within a type are the lowercased display names compared, so a difference in
		// case alone does not change the order.
		if(fileType != object.fileType)
			compare = fileType - object.fileType;
		else
			compare = Shared.compare(getLoweredDisplayName(), object.getLoweredDisplayName());
		return compare;

	}

	@Override
	public boolean equals(Object object)
	{
		boolean result;
		if(!(object instanceof BaseFileObject))
			result=false;
		else
		{
			BaseFileObject fileObj = (BaseFileObject)object;
			// Follows compareTo's rule: the types must match and the display names must be equal
			// ignoring case. Two null names count as equal, and a null name never equals a
			// non-null one.
			if(fileType != fileObj.fileType)
				result = false;
			else if(getDisplayName() == null)
				result = (fileObj.getDisplayName() == null);
			else if(fileObj.getDisplayName() == null)
				result = false;
			else
					result = getLoweredDisplayName().equals(fileObj.getLoweredDisplayName());

		}

		return result;
	}

	static BaseFileObject getKeyObject(int fileType)
	{
		// Anonymous subclass with null names and text. Under equals it matches only objects of the
		// same type whose display name is also null.
		return new BaseFileObject(false, 0, fileType)
		{
			@Override
			String getFileName() {
				return null;
			}

			@Override
			String getDisplayName() {
				return null;
			}

			@Override
			protected CharSequence getText(Context context, boolean isExpanded) {
				return null;
			}


		};
	}



	static int altFileType(int fileType)
	{
		// Swaps a type with its private or public partner. Odd types move up and even types move
		// down, so 3 becomes 4, 4 becomes 3 and 5 becomes 6.
		return (fileType % 2 == 1) ? fileType + 1 : fileType - 1;
	}


}
