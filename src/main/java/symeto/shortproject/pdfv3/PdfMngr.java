/*
 * Builds the project PDF in the background and reports the outcome to a PdfMngrInterface. The
 * selection is a bit set of sections: 1 central table, 2 margins, 4 Gantt, 8 dependencies, 16
 * responsibles, 32 workloads, 64 item details and 128 project details. doInBackground builds the
 * document and writes it to the file. It first totals the page count of every selected section,
 * then adds the sections in flag order. onPostExecute or onCancelled then hands the result,
 * command code and selection back to the caller.
 */
package symeto.shortproject.pdfv3;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import java.io.File;

import symeto.shortproject.common.Debug;
import symeto.shortproject.model.Item;
import symeto.shortproject.pdflib.UserDocument;
import symeto.shortproject.root.Global;

public class PdfMngr extends AsyncTask<Void, Void, Boolean>
{
    // int as a sum of base 2 coefs
	private final int selection;
	private final boolean is24h;
	private final File file;
	private final Resources res;
	private final int commandCode;
    private UserDocument doc;
    private PdfMngrInterface caller;
    private boolean isDocComplete;

    /**
     * Tests one power-of-two flag by dividing and checking the low bit: selection 5 with flag 4
     * gives 5/4 = 1, which is odd, so the flag is set; flag 2 gives 2, which is even, so it is
     * clear.
     */
    public static boolean isFlagSetted(int selectionVal, int flag) {
		return (selectionVal / flag) % 2 == 1;
	}

    /**
     * Adds the flag only when it is clear, so setting 4 on 5 leaves 5 instead of carrying into 9.
     */
    public static int setFlag(int selectionVal, int flag) {
        return isFlagSetted(selectionVal, flag) ? selectionVal : selectionVal + flag;
    }

	/**
	 * Only the resources and the 24-hour clock setting are taken from the Context; the Context
	 * itself is not kept.
	 */
	public PdfMngr(PdfMngrInterface caller, Context ctx, int commandCode, int selection, File file)
	 {
		this.file = file;
		res = ctx.getResources();
		this.caller = caller;
		this.commandCode = commandCode;
		this.selection = selection;
		is24h = DateFormat.is24HourFormat(ctx);
	}

	@Override
	protected Boolean doInBackground(Void... voids){
		isDocComplete = true;
		return saveResults(file);
	}

	@Override
	protected void onPostExecute(Boolean isOK){
		Debug.trace("PdfMngr onPostExecute isOk", isOK.booleanValue());
		caller.onTaskDone(isOK, isDocComplete, commandCode, selection);
	}

	@Override
	protected void onCancelled(){
		Debug.error("PdfMngr onCancelled selection", selection);
		caller.onTaskDone(false, isDocComplete, commandCode, selection);
	}

	private boolean hasFlag(int flag){
		return isFlagSetted(selection, flag);
	}


	private void createDocument(){
		ProjectDataPage projectDataPage = new ProjectDataPage(res);
		doc = new UserDocument(projectDataPage);
		Item[] items = Global.getProject().getSortedItems();
		int nbItems = items.length;
		int total = 0;
		// Page counts of all selected sections are summed and stored on the data page before any
		// content is added.
		if(hasFlag(1))total += PdfTables.getCentralPagesCount(projectDataPage, nbItems);
		if(hasFlag(2))total += PdfTables.getMarginsPagesCount(projectDataPage, items);
		if(hasFlag(4))total += PdfGantt.getPagesCount(projectDataPage, nbItems);
		if(hasFlag(8))total += PdfDependances.getDepsPagesCount(projectDataPage, nbItems);
		if(hasFlag(16))total += PdfTables.getResponsiblesPagesCount(projectDataPage, nbItems);
		if(hasFlag(32))total += PdfTables.getWorkLoadsPagesCount(projectDataPage);
		if(hasFlag(64))total += PdfDetails.getItemsDetailsPageCount(projectDataPage, items);
		if(hasFlag(128))total += PdfDetails.getProjectPagesCount(projectDataPage);
		doc.getDataPage().setNbPages(total);


		PdfTables tables = new PdfTables(doc);
		if(hasFlag(1))tables.addCentralTable(items);
		if(hasFlag(2))tables.addMargins(items);

		if(hasFlag(4)) {
			PdfGantt gantt = new PdfGantt(doc, is24h);
			gantt.createGantt(items);
		}
		if(hasFlag(8)) new PdfDependances(doc).addGraph(items);

		if(hasFlag(16)) tables.addResponsibles(items);
		if(hasFlag(32)) tables.addWorkLoads();
		if(hasFlag(64) || hasFlag(128)){
			PdfDetails details = new PdfDetails(doc);
			if(hasFlag(64)) details.addItemsDetails(items);
			if(hasFlag(128)) details.addProjectDetails();
		}
	}


    private boolean saveResults(File file){
		createDocument();
		boolean saved = doc.terminateDocument(file);
		if(saved)Debug.trace("PdfMngr saveResults Ok fileName "+file.getName());
		else Debug.error("PdfMngr saveResult echec path "+file.getPath());
		return saved;
    }

	public static boolean isSelectionEmpty(int selection) {
		return selection == 0;
	}
}
