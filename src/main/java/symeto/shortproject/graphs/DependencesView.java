/*
 * Draws a dependence diagram in which each item gets its own row, shifted right by one horizontal
 * step per index: a coloured label rectangle, a border around group items that spans their member
 * count, and arrowed paths for the links between rows. The constructor builds the link list from
 * the items. setNewZooms must run before drawing or measuring, because it sets vStep, hStep,
 * labelsWidth, radius, the text size and typedNames, which onDraw, drawLinks and onMeasure all
 * read. setNameRect and setGroupBorderNameRect both write into the shared nameRect, so each caller
 * uses it right after setting it.
 */
package symeto.shortproject.graphs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.model.DepLinks;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.TypedName;

/**
 * 
 * View to draw Dependence Diagram 
 * */
public class DependencesView extends GraphView {

	
	/**
	 * Horizontal shift between consecutive rows. It stays 0 until setNewZooms runs with at least
	 * one item.
	 */
	private int hStep = 0;

	private int vStep;
	private int labelsWidth;

	private float radius;
	private Paint textPaint = new Paint();
	private Paint rectPaint = new Paint();
	private Paint groupBorderPaint = new Paint();
	private ArrayList<DepLinks.LinkData> linksList=new ArrayList<DepLinks.LinkData>();
	private RectF rectF=new RectF();
	private RectF nameRect = new RectF();
	private ArrayList <TypedName> typedNames;
	private Paint linePaint = new Paint();
	
	/**
	 * Switch size140 for getDefaultZooms
	 * */
	private int extra; 
	
	/**
	 * Screen height in pixels. getDefaultZoom reduces it by extra to get the vertical space the
	 * rows may fill.
	 */
	private int heightPixels;


	public DependencesView (Context context){
		super(context);
		Resources resources = context.getResources();
		
		DisplayMetrics metrics = resources.getDisplayMetrics();
		heightPixels = metrics.heightPixels;
		// Adding 0.5 before the int cast rounds the dimension to the nearest pixel.
		extra = (int) (resources.getDimension(R.dimen.size140) + 0.5f);
		textPaint.setColor(Color.BLACK);

		groupBorderPaint.setStyle(Paint.Style.STROKE);
		// With no items, linksList keeps its empty initial value, so drawLinks draws nothing.
		if (nbItems>0){

			DepLinks links=new DepLinks();
			linksList = links.getLinkDatas(items);
		}
	}

	public void setNewZooms(float newHZoom,float newVZoom){
		vStep=getVstep(newVZoom);
		if (nbItems>0){
		
			labelsWidth=getLabelsWidth(newHZoom);
			// Spreads the width left after the labels across the items, e.g. (1000 - 400) / 6 =
			// 100. It is then raised to at least vStep.
			hStep=(widthPixels - labelsWidth)/nbItems;
			if (hStep<vStep)hStep=vStep;
			// The arc radius for link corners is a quarter of the row height (integer division: 50
			// gives 12), capped at half the horizontal step.
			radius=vStep/4;
			if (radius>hStep*0.5f)radius=hStep*0.5f;
	
			float minZoom=Math.min(newHZoom , newVZoom);
			float textSize=getSmallTextSize(minZoom);
			textPaint.setTextSize(textSize);
			groupBorderPaint.setStrokeWidth(widthUnity*2);
			linePaint.setStrokeWidth(widthUnity);
			linePaint.setStyle(Paint.Style.STROKE);
			
			
			// Names are fitted into 94% of the label width, which leaves the 3% left margin used
			// when drawing the text.
			typedNames = TypedName.getTypedNames(items,labelsWidth*0.94f,textPaint);
		}
		super.setNewZooms(newHZoom, newVZoom);

	}
	
	/**
	 * Compute vertical step for new vZoom
	 * @param newVZoom
	 */
	private int getVstep(float newVZoom) {
		// The row height is 24 width units scaled by the zoom and rounded, e.g. widthUnity 2 at
		// zoom 1 gives 48.
		return (int)(widthUnity*24f*newVZoom + 0.5f);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		// typedNames is indexed like items, so it must already be filled by setNewZooms.
		for (int i=0 ;i<nbItems;i++){
			
			Item item=items[i];
			TypedName typedName = typedNames.get(i);
			textPaint.setTypeface(typedName.getTypeface());
			
			
			// Critical tasks are drawn red, essential items green and all others blue. The border
			// colour follows the same choice as the fill.
			if (item.isTask()&& typedName.isCritical()){
				groupBorderPaint.setColor(Color.RED);
				rectPaint.setColor(Color.rgb(255, 150, 150));
			} else if (item.isEssential()){
				groupBorderPaint.setColor(green);
				rectPaint.setColor(Color.rgb(49, 255, 107));
			} else{
				groupBorderPaint.setColor(Color.BLUE);
				rectPaint.setColor(Color.rgb(80,150,255));
			}
		
			setNameRect(i);
			canvas.drawRect(nameRect, rectPaint);

			String itemName = typedName.getName();
			// The text baseline sits 3/40 of a row above the rectangle bottom; for vStep 48 the
			// integer arithmetic gives 3.
			canvas.drawText(itemName, nameRect.left + labelsWidth*0.03f ,nameRect.bottom-vStep*3/40,textPaint);
			if (item.isGroup()){
				// The group border grows by one hStep and one vStep per member, so it reaches over
				// that many further rows and columns.
				int groupSize=project.getGroupMembersCount(item.getUid());
				setGroupBorderNameRect(i,groupSize);
				canvas.drawRect(nameRect, groupBorderPaint);
			}
			
			
		}

		drawLinks(canvas);
	}
	
		
	private void drawLinks(Canvas canvas) {

		float startX, startY, endX, endY;
		// Arrow barb size uses integer division, e.g. vStep 48 gives 2.
		float arrowPos = vStep/20;
		
		// Limits how far a link end can be pulled in from the target label edge.
		float dxMax= Math.min(hStep - radius, labelsWidth) ;

		for (DepLinks.LinkData data : linksList) {
			int start = data.startIndex;
			int end = data.endIndex;
			// A link from a later row to an earlier one leaves its label on the left side, curves
			// upward, and ends below the target with an upward-pointing arrow. A forward link
			// leaves on the right side, curves down, and ends at the target's top.
			boolean inverse=start>end;
			
			setNameRect(start);
			startX=inverse? nameRect.left: nameRect.right;
			// startRatio moves the start up from the label bottom by as much as three quarters of
			// a row; a ratio of 0 keeps it at the bottom.
			startY = nameRect.bottom - data.startRatio * (vStep) * 0.75f;
			
			setNameRect(end);
			// An endRatio of 1 puts the arrow on the label edge; 0 insets it by the full dxMax.
			float dx = (1f-data.endRatio)*dxMax;

			endX = inverse? nameRect.left +dx : nameRect.right -dx ;
			// For backward links the arrow stops stepsCount rows below the target label.
			endY = inverse? nameRect.bottom + data.stepsCount*vStep : nameRect.top;

				

			path.reset();
			path.moveTo(startX, startY);
			if (inverse){
				
				// The oval's bottom point (angle 90) lies on the start line; sweeping to 180 ends
				// at its left point, directly above endX.
				rectF.set(endX, startY - radius*2 , endX+ radius*2 , startY );
				path.arcTo(rectF,90.0f,90.0f);
				path.lineTo(endX , endY);
				path.lineTo(endX - arrowPos ,endY+ 3f*arrowPos);
				path.moveTo(endX + arrowPos ,endY+ 3f*arrowPos);
				path.lineTo(endX , endY);
					
			} else {

			
				// The oval's top point (angle 270) lies on the start line; sweeping 90 degrees
				// ends at its right point, directly above endX, before the line drops to endY.
				rectF.set(endX - radius*2, startY, endX , startY + radius*2);
				path.arcTo(rectF, 270.0f, 90.0f);
				path.lineTo(endX, endY);
				path.lineTo(endX - arrowPos , endY - 3f*arrowPos);
				path.moveTo(endX + arrowPos , endY - 3f*arrowPos);
				path.lineTo(endX ,endY);
			}
			

			int color=getLinkColor(data.linkType);
			linePaint.setColor(color);
			canvas.drawPath(path, linePaint);			
			
		}

	}
	
	/**
	 * Line color for a link type
	 */
	private int getLinkColor(int linkType) {
		// Type 2 is drawn purple, type 0 red and every other value black.
		if (linkType == 2) {
			return Color.rgb(127, 0, 255);
		} else if (linkType == 0) {
			return Color.RED;
		} else {
			return Color.BLACK;
		}
	}
	/**
	 * For example, with vStep 48, hStep 100 and index 2: y = 144, so the rectangle runs from (250,
	 * 102) to (250 + labelsWidth, 138), inset by vStep/8 at the top and bottom.
	 */
	private void setNameRect(int index) {
		int y = vStep*(index+1);
		float x0=hStep/2+ index*hStep;
		float x1=x0+labelsWidth;
		
		nameRect.set(x0,y-vStep+vStep/8, x1, y-vStep/8);
	}

	private void setGroupBorderNameRect(int index, int groupSize) {
		int y = vStep*(index+1);
		float x0=hStep/2+ index*hStep;
		float x1=x0+labelsWidth+hStep*groupSize;
		
		// Same top and left as setNameRect. Each group member adds one hStep of width and one
		// vStep of height.
		nameRect.set(x0,y-vStep+vStep/8, x1, y-vStep/8+vStep*groupSize);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored. The size is the labels plus one hStep per item wide, and
		// one row more than the item count tall.
		setMeasuredDimension(labelsWidth + nbItems * hStep, vStep*(nbItems+1));

	}


	protected PointF getDefaultZooms(){
		float zoom=getDefaultZoom();
				
		return new PointF(zoom,zoom);
	}
	
	
	private float getDefaultZoom() {
		
		// With no items, zoom 1 is returned, which also avoids dividing by a zero height.
		if (nbItems ==0) return 1;
		float defHeight = nbItems*getVstep(1);//height with zoom = 1
		// The denominator adds the total row height at zoom 1 to the label width, which matches
		// the measured width when hStep equals vStep.
		float hZoom = widthPixels /( getLabelsWidth(1) + defHeight );
		float vZoom = (heightPixels -extra )/defHeight;
		return Math.min(hZoom,vZoom);
	}


	
	

}
