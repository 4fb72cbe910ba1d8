/*
 * Base view for the project graphs: it caches the project, its sorted items, the screen width, a
 * green colour and a size unit at construction. Subclasses supply default zooms and use the
 * zoom-scaled size helpers. GraphActivity calls setDefaultZooms once or setNewZooms after a
 * restore; each call re-lays out and redraws the view.
 */
package symeto.shortproject.graphs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.root.Global;

public abstract class GraphView extends View {
	protected Item[] items;
	protected int nbItems = 0;
	protected Project project;
	protected int widthPixels;
	protected int green;
	protected Path path = new Path() ;
	protected float hZoom = 1, vZoom = 1;
	protected float widthUnity;
	
	//-----------------------------------------------------------------------------------
	public GraphView(Context context) {
		super(context);
		project = Global.getProject();
		Resources r = context.getResources();
		widthPixels = r.getDisplayMetrics().widthPixels;
		green = r.getColor(R.color.green);

		// One hundredth of the size100 dimension, so sizes below are in device-adjusted units.
		widthUnity = r.getDimension(R.dimen.size100) / 100f;
		items = Global.getProject().getSortedItems();
	    nbItems = items.length ;
	}

	//-----------------------------------------------------------------------------------
		protected int getLabelsWidth(float zoom) {
			// Labels take 96 units scaled by zoom, rounded to the nearest pixel by adding 0.5
			// before the cast.
			return (int)(0.5f + zoom * widthUnity * 96);
	}
	
	/** size 12 * zoom	for small texts */
	protected float getSmallTextSize(float zoom) {
		return zoom * widthUnity * 12;
	}

	//-----------------------------------------------------------------------------------
	protected float getWidthUnity(float zoom) {
		return zoom * widthUnity;
	}

	//-----------------------------------------------------------------------------------
	protected abstract PointF getDefaultZooms();
	
	//-----------------------------------------------------------------------------------
	public void setNewZooms(float hZoom, float vZoom) {
		this.hZoom = hZoom;
		this.vZoom = vZoom;
		requestLayout();	// 	redo onLayout()	
		invalidate();		//  redo onDraw()
	}
	
	//-----------------------------------------------------------------------------------
	public PointF setDefaultZooms(float min, float max) {
		PointF p = getDefaultZooms();
		// Clamps each subclass default into min to max, e.g. a default of 0.1 with min 0.25
		// becomes 0.25.
		float hZ = Math.min(max, Math.max(min, p.x));
		float vZ = Math.min(max, Math.max(min, p.y));
		setNewZooms(hZ, vZ);
		Debug.trace("GraphView setDefaultZooms hZoom " + hZ + " vZoom " + vZ);
		return new PointF(hZ, vZ);
	}
	
}
