/*
 * Base for one line of a tree list. Subclasses supply the layout and text, and fillView writes
 * them into an inflated row. A collapsed line shows its optional header and text joined in one
 * spanned string, while an expanded line writes the header and the full text into separate views.
 * The line icon and its background come from overridable hooks, and a selected line gets the
 * selection background. The uid identifies the branch, as in the manager's expansion lookups.
 */
package symeto.shortproject.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import symeto.shortproject.R;
import symeto.shortproject.common.Shared;

public abstract class TreeBase {
	
	protected TreeBase(boolean isLevel1, int uid) {
		this.isLevel1 = isLevel1;
        this.branchUid = uid;
	}

	protected void updateLevel(boolean isLevel1) {
		this.isLevel1 = isLevel1;
	}

	protected boolean isLevel1() {
		return isLevel1;
	}

	protected boolean isExpandable() {
		return false;
	}

	public boolean isSelectable() {
		return false;
	}

	public int getUid() {
		return branchUid;
	}
    protected void setNewUid(int uid) {
        branchUid = uid;
    }
	private boolean isLevel1;
	private int branchUid;

	protected abstract int getLayoutLine(Context ctx, int listWidth, boolean isExpanded);

	/**
	 * Zero leaves the icon view's image untouched.
	 */
	protected int getLineIconId(boolean isExpanded) {
		return 0; // means none : ok
	}

	/**
	 * By default only selectable lines get the icon background.
	 */
	protected int getBackDrawable() {
		return isSelectable() ? R.drawable.line_icon_back : 0;
	}
    
	/**
	 * Resolves the header string resource; a non-positive id means no header.
	 */
	private String getHeader(Context ctx) {
		String header = null;
		int id = getHeaderId();
		if (id > 0)
			header = ctx.getString(id);
		return header;
	}

	protected void fillView(View mainView, boolean isExpanded, boolean isSelected) {
		fillLineIcon(mainView, isExpanded, isSelected);
		if (isExpanded)
			fillExtendedLine(mainView);
		else {
			final TextView tv = (TextView) mainView.findViewById(R.id.textView_text);
			if (tv != null)
				fillSpannedText(tv);
		}
		if (isSelected)
			mainView.setBackgroundResource(R.drawable.selection_back);
	}

	protected void fillLineIcon(View mainView, boolean isExpanded, boolean isSelected) {
		final ImageView iv = (ImageView) mainView.findViewById(R.id.imageView_line_icon);
		if (iv != null) {
			final int iconId = getLineIconId(isExpanded);
			if (iconId != 0)
				iv.setImageResource(iconId);
			final int bkgresId = getBackDrawable();
			if (bkgresId > 0) {
				// The layout must contain line_icon_frame whenever a positive background id is
				// returned.
				View bkmain = mainView.findViewById(R.id.line_icon_frame);
				bkmain.setBackgroundResource(bkgresId);
			}
		}
	}

	protected int getHeaderId() { return 0; }


	private void fillExtendedLine(View view) {
		TextView tv = (TextView) view.findViewById(R.id.textView_text);
		fillHeader(view);
		if (tv != null)
			fillExtendedText(tv);
	}

	protected abstract CharSequence getText(Context ctx, boolean isExpanded);

	protected void fillExtendedText(TextView tv) {
		tv.setText(getText(tv.getContext(), true));
	}

	private void fillSpannedText(TextView tv) {
		Context ctx = tv.getContext();
		String header = getHeader(ctx);
		CharSequence text = getText(ctx, false);
		CharSequence sp;
		// The header gets a trailing colon separator, so Name becomes "Name : " before it is
		// spanned with the text.
		if (header != null)	
			sp = Shared.spanHeaderedText(ctx, header + " : ", text);
		else
			sp = text;
		tv.setText(sp);
 	}

 	private void fillHeader(View view) {
 		String hdr = getHeader(view.getContext());
 		if (hdr != null) {
	 		String shdr = hdr + " : ";
	 		TextView tv = (TextView) view.findViewById(R.id.textView_hdr);
			if (tv != null)
				tv.setText(shdr);
		}
	}
}
