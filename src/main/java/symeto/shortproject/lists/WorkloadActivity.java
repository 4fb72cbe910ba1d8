/*
 * Shows workload per period since the project begin, with an essential and a total column per
 * period and a totals line below the list. Period data comes from Wkld.fillWorkloads; each entry
 * becomes a row through fillObject, which rounds both workloads to whole minutes. The column sums
 * are kept as floats and rounded only once in the totals line.
 */
package symeto.shortproject.lists;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.adapters.List3Adapter;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Wkld;
import symeto.shortproject.root.Global;
import symeto.shortproject.root.RootActivity;

public class WorkloadActivity extends RootActivity {
	
	private MyDateFormat df ;
		
	//-------------------------------------------------------------------------
	protected int getLayoutId(){ return R.layout.workload_list ; }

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
		View vTotal = findViewById(R.id.line_totals);		

	    final Project project = Global.getProject();
		TextView textView = findViewById(R.id.textView_begin); 
		df = new MyDateFormat();
		// Shows the project begin above the list as the reference for the periods.
		textView.setText(df.fullTimeString(project.getProjectBegin(), true));		
		
        ArrayList<Wkld> list = Wkld.fillWorkloads();
	    ArrayList<List3Adapter.List3Object> objList = new ArrayList<>();
		// Summing unrounded values means the total can differ from the sum of the displayed rows:
		// two rows of 10.4 show 10 and 10, while the total 20.8 shows 21.
		float essTot = 0.0f; float totTot = 0.0f;
		
		for(Wkld wkld : list) { 
			essTot += wkld.ess; 
			totTot += wkld.tot; 
			// Each period label is produced by Wkld.periodString from the shared date formatter.
			objList.add(fillObject(Wkld.periodString(df, wkld.period), wkld.ess, wkld.tot));
		}
        listView.setAdapter( new List3Adapter(listView, R.layout.two_int_line, objList, true, false));
			         
        // fill the total line 
		List3Adapter.fillLine(vTotal, fillObject(getString(R.string.totals), essTot, totTot), true);
	}
	
	/** builds a line with both workloads rounded to whole minutes */ 
	private List3Adapter.List3Object fillObject(String label, float wEss, float wTot) {
		// Adding 0.5 before the cast rounds to the nearest minute, e.g. 90.6 gives 91 and 90.4
		// gives 90.
		String sEss = MyDateFormat.durationString((int)(wEss + 0.5f));
		String sTot = MyDateFormat.durationString((int)(wTot + 0.5f));
		return new List3Adapter.List3Object(0, label, sEss, sTot);
	}

}
