/*
 * Shows a one-level tree in a ListView. Subclasses supply the rows in populateTree by calling
 * addObject, which pushes them into a TreeMngr, and the adapter from getAdapter draws that
 * manager's row list. Expanded uids and the selected uid are written to the saved bundle and
 * handed to a new TreeMngr in onCreate. The first fillNewList either starts fresh or rebuilds with
 * the restored expansion and scroll position. Later fills and the replaceList methods reset the
 * manager and repopulate, keeping the current expansion unless a clear is asked for.
 */
package symeto.shortproject.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListView;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Tr;
import symeto.shortproject.root.RootActivity;

public abstract class TreeListActivity extends RootActivity {
	private TreeAdapterInterface treeAdapter=null;

	private TreeMngr mngr;

	private ListView listView;
	private boolean isInitialFill ;

	@Override
	protected void onCreate(Bundle inSavedInstanceState) {
		super.onCreate(inSavedInstanceState);
		new Tr();
		listView=	(ListView)activityFrame.findViewById(R.id.listView1);
		// Set so the first fillNewList goes through initialFillList rather than a plain
		// repopulation.
		isInitialFill = true;

		if (inSavedInstanceState!=null) {
			// These keys must match the ones written in onSaveInstanceState; a missing array gives
			// null, which TreeMngr turns into an empty expansion set.
			int[] expanded = inSavedInstanceState.getIntArray("Exp arr");
			int savedSelection = inSavedInstanceState.getInt("Sel pos") ;
			mngr = new TreeMngr(expanded, savedSelection) ;
			Debug.trace("TreeListActivity onCreate savedSelection", savedSelection);
		}
		else {
			mngr = new TreeMngr();
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Sel pos", mngr.getSavedSelection());
		outState.putIntArray("Exp arr", mngr.saveExpanded());
		// The scroll state is kept under "List state" and restored in initialFillList only after
		// newPopulate has set the adapter.
		Parcelable listState = listView.onSaveInstanceState();
		outState.putParcelable("List state", listState);
		Debug.trace("TreeMngr onSaveInstanceState savedSelection ",mngr.getSavedSelection());
	}


	/**
	 * Default adapter; subclasses can override it to draw rows differently, and newPopulate calls
	 * it on every full fill.
	 */
	protected TreeAdapterInterface getAdapter(TreeMngr mngr){
		return new SimpleTextAdapter(listView, mngr);
	}

	protected ListView getList() {
		return listView;
	}

	protected TreeMngr getMngr() {
		return mngr;
	}

	/**
	 * With no saved state, everything is cleared and getInitialExpanded seeds the expansion. With
	 * saved state, keepExpanded skips the reset so the restored uids are used as they are, and the
	 * list position is put back once the rows exist.
	 */
	private void initialFillList() {
		if (savedState==null) {
			newPopulate(true, false);
		}
		else {
			newPopulate(false, true);
			Parcelable listState = savedState.getParcelable("List state");
			if (listState != null) listView.onRestoreInstanceState(listState);
		}
		// Cleared afterwards, so getInitialExpanded is consulted only on the very first fill.
		isInitialFill = false;
	}
	protected void fillNewList() {
		Debug.trace("TreeListActivity fillNewList isInitialFill", isInitialFill);
		if (isInitialFill) {
			initialFillList();
		}
		else newPopulate(false, false);
	}

	private void newPopulate(boolean clearAll, boolean keepExpanded) {
		// when restoring, the expansion state from the saved bundle is kept as is
		if (!keepExpanded) {
			// isInitialFill is still true while initialFillList runs, so only the first fill picks
			// up the subclass's initial expansion; later fills add no uids.
			int[] expandedUids = isInitialFill?getInitialExpanded():null;
			mngr.reset(clearAll, expandedUids);
		}

		populateTree();
		// A new adapter is built on every full fill; replaceList, refreshLines and
		// setNewLineHeight rely on this having happened at least once, because treeAdapter starts
		// as null.
		treeAdapter=getAdapter(mngr);
		listView.setAdapter(treeAdapter);
	}

	/**
	 * Refills the manager's rows but keeps the current adapter, so the callers must notify it of
	 * the change afterwards.
	 */
	private void repopulateList(int[] uidToExpand) {
		mngr.reset(false,uidToExpand);
		populateTree();
	}
	protected void replaceList() {
		repopulateList(null);
		treeAdapter.notifyChange();
	}
	public void replaceListExpanding(int expandUid) {
		int[] uidToExpand = new int[1];
		uidToExpand[0] = expandUid;
		repopulateList(uidToExpand);
		treeAdapter.notifyChange();
	}
	/**
	 * Toggles a row: an expanded uid is removed and then the tree is rebuilt; otherwise the tree
	 * is rebuilt with that uid added to the expansion set.
	 */
	public void replaceListInvertingExpansion(int expandUid) {
		Debug.trace("TreeListActivity replaceListInvertingExpansion expandUid", expandUid);
		if (isExpanded(expandUid)) {
			mngr.clearUidExpanded(expandUid);
			replaceList();
		}
		else replaceListExpanding(expandUid);
	}
	public void refreshLines() {
		treeAdapter.notifyChange();
	}
	protected abstract void populateTree();

	protected int[] getInitialExpanded() {
		return null;
	}

	/**
	 * Null rows are dropped here without a log; TreeMngr.add would report them as errors.
	 */
	protected void addObject(TreeBase object) {
		if (object!=null) {
			mngr.add(object);
		}
	}
	protected void enableList(boolean enable) {
		listView.setEnabled(enable);
	}
	public boolean isExpanded(int expandUid) {
		return mngr.isUidExpanded(expandUid);
	}
	public void setNewLineHeight() {
		treeAdapter.setLineHeight();
	}

}
