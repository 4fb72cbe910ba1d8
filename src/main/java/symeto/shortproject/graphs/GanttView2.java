/*
 * Draws a Gantt chart in three views. The chart view draws task bars, milestone diamonds, group
 * bars and link arrows at minute-based x positions; the inner GanttHdr draws date and hour headers
 * shifted by the horizontal scroll; GanttNames draws item names in their own column. The
 * constructor adds all three views to frames of the given layout, reads minute positions from
 * GanttTimes and builds the unscaled link paths. setNewZooms recomputes widthByMinute, nbMinutes,
 * vStep and the scaled linkPaths, which onDraw and onMeasure read. The scroll offset reaches the
 * header through widthOffset, which processLoop polls every UPDATE_DELAY milliseconds while
 * scrolling continues.
 */
package symeto.shortproject.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.model.GanttLinks2;
import symeto.shortproject.model.GanttTimes;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.TypedName;

public class GanttView2 extends GraphView {

	/**
	 * A span in minutes. Multiplied by widthByMinute, it gives the half width of a diamond and the
	 * shortest group bar.
	 */
	private static int HSTEP = 30;
	/**
	 * Delay in milliseconds between scroll polls (postDelayed takes milliseconds).
	 */
	private static int UPDATE_DELAY = 200;
	private static int GROUP_MIN_BAR = HSTEP;

	private Paint greenPaint = new Paint();
	private Paint bluePaint = new Paint();
	private Paint blackPaint = new Paint();
	private int backColor = Color.rgb(240, 255, 240);
	private Rect r = new Rect();
	private Paint linkPaint = new Paint();
	private int linkColor = Color.rgb(85, 85, 85);

	/**
	 * One Point per item, indexed like items: x is the start minute and y the end minute.
	 */
	private Point[] xBeginsEnds;
	private GanttHdr hdr;
	/**
	 * Current horizontal scroll in pixels, which the header subtracts from every x.
	 */
	private int widthOffset;
	/**
	 * True while processLoop keeps rescheduling itself, so extra move events do not start a second
	 * loop.
	 */
	private boolean scrollLooping;
	private int oldScrollX;

	private HorizontalScrollView horizontalScrollView;
	private int vStep;
	/**
	 * The header keeps using this zoom-1 row height, so its layout does not follow the vertical
	 * zoom.
	 */
	private float vStep0 = widthUnity * 24;// Valeur de vStep pour vZoom = 1
	private Paint textPaint;
	private float textSize;

	private int nbMinutes;
	private float widthByMinute;
	private Paint hdrTextPaint;
	/**
	 * Keys are the values passed to dayMonthString; values are the minutes where each day starts.
	 */
	private SparseIntArray xForDates;
	private int xDateEndProject;
	/**
	 * Minute ranges (x to y) shaded gray across the whole chart height.
	 */
	private ArrayList<Point> interPeriods;
	/**
	 * For each Point, x is the value passed to hoursString and y is its minute.
	 */
	private ArrayList<Point> hours;
	private Paint redPaint;
	private ArrayList<PointF[]> unscaledPaths;
	private ArrayList<PointF[]> linkPaths;
	private int labelsWidth;
	/**
	 * Arrowhead half size, equal to five minutes of width (0.6665 / 0.1333).
	 */
	private float delta;
	private Paint grayPaint;
	
	
	
	
	
// --------------------------GanttView constructor
	public GanttView2(Context context, View view) {
		super(context);
		vStep = (int) (vStep0 + 0.5f);
		textSize = getSmallTextSize(1);
		// At zoom 1 a minute is 0.1333 width units, so HSTEP (30 minutes) is about 4 units.
		widthByMinute = widthUnity * 0.1333f;
		labelsWidth = getLabelsWidth(1);
		delta = widthUnity * 0.6665f;
		
		hdr = new GanttHdr(context);
		FrameLayout ganttFrame = view.findViewById(R.id.frame_graph);
		FrameLayout hdrFrame = view.findViewById(R.id.frame_cal);
		ganttFrame.addView(this);
		hdrFrame.addView(hdr);
		// ---------------

		horizontalScrollView = view.findViewById(R.id.horizontal_scroll);
		oldScrollX = -1;
		scrollLooping = false;
		horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the scroll view still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					processScrolling();
				}
				return false;
			}
		});
		// ---------------
		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(textSize);
		hdrTextPaint = new Paint(textPaint);
		
		// gantt bars
		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		greenPaint.setColor(green);
		bluePaint.setColor(Color.BLUE);
		
		grayPaint = new Paint();
		grayPaint.setColor(Color.LTGRAY);
		blackPaint.setColor(Color.BLACK);

		setBackgroundColor(backColor);
		linkPaint.setColor(linkColor);
		linkPaint.setStyle(Paint.Style.STROKE);
		linkPaint.setStrokeWidth(widthUnity);

		GanttTimes times = new GanttTimes(getMaxMinutesForWidth());
		xBeginsEnds = times.getXBeginsEnds();
		xForDates = times.getXForDates();
		xDateEndProject = times.getXDateEndProject();
		interPeriods = times.getInterPeriods();
		hours = times.getHours();
		fillUnscaledLinkPaths();
		
		FrameLayout ganttNames = view.findViewById(R.id.frame_names);
		
		ganttNames.addView(new GanttNames(context));
	}
// ----------------------fillUnscaledLinkPaths
		private void fillUnscaledLinkPaths() {
		
		GanttLinks2 ganttLinks = new GanttLinks2(xBeginsEnds);
		// Built once at zoom 1. Later zoom changes only rescale them in scaleLinkPaths.
		unscaledPaths= ganttLinks.getUnscaledLinkPaths(HSTEP*widthByMinute, widthByMinute, vStep);
		
	}
// ----------------------------------getDefaultZooms
	@Override
	protected PointF getDefaultZooms() {
		// Fits the project end into the width beside the labels, e.g. (1000 - 200) / 0.4 / 4000 =
		// 0.5. The result is also stored in hZoom.
		float zoom = (widthPixels - labelsWidth )/ widthByMinute / xDateEndProject ;
		hZoom=zoom;
		return new PointF(zoom,1f);
	}
// ----------------------getMaxMinutesForWidth
	private int getMaxMinutesForWidth() {
		float step4 = widthByMinute * 0.25f;
		/*
		 *  Pour les fins de task minute est le début de l'intervalle.
		 *  La fin de l'intervalle est le début de l'intervalle suivant
		 */
		return (int) ((widthPixels - labelsWidth) / step4);
	}

// ----------------------setNewZooms

	public void setNewZooms(float newHZoom, float newVZoom) {
		super.setNewZooms(newHZoom, newVZoom);
		hdr.requestLayout();
		widthByMinute = getWidthUnity(newHZoom) * 0.1333f;
		float w = (widthPixels - labelsWidth)
				/ widthByMinute;
		
		// The chart spans the project end or the visible width, whichever is more minutes.
		nbMinutes = (int) Math.max(xDateEndProject,w);
		
		
		delta = getWidthUnity(newHZoom) * 0.6665f;
		vStep = Math.round(vStep0 * newVZoom);
		// Resetting the last offset makes the next poll see a change, so the header is redrawn at
		// the new scale.
		oldScrollX = -1;
		processScrolling();
		scaleLinkPaths();
		
		
	}

// -------------------------------------getViewWidth
	private int getViewWidth() {
		return Math.round(nbMinutes * widthByMinute);
	}
	
	// ------------------- scaleLinkPaths
	protected void scaleLinkPaths() {
		// Converts the zoom-1 paths to the current minute width and vertical zoom.
		linkPaths = GanttLinks2.getScaledPaths(unscaledPaths,0f,widthByMinute,vZoom);
		
	}
// ---processScrolling
	public void processScrolling() {

		// If a poll loop is already running, only the offset and header are refreshed here, so no
		// second loop is scheduled.
		if (!scrollLooping)
			processLoop();
		else {
			horizontalScrollView.computeScroll();
			widthOffset = horizontalScrollView.getScrollX();
			hdr.invalidate();
			oldScrollX = widthOffset;
		}
	}

	// --processLoop
	private void processLoop() {
		// Reschedules itself as long as the offset changes between polls; the first unchanged poll
		// ends the loop.
		horizontalScrollView.computeScroll();
		widthOffset = horizontalScrollView.getScrollX();
		if (widthOffset != oldScrollX) {
			hdr.invalidate();
			oldScrollX = widthOffset;
			scrollLooping = true;
			postDelayed(new Runnable() {
				public void run() {
					processLoop();
				}
			}, UPDATE_DELAY);
		} else
			scrollLooping = false;
	}

	// ------------------------------drawBar
	private void drawBar(Canvas canvas, int y, int min1, int min2,
			boolean isGroupBar, Paint paint) {

		// Task bars run from 7/8 to 1/8 of a row above the row bottom y. Group bars stop at 11/16,
		// so for vStep 48 they span y-42 to y-33.
		int top = y - (int) (0.875f * vStep);
		int bottom = y - (int) ((isGroupBar?0.6875f:0.125f) * vStep);
		// Bars wholly outside 0..nbMinutes are skipped; a start before 0 is clipped to x = 0.
		if (min1 > nbMinutes || min2 < 0)
			return;
		int x0 = (int) (min1 > 0 ? min1 * widthByMinute : 0f);
		// The end minute is inclusive, e.g. min2 9 at 2 px per minute gives x1 = 19.
		int x1 = (int) ((min2 + 1) * widthByMinute - 1);
		r.set(x0, top, x1, bottom);
		canvas.drawRect(r, paint);
	}

	// ------------------------------drawDiamond
	private void drawDiamond(Canvas canvas, int y, int min, Paint paint) {

		if (min > nbMinutes || min < 0)
			return;

		int width = (int) (HSTEP * widthByMinute);

		path.reset();

		int x = (int) (min * widthByMinute);
		// The diamond is centred on x and spans from 1/8 to 7/8 of a row above y, with a half
		// width of HSTEP minutes.
		path.moveTo(x, y - vStep / 8f);// Sommet haut
		path.rLineTo(-width, -3 * vStep / 8f);// Sommet haut gauche
		path.rLineTo(width, -3 * vStep / 8f);// Sommet haut droit
		path.rLineTo(width, 3 * vStep / 8f);// Sommet bas droit
		path.rLineTo(-width, 3 * vStep / 8f);// Sommet bas gauche

		canvas.drawPath(path, paint);
	}

	/**
	 * Fills the upper half of the row beside a diamond: to the right of x when isLeft, to the left
	 * otherwise, squaring off the group's start and end markers.
	 */
	private void drawDiamondQuarter(Canvas canvas, int yMid,
			int min, boolean isLeft, Paint paint) {

		if (min > nbMinutes || min < 0)
			return;

		int x = (int) (min * widthByMinute);
		int width = (int) (HSTEP * widthByMinute);
		int top = (int) (yMid - vStep * 0.875f);
		int bottom = (int) (yMid - vStep * 0.5);
		if (isLeft)
			r.set(x, top, width + x, bottom);

		else
			r.set(x - width, top, x, bottom);

		canvas.drawRect(r, paint);
	}

	// ---------------------------- onDraw
	@Override
	protected void onDraw(Canvas canvas) {

		// Drawing order: task bars, then gray periods over them, then diamonds and group bars,
		// then links on top.
		float bottom = getHeight();
		float top = 0;
		int minute;
		Paint fillPaint;
		canvas.drawLine(0f, top, 0f, bottom, blackPaint);

		// y ends each pass at the bottom of row i, i.e. vStep × (i + 1).
		for (int i = 0, y=0; i < nbItems; i++) {
			y += vStep;
			Item item = items[i];

			if (item.isTask()) {
				fillPaint = getItemFillPainter(item);
				minute = xBeginsEnds[i].x;
				int endMinute = xBeginsEnds[i].y;
				drawBar(canvas, y, minute, endMinute, false, fillPaint);

			}
		}
		for (Point p:interPeriods){
			canvas.drawRect(p.x*widthByMinute, 0f,p.y*widthByMinute,bottom,grayPaint);
		}
		for (int i = 0, y=0; i < nbItems; i++) {
			y += vStep;
			Item item = items[i];

			if (!item.isTask()) {
				fillPaint = getItemFillPainter(item);
				minute = xBeginsEnds[i].x;
				drawDiamond(canvas, y, minute, fillPaint);
				if (item.isGroup()) {
					drawDiamondQuarter(canvas, y, minute,true, fillPaint);
					// A group bar lasts at least GROUP_MIN_BAR minutes even when its end minute is
					// earlier.
					int minute2=Math.max(xBeginsEnds[i].y,minute+GROUP_MIN_BAR);
					drawBar(canvas, y,minute ,minute2,
							true, fillPaint);
					drawDiamond(canvas, y, minute2, fillPaint);
					drawDiamondQuarter(canvas, y, minute2,false, fillPaint);
				}

			}
		}

		for (PointF[] points : linkPaths) {
			fillPathForLinkPath(points);
			canvas.drawPath(path, linkPaint);

		}

	}

	// ----------------------------------isCritical------------------
	private boolean isCritical(Item item) {

		// Only tasks can be critical.
		return item.isTask() && project.getTimes().isCritical(item.getUid());
	}

	// ---------------------getItemFillPainter
	private Paint getItemFillPainter(Item item) {

		if (isCritical(item)) {
			return redPaint;
		} else {
			return item.isEssential() ? greenPaint : bluePaint;
		}
	}
	// ------------------------fillPathForLinkPath
	private void fillPathForLinkPath(PointF[] p) {
		
		// Draws a straight line from p[0] to p[1] and a rounded corner to p[2], then a line to
		// p[3]. When there are more than six points it continues through p[4] and p[5]. A last
		// rounded corner leads to the second-to-last point, followed by a line to the tip.
		path.reset();
		//create path with 2 or 3 lines
		path.moveTo(p[0].x, p[0].y);
		path.lineTo(p[1].x, p[1].y);
		path.quadTo(p[2].x, p[1].y, p[2].x, p[2].y);

		path.lineTo(p[3].x, p[3].y);
		PointF corner = p[3];
		if(p.length>6){
			path.lineTo(p[4].x, p[4].y);
			corner = p[5];
			path.lineTo(p[5].x, p[5].y);
		}
		path.quadTo(corner.x, p[p.length - 2].y, p[p.length - 2].x, p[p.length - 2].y);

		PointF pn = p[p.length - 1];
		// Left  or right arrow size depends on pn.x>corner.x
		float deltaArrow = ((pn.x > corner.x) ? -delta : delta);
		
		//Add arrow to path
		path.lineTo(pn.x, pn.y);
		
		// Barbs sit 3 × delta back from the tip and delta above and below it.
		path.moveTo(pn.x + 3 * deltaArrow, pn.y - deltaArrow);
		path.lineTo(pn.x, pn.y);
		path.lineTo(pn.x + 3 * deltaArrow, pn.y+deltaArrow);
	}

	// -------------------- onMeasure
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width follows nbMinutes from setNewZooms; the height is one row more than the item
		// count.
		int w = getViewWidth();
		int h = vStep * (nbItems + 1);
		setMeasuredDimension(w, h);
	}

//................ END GANTTVIEW................
	
// ------------------------GanttHdr
	public class GanttHdr extends View {
	
	public GanttHdr(Context context) {
		super(context);
		setBackgroundColor(backColor);
		@SuppressWarnings("unused")
		MyDateFormat date = new MyDateFormat();
	}
	// ---------------------------- onDraw
			
	@Override
	protected void onDraw(Canvas canvas) {
		float x;
		// The right edge of the view, in chart minutes, scroll offset included.
		float max=(getWidth()+widthOffset)/widthByMinute;
		int minute;
		float endX=0;
		float nextDE=0f;

		// The divider at 5/6 of a zoom-1 row puts the dates above it at 3/4 y and the hours below
		// it at 7/4 y.
		float y=(5f*vStep0)/6f;
		canvas.drawLine(0f, y, getWidth(), y, blackPaint);
		//Draw days, not too frequent
		for (int i=0;i<xForDates.size();i++){
			
			minute=xForDates.valueAt(i);
			x=minute*widthByMinute-widthOffset;
			// Dates whose line would fall under the previous date label are skipped.
			if(x<nextDE) continue;
			
			// The space up to the next day, or to the right edge for the last day, decides whether
			// the full label fits.
			float maxx=((i<xForDates.size()-1)?xForDates.valueAt(i+1):max);
			float nextWidth=(maxx-minute)*widthByMinute;
			if(nextWidth<=0) continue;
		
			String date =  MyDateFormat.dayMonthString(xForDates.keyAt(i));
			// Width is estimated at 0.6 text sizes per character plus half of one, e.g. 6
			// characters at size 20 give 78. Labels that are too wide are cut to two characters.
			float dwidth= (date.length()+0.5f)*textSize*0.6f;
			if(dwidth>nextWidth){
				date=date.substring(0,2);
				dwidth=textSize*1.5f;
			}
			nextDE=x+dwidth;	
			canvas.drawLine(x, 0f, x, getHeight(),blackPaint);
			canvas.drawText(date, x, (y*3f)/4f , hdrTextPaint);
			
		}
		//draw hours
		endX=0;
		for (int i=0;i<hours.size();i++){
			
			Point p=hours.get(i);
			minute=p.y;
			x=minute*widthByMinute-widthOffset;
			// An hour whose line falls under the previous hour label is skipped.
			if(x<endX) continue;
			
			String hour =  MyDateFormat.hoursString(getContext(),p.x);
			float dwidth= (hour.length()+0.5f)*textSize*0.6f;
			
			endX=x+dwidth;
			canvas.drawLine(x, y, x, getHeight(),blackPaint);
			canvas.drawText(hour, x, (y*7f)/4f , hdrTextPaint);	
		}
	}

}

//................ END GANTTHDR................

//------------------------GanttNames
	
	
	public class GanttNames extends View {

		private ArrayList<TypedName> names;
		
		public GanttNames(Context context) {
		super(context);
		setBackgroundColor(backColor);
		// Names are fitted into 94% of the label width, leaving the 3% margin used in onDraw.
		names = TypedName.getGanttNames(items,labelsWidth*0.94f,textPaint);
	}
	// ---------------------------- onDraw
			
	@Override
	protected void onDraw(Canvas canvas) {
		float y=0;
		for (TypedName name: names) {
			y += vStep;
			boolean critical =name.isCritical();
			
			// Changes the shared textPaint. The header draws with hdrTextPaint, a separate copy,
			// so its colour is not affected.
			textPaint.setColor(critical ? Color.RED : Color.BLACK);
			textPaint.setTypeface(name.getTypeface());
			// Centres the text in the row, e.g. vStep 48 and textSize 20 put the baseline at y -
			// 14.
			float textY = y - (vStep-textSize)*0.5f;
			canvas.drawText(name.ganttName, labelsWidth*0.03f, textY , textPaint);
			
			
		}
	}
}
//................ END GANTTNAMES................


	
}
