/*
 * Base dialog fragment for commands closed by Ok or Cancel, reporting to the hosting
 * SelectablesListActivity under the integer "Code" from the arguments. onCreateView inflates the
 * subclass layout and wires the buttons. It then lets the subclass fill its view through
 * processCreateView before sizing a spacer. Ok reads getCurData and may turn into a cancel when
 * the value is unchanged. Either path clears isActive, notifies the activity and dismisses.
 */
package symeto.shortproject.commands;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import symeto.shortproject.R;
import symeto.shortproject.adapters.SelectablesListActivity;
import symeto.shortproject.common.Debug;

/**
 * Base class for diverse commands with ok, cancel buttons
 */
public abstract class  BaseCommand extends DialogFragment {
    protected int code;

    protected View frame;
    private View okButton;
    private View cancelButton;
    protected Context ctx;
    /* Set to true on startup and to false on exit,
     * so that exit is not fired twice */
    private boolean isActive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for subclasses, for example for string lookups when validating.
        ctx = container.getContext();
        isActive = true;

        Bundle bundle = this.getArguments();
        // Arguments must be set before the dialog is shown; "Code" identifies this command in
        // every callback to the activity.
        code = bundle.getInt("Code");
        Debug.trace("baseCommand onCreateView code",code);

        frame = inflater.inflate(getLayoutId(), container, false);

        okButton = frame.findViewById(R.id.btn_ok);

        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = getCurData();
                    onOk(obj);
                }
            });
        }


        cancelButton = frame.findViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCanceled();
                }
            });
        }

        // Runs after the button fields are set, so subclass code can already call enableOk,
        // maskCancel or setBtnOkText.
        processCreateView(savedInstanceState, bundle);
        View spacer = frame.findViewById(R.id.spacer2);
        if (spacer != null) {
            // Spacer weight. With the default panel ratio 0.55 and a touch ratio of 0.3, the
            // weight is (0.45 − 0.3) / 0.3 = 0.5. A touch ratio of 0.5 gives a negative value,
            // which is floored to 0.01. The floor on touchPoint also keeps the divisor above zero.
            float touchPoint = Math.max(0.01f, getRoot().getTouchRatio());
            float panelRatio = Math.max(0.01f, 1 - getPanelRatio());
            float cappedPanelRatio = Math.max(0.01f, (panelRatio - touchPoint) / touchPoint);
            spacer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    cappedPanelRatio));
        }

        return frame;
    }


    abstract protected int getLayoutId();

    abstract protected Object getCurData();

    protected float getPanelRatio() {
        return 0.55f;
    }

    /**
     * Set text for confirm button
     * @param btnText string id of btn text
     */
    protected void setBtnOkText(int btnText) {
        // The cast fails if the btn_ok view is not a Button; the error is logged instead of
        // thrown.
        try {
            if (okButton != null) {
                ((Button) okButton).setText(btnText);
            }
        } catch (Exception ex) {
            Debug.error("BaseCommand setBtnOkText Exception " + ex.getLocalizedMessage());
        }
    }

    protected void enableOk(boolean isActive) {
        if (okButton != null)
            okButton.setEnabled(isActive);
    }

    /**
     * Hide the cancel button
     */
    protected void maskCancel() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    private void onCanceled() {
        // Cleared before notifying, so a later requestCancel does nothing.
        isActive = false;
        SelectablesListActivity root = getRoot();
        if (root != null) {
            root.onCommandCanceled(code);
        }
        dismiss();
    }

    private SelectablesListActivity getRoot() {
        try {
            // Returns null when the host activity is of another type; callers then skip the
            // notification but still dismiss.
            return (SelectablesListActivity) getActivity();
        }
        catch (ClassCastException ex) {
            Debug.error("BaseCommand getRoot ClassCastException " + ex.getLocalizedMessage());
            return null;
        }
    }

    protected void onOk(Object obj) {
        // An unchanged value is reported as a cancel rather than as an update.
        if (cancelOnOk(obj)) {
            onCanceled();
        }
        else {
            isActive = false;
            SelectablesListActivity root = getRoot();
            if (root != null) {
                root.onCommandOk(code, obj);
            }
            dismiss();
        }
    }

    /**
     * Arguments holding "Key new" never cancel. Otherwise Ok counts as a cancel only when the new
     * value equals the stored "Value"; a null new value is always sent on.
     */
    protected boolean cancelOnOk(Object newObj) {
        Bundle bundle = this.getArguments();
        if (bundle.containsKey("Key new")) {
            return false;
        }
        if (newObj != null)        { // Tentative mise à jour par null
            Object oldObj = bundle.get("Value");
            return newObj.equals(oldObj);
        }
        return false;
    }

    abstract protected void processCreateView(Bundle savedInstanceState, Bundle startArgs);

    /**
     * Acts only while active, so a dialog already closed by Ok or Cancel is not closed a second
     * time.
     */
    public void requestCancel() {
        if (isActive) {
            onCanceled();
        }
    }

    public boolean isActive() { return isActive; }
}
