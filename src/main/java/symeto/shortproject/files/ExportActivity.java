/*
 * Lists private and public PDF result files and, when opened for the current project, builds a new
 * PDF from it. On first creation the selection dialog opens on its own, and it also opens on OK. A
 * non-empty selection starts a PdfMngr background task that writes to a fresh name in the private
 * result directory, with the hourglass shown and controls disabled until onTaskDone. The newest
 * result is held in a ResultContainer that is listed apart from its section and kept across
 * recreation through the saved state.
 */
package symeto.shortproject.files;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.SortedSet;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.pdfv3.PdfMngr;
import symeto.shortproject.pdfv3.PdfMngrInterface;
import symeto.shortproject.root.Global;

public class ExportActivity extends FilesListActivity implements PdfMngrInterface
{
	private static final int PDF_REQUEST = 12;
	private static final int PDF_TASK = 13;

	/**
	 * Read from the launching intent. It enables the OK button, the click and the automatic
	 * selection dialog.
	 */
	private boolean isForProject;
	/**
	 * Selection handed to PdfMngr and to the dialog. It is saved in state and set to 15 when a
	 * project export is first created.
	 */
	private int pdfSavedSelection;
	private File newResultFile;
	private String extendedName;
	/**
	 * The latest created result, shown apart from the regular lists. After recreation it is
	 * rebuilt from the saved path, type and uid.
	 */
	private ResultContainer currentResultContainer;
	private View sablier;

	@Override
	protected String getActionBarTitle()
	{
		return getString(R.string.export);
	}

	@Override
	protected String getActionBarSubTitle()
	{
		return isForProject ? getProjectExtendedName() : null;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		currentResultContainer = null;
		// The container is rebuilt before super.onCreate, and only when a path was saved. The
		// selection is restored either way.
		if(savedInstanceState != null)
		{
			String path = savedInstanceState.getString("Res path");
			int type = savedInstanceState.getInt("Res type");
			pdfSavedSelection = savedInstanceState.getInt("Pdf sel");
			if(path != null)
			{
				int uid = savedInstanceState.getInt("Res uid");
				File file = new File(path);
				currentResultContainer = new ResultContainer(uid, file, type);
			}

		}
		super.onCreate(savedInstanceState);

		sablier = findViewById(R.id.sablier);

		isForProject = getIntent().getBooleanExtra("Is fo project", false);
		if(isForProject)
		{
	    	extendedName = getProjectExtendedName();
			if(savedInstanceState == null)
			{
				pdfSavedSelection = 15;
				// Posted to the frame so the dialog opens once creation has finished. It is
				// skipped after recreation so the dialog does not open a second time.
				activityFrame.post(new Runnable() {
					@Override
					public void run() {
						okClicked();
					}
				});
			}
		}
		Debug.trace("ExportActivity onCreate isForProject", isForProject);
		startActivity(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		if(currentResultContainer != null)
		{
			savedInstanceState.putString("Res path", currentResultContainer.getPath());
			savedInstanceState.putInt("Res type", currentResultContainer.getFileType());
			savedInstanceState.putInt("Res uid", currentResultContainer.getUid());
		}
		savedInstanceState.putInt("Pdf sel", pdfSavedSelection);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected boolean canViewOkButton()
	{
		return isForProject;
	}

	@Override
	protected boolean canClickOk()
	{
		return canAccessExtFiles() && isForProject;
	}

	private String getProjectExtendedName()
	{
		return Global.getProject().getSaver().getExtendedNameForSave();
	}

	@Override
	protected int[] getInitialExpanded()
	{
		return new int[] {FilesListActivity.getFileTypeUid(3), FilesListActivity.getFileTypeUid(4)};
	}


	@Override
	protected FileTreeObject getFileObject(File file, boolean isPrivate)
	{
		FileTreeObject result;
		String fileName = file.getName();
		if(FilesUtil.checkFile(fileName,"pdf"))
		{
			int fileType = isPrivate? 3 : 4;
			// A file the current container recognises is not made a regular entry. Instead a new
			// container for it replaces the old one, using the type found here.
			if((currentResultContainer != null) && (currentResultContainer.isResultFile(file)))
			{
				setNewResultContainer(file, fileType);
				result = null;
			}
			else
				result = new FileTreeObject(false, nextFileObjectUid(fileType),file, fileType);
		}
		else
			result = null;
		return result;
	}

	@Override
	SortedSet<BaseFileObject> getSetToList(int fileType)
	{
		SortedSet<BaseFileObject> set = getObjectsSet(fileType);
		// The set is copied before the container is removed, so the set returned by getObjectsSet
		// is not modified.
		if((currentResultContainer != null) && (currentResultContainer.getFileType() == fileType))
		{
			set = new TreeSet<>(set);
			set.remove(currentResultContainer);
		}
		return set;
	}

	@Override
	protected int populateForFiles()
	{
		int nb = 0;
		// The container is added on its own and counts as one entry on top of the two PDF
		// sections.
		if(currentResultContainer != null)
		{
			addObject(currentResultContainer);
			nb = 1;
		}

		nb += populate(R.string.private_files, 3);
		nb += populate(R.string.public_files, 4);
		return nb;
	}

	@Override
	public void finishAction(int action, FileTreeObject object)
	{
		// action 4: the object was removed
		if((action == 4) && (currentResultContainer != null))
		{
			// Only the removal of the container itself clears it; removing other files keeps it.
			if(object == currentResultContainer)
				currentResultContainer = null;
		}
		super.finishAction(action, object);
	}


	private void setNewResultContainer(File _file, int _fileType)
	{
		// The former container drops its special layout before it is replaced.
		if(currentResultContainer != null)
			currentResultContainer.clearSpecialLayout();
		currentResultContainer = new ResultContainer(nextFileObjectUid(_fileType), _file, _fileType);
		addToMap(currentResultContainer);
	}


	@Override
	protected void okClicked()
	{
    	showPdfselector(PDF_REQUEST, getString(R.string.pdf_selecting_for) + " " + extendedName, pdfSavedSelection);
	}



	private void startPdf()
	{
		// New PDFs always go to the private result directory (type 3). A missing directory reports
		// a failure.
		newResultFile  = getFile(3, getResultFileName());
		if(newResultFile != null)
		{
			AsyncTask<Void,Void,Boolean> task;
			task = new PdfMngr(this, this, PDF_TASK, pdfSavedSelection, newResultFile);
			showSablier(true);
			task.execute();
		}
		else
			showRequestFailure("ExportActivity startPdf");
	}

	private File getFile(int fileType, String fileName)
	{
		File directory = getExtDirectory(fileType);
		return (directory != null) ?  new File(directory, fileName) : null;
	}

	private String getResultFileName()
	{
		TreeSet<String> existingNames = getLoweredFileNames(3);
		// The suffix is chosen from a count computed against the lowered names of the private
		// results.
		int count = FilesUtil.suffixCount(extendedName, ".pdf", existingNames);
		Debug.trace("ExportActivity getResultFileName nb names %d suffixCount %d", existingNames.size(), count);
		return extendedName + FilesUtil.getFileSuffix(count,".pdf");
	}


	public void showSablier(boolean isVisible)
	{
		if(sablier != null)
			sablier.setVisibility(isVisible ? View.VISIBLE :View.INVISIBLE);
		callUpdateControlsEnabling(!isVisible);
	}

	@Override
	public void onTaskDone(boolean isOk, boolean isComplete, int what, int result)
	{
		Debug.trace("ExportActivity onTaskDone commandCode " + what + " selection " + result +" isOk", isOk);
		showSablier(false);
		if(!isOk)
		{
			// A failed task deletes the file it was writing. An incomplete one is kept with a
			// warning, and any kept file becomes the new container and the selected entry.
			if(newResultFile != null)
				newResultFile.delete();
			showToast(R.string.pdf_create_failure);
		}
		else
		{
			if(!isComplete)
				showToast(R.string.pdf_incomplete);
			setNewResultContainer(newResultFile, 3);
			replaceListSelecting(currentResultContainer);

		}
	}

	@Override
	public void onDialogOk(int what,Object object)
	{
		switch(what)
		{

		case PDF_REQUEST:
			// The chosen selection is stored even when it is empty, so the next dialog opens with
			// it.
			pdfSavedSelection = (Integer)object;
			if(!PdfMngr.isSelectionEmpty(pdfSavedSelection))
				startPdf();
			else
				showToast(R.string.pdf_empty_selection);
			break;
		}

	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_export;
	}


}
