/*
 * Controls that show one line, or two when a subclass reports extra information; the second line
 * is a styled header followed by subclass text. getLayoutLine asks isSingleLine, caches the answer
 * and picks the layout, and fillView then relies on that cached flag, so the layout has to be
 * chosen before the view is filled. EstDur edits the estimated project duration with a count
 * command, and ProjectEnds shows one or two end strings and is not selectable.
 */
package symeto.shortproject.controls;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import symeto.shortproject.R;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.commands.SimpleCountCommand;
import symeto.shortproject.common.ProjectUtil;
import symeto.shortproject.common.Shared;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.SpinnerData;
import symeto.shortproject.root.Global;

public abstract class BilineControl extends BaseControl
{
	private int headerId2;
	private boolean isSingleLine;
	
	BilineControl(int uid, int headerId, int _headerId2)
	{
		super(true, uid, headerId);
		this.headerId2 = _headerId2;
	}
	
	@Override
	protected int getLayoutLine(Context ctxt, int type, boolean isSelectable)
	{
		// The answer is cached because fillView reads it later without asking again; it stays
		// false until this runs.
		isSingleLine = isSingleLine();
		return isSingleLine ? R.layout.selectable_line : R.layout.selectable_biline;
	}

	// if bi-lines : add text2 below text1
	@Override
	public void fillView(View view, boolean isSelectable, boolean isChecked)
	{
		super.fillView(view, isSelectable, isChecked);
		
		if(isSingleLine)
			return;
		
		Context ctxt = view.getContext();
		// The second header gets " : " appended, and Shared.spanHeaderedText styles only that
		// header part.
		String header2 = ctxt.getString(headerId2) + " : ";
    	TextView text2 = (TextView)view.findViewById(R.id.textView_text2);
    	CharSequence str = getText2(ctxt);
    	SpannableString fmtString = Shared.spanHeaderedText(ctxt, header2, str);
    	text2.setText(fmtString);
	}
	
	abstract boolean isSingleLine();  // abstract method to determine if 1 or 2 lines
	abstract CharSequence getText2(Context ctxt);   // Grab the text to display in second line

	/**
	 * The default ignores every action; EstDur overrides it and ProjectEnds does not.
	 */
	@Override
	public void executeAction(ControlsActivity activity, int actionId) {
	}

	public static class EstDur extends BilineControl
	{
		public EstDur()
		{
			super(12, R.string.est_dur, R.string.warning);
		}
		
		private ProjectUtil projectUtil = new ProjectUtil(false);
		
		@Override
		boolean isSingleLine()
		{
			return !projectUtil.checkExceedEstimate(); // 1 line if no warning
		}

		@Override
		CharSequence getText2(Context ctxt)
		{
			return ctxt.getString(R.string.project_exceed);
		}

		@Override
		protected CharSequence getText(Context ctxt, boolean isSelectable)
		{
			return Integer.toString(getEstDur()) + " " + ctxt.getString(R.string.days);
		}

		private int getEstDur()
		{
			return Global.getProjectData().getEstDuration(); 
		}
		
		@Override
		public void executeAction(ControlsActivity activity, int actionId)
		{
			switch(actionId)
			{
			case R.id.item_modify_count:
				// The allowed range is 1 to 999 days, starting from the stored estimate, and the
				// result comes back as command 1.
				Bundle args = getBaseExtraArgs(getEstDur(), 1, 999, R.string.est_dur);
				showCommandFragment(activity, new SimpleCountCommand(), 1, args);
				break;
			}
		}
		
		//-------------------- Data for CountCommand
		@Override
		public BasicCounterData getCounterData(int commandId, int startValue)
		{
			return new BasicCounterData(1, 999, R.string.days, false);
		}
		
		//-------------------- Data for CountCommand
		@Override
		public SpinnerData getSpinnerData(int commandId, int startValue){
			// Offers steps of 1, 5 and 10 with matching labels.
			return new SpinnerData(0, "EST_DUR", new int[]{1, 5, 10}, new String[]{"1", "5", "10"});
		}
		
		@Override
		public void onCommandOk(ControlsActivity activity, int commandId, Object obj)
		{
			switch(commandId)
			{
			case 1:
				// The command result must be an Integer; it is written straight into the project
				// data.
				Global.getProjectData().setEstDuration((Integer) obj);
				activity.finishAction(2, this, false, false);
			break;
			}
			
		}	
	}
	
	public static class ProjectEnds extends BilineControl
	{
		// headerId1 is set in isSingleLine()
		private int headerId1;
		
		private ProjectUtil projectUtil = new ProjectUtil(false);
		
		public ProjectEnds()
		{
			super(13, 0, R.string.total_end);
		}

		// depending on the context, header could be "end" or "ess end"
		@Override
		protected int getHeaderId()
		{
			// Returns 0 until isSingleLine has run, because headerId1 is only set there.
			return headerId1;
		}
		
		@Override
		boolean isSingleLine()
		{
			// With a single end date, one line shows it under the end header; otherwise the header
			// changes and a second line shows getEndString(false).
			if(projectUtil.hasOneEndDate())
			{
				headerId1 = R.string.end;
				return true;
			}
			else
			{
				headerId1 = R.string.ess_end;
				return false;
			}
		}

		@Override
		CharSequence getText2(Context ctxt)
		{
			return projectUtil.getEndString(false);
		}
		
		@Override
		protected CharSequence getText(Context ctxt, boolean isSelectable)
		{
			return projectUtil.getEndString(true);
		}
				
		@Override
		public boolean isSelectable()
		{
			return false;
		}	
	}
}
