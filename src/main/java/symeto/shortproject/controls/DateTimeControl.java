/*
 * Shows and edits one point in time: an item's begin or end, or the project begin when the item is
 * null. The absolute minute value and whether it is pinned are cached in minutesDate and
 * isFixedTime, and updateFixedTime refreshes them in the constructor, before each fillView, and
 * after pinning or unpinning. Only a pinned value can be edited, either its year and month through
 * a YearMonthCommand or its day and time through a DayTimeCommand, each bounded by getMinMinutes
 * and getMaxMinutes. updateCurItem writes the results back to the item or to the project data.
 */
package symeto.shortproject.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import symeto.shortproject.R;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.commands.DayTimeCommand;
import symeto.shortproject.commands.YearMonthCommand;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.Shared;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.root.Global;

// Begin or end date of an item, or project begin when no item is given
public class DateTimeControl extends BaseControl
{
	private boolean isBegin;
	private Item curItem;
	private boolean isForProject;  // true for the project begin
	private boolean isFixedTime;
	private ItemUtil itemUtil;
	private int minutesDate; // absolute minutes

	public DateTimeControl(Item item, boolean begin)
	{
		super(true, begin ? 4 : 13, getHdrId(item, begin));
		this.curItem = item;
		this.isBegin = begin;
		
		itemUtil = new ItemUtil(curItem, false);
		isForProject = (item == null);
		
		updateFixedTime();
	}
	
	private static int getHdrId(Item item, boolean begin)
	{
		// Ends use the end header; an event's begin is labelled as a time, and any other begin as
		// a begin.
		if(!begin)
			return R.string.end;
		return (item != null && item.isEvent()) ? R.string.time : R.string.begin;
	}

	private Project getProject()
	{
		return Global.getProject();
	}
	
	@Override
	public void fillView(View view,	boolean isSel, boolean isChecked)
	{
		// isSel value is ignored, dateTime is always selectable
		updateFixedTime();
    	super.fillView(view, true, isChecked);
    }
	
	private void updateFixedTime()
	{
		if(isForProject)
		{
			// The project begin is treated as pinned, so it can always be edited but never fixed
			// or unfixed.
			isFixedTime = true;
			minutesDate = getProject().getProjectBegin();
		}
		else
		{
			if(isBegin)
				isFixedTime = curItem.isFixedBegin();
			else
				isFixedTime = curItem.isFixedEnd();
			
			minutesDate = isBegin ? itemUtil.getBeginTime() : itemUtil.getItemEnd();
		}
	}
	
	@Override
	public boolean isSelectable() {
		// A line stays selectable whenever it can be edited, pinned or unpinned, so its menu has
		// at least one visible action.
		return isFixedTime || canUnfix() || canFix();
	}
	
	@Override
	public CharSequence getText(Context ctxt, boolean isSelectable)
	{
		return MyDateFormat.timeString(minutesDate, isBegin);
	}
	
	@Override
	protected void fillExtendedText(TextView textGroup)
    {
		super.fillExtendedText(textGroup);
    	if(isFixedTime)
			textGroup.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.pin21, 0, 0, 0);
    }

	private int getMinMinutes()
	{
		// An end can't be set before the item's computed begin.
		return isBegin ? getMinBegin() : itemUtil.getBeginTime();
	}
		
	private int getMaxMinutes()
	{
		// Ends have only the fixed constant as their upper limit.
		return isBegin ? getMaxBegin() : 68372640;
	}
	
    private Bundle getYmArgs()
	{
		Bundle args = new Bundle();

		int minMinutes = getMinMinutes();
		int maxMinutes = getMaxMinutes();
		
		// Bounds and value are given as year*100+month, for example March 2024 as 202403.
		args.putInt("Key min", getYearMonth(minMinutes));
		args.putInt("Key max", getYearMonth(maxMinutes));
		args.putInt("Value", getYearMonth(minutesDate));
		
		return args;
	}
    
	private Bundle getDhmArgs()
	{
		Bundle args = new Bundle();
		args.putInt("Value", minutesDate);
		
		int minMinutes = getMinMinutes();
		int maxMinutes = getMaxMinutes();
		// Bounds are in absolute minutes; the day numbers below are only traced.
		args.putInt("Key min", minMinutes);
		args.putInt("Key max", maxMinutes);
		int minDate = minMinutes/Shared.MINUTES_IN_DAY;
		int maxDate = maxMinutes/Shared.MINUTES_IN_DAY;
		Debug.trace("DateTimeControl getDhmArgs minDate %d maxDate %d", minDate, maxDate);
		
		return args;
	}
    
    private int getMaxBegin()
    {
    	if(isForProject) 
    		return getProjectMaxTime();

    	int res = 68372640;
    	// A plain item's begin can't pass its own pinned end, and a group's begin can't pass the
    	// earliest pinned begin among its members; with no pins, the fixed constant is the limit.
    	if(!curItem.isGroup())
    	{
    		if(curItem.isFixedEnd()) 
    			res = curItem.getFixedEnd();
    		return res;
    	}    	
    	// set maxBegin to earliest member Fixed Begin
		for( Item member : getProject().getGroupMembers(curItem.getUid()))
		{
			if(member.isFixedBegin()) 
				res = Math.min(res, member.getFixedBegin());
		}
    	return res;
    }
    
	private int getProjectMaxTime()
	{
		Item sortedItems[] = getProject().getSortedItems();
		int minFixedTime = 68372640;
		for(Item it : sortedItems)
		{
			// Events are skipped, so the project begin stays at or before the earliest pinned
			// non-event begin.
			if(it.isFixedBegin() && !it.isEvent()) 
				minFixedTime = Math.min(minFixedTime, it.getFixedBegin());
		}
		
		Debug.trace("DateTimeControl getProjectMaxTime :%d projetBegin %d", minFixedTime, getProject().getProjectBegin());
		return minFixedTime;
	}
	
	private int getMinBegin()
	{
		if(isForProject)
			return 0;
		
		// A group member can't start before its group's pinned begin. A member whose group isn't
		// found, and any non-event outside a group, is bounded by the project begin, while an
		// event outside a group is bounded only by 0.
		if(curItem.hasGroup())
		{
			Item group = getProject().getGroupForMember(curItem.getUid());
			if(group != null)
				return group.getFixedBegin();
		}
		else if(curItem.isEvent())
			return 0;
		
		return getProject().getProjectBegin();
	}
	
    @Override
	public void onPrepareActionMenu(ControlsActivity activity, Menu menu)
	{
    	// Editing actions appear only for a pinned value; fix and unfix follow the rules below.
    	updateItemVisibility(menu, R.id.item_modify_year, isFixedTime);
    	updateItemVisibility(menu, R.id.item_modify_count, isFixedTime);
		updateItemVisibility(menu, R.id.item_unfix, canUnfix());
		updateItemVisibility(menu, R.id.item_set_fixed, canFix());
	}
    
    private boolean canUnfix()
    {
    	if(isBegin)
			return canUnfixBegin();
		// An end can be unpinned whenever it is pinned.
		return isFixedTime;
    }
    
	private boolean canFix()
	{
		if(isBegin)
			return canFixBegin();
		else
			return canFixEnd();
	}
	
	private boolean canUnfixBegin()
	{
		// The project begin is never unpinned, and whether a group can be unpinned is decided by
		// the project.
		if(isForProject || !isFixedTime)
			return false;
		
		if(curItem.isGroup())
			return getProject().canUnfixGroup(curItem.getUid());
		else if(curItem.isTask())
			return !curItem.isFixedEnd(); // can't unfix begin if end is already fixed
		return true;
	}

	private boolean canFixBegin()
	{
		if(isFixedTime)
			return false;
		// A group member asks the project; any other unpinned begin can be pinned.
		if(curItem.hasGroup())
			return getProject().canFixMember(curItem.getUid());
		
		return true;
	}
		
	private boolean canFixEnd()
	{
		// Only a task with a pinned begin can have its end pinned.
		if(isFixedTime)
			return false;
		if(curItem.isFixedBegin() && curItem.isTask()) // task begin is already fixed
			return true;
		
		return false;
	}
	
    @Override
	public void executeMainCommand(ControlsActivity activity)
    {
    	// For an unpinned value the main command opens nothing.
    	if(isFixedTime)
    		executeAction(activity, R.id.item_modify_count);
	}

	@Override
	public void executeAction(ControlsActivity activity, int actionId)
	{
		switch(actionId)
		{
		case R.id.item_modify_year:
			Bundle args = getYmArgs();
			showCommandFragment(activity, new YearMonthCommand(), 1, args);
			break;
		case R.id.item_modify_count:
			args = getDhmArgs();
			showCommandFragment(activity, new DayTimeCommand(), 2, args);
			break;
		case R.id.item_set_fixed:
			if(isBegin)
			{
				// Pinning stores the currently computed time; a refusal is reported, yet the cache
				// is still refreshed and the action finished.
				if(!curItem.setFixedBegin(minutesDate))
					activity.showRequestFailure("DateTimeControl exec setFixedBegin");
			}
			else if(!curItem.setFixedEnd(minutesDate))
				activity.showRequestFailure("DateTimeControl exec setFixedEnd");
			// Reads back what the item now holds, so the line shows the new pin state.
			updateFixedTime();
			activity.finishAction(6, this, true, true);
			break;
		case R.id.item_unfix:
			if(isBegin)
				curItem.clearFixedBegin();
			else
				curItem.clearFixedEnd();
			updateFixedTime();
			activity.finishAction(6, this, true, true);
			break;
		}
	}
	
	@Override
	public void onCommandOk(ControlsActivity activity, int commandId, Object obj)
	{
		// Command 1 returns a year-month value and command 2 returns absolute minutes; both are
		// stored through updateCurItem.
		switch(commandId)
		{
		case 1: 
			replaceYearMonth((Integer) obj);
			activity.finishAction(2, this, false, true);
			break;
		case 2:
			minutesDate = (Integer) obj;
			updateCurItem();
			activity.finishAction(2, this, false, true);
			break;
		}
	}
	
	private int getYearMonth(int minutes)
	{
		// Converts absolute minutes to a day number and then to year*100+month.
		int date = minutes/Shared.MINUTES_IN_DAY;
		int[] ymd = CalUtil.getYearMonthDay(date);
		return ymd[0]*100 + ymd[1];
	}
	
	// set Year and month
	private void replaceYearMonth(int yearMonth)
	{
		// Example: 202403 gives year 2024, month 3. The day of month and the minutes within the
		// day are kept, the day within the month's length and the result within the bounds.
		int year = yearMonth/100;
		int month = yearMonth%100;
		int oldDate = minutesDate/Shared.MINUTES_IN_DAY;
		// For example, day 31 moved to month 2 of a leap year becomes day 29.
		int day = Math.min(CalUtil.getDay(oldDate), CalUtil.getMonthDaysNumber(month, CalUtil.isLeapYear(year)));
		int hourMin = minutesDate%Shared.MINUTES_IN_DAY;
		int newDate = CalUtil.getDate(year, month, day);
		minutesDate = Math.max(Math.min(newDate*Shared.MINUTES_IN_DAY + hourMin, getMaxMinutes()), getMinMinutes());
		Debug.trace("DateTimeControl replaceYearMonth yearMonth %d olDate %d newDare %d", yearMonth, oldDate, newDate);
		updateCurItem();
	}
	
	private void updateCurItem()
	{
		if(isForProject)
		{
			// The project begin is stored in the project data, and an item's value becomes its
			// pinned begin or end.
			getProject().getProjectData().setNewBegin(minutesDate);
		}
		else
		{
			if(isBegin)
				curItem.setFixedBegin(minutesDate);
			else
				curItem.setFixedEnd(minutesDate);
		}
	}
	
	@Override
	public int getMenuId()
	{
		return R.menu.date_menu;
	}
	
}
