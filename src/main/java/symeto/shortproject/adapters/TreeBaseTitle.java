/*
 * A top-level title line that is always expandable and uses the title layout. Its icon switches
 * between the compact and expand images with the expansion state, and it has no icon background.
 */
package symeto.shortproject.adapters;

import android.content.Context;
import android.view.View;

import symeto.shortproject.R;

public class TreeBaseTitle extends TreeSimpleText {

	public TreeBaseTitle(int uid, int lineIconId, int headerId, CharSequence text) {
		super(true, uid, lineIconId, headerId, text);
	}
	
	@Override
	protected boolean isExpandable() {
		return true;
	}
	
	@Override
	public void fillView(View mainView, boolean isExpanded, boolean isSelected) {
		super.fillView(mainView, isExpanded, isSelected);
	}
	
	@Override
	public int getLayoutLine(Context ctx, int listWidth, boolean isExpanded) {
		return R.layout.title_line;
	}

	@Override
	protected int getLineIconId(boolean isExpanded) {
		return isExpanded ? R.mipmap.compact : R.mipmap.expand;
	}
	
	@Override
	protected int getBackDrawable() {
		return 0; // no back
	}
}
