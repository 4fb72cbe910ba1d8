/*
 * Shows either the Gantt chart or the dependency graph for the global project, chosen by the "Is
 * gantt" intent extra, and lets the user zoom it with the zoom buttons or a two-finger pinch. Both
 * zoom routes go through onZoomsCommand, which updates the shared zoomFactors and pushes them to
 * the GraphView. Zoom factors and the vertical-zoom checkbox state are saved in the instance state
 * bundle and restored in onCreate, so a recreated activity keeps its zoom.
 */
package symeto.shortproject.graphs;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import symeto.shortproject.R;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.Shared;
import symeto.shortproject.model.Project;
import symeto.shortproject.root.Global;
import symeto.shortproject.root.RootActivity;

public class GraphActivity extends RootActivity {

	/**
	 * Decides both the layout and which GraphView subclass is built.
	 */
	private boolean isGantt;
	
	private OnMultiTouch toucher;
	/**
	 * When false, only the horizontal factor changes on zoom; the vertical factor is multiplied or
	 * divided by 1.
	 */
	private boolean vZoomOn;
	/**
	 * Horizontal zoom in x and vertical zoom in y, kept between 0.25 and 4 by onZoomsCommand.
	 */
	private PointF zoomFactors;

    private GraphView graph;

	//-------------------------------------------------------------------------
	@Override
	protected int getMenuId() {
		return R.menu.help_menu ;
	}

	//-------------------------------------------------------------------------
	@Override
	protected int getLayoutId() {
		return isGantt ? R.layout.gantt_2 : R.layout.dependences;
	}

	//-------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so that isGantt is already set when getLayoutId is called.
		isGantt = getIntent().getBooleanExtra("Is gantt", false);
		super.onCreate(savedInstanceState);
	    final Project project = Global.getProject();
	    
	    if (isGantt) {
			graph = new GanttView2(this, activityFrame);
			// The project begin is divided by MINUTES_IN_DAY to turn it into a day count before
			// formatting.
			final String date= MyDateFormat.shortStringDate(project.getProjectBegin()/Shared.MINUTES_IN_DAY );
		    final TextView startDate = findViewById(R.id.textView_start_date);
		    startDate.setText(date);
	    }
	    else {
	        final FrameLayout layout = findViewById(R.id.frame_graph);
	        graph = new DependencesView(this);
	        layout.addView(graph);
        }

		toucher = new OnMultiTouch();
	    
	    final ZoomControls zoomControls = findViewById(R.id.zoomControls1);
	    zoomControls.setOnZoomInClickListener((View v) -> onZoomsCommand(true));
	    zoomControls.setOnZoomOutClickListener((View v) -> onZoomsCommand(false));

	    CheckBox cBox = findViewById(R.id.check1);
	    cBox.setOnClickListener((View v) -> vZoomOn = cBox.isChecked());
	    
	    if(savedInstanceState != null) {
		    vZoomOn = savedInstanceState.getBoolean("Zoom cked");
		    zoomFactors = new PointF(savedInstanceState.getFloat("H Zoom"), savedInstanceState.getFloat("V Zoom"));
		    graph.setNewZooms(zoomFactors.x, zoomFactors.y);
	    }
	    else {
		    vZoomOn = cBox.isChecked();
			// Subclass defaults are clamped to the same 0.25 to 4 range that onZoomsCommand
			// enforces.
			zoomFactors = graph.setDefaultZooms(0.25f, 4.0f);
	    }
    }	    

	@Override
	public void onSaveInstanceState(Bundle state) {
	  super.onSaveInstanceState(state);
	  state.putBoolean("Zoom cked", vZoomOn);
	  state.putFloat("H Zoom", zoomFactors.x);
	  state.putFloat("V Zoom", zoomFactors.y);
	}

	//-------------------------------------------------------------------------
	private void onZoomsCommand(boolean in){
		final float h = 1.2f;		// zoom step
		final float v = vZoomOn ? h : 1;
		if (in) {
			// Each step multiplies by 1.2 and caps at 4, e.g. 3.5 becomes 4.2, which is capped to
			// 4.0.
			zoomFactors.x = Math.min(zoomFactors.x * h, 4.0f);
		    zoomFactors.y = Math.min(zoomFactors.y * v, 4.0f);
		}
		else  {
			zoomFactors.x = Math.max(zoomFactors.x / h, 0.25f);
			zoomFactors.y = Math.max(zoomFactors.y / v, 0.25f);
		}
		graph.setNewZooms(zoomFactors.x, zoomFactors.y);
	}

	
	//-------------------------------------------------------------------------
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Tous les écouteurs de touch sont interrompus. Il y aurait moyen de les activer ?
    	if (toucher.onTouch(activityFrame, ev)) return true;
    	return super.dispatchTouchEvent(ev);
	}

	//-------------------------------------------------------------------------
	private class OnMultiTouch implements View.OnTouchListener {
		/**
		 * Squared pinch distances below dMin2 or above dMax2 trigger a zoom step; dMin2 is -1 when
		 * no lower threshold exists.
		 */
		private float dMin2;
		private float dMax2;
		private boolean zooming = false;
		
	    @Override
	    public boolean onTouch(View v, MotionEvent ev) {
            final int action = ev.getActionMasked();
            switch (action){
	            // A second finger down records the starting spread so later moves can be compared
	            // against it.
	            case MotionEvent.ACTION_POINTER_DOWN:
	            	float dX = Math.abs(ev.getX(0) - ev.getX(1));
	            	float dY = Math.abs(ev.getY(0) - ev.getY(1));
	            	setupDminDmax(dX, dY);
	            	return true; 	// ev will be processed in ACTION_MOVE    		
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP:
	            	// Returns false after resetting so the normal dispatch still handles the lift
	            	// or cancel.
	            	zooming = false;
	            	break;
	            case MotionEvent.ACTION_MOVE:
	            	if (ev.getPointerCount() > 1) {
	            		float newdX = Math.abs(ev.getX(1) - ev.getX(0));
	            		float newdY = Math.abs(ev.getY(1) - ev.getY(0));
		            	if (zooming) { // previous MotionEvent & this one - processed at least one time, Dmin/Dmax have been set
		            		// After a zoom step the thresholds are re-centred on the current
		            		// spread, so each further change of about 20 pixels gives one more
		            		// step.
		            		if (checkZoom(newdX, newdY))  // changed zoom  
		            			setupDminDmax(newdX, newdY);
		            	}
		            	else setupDminDmax(newdX, newdY);	// first call
	            		return true;
	            	}
	            	else zooming = false;
            }
            return false;
	    }

		private void setupDminDmax(float dX, float dY) {
			float d = dist(dX, dY);
        	// Thresholds are the approximate distance plus or minus 20 pixels, squared: d = 50
        	// gives dMax2 = 4900 and dMin2 = 900.
        	dMax2 = d + 20; dMax2 *= dMax2;
        	// For d below 20, dMin2 = -1, which no sum of squares can reach, so pinching in cannot
        	// zoom out from that spread.
        	dMin2 = d - 20; if (dMin2 >= 0) dMin2 *= dMin2; else dMin2 = -1;
        	zooming = true;
		}

		private boolean checkZoom(float dX, float dY) {
			// Compares the squared spread with the squared thresholds, so no square root is taken.
			float h = dX * dX + dY * dY;
			if (h >= dMax2) onZoomsCommand(true);
			else if (h <= dMin2) onZoomsCommand(false);
			else return false;
			return true;
		}

		/** approximate distance between the two pointers, without square root */
		private float dist(float dX, float dY) {
			float h = dX + dY;
			// For dX = 30 and dY = 40: h = 70, 1.2 * 30 * 40 / 70 is about 20.57, giving about
			// 49.43 against the exact 50.
			return h - (dX * 1.2f) * dY / h ; 
		}
		
	}
	
}
