/*
 * Builds an AlertDialog from the "Code" and "Msg" arguments and lets subclasses supply an optional
 * layout, set it up in exec and provide the result through getData. The OK button sends code and
 * getData() to the hosting RootActivity's onDialogOk, and cancelling sends the same code to
 * onDialogsCanceled, so the activity can tell which request is answered. exec runs after frame is
 * inflated, so subclasses can look up their views there. The message and the OK label are both
 * resized by span.
 */
package symeto.shortproject.overlays;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import symeto.shortproject.R;
import symeto.shortproject.root.RootActivity;

public abstract class BaseFragment extends DialogFragment {

    protected Context ctx;
    protected View frame;
    protected int code;
    protected String msg;

    protected String getTitle(Bundle args) { return msg; }
    protected boolean hasPositiveButton() { return true; }
    protected abstract int getLayoutId();
    protected abstract void exec(Bundle savedState, Bundle args);
    protected abstract Object getData();



    @Override
    public Dialog onCreateDialog(final Bundle savedState) {
        ctx = getActivity();
        final Bundle args = getArguments();
        // code is passed back unchanged on OK and on cancel, so the activity can route the answer
        // to the request that opened the dialog.
        code = args.getInt("Code");
        msg = args.getString("Msg");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // By default the title is the "Msg" argument; a null title adds no message line.
        String title = getTitle(args);
        if (title != null) builder.setMessage(span(title));
        if (hasPositiveButton())  builder.setPositiveButton(span("OK"),
                new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { onPositiveOk(); } });

        // A layout id of 0 skips inflation and leaves frame null, so exec in such subclasses must
        // not touch frame.
        if (getLayoutId() > 0) {
            frame = getActivity().getLayoutInflater().inflate(getLayoutId(), null);
            builder.setView(frame);
        }
        AlertDialog dialog = builder.create();

        // Runs after frame is set and before the dialog is shown; savedState is non-null only when
        // the dialog is being recreated.
        exec(savedState, args);

        return dialog;
    }

    /**
     * Applies an absolute size read from R.dimen.edit_text across the whole text, and returns null
     * for null input; it needs ctx, which onCreateDialog sets first.
     */
    private SpannableString span(CharSequence inp) {
        if (inp == null) return null;
        int size = (int)ctx.getResources().getDimension(R.dimen.edit_text);
        SpannableString s = new SpannableString(inp);
        s.setSpan(new AbsoluteSizeSpan(size), 0, s.length(), 0);
        return s;
    }

    /**
     * getData is called when OK is clicked, so it reflects the widgets' state at that moment.
     */
    private void onPositiveOk() { getRoot().onDialogOk(code, getData()); }


    @Override
    public void onCancel(DialogInterface dialog) { getRoot().onDialogsCanceled(code); }


    /**
     * The cast throws ClassCastException if the host activity is not a RootActivity.
     */
    protected RootActivity getRoot() { return (RootActivity)getActivity(); }
}
