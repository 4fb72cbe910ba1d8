/*
 * Keeps the tree's visible rows in display order, the set of expanded uids, and the selection. add
 * appends rows and drops the children of a collapsed level-1 row, so the list holds exactly the
 * lines the adapter shows. Before each repopulation, reset empties the rows and either wipes
 * expansion and selection or narrows expansion to the uids of the rows currently listed, then adds
 * any requested uids. Selection is stored as a uid so it survives rebuilds, and the row object is
 * looked up again from that uid when needed.
 */
package symeto.shortproject.adapters;

import java.util.ArrayList;
import java.util.TreeSet;

import symeto.shortproject.common.Debug;

public class TreeMngr {
	private ArrayList<TreeBase> treeList;
	private TreeBase selectedObject;
	private SortedIntList expanded;
	private int savedselectedUid;

	TreeMngr() {
		treeList = new ArrayList<>();
		expanded = new SortedIntList();
		savedselectedUid = 0;
	}
	TreeMngr(int[] expandedList, int selecteduid) {
		treeList = new ArrayList<>();
		if (expandedList != null)
			expanded = new SortedIntList(expandedList);
		else expanded = new SortedIntList();

		savedselectedUid = selecteduid;
	}
	public void reset(boolean clearAll, int[] uidtoExpand) {
		if (clearAll) {
			expanded = new SortedIntList();
			clearSelection();
		}
		else {
			// saveExpanded reads treeList before it is cleared at the end, so only uids with a row
			// still listed stay expanded; for example, expanded {3, 7} with only a row of uid 3
			// listed becomes {3}.
			expanded = new SortedIntList(saveExpanded());
		}
		if (uidtoExpand!=null) {
			for (int uidNew:uidtoExpand) expanded.add(uidNew);
		}

		treeList.clear();
	}
	int[] saveExpanded() {
		IntList list = new IntList();
		// Only positive uids count, so rows with uid 0 never carry expansion into a rebuild or a
		// saved bundle.
		for (TreeBase item:treeList) {
			int uid = item.getUid();
			if (uid>0 && expanded.contains(uid))
				list.add(uid);
		}
		return list.toIntArray();
	}
	int getSavedSelection() {
		return savedselectedUid;
	}
	public void add(TreeBase object) {
		if (object != null) {
			// The first row is always added, even if it is not level 1. Later child rows are
			// skipped while the last appended row is a collapsed level-1 row; skipped rows are
			// never appended, so that header stays last and all of its children are dropped.
			if (object.isLevel1() || treeList.isEmpty())
				treeList.add(object);
			else {
				// children of a collapsed level 1 line are not shown
				TreeBase lastObject = treeList.get(treeList.size()-1);
				if (lastObject.isLevel1() && !isUidExpanded(lastObject.getUid()))
					;
				else
					treeList.add(object);
			}
		}
		else Debug.error("TreeMngr add object null");
	}

	TreeBase getObjectForLine(int pos) {
		// Positions outside the list give null rather than throwing.
		return (pos>=0 && pos<treeList.size())?
			treeList.get(pos) : null;
	}
	int getLinesCount() {
		return treeList.size();
	}
	boolean isUidExpanded(int uid) {
		return expanded.contains(uid);
	}
	void clearUidExpanded(int uid) {
		expanded.remove(uid);
	}
	void setSelected(TreeBase object) {
		selectedObject = object;
		// A uid of 0 stands for no selection; hasSelection and getSelectedObject test for a value
		// greater than 0.
		savedselectedUid =  selectedObject != null?
			object.getUid()
			: 0;
	}

	void clearSelection() {
		setSelected(null);
	}
	private boolean isSelectedObject(int uid) {
		return (uid>0) && (uid == savedselectedUid);
	}
	boolean isSelectedObject(TreeBase object) {
		return (object != null) && isSelectedObject(object.getUid());
	}
	TreeBase getSelectedObject() {
		// When only the uid is known, for example after a restore, the row is found by scanning
		// the current list; it stays null if no listed row has that uid.
		if (selectedObject==null && savedselectedUid > 0){
			selectedObject = getObjectForUid(savedselectedUid);
		}
		return selectedObject;
	}
	boolean hasSelection() {
		return savedselectedUid > 0;
	}
	/**
	 * The selected row is matched by reference. The method returns the row that follows it in
	 * display order, or null when the selection is last or not listed.
	 */
	TreeBase getNextAfterSelection() {
		getSelectedObject();
		if (selectedObject != null) {
			boolean isSelectedFound = false;
			for (TreeBase object:treeList) {
				if (isSelectedFound)
					return object;
				if (object == selectedObject) {
					isSelectedFound = true;
				}
			}
		}
		return null;
	}

	private TreeBase getObjectForUid(int uid) {
		if (uid>0) {
			for (TreeBase object:treeList) {
				if (object.getUid() == uid) {
					return object;
				}
			}
		}
		return null;
	}

	/**
	 * The TreeSet keeps the uids sorted and unique, so duplicate values in the input are stored
	 * once.
	 */
	private static class SortedIntList extends TreeSet<Integer> {
		SortedIntList() {super();}
		SortedIntList(int[] initial) {
			super();
			for (int value:initial) add(value);
		}
	}

	private static class IntList extends ArrayList<Integer> {
		IntList() {super();}
		int[] toIntArray() {
			int[] intArray = new int[this.size()];
			for(int i=0; i < size(); i++) {
				intArray[i] = get(i);
			}
			return intArray;
		}
	}
}
