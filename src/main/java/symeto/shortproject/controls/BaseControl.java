/*
 * Base for lines in the controls list. Each control has a uid, used for ordering and for asking
 * the ControlsActivity whether the control is new or expanded, and a header string id that also
 * serves as the action title. A menu choice goes through executeAction(act, MenuItem) to the
 * subclass's executeAction by item id. Edits open a command fragment with a Bundle keyed "Value",
 * "Key min", "Key max" and "Key title", plus "Key new" for new controls. Subclasses apply results
 * in onCommandOk and may supply counter, spinner or result data, which default to null.
 */
package symeto.shortproject.controls;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.adapters.SelectablesListActivity;
import symeto.shortproject.adapters.TreeSelectable;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.commands.BaseCommand;
import symeto.shortproject.commands.BaseCountCommand;
import symeto.shortproject.commands.BaseEditCommand;
import symeto.shortproject.commands.ConfirmCommand;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.SpinnerData;

// Controls are the items to be filled in the controls list
public abstract class BaseControl extends TreeSelectable implements Comparable<BaseControl>
{
	private int headerId;
	
	public BaseControl(boolean isSelectable, int _controlUid, int _headerId)
	{
		super(isSelectable, _controlUid);
		this.headerId = _headerId;
	}
	
	// orders controls by uid
	@Override
	public int compareTo(BaseControl ctl) {
		// Sorts controls by ascending uid.
		return getUid() - ctl.getUid();
	}
	
	@Override
	public int getMenuId() {
		return R.menu.mod_del_menu;
	}
	
	@Override
	public int getActionTitle() {
		return headerId;
	}

	@Override
	protected int getHeaderId() {
		return headerId;
	}
	
	@Override
	protected int getLineIconId(boolean isSelectable) // no icon
	{
		return 0;
	}
	
	/**
	 * Level-1 controls cannot be deleted, which hides the delete item in onPrepareActionMenu.
	 */
	boolean canDelete() {
		return !isLevel1();
	}
	
	protected boolean isNewControl(ControlsActivity act)
	{
		// A control counts as new while the activity holds no control with its uid.
		return !act.hasControl(getUid());
	}
	
	protected boolean isExpanded(ControlsActivity act)
	{
		return act.isExpanded(getUid());
	}

	public void onPrepareActionMenu(ControlsActivity act, Menu menu)
	{
		updateItemVisibility(menu, R.id.item_modify_count, true);
		updateItemVisibility(menu, R.id.item_delete, canDelete());
	}
	
	protected void updateInvertItem(Menu menu, boolean inverted, 
			int invertedDrawable, int straightDrawable, int invertedTitle, int straightTitle)
	{
		MenuItem item = menu.findItem(R.id.item_invert);
	    if(item != null)
	    {
	    	item.setVisible(true);
	    	int resId = inverted ? invertedDrawable: straightDrawable;
	    	// A drawable id of zero or less leaves the current icon in place, while the title is
	    	// always replaced.
	    	if(resId > 0)
	    		item.setIcon(resId);

	    	resId = inverted ? invertedTitle : straightTitle;
	    	item.setTitle(resId);
	    }
	}
	
	public void executeAction(ControlsActivity act, MenuItem menuItem)
	{
		int actionId = menuItem.getItemId();
		executeAction(act, actionId);
	}
	
	// Executes the menu action with the given id
	public abstract void executeAction(ControlsActivity activity, int actionId);
	
	/**
	 * The default main command is the modify action; subclasses that need other behaviour override
	 * it.
	 */
	public void executeMainCommand(ControlsActivity activity) 
	{
		executeAction(activity, R.id.item_modify_count);
	}
	
	protected Bundle getBaseExtraArgs(int curValue, int minValue, int maxValue, int headerId)
	{
		Bundle args = new Bundle();
		args.putInt("Value", curValue);
		args.putInt("Key min", minValue);
		args.putInt("Key max", maxValue);
		args.putInt("Key title", headerId);
		return args;
	}
	
	/**
	 * Passes only the current value; no limits are set here.
	 */
	public void showNumberCommand(ControlsActivity activity, BaseCountCommand numberCommand, int commandId, int curValue){
		Bundle args = new Bundle();
		args.putInt("Value", curValue);
		showCommandFragment(activity, numberCommand, commandId, args);		
	}
	
	protected void showEditCommand(ControlsActivity activity, BaseEditCommand editCommand, int commandId, String curValue, int headerId, ArrayList<String> keyMap)
	{
		Bundle args = new Bundle();
		args.putString("Value", curValue);
		args.putInt("Key title", headerId);
		if(keyMap != null)
			args.putStringArrayList("Key map", keyMap);
		if(isNewControl(activity))
			args.putBoolean("Key new", true);
		showCommandFragment(activity, editCommand, commandId, args);
	}
	
	protected void showCommandFragment(ControlsActivity activity, BaseCommand command, int commandId, Bundle args)
	{
		// Every fragment opened through here gets the "Key new" flag when the control is new,
		// added to the caller's arguments.
		if(isNewControl(activity))
			args.putBoolean("Key new", true);
		
		activity.showCommandFragment(command, commandId, args);
	}
	
	/**
	 * Opens a new ConfirmCommand with the message and title; it accepts any
	 * SelectablesListActivity and adds no "Key new" flag.
	 */
	protected void showConfirm(SelectablesListActivity activity, int headerId, String msg, int commandId)
	{
		Bundle args = new Bundle();
		args.putString("Msg", msg);
		args.putInt("Key title", headerId);
		activity.showCommandFragment(new ConfirmCommand(), commandId, args);
	}

	public void onCommandOk(ControlsActivity activity, int commandId, Object obj) 
	{
		// The default ignores the command id and the result and only ends the action.
		activity.finishAction(2, this, false, false);
	}
	
	/**
	 * commandId and counterId are ignored here.
	 */
	public String displayedValue(int commandId, int counterId, int value)
	{
		return Integer.toString(value);
	}
	
	//-------------------- Data for CountCommand
	public BasicCounterData getCounterData(int commandId, int startValue)
	{
		return null;
	}
	
	//-------------------- Data for CountCommand
	public SpinnerData getSpinnerData(int commandId, int startValue){
		return null;
	}
	
	//-------------------- Data for EditCommand
	public Object getResultObject()
	{
		return null;
	}
}
