/*
 * Lists every sorted project item with its responsible person and, for tasks, its workload, then
 * writes the sum of all workloads in a separate totals line. Each row is a List3Object built from
 * the item's iconed name, the responsible string and the workload string. The totals line is
 * filled through List3Adapter.fillLine, outside the list itself.
 */
package symeto.shortproject.lists;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.adapters.List3Adapter;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.Shared;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Task;
import symeto.shortproject.model.TypedName;
import symeto.shortproject.root.Global;
import symeto.shortproject.root.RootActivity;

public class ResponsActivity extends RootActivity {
		
	//-------------------------------------------------------------------------
	protected int getLayoutId(){ return R.layout.respons_list ; }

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
	    MyDateFormat df = new MyDateFormat();
		Item[] items = project.getSortedItems();
		int workload = 0 ;
		int totalWorkload = 0 ;

		for(Item item : items) {
            // Reset for each item so that non-task items add 0 to the total.
            workload = 0 ;
			
			String s = item.getRespon();
			// A null responsible is kept as null; only non-null strings go through setInsecable.
			if (s != null) s = Shared.setInsecable(s);

            // Non-task items show an empty workload column.
            String wkStr = "";
			if (item.isTask()) {
				workload = ((Task) item).getWorkload();
				wkStr = df.durationString(workload);
			}
			
			CharSequence name = ItemUtil.getIconedToppedName(item, true);
    		int typefaceCode = TypedName.getExtTypefaceCode(item);
            list.add(new List3Adapter.List3Object(typefaceCode, name, s, wkStr));
			// Summed as whole minutes; only tasks contribute a non-zero value.
			totalWorkload += workload;
		}
				
        listView.setAdapter( new List3Adapter(listView, R.layout.string_int_line, list, 
        		false, false));
 
        // fill the total line 
 		View vTotal = findViewById(R.id.line_totals);
		String s = getResources().getString(R.string.totals);
		String wk = df.durationString(totalWorkload);
 		// The totals row uses typeface code 0 and an empty responsible column.
 		List3Adapter.fillLine(vTotal, new List3Adapter.List3Object(0, s, "", wk), true);
	} 
}
