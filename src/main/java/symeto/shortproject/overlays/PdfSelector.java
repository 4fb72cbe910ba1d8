/*
 * Shows eight checkboxes that choose which sections go into a PDF and packs the choice into one
 * int of bit flags. exec restores the mask from the saved "Sel" value or from the "Int data"
 * argument, and on OK getSelection rebuilds it from the checked boxes for the activity.
 */
package symeto.shortproject.overlays;

import android.os.Bundle;
import android.widget.CheckBox;

import symeto.shortproject.R;
import symeto.shortproject.pdfv3.PdfMngr;

public class PdfSelector extends BaseFragment {

    private CheckBox[] checks;

    /**
     * boxIds[i] is paired with pdfFlags[i], so both arrays must keep the same length and order.
     */
    private Integer[] boxIds = new Integer[] {
            R.id.checkBox_dates,
            R.id.checkBox_margins,
            R.id.checkBox_gantt,
            R.id.checkBox_dependences,
            R.id.checkBox_respon,
            R.id.checkBox_workloads,
            R.id.checkBox_items_detail,
            R.id.checkbox_project_detail,
    };

    /**
     * Each flag is a distinct power of two, so a single int can hold any combination of the eight
     * sections.
     */
    private Integer[] pdfFlags = new Integer[] {
            1,
            2,
            4,
            8,
            16,
            32,
            64,
            128,
    };


    protected Object getData() { return getSelection(); }

    @Override
    protected void exec(Bundle savedState, Bundle args) {
        checks = new CheckBox[boxIds.length];
        for (int i = 0; i < boxIds.length; i++) checks[i] = frame.findViewById(boxIds[i]);
        // The saved selection takes precedence over the argument, so the user's ticks survive
        // recreation; a missing argument defaults to 0, which leaves every box unchecked.
        int initSel = savedState == null ? args.getInt("Int data", 0) : savedState.getInt("Sel");
        for (int i = 0; i < pdfFlags.length; i++) if (PdfMngr.isFlagSetted(initSel, pdfFlags[i])) checks[i].setChecked(true);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current ticks under "Sel", the key exec reads back when savedState is
        // non-null.
        outState.putInt("Sel", getSelection());
        super.onSaveInstanceState(outState);
    }

    private int getSelection() {
        int res = 0;
        for (int i = 0; i < checks.length; i++) if (checks[i].isChecked()) res = PdfMngr.setFlag(res, pdfFlags[i]);
        return res;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pdf_selector;
    }
}
