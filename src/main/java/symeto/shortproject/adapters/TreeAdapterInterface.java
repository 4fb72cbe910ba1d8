/*
 * Adds change notification and a line-height refresh to a list adapter.
 */
package symeto.shortproject.adapters;

import android.widget.ListAdapter;

public interface TreeAdapterInterface extends ListAdapter {

	void notifyChange();

	void setLineHeight();

}
