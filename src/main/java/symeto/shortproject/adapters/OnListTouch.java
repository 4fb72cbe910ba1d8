/*
 * Routes list taps to a TouchLineProcess. onTouch records the x of each finger-down, and the later
 * item click combines that x with the row's vertical centre. A selectable object goes to
 * onSelectableTouch, with the main-command flag true when the tap lands right of the icon zone.
 * Any other row clears the selection and, if expandable, asks for its expansion to be toggled. The
 * constructor installs this object as both listeners on the list.
 */
package symeto.shortproject.adapters;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import symeto.shortproject.R;

public class OnListTouch implements AdapterView.OnItemClickListener, View.OnTouchListener {

	public interface TouchLineProcess {
		void clearSelection(boolean refresh);
		void onSelectableTouch(boolean mainCommand, TreeBase object);
		void replaceListInvertingExpansion(int uid);
	}

	private TouchLineProcess touch;
	private TreeMngr mngr;
	private boolean canSelect;
	/**
	 * xClicked is set by onTouch before onItemClick reads it. y keeps the centre of the last
	 * tapped row for getTouchRatio.
	 */
	private int xClicked, y, imageSize;
	private ListView list; // to compute actual y ratio


	OnListTouch(TreeMngr mngr, ListView listView, TouchLineProcess touchProcess, boolean canSelect) {
		this.mngr = mngr;
		touch = touchProcess;
		this.canSelect = canSelect;
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		// Width in pixels of the icon zone at the row's left edge; a tap with x beyond it counts
		// as a main command.
		imageSize = (int) listView.getContext().getResources().getDimension(R.dimen.touch_size);
		list = listView;
	}

	final public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			xClicked = (int) event.getX();
		// Returning false leaves the event to the list, so the item click still fires.
		return false;
	}

	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

		if (position == AdapterView.INVALID_POSITION) {
			processInvalidTouch();
		}
		else {
			// Example: a row with top 100 and bottom 160 gives y 130.
			y = (view.getBottom() + view.getTop()) / 2;
			onRowTouched(position, new Point(xClicked, y));
		}
	}

	final private void processInvalidTouch() {
		touch.clearSelection(false);
	}

	private void onRowTouched(final int line, final Point clickedSpot) {
		TreeBase object = mngr.getObjectForLine(line);
		if (object != null) {
			if (canSelect && object.isSelectable())
				touch.onSelectableTouch(clickedSpot.x > imageSize, object);
			else {
				touch.clearSelection(false); // possibly clear, no list refresh yet
				if (object.isExpandable())
					touch.replaceListInvertingExpansion(object.getUid());
			}
		}
	}

	/**
	 * Example: y 130 in a list 520 pixels high gives 0.25. The max guards against dividing by zero
	 * before layout.
	 */
	public float getTouchRatio() {
		float height = Math.max(list.getHeight(), 1);
		return y / height;
	}

}
