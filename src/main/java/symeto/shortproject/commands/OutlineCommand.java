/*
 * Shows a read-only summary of an Outline received in the fragment arguments, as a list of text
 * lines. fillLists turns the outline's fields into LineDesc rows in a fixed order. An adapter then
 * renders each row, styled by its type. Fields that are empty are left out, so the row count
 * varies.
 */
package symeto.shortproject.commands;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.Outline;
import symeto.shortproject.common.ProjectUtil;
import symeto.shortproject.common.Shared;

public class OutlineCommand extends BaseCommand {

    private ArrayList<LineDesc> lines;

    @Override
    protected int getLayoutId() {
        return R.layout.command_outline;
    }

    @Override
    protected void processCreateView(Bundle instate, Bundle fragArgs) {
        // Reads the arguments "List" (the Outline), "Msg" (the header text) and "Btn id" (an
        // optional string id for the OK button).
        Outline outline = (Outline) fragArgs.getParcelable("List");
        String msg = fragArgs.getString("Msg");
        TextView hdr = (TextView) frame.findViewById(R.id.textView_hdr);
        hdr.setText(msg);
        int btnID = fragArgs.getInt("Btn id", 0);
        // A positive button id relabels OK. Otherwise the cancel button is masked.
        if (btnID > 0)
            setBtnOkText(btnID);
        else
            maskCancel();
        // The lines must be built before the adapter is attached, because getCount reads them.
        fillLists(outline);
        ListView listView = (ListView) frame.findViewById(R.id.listView1);
        listView.setAdapter(new OutlineAdapter());
    }

    private class OutlineAdapter extends BaseAdapter {

        private int layoutLine = R.layout.simple_headered_line;

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call, without reusing convertView.
            View line = View.inflate(ctx, layoutLine, null);
            LineDesc desc = lines.get(position);
            fillLine(line, desc.lineType, desc.text);
            return line;
        }

        void fillLine(View line, int type, CharSequence text) {
            TextView tv_hdrd = (TextView) line.findViewById(R.id.textView_text);
            tv_hdrd.setText(text);
            // Header lines are red, item lines are single-line with a middle ellipsis, and simple
            // lines keep the layout's default style.
            switch (type) {
                case HDR_LINE:
                    tv_hdrd.setTextColor(Color.RED);
                    break;
                case ITEM_LINE:
                    tv_hdrd.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    tv_hdrd.setSingleLine();
            }
        }
    }

    /**
     * Order of the rows: error message, name, edition or creation time, begin time, content, then
     * an item count followed by one line per item.
     */
    private void fillLists(Outline out) {
        lines = new ArrayList<>();
        MyDateFormat df = new MyDateFormat();
        if (!Shared.isNullOrEmpty(out.errorMsg))
            addErrorLine(out.errorMsg);
        if (!Shared.isNullOrEmpty(out.name))
            addHeaderedLine(R.string.name, out.name);
        int outEdition = out.edition;
        // A positive edition shows the edition title built from the edition and derModif.
        // Otherwise derModif is shown as the creation time.
        if (outEdition > 0) {
            addHeaderedLine(R.string.edition, ProjectUtil.getShortEditionTitle(df, outEdition, out.derModif));
        } else {
            addHeaderedLine(R.string.created_on, MyDateFormat.timeString(out.derModif, false));
        }
        int beginDate = out.beginDate;
        // A negative beginDate means there is no begin time, and its row is left out.
        if (beginDate >= 0) {
            addHeaderedLine(R.string.begin_time, MyDateFormat.timeString(beginDate, true));
        }
        if (!Shared.isNullOrEmpty(out.content))
            addHeaderedLine(R.string.content, out.content);
        String[] items = out.itemsNames;
        if (items != null) {
            int itemsLen = items.length;
            if (itemsLen > 0) {
                addHeaderedLine(R.string.tasks_groups_events, Integer.toString(itemsLen));
                for (int i = 0; i < itemsLen; i++) {
                    // itemsHasGroups and itemsIcons are indexed by the same i, so they must be at
                    // least as long as itemsNames.
                    addItemLine(out.itemsNames[i], out.itemsHasGroups[i], out.itemsIcons[i]);
                }
            }
        }
    }

    private static final int
            HDR_LINE = 0,
            SIMPLE_LINE = 1,
            ITEM_LINE = 2;

    private void addErrorLine(String msg) {
        lines.add(new LineDesc(HDR_LINE, msg));
    }

    private void addHeaderedLine(int prefixId, String name) {
        String prefix = ctx.getString(prefixId) + " : ";
        SpannableString text = Shared.spanHeaderedText(ctx, prefix, name);
        lines.add(new LineDesc(SIMPLE_LINE, text));
    }

    private void addItemLine(String name, boolean hasGroup, int icon) {
        // The leading spaces indent item names under their count line.
        CharSequence itemName = ItemUtil.getIconedToppedName("      ", name, hasGroup, icon, false);
        lines.add(new LineDesc(ITEM_LINE, itemName));
    }

    /**
     * One list row: its style type and its already-formatted text.
     */
    private class LineDesc {
        int lineType;
        CharSequence text;

        LineDesc(int lineType, CharSequence text) {
            this.lineType = lineType;
            this.text = text;
        }
    }

    @Override
    protected Object getCurData() {
        return null;
    }

    @Override
    protected boolean cancelOnOk(Object curData) {
        return false;
    }
}
