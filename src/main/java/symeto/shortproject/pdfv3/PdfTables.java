/*
 * Builds the table sections of the PDF and predicts how many pages each one takes. PdfMngr adds
 * the static counts into the page total before drawing, so each count must match the rows its add
 * method writes. The margins count applies the same filter as addMargins: essential items that
 * have margins. The responsibles and workloads counts reserve a total line. Each add method opens
 * a table with startTable, adds one addLine per row and an optional addTotalLine, then closes with
 * finishTable.
 */
package symeto.shortproject.pdfv3;

import android.graphics.Point;
import android.graphics.Typeface;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.common.ItemTypes;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Task;
import symeto.shortproject.model.Times;
import symeto.shortproject.model.Wkld;
import symeto.shortproject.pdflib.DataPage;
import symeto.shortproject.pdflib.PdfTablesBase;
import symeto.shortproject.pdflib.UserDocument;
import symeto.shortproject.root.Global;

class PdfTables extends PdfTablesBase
{
	static int getCentralPagesCount(DataPage dataPage, int nbItems) {return getTablePagesCount(dataPage, nbItems, false);}
	static int getMarginsPagesCount(DataPage dataPage, Item[] items){
		Times times = Global.getTimes();
		int nbItems = 0;
		for(Item item: items){
			if(item.isEssential() && times.getItemMargins(item.getUid()) != null) nbItems++;
		}
		return getTablePagesCount(dataPage, nbItems, false);
	}
	static int getResponsiblesPagesCount(DataPage dataPage, int nbItems) {
		return getTablePagesCount(dataPage, nbItems, true);
	}
	static int getWorkLoadsPagesCount(DataPage dataPage) {
		// fillWorkloads is called again by addWorkLoads; only its size is used here.
		return getTablePagesCount(dataPage, Wkld.fillWorkloads().size(), true);
	}
	private static int getTablePagesCount(DataPage dataPage, int nbItems, boolean hasTotalLine) {
		// The usable height is the data area minus 0.035 × 800 = 28 units, and the rows are fitted
		// into pages within that height.
		return computeNbPages(dataPage.getDataRect().height() - 0.035f * 800, nbItems, hasTotalLine);
	}

	PdfTables(UserDocument doc) {
		super(doc);
	}

	void addCentralTable(Item[] items)
	{
		// Both time columns share one width, measured on a sample time formatted the same way as
		// the cells.
		float colW = (getColWidth(MyDateFormat.shortTimeString(24604550, true, true), true, true));
		startTable(R.string.items_times, new int[]{R.string.item,  R.string.begin, R.string.end}, true,true, colW, colW);
		final ItemUtil itemUtil = new ItemUtil(true);
		for(Item item : items) {
			itemUtil.setItem(item);
			String begin = MyDateFormat.shortTimeString(itemUtil.getBeginTime(), true, true);
			boolean fixedBegin = item.isFixedBegin();
			int end = itemUtil.getItemEnd();
			String endString = "";
			boolean fixedEnd = false;
			// Events get an empty end cell with no pin.
			if(!item.isEvent()) {
				endString = MyDateFormat.shortTimeString(end, false, true);
				fixedEnd = item.isFixedEnd();
			}
			int extType = ItemTypes.getExtType(item);
			addLine(ItemUtil.getToppedName(item), extType, getFontIndex(extType), begin, fixedBegin, endString, fixedEnd);
		}
		finishTable(false);
	}

	void addMargins(Item[] items)
	{
		// Columns are sized on a wide sample duration text; margins.x fills the free column and
		// margins.y the total one.
		float colW = (getColWidth("-9999 h 59", true, false));
		startTable(R.string.margins, new int[]{R.string.item,  R.string.free, R.string.total_f}, false,false, colW, colW);
		Times times = Global.getTimes();
		for (Item item : items) {
			if (item.isEssential()) {
				Point margins = times.getItemMargins(item.getUid());
				if (margins != null) {
					int extType = ItemTypes.getExtType(item);
					int fontIndex = getFontIndex(extType);
					addLine(ItemUtil.getToppedName(item), extType, fontIndex, MyDateFormat.durationString(margins.x), false, MyDateFormat.durationString(margins.y), false);
				}
			}
		}
		finishTable(false);
	}

	void addResponsibles(Item[] items)
	{
		float colW1 = (getColWidth("A123456789B123456789", true, false));
		float colW2 = (getColWidth("99999 h 59", true, true));
		startTable(R.string.respon_header, new int[]{R.string.item, R.string.respon, R.string.workload_for_column}, true,false, colW1, colW2);
		int total = 0;
		for(Item item: items){
			String respon = item.getRespon();
			// A missing responsible prints as an empty cell; only tasks fill the workload cell and
			// add to the total.
			if(respon == null)respon = "";
			String wkds = "";
			if(item.isTask()){
				int wkld = ((Task)item).getWorkload();
				total += wkld;
				wkds = MyDateFormat.durationString(wkld);
			}
			int extType = ItemTypes.getExtType(item);
			addLine(ItemUtil.getToppedName(item), extType, getFontIndex(extType), respon, false, wkds, false);
		}
		// The middle cell of the total line is left null; only the workload column shows the sum.
		addTotalLine(R.string.total, false, null, true, MyDateFormat.durationString(total));
		finishTable(true);
	}

	void addWorkLoads()
	{
		ArrayList<Wkld> wklds = Wkld.fillWorkloads();
		float colW = getColWidth("99999 h 59", true, false);
		startTable(R.string.workloads, new int[]{R.string.period, R.string.ess_short, R.string.total_f}, false,false, colW, colW);
		float essTotal = 0;
		float totTotal = 0;
		for(Wkld wkld : wklds){
			essTotal += wkld.ess;
			totTotal += wkld.tot;
			String text = Wkld.periodString(wkld.period);
			// Each row rounds half up by adding 0.5 and truncating, so 2.6 becomes 3. The totals
			// round the unrounded float sums instead: rows of 1.4 and 1.4 show 1 and 1, but the
			// total shows 3.
			String ess = MyDateFormat.durationString((int)(wkld.ess + 0.5f));
			String tot = MyDateFormat.durationString((int)(wkld.tot + 0.5f));
			// Period rows pass -1 as the type and give the normal font directly instead of using
			// getFontIndex.
			addLine(text, -1, Typeface.NORMAL, ess, false, tot, false);
		}
		String totalEss = MyDateFormat.durationString(Math.round(essTotal));
		String totalTot = MyDateFormat.durationString(Math.round(totTotal));
		addTotalLine(R.string.totals, true, totalEss, true, totalTot);
		finishTable(true);
	}

	/**
	 * Types not listed, such as 4 and 6, use Typeface.ITALIC.
	 */
	private int getFontIndex(int extType){
		    switch (extType) {
		        case 0: // tache ess
		        case 1: // tache anc.
		            return Typeface.BOLD;
		        case 2: // tache event
		            return Typeface.NORMAL;
				case 5: //group ext
		        case 7: //group
		        case 3: //group ess
		            return Typeface.BOLD_ITALIC;
		        default:
		            return Typeface.ITALIC;
		    }
	}
}
