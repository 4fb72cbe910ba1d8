/*
 * Binds rows of three texts to a ListView. Each List3Object supplies the strings for the three
 * TextViews of a row layout chosen by the caller. getView reuses or inflates a row, then hands it
 * to fillLine. Unless the indicator flag is set, the first text's typeface is picked by the
 * object's index through TypedName.
 */
package symeto.shortproject.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.model.TypedName;

public class List3Adapter extends ArrayAdapter<List3Adapter.List3Object> {

	Context ctx;
	int layoutLine;
	/**
	 * Despite the constructor parameter name indic, true here means the first text's typeface is
	 * left untouched.
	 */
	boolean ignoreIndic;

	public List3Adapter(final ListView list, int layoutLine, ArrayList<List3Object> objects, boolean indic, boolean doEnhance) {
		super(list.getContext(), 0, objects);
		this.layoutLine = layoutLine;
		ctx = list.getContext();
		ignoreIndic = indic;
		// Deferred to the list's message queue, so the redraw happens after the constructor has
		// returned rather than during it.
		list.post(new Runnable() {
			@Override
			public void run() {
				list.invalidateViews();
			}
		});
	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		// A recycled row is reused as it is; fillLine overwrites all three texts, so no stale text
		// stays visible.
		if (view == null)
			view = View.inflate(ctx, layoutLine, null);
		List3Object obj = getItem(position);
		fillLine(view, obj, ignoreIndic);
		return view;
	}

	/**
	 * Static so rows can be filled outside the adapter. The layout must contain all three TextView
	 * ids, since each found view is dereferenced without a check.
	 */
	public static void fillLine(View view,  List3Object obj, boolean ignoreIndic) {
		TextView tv1 = (TextView) view.findViewById(R.id.textView_first);
		TextView tv2 = (TextView) view.findViewById(R.id.textView_two);
		TextView tv3 = (TextView) view.findViewById(R.id.textView_third);
		tv1.setText(obj.s1);
		tv2.setText(obj.s2);
		tv3.setText(obj.s3);
		if (! ignoreIndic)
			tv1.setTypeface(TypedName.getTypeface(obj.typefaceIndex));
	}

	static public class List3Object {

		public CharSequence s1;
		public String s2, s3;
		public int typefaceIndex;

		public List3Object(int index, CharSequence s1, String s2, String s3) {
			typefaceIndex = index;
			this.s1 = s1;
			this.s2 = s2;
			this.s3 = s3;
		}
	}
}
