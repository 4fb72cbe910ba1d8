/*
 * A tree row that returns the fixed icon, header id and text given at construction, whatever its
 * expansion state, and uses the selectable_line layout. The public constructor gives uid 0, which
 * TreeMngr never treats as selected and never keeps in saved expansion. Subclasses can pass their
 * own uid through the protected constructor.
 */
package symeto.shortproject.adapters;

import android.content.Context;

import symeto.shortproject.R;

public class TreeSimpleText extends TreeBase {
	private int lineIconId, headerId;
	private CharSequence text;
	public TreeSimpleText(boolean isHeader, int lineIconId, int headerId, CharSequence text) {
		super(isHeader, 0);
		this.lineIconId = lineIconId;
		this.headerId = headerId;
		this.text = text;
	}
	protected TreeSimpleText(boolean isHeader, int uid, int lineIconId, int headerId, CharSequence text) {
		super(isHeader, uid);
		this.lineIconId = lineIconId;
		this.headerId = headerId;
		this.text = text;
	}
	@Override
	protected int getLineIconId(boolean isExpanded) {
		return lineIconId;
	}
	@Override
	protected int getHeaderId() {
		return headerId;
	}
	@Override
	protected CharSequence getText(Context context, boolean isExpanded) {
		return text;
	}
	@Override
	protected int getLayoutLine(Context context, int listWidth, boolean isExpanded) {
		return R.layout.selectable_line;
	}

}
