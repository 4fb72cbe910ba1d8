/*
 * Lists the time margins of the project's essential items in sorted order. For each essential item
 * that has margins in the project's Times, one row holds the item's iconed name with its minimum
 * and maximum margin formatted as durations. Items without margins are left out, and the rows are
 * handed to a List3Adapter on the listView1 list.
 */
package symeto.shortproject.lists;

import android.graphics.Point;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.adapters.List3Adapter;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Times;
import symeto.shortproject.model.TypedName;
import symeto.shortproject.root.Global;
import symeto.shortproject.root.RootActivity;

public class MarginsActivity extends RootActivity {
		
	//-------------------------------------------------------------------------
	protected int getLayoutId(){ return R.layout.margins_list ; }

	//-------------------------------------------------------------------------
	@Override
	protected int getMenuId() {
		return R.menu.help_menu ;
	}

	//-------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	             		    
	    
        ListView listView = findViewById(R.id.listView1);
		ArrayList<List3Adapter.List3Object> list = new ArrayList<>();
		
	    final Project project = Global.getProject();
	    Times times = project.getTimes();
	    new MyDateFormat();
		Item[] items = project.getSortedItems();
		Point margins;

        for(Item item : items) {
        	// The assignment inside the condition is evaluated only for essential items, and a
        	// null result from getItemMargins excludes the item.
        	if (item.isEssential() && (margins = times.getItemMargins(item.getUid())) != null) {
        		// margins.x is shown as the minimum column and margins.y as the maximum.
        		String mins = MyDateFormat.durationString(margins.x);
        		String maxs = MyDateFormat.durationString(margins.y);
        		CharSequence name = ItemUtil.getIconedToppedName(item, true);
        		// The typeface code lets the adapter style each row according to its item.
        		int typefaceCode = TypedName.getExtTypefaceCode(item);
                list.add(new List3Adapter.List3Object(typefaceCode, name, mins, maxs));
            }
		}        
        listView.setAdapter( new List3Adapter(listView, R.layout.two_int_line, list, false, false));
	}	
}
