/*
 * Shows a message with an optional header title and icon, taken from the "Msg", "Key title" and
 * "Key icon" arguments. "Key single" hides the Cancel button. Because cancelOnOk always returns
 * false and getCurData returns null, Ok always reaches onCommandOk with null data.
 */
package symeto.shortproject.commands;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import symeto.shortproject.R;

/**
 * Demande une comfirmation avec deux boutons ok et annul.
 *
 */
public class ConfirmCommand extends BaseCommand {

    @Override
    protected void processCreateView(Bundle savedInstanceState, Bundle startArgs) {
        int icon;
        // The title and the icon are applied only for positive resource ids; 0 is the default when
        // a key is missing.
        int title = startArgs.getInt("Key title", 0);
        if (title > 0) {
            TextView tvTitle = (TextView)frame.findViewById(R.id.textView_hdr);
            tvTitle.setText(title);
        }
        String msg = startArgs.getString("Msg");
        TextView textView = (TextView)frame.findViewById(R.id.textView_text);
        textView.setText(msg);

        icon = startArgs.getInt("Key icon", 0);
        if (icon > 0) {
            ImageView icView = (ImageView)frame.findViewById(R.id.imageView_line_icon);
            icView.setImageResource(icon);
        }

        boolean singleButton = startArgs.containsKey("Key single");

        if (singleButton) {
            maskCancel();
        }
    }

    @Override
    protected  boolean cancelOnOk(Object obj) {
        return false;
    }

    @Override
    protected int getLayoutId() { return R.layout.command_confirm;}


    @Override
    protected Object getCurData() {
        return null;
    }
    protected float getPanelRatio() {
        return 0.3f;
    }

}
