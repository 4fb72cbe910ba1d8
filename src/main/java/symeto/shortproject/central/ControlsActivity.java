/*
 * Base activity for lists of controls, kept in a map sorted by uid, plus one pending new control
 * that is not yet in the map. A second set marks uids that must stay displayed, and it survives
 * recreation through the saved state under "Uid shown". Per-line events from the list base class
 * are cast to BaseControl and passed to the control's own handlers. Controls report back through
 * the finishAction family, which can recompute, refresh the enabling state, and then redraw or
 * replace the list. Back navigation asks before discarding modifications; subclasses supply
 * isModified and cancelChanges.
 */
package symeto.shortproject.central;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.adapters.SelectablesListActivity;
import symeto.shortproject.adapters.TreeBase;
import symeto.shortproject.adapters.TreeSelectable;
import symeto.shortproject.common.Debug;
import symeto.shortproject.controls.BaseControl;

public abstract class ControlsActivity extends SelectablesListActivity {
	private TreeMap<Integer, BaseControl> mapControls;
	private BaseControl newControl;
	private TreeSet<Integer> mustBeDisplayed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The control map always starts empty, and only the displayed-uid set is restored.
		mapControls = new TreeMap<>();
		if (savedState == null)
			mustBeDisplayed = new TreeSet<>();
		else
			mustBeDisplayed = new TreeSet<>(savedState.getIntegerArrayList("Uid shown"));
	}
	@Override
	protected void startActivity(Bundle savedInstanceState) {
		// The list is filled before the base startActivity runs.
		fillNewList();
		super.startActivity(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putIntegerArrayList("Uid shown", new ArrayList<>(mustBeDisplayed));
	}

	void setNewControl(BaseControl newControl) {
		this.newControl = newControl;
	}
	
	BaseControl getNewControl() {
		return newControl;
	}

	@Override
	public TreeSelectable getCurrentObject() {
		TreeSelectable selectable = super.getCurrentObject();
		// When nothing is selected, the pending new control counts as current, and it may itself
		// be null.
		return selectable == null ? newControl : selectable;
	}
	
	public BaseControl getCurrentControl() {
		return getControlObject(getCurrentObject());
	}

	BaseControl getControl(int uid) {
		return mapControls.get(uid);
	}

	public boolean hasControl(int uid) {
		return mapControls.containsKey(uid);
	}
	
	/**
	 * A control with a uid already in the map replaces the old entry, and null controls are
	 * ignored.
	 */
	public void putControl(BaseControl control, boolean mustBeDisplayed) {
		if (control != null) {
			int uid = control.getUid();
			mapControls.put(uid, control);
			if (mustBeDisplayed)
				this.mustBeDisplayed.add(uid);
		}
	}

	public void putControlChecking(BaseControl control, boolean mustBeDisplayed) {
		if (control != null) {
			int uid = control.getUid();
			// Stores the control only if its uid was already marked or the caller asks for
			// display; in both cases the uid ends up marked.
			if (this.mustBeDisplayed.contains(uid) || mustBeDisplayed)
				putControl(control, true);
		}
	}

	public void putNewControl(BaseControl newControl) {
		putControl(newControl, true);
		// The pending control is cleared once it has moved into the map.
		this.newControl = null;
	}

	void removeControl(int uid) {
		// Removing drops both the map entry and the display mark.
		mapControls.remove(uid);
		mustBeDisplayed.remove(uid);
	}

	protected void removeControl(TreeSelectable selectable) {
		if (selectable != null)
			removeControl(selectable.getUid());
		else
			Debug.error("ItemsSeqActivity removeControl control null");
	}

	protected void removeControlClearing(TreeSelectable selectable) {
		removeControl(selectable);
		clearSelection(false);
	}
	
	protected Set<Integer> sortedKeySet(int uid, int uidAfter) {
		// The range includes uid and excludes uidAfter, so (10, 20) yields the stored keys from 10
		// to 19; the result is a live view of the map.
		return mapControls.subMap(uid, uidAfter).keySet();
	}
	
	protected TreeSet<BaseControl> sortedValuesSet(int uid, int uidAfter) {
		SortedMap<Integer, BaseControl> subMap = mapControls.subMap(uid, uidAfter);
		// Values are re-sorted by BaseControl's natural ordering rather than by key, and controls
		// that compare equal collapse into one.
		TreeSet<BaseControl> valueSet = new TreeSet<>();
		for (BaseControl c : subMap.values())
			valueSet.add(c);
		return valueSet;
	}
	
	public int nextKeyInRange(int firstKey, int rangeLength) {
		// Example: firstKey 100, rangeLength 50, keys 100 and 103 used, floorKey(149) is 103, so
		// 104 is returned. If the only key is 50, max keeps 100, and with no key at or below 149
		// the result is also 100.
		Integer high = mapControls.floorKey(firstKey + rangeLength - 1);
		return high == null ? firstKey : Math.max(firstKey, high + 1);
	}
	
	protected void clearMapControls() {
		mapControls.clear();
	}
	
	protected void addToList(int uid) {
		// Only controls present in the map are added to the list.
		TreeSelectable control = mapControls.get(uid);
		if (control != null)
			addObject(control);
	}
	
	private BaseControl getControlObject(TreeBase base) {
		try {
			return (BaseControl) base;
		} catch (ClassCastException e) {
			Debug.error("ControlActivity getControlObject ClassCastExcerption " + e.getLocalizedMessage());
			return null;
		}
	}
	@Override
	protected void onObjectCommandOk(TreeBase base, int requestCode, Object tag) {
		BaseControl control = getControlObject(base);
		if (control != null)
			control.onCommandOk(this, requestCode,tag);
		else
			showRequestFailure("ControlsActivity onObjectCommandOk control null");
	}

	@Override
	protected void executeObjectAction(TreeBase base, MenuItem item) {
		BaseControl control = getControlObject(base);
		if (control != null)
			control.executeAction(this, item);
		else
			showRequestFailure("ControlsActivity executeObjectAction control null");
	}

	@Override
	protected void onObjectPrepareActionMenu(TreeBase base, Menu menu) {
		BaseControl control = getControlObject(base);
		if (control != null)
			control.onPrepareActionMenu(this, menu);
		else
			showRequestFailure("ControlsActivity onObjectPrepareActionMenu control null");
	}

	@Override
	protected void executeObjectMainCommand(TreeBase base) {
		BaseControl control = getControlObject(base);
		if (control != null)
			control.executeMainCommand(this);
		else
			showRequestFailure("ControlsActivity executeMainCommand control null");
	}

	@Override
	public void onCommandCanceled(int requestCode) {
		// Cancelling drops the pending new control.
		newControl = null;
		super.onCommandCanceled(requestCode);
	}

	public void finishAction(int actionCode, BaseControl itemObject, boolean modified, boolean mustRecompute) {
		if (mustRecompute)
			compute();
		if (modified)
			callUpdateControlsEnabling(true);
		finishAction(actionCode, itemObject);
	}

	// 2: refresh lines, 3: replace list, 4: delete control, 6: refresh action menu and lines
	private void finishAction(int actionCode, BaseControl itemObject) {
		switch (actionCode) {
			case 2: {
				refreshLines();
				break;
			}
			case 3: {
				replaceList();
				break;
			}
			case 4: {
				// The control is removed and the selection cleared before the list is rebuilt.
				removeControlClearing(itemObject);
				replaceList();
				break;
			}
			case 6: {
				invalidateActionMenu();
				refreshLines();
				break;
			}
		}
	}

	public void finishActionExpanding(BaseControl itemObject, boolean removeControl, boolean modified,
			boolean mustRecompute, int lineUid) {
		if (mustRecompute)
			compute();
		if (modified)
			callUpdateControlsEnabling(true);
		if (removeControl)
			removeControlClearing(itemObject);
		replaceListExpanding(lineUid);
	}

	public void finishActionInvertingExpansion(int lineUid) {
		callUpdateControlsEnabling(true);
		replaceListInvertingExpansion(lineUid);
		// The menu is invalidated after the rebuild because the expand or compact entry depends on
		// the new expansion state.
		invalidateActionMenu();
	}

	public void finishActionAddingNew(BaseControl newControl, boolean mustRecompute) {
		putNewControl(newControl);
		finishAction(3, newControl, false, mustRecompute);
	}

	public void finishActionAddingNew(BaseControl newControl, boolean mustRecompute, int initUid) {
		putNewControl(newControl);
		Debug.trace("ControlsActivity finishActionAddingNew expandUid", initUid);
		// A uid of 0 or less means there is no line to expand, so a plain list replacement is
		// used.
		if (initUid <= 0)
			finishAction(3, newControl, false, mustRecompute);
		else
			finishActionExpanding(newControl, false, false, mustRecompute, initUid);
	}

	/**
	 * Unlike the code-based variants, this one only replaces the list when listChanged is set.
	 */
	void finishAction(boolean modified, boolean listChanged, boolean mustReload) {
		if (mustReload)
			compute();
		if (modified)
			callUpdateControlsEnabling(true);
		if (listChanged)
			replaceList();
	}

	@Override
	protected boolean canClickOk() {
		Debug.trace("ControlsActivity canClickOk", isModified());
		return isModified();
	}

	@Override
	public void onBackPressed() {
		// Confirmation is asked only when the subclass allows it and no command overlay is
		// showing; an unmodified state exits at once.
		if (checkForCancelOnBack() && !hasCommandOverlay()) {
			if (!isModified())
				super.onBackPressed();
			else
				showConfirm(R.string.cancel_modifs, 1009);
		} else
			super.onBackPressed();
	}

	@Override
	public void onDialogOk(int requestCode, Object tag) {
		// Request code 1009 is the discard confirmation from onBackPressed; what happens after it
		// is left to cancelChanges.
		if (requestCode == 1009)
			cancelChanges();
	}

	protected abstract void cancelChanges();

	protected boolean checkForCancelOnBack() {
		return true;
	}

	protected abstract boolean isModified();

	@Override
	protected int getMenuId() {
		return R.menu.help_menu;
	}
}
