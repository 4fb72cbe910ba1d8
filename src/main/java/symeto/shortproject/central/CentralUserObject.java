/*
 * Shows one project item as a line in the central tree list and handles that line's action menu.
 * Each instance holds an Item found by uid in the shared Global project. fillView draws the name
 * in a type-specific typeface, plus the begin and end times with pin icons, and
 * onPrepareActionMenu shows or hides commands according to where the item sits in the project.
 * Menu choices arrive through executeAction, which opens ItemActivity, starts a NewItemObject
 * control, moves or regroups the item, or asks to confirm a delete; the confirmed delete returns
 * through onCommandOk with request code 101. Most changes end by calling one of the activity's
 * finishAction variants so the list is recomputed and redrawn.
 */
package symeto.shortproject.central;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.adapters.TreeBase;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.ItemTypes;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.controls.BaseControl;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.ItemHelper;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.TypedName;
import symeto.shortproject.root.Global;

public class CentralUserObject extends BaseControl {
	private Item item;
	private Typeface nameTypeface, italic;

	/**
	 * The first super argument is true only when the item belongs to no group, and updateObject
	 * repeats the same test later. Both typefaces are resolved once here and reused on every
	 * fillView call.
	 */
	CentralUserObject(Item item) {
		super(!item.hasGroup(), item.getUid(), 0);
		this.item = item;
		italic = TypedName.getTypeface(Typeface.ITALIC);
		nameTypeface = TypedName.getTypeface(TypedName.getExtTypefaceCode(item));
	}

	/**
	 * Builds an instance with no item and uid 0; updateObject then does nothing, and setNewItem
	 * must be called before any method that reads item.
	 */
	CentralUserObject() {
		super(true, 0, 0);
	}

	void updateObject() {
		if (item != null) {
			// Swaps in the project's current instance for the same uid so later reads see it; the
			// level is recomputed because attach and detach change hasGroup.
			item = Global.getProject().getItem(item.getUid());
			updateLevel(!item.hasGroup());
		}
	}

	void setNewItem(Item item) {
		this.item = item;
		// updateObject runs first, so the uid passed to setNewUid comes from the refreshed project
		// copy.
		updateObject();
		setNewUid(this.item.getUid());
	}

	@Override
	protected boolean isExpandable() {
		return ItemUtil.isGroupWithMembers(item);
	}

	@Override
	public int getLayoutLine(Context context, int listWidth, boolean expanded) {
		// Group members use the member layout and top-level items use the item layout.
		return item.hasGroup() ? R.layout.central_member_line : R.layout.central_item_line;
	}

	@Override
	protected int getBackDrawable() {
		return 0;
	}

	@Override
	protected void fillView(View view, boolean expanded, boolean beingMoved) {
		fillLineIcon(view, expanded, beingMoved);
		fillText(view, expanded);
		ItemHelper reader = new ItemHelper(item);
		String beginTime = MyDateFormat.limitedTimeString(reader.getBeginTime(), true);
		// Events show only a begin time, so their end text is blank.
		String endTime = item.isEvent() ? "" : MyDateFormat.limitedTimeString(reader.getEndTime(), false);
		TextView textView = view.findViewById(R.id.textView_two);
		textView.setText(beginTime);
		textView.setTypeface(italic);
		textView.setCompoundDrawablesWithIntrinsicBounds(
				item.isFixedBegin() ? R.mipmap.pin21 : R.mipmap.nopin_14_21, 0, 0, 0);
		textView = view.findViewById(R.id.textView_third);
		textView.setText(endTime);
		textView.setTypeface(italic);
		// The end pin appears only for tasks with a fixed end; any non-task always gets the no-pin
		// icon.
		textView.setCompoundDrawablesWithIntrinsicBounds(item.isTask() && item.isFixedEnd() ?
				R.mipmap.pin21 : R.mipmap.nopin_14_21, 0, 0, 0);
		// The background is changed only while the line is being moved.
		if (beingMoved) {
			view.setBackgroundResource(R.drawable.selection_back);
		}
	}

	private void fillText(View convertView, boolean expanded) {
		TextView textView = convertView.findViewById(R.id.textView_text);
		// The layout may lack this view, in which case no name is drawn.
		if (textView != null) {
			textView.setText(getText(convertView.getContext(), expanded));
			textView.setTypeface(nameTypeface);
		}
	}

	@Override
	protected int getLineIconId(boolean expanded) {
		return ItemUtil.getItemTypeIconId(item);
	}

	@Override
	protected CharSequence getText(Context context, boolean expanded) {
		return item.getName();
	}

	@Override
	public int getMenuId() {
		return R.menu.central_action_menu;
	}

	@Override
	public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
		ItemHelper selReader = new ItemHelper(item);
		Project project = getProject();
		updateItemVisibility(menu, R.id.item_edit, true);
		// The expand or compact entry is only updated for groups with members, and its icon and
		// title follow the current expansion state.
		if (ItemUtil.isGroupWithMembers(item))
			updateInvertItem(menu, isExpanded(activity), R.mipmap.compact, R.mipmap.expand,
					R.string.compact, R.string.expand);
		// Delete is hidden whenever hasNotMemberSuccessor reports true.
		updateItemVisibility(menu, R.id.item_delete, !selReader.hasNotMemberSuccessor());
		updateItemVisibility(menu, R.id.item_insert, true);
		updateItemVisibility(menu, R.id.item_add, !ItemUtil.isGroupWithMembers(item));
		updateItemVisibility(menu, R.id.item_up, project.canGoUp(item));
		updateItemVisibility(menu, R.id.item_down, project.canGoDown(item));
		updateItemVisibility(menu, R.id.item_attach, project.canEnterPrecedingGroup(item));
		updateItemVisibility(menu, R.id.item_detach, project.isGroupLastMember(item));
		// The link submenu is hidden when nothing can be linked, and otherwise rebuilt from
		// scratch on every prepare.
		ArrayList<Item> selectables = selReader.getSelectables();
		MenuItem selec = menu.findItem(R.id.item_link_delay);
		selec.setVisible(!selectables.isEmpty());
		if (!selectables.isEmpty()) {
			Menu subMenu = selec.getSubMenu();
			subMenu.clear();
			int order = 0;
			for (Item selectable : selectables) {
				// All entries share the id item_link_to_selec and differ only in order, which is
				// the index into selectables; onLink relies on getSelectables returning the same
				// list in the same order.
				subMenu.add(Menu.NONE, R.id.item_link_to_selec, order, ItemUtil.getIconedLimitedName(selectable, 20));
				++order;
			}
		}
	}

	@Override
	public void executeMainCommand(ControlsActivity activity) {
		// A group with members toggles its expansion on the main command, and anything else opens
		// the editor.
		executeAction(activity, ItemUtil.isGroupWithMembers(item) ? R.id.item_invert : R.id.item_edit);
	}

	@Override
	public void executeAction(ControlsActivity activity, MenuItem item) {
		int itemId = item.getItemId();
		// Link entries carry their list index in the menu order, so they go to onLink; all other
		// ids go to the id-based overload.
		if (itemId == R.id.item_link_to_selec) {
			onLink(activity, item.getOrder());
		} else {
			executeAction(activity, itemId);
		}
	}

	private void onLink(ControlsActivity activity, int order) {
		ItemHelper reader = new ItemHelper(item);
		ArrayList<Item> selectables = reader.getSelectables();
		Debug.trace("CentralUserObject onLink order", order);
		// Example: with three selectables, order 2 links to the third one, and an order outside
		// 0..2 is only logged.
		if (order >= 0 && order < selectables.size()) {
			Item selectable = selectables.get(order);
			item.addPredecessor(selectable.getUid(), true, 0);
			// 6: refreshes the action menu and the lines
			activity.finishAction(6, this, true, true);
			Debug.trace("CentralUserObject onLink ajout lien uid %d predUid %d", item.getUid(), selectable.getUid());
		} else
			Debug.error("CentralUserObject onLink order out", order);
	}

	@Override
	public void executeAction(ControlsActivity activity, int itemId) {
		Project project = getProject();
		switch (itemId) {
			case R.id.item_edit: {
				editItem(activity, this.item.getUid(), false);
				break;
			}
			case R.id.item_invert: {
				activity.finishActionInvertingExpansion(getUid());
				break;
			}
			case R.id.item_insert_group: {
				// Type codes passed here follow the case labels: 0 task, 1 event, 2 group.
				// Insertion passes this item as the initial item.
				createNewItem(activity, 2, item);
				break;
			}
			case R.id.item_insert_task: {
				createNewItem(activity, 0, item);
				break;
			}
			case R.id.item_insert_event: {
				createNewItem(activity, 1, item);
				break;
			}
			case R.id.item_add_task: {
				// Adding after passes the next list entry as the initial item instead of this one.
				addAfter(activity, 0);
				break;
			}
			case R.id.item_add_group: {
				addAfter(activity, 2);
				break;
			}
			case R.id.item_add_event: {
				addAfter(activity, 1);
				break;
			}
			case R.id.item_up: {
				project.moveUp(item);
				// Code 3 recomputes and replaces the whole list because the order changed.
				activity.finishAction(3, this, true, true);
				break;
			}
			case R.id.item_down: {
				project.moveDown(item);
				activity.finishAction(3, this, true, true);
				break;
			}
			case R.id.item_attach:
			case R.id.item_detach: {
				boolean attach = itemId == R.id.item_attach;
				// When updateGroupAttachment returns false, only a failure message is shown.
				if (project.updateGroupAttachment(attach, item)) {
					updateObject();
					Item group = null;
					// After an attach, the list is rebuilt with the new group expanded so the item
					// stays visible; a detach, or an attach with no group found, uses a plain list
					// replacement.
					if (attach)
						group = project.getGroupForMember(item.getUid());
					if (group == null)
						activity.finishAction(3, this, true, true);
					else
						activity.finishActionExpanding(this, false, true, true, group.getUid());
				} else
					activity.showRequestFailure("CentralUserObject attach");
				break;
			}
			case R.id.item_delete: {
				String name = item.getName();
				String typeName = new MyDateFormat().trMin(ItemTypes.getItemTitleId(item.getItemType()));
				String del = activity.getString(R.string.confirm_del, typeName, name);
				// Groups that still have members get a different confirmation text.
				boolean withMembers = item.isGroup() && project.hasMembers(item.getUid());
				if (withMembers)
					del = activity.getString(R.string.confirm_del_group, typeName, name);
				// Nothing is deleted yet; request code 101 brings the answer back through
				// onCommandOk.
				showConfirm(activity, R.string.confirm_del_hdr, del, 101);
				break;
			}
		}
	}

	private static void editItem(ControlsActivity activity, int uid, boolean fromStart) {
		Debug.trace("CentralUserObject editItem uid", uid);
		Intent intent = new Intent(activity, ItemActivity.class);
		intent.putExtra("Item uid", uid);
		// Request code 7. The project state travels in the "Proj bundle" extra.
		startNewActivityForResult(activity, intent, 7);
	}

	private static void startNewActivityForResult(ControlsActivity activity, Intent intent, int requestCode) {
		// Clears the selection before leaving and packs the current project into the intent, so
		// every activity started this way gets the project state.
		activity.clearSelection(false);
		intent.putExtra("Proj bundle", Global.updateProjectBundle(true, false, true));
		activity.startActivityForResult(intent, requestCode);
	}

	private static Project getProject() {
		return Global.getProject();
	}

	static void createNewItem(ControlsActivity activity, int itemType, Item initItem) {
		// A null initial item becomes uid 0 for NewItemObject.
		int initGrUid = initItem == null ? 0 : initItem.getUid();
		NewItemObject newItem = new NewItemObject(activity, itemType, initGrUid);
		// The activity keeps this as its pending control until it is put into the map or the
		// command is cancelled.
		activity.setNewControl(newItem);
	}

	private CentralUserObject getCentralObject(TreeBase base) {
		try {
			// Returns null instead of throwing when the list entry is another kind of control.
			return (CentralUserObject) base;
		} catch (ClassCastException e) {
			Debug.error("CentralUserObject getCentralObject ClassCastException " + e.getLocalizedMessage());
			return null;
		}
	}

	private void addAfter(ControlsActivity activity, int itemType) {
		TreeBase base = activity.nextObjectInList();
		// When this is the last entry there is no next object, and the new item gets no initial
		// item.
		if (base == null)
			createNewItem(activity, itemType, null);
		else {
			CentralUserObject central = getCentralObject(base);
			if (central != null)
				createNewItem(activity, itemType, central.item);
			else
				activity.showRequestFailure("CentralUserObject addAfter");
		}
	}

	private void deleteItem() {
		Project project = getProject();
		Debug.trace("CentralUserObject processDialogOk DELETING uid", item.getUid());
		// Group members are deleted first, then the group itself.
		if (item.isGroup())
			for (Item member : project.getGroupMembers(item.getUid()))
				project.deleteItem(member);
		project.deleteItem(item);
	}

	@Override
	public void onCommandOk(ControlsActivity activity, int requestCode, Object tag) {
		Debug.trace("CentralUserObject onCommandOk code", requestCode);
		// Only the delete confirmation is handled here.
		if (requestCode == 101) {
			deleteItem();
			// 4: removes the control and replaces the list
			activity.finishAction(4, this, false, true);
		}
	}
}
