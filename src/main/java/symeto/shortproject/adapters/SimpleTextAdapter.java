/*
 * Adapts a TreeMngr's visible lines to a list. Count, items and views all come from the manager by
 * line index. Each row view is built by the line's TreeBase object, which picks its layout from
 * the list width and its expansion state, then fills the row itself. Every row gets the same
 * minimum height, the preference line height converted from dp.
 */
package symeto.shortproject.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Preferences;

public class SimpleTextAdapter extends BaseAdapter implements TreeAdapterInterface {

	public SimpleTextAdapter(View view, TreeMngr mngr) {
			this.mngr = mngr;
			list = view;
			ctx = view.getContext();
		    setLineHeight();
		}
	
	public void notifyChange() {
		notifyDataSetChanged();
	}

	public void setLineHeight() {
		float dp = ctx.getResources().getDisplayMetrics().density;
		// Example: a preference of 48 at density 2.0 gives 96 pixels.
		lineHeight = (int)(Preferences.getPrefs().getLineHeight() * dp);
	}
	
    private int lineHeight;
	
	@Override
	public int getCount() {
		return mngr.getLinesCount();
	}

	@Override
	public Object getItem(int position) {
		return mngr.getObjectForLine(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent) {
		if (position == 0)
			Debug.trace("TreeListAdapter r\u00e9\u00e9criture position", position);
		TreeBase obj = mngr.getObjectForLine(position);
		// A missing object counts as collapsed and falls back to the simple layout below.
		boolean expanded = obj != null && mngr.isUidExpanded(obj.getUid());
		int layout_id = obj != null ? obj.getLayoutLine(ctx, list.getWidth(), expanded) : R.layout.simple_view;
		// A new view is inflated on every call and the recycled view is ignored, since the layout
		// varies with the object and its expansion.
		final View root = View.inflate(ctx, layout_id, null);
		root.setMinimumHeight(getLineHeight(obj, expanded));
		boolean selected = mngr.isSelectedObject(obj);
		if (obj != null) 
			obj.fillView(root, expanded, selected);
		else
            Debug.error("SimpleTextAdapter getView objet null position", position);
		return root;
	}

	private int getLineHeight(TreeBase obj, boolean expanded) {
		return lineHeight; // same height for every line for now
	}

	protected View list;
	protected TreeMngr mngr;
    private Context ctx;

}
