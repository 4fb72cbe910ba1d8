/*
 * Draws the decoration shared by the PDF pages: a grey cartouche holding the project name, begin
 * date and end dates, a footer and an optional title. All cartouche texts are read once in the
 * constructor. Item-type icons are loaded on first request and then cached.
 */
package symeto.shortproject.pdfv3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;

import symeto.shortproject.R;
import symeto.shortproject.common.ProjectUtil;
import symeto.shortproject.pdflib.DataPage;
import symeto.shortproject.pdflib.PdfUtil;
import symeto.shortproject.pdflib.UserPage;

public class ProjectDataPage extends DataPage {

	private final Resources res;
	private String projectName;
	private String begin;
	private String essEnd;
	private String totEnd;
	private String projectBegin;
	private String projectEssEnd;
	private String projectTotEnd;
	private Bitmap[] typeIcons = new Bitmap[]{null, null, null, null, null, null, null, null, null};
	private boolean hasTwoEndDates;
	private int[] typeIds = new int[]{
			R.mipmap.task_crit,
			R.mipmap.task_ess,
			R.mipmap.task_anc,
			R.mipmap.event_ess,
			R.mipmap.event_anc,
			R.mipmap.group_ess,
			R.mipmap.group_anc,
			R.mipmap.group_ess_full,
			R.mipmap.group_anc_full
	};

	ProjectDataPage(Resources res) {
		super(res, 90, 32, R.mipmap.ic_launcher);
		this.res = res;
		ProjectUtil util = new ProjectUtil(true);
		projectName = util.getExtendedName();
		projectBegin = util.getProjectBeginString();
		begin = res.getString(R.string.begin);
		projectEssEnd = util.getEndString(true);
		hasTwoEndDates = !util.hasOneEndDate();
		// With a single end date, only the essential end is shown, under a plain end label;
		// projectTotEnd and totEnd stay null and are read only when hasTwoEndDates is true.
		if(hasTwoEndDates){
			projectTotEnd = util.getEndString(false);
			essEnd = res.getString(R.string.ess_end);
			totEnd = res.getString(R.string.total_end);
		} else {
			essEnd = "    " + res.getString(R.string.end);
		}
	}

	@Override
	public void preparePage(UserPage page, String text) {
		// The cartouche is drawn first because the rectangle it returns bounds the text placed in
		// it.
		RectF cartouche = drawCartouche(page, 50, 20, Color.LTGRAY);
		fillCartoucheInfos(page, cartouche);
		writeFooter(page, 22.4f, PdfUtil.getBlackTextPainter(11, Typeface.ITALIC));
		if(text != null) drawTitle(page, text, 12, PdfUtil.getBlackTextPainter(20, Typeface.BOLD));
	}

	private void fillCartoucheInfos(UserPage page, RectF cartouche){
		float wLeft = 38;
		float wRight = 37;
		float wMiddle = 14;
		float xmin = cartouche.left + wLeft;
		float xmax = cartouche.right - wRight;
		// The split point comes from absolute coordinates: xmin 100 and xmax 500 give (100 + 500 -
		// 14) × 0.6 = 351.6, and the right-hand blocks start at 365.6.
		float xmaxfirst = (xmin + xmax - wMiddle) * 0.6f;
		float yPos = 16.4f;
		float xmax1 = xmax;
		// Without a second end date, the name may use the full width.
		if(hasTwoEndDates) xmax1 = xmaxfirst;

		page.drawText(projectName, 0, xmin, xmax1, yPos, PdfUtil.getBlackTextPainter(13, Typeface.BOLD));
		if(hasTwoEndDates){
			PdfUtil.drawTextWithHeader(page, xmaxfirst + wMiddle, xmax, yPos, 13, totEnd, projectTotEnd, 0f);
		}
		yPos = 41.4f;
		PdfUtil.drawTextWithHeader(page, xmin, xmaxfirst, yPos, 13, begin, projectBegin, 0f);
		PdfUtil.drawTextWithHeader(page, xmaxfirst + wMiddle, xmax, yPos, 13, essEnd, projectEssEnd, 0f);
	}

	@Override
	public Bitmap getTypeIcon(int itemType) {
		// Indexes outside the nine icon ids return null; a loaded bitmap is kept in typeIcons, so
		// each one is decoded only once.
		if((itemType >= 0) && (itemType < typeIds.length)){
			Bitmap typeIcon = typeIcons[itemType];
			if(typeIcon == null)typeIcon = PdfUtil.getBitmap(res, typeIds[itemType]);
			typeIcons[itemType] = typeIcon;
			return typeIcon;
		}
		return null;
	}

}
