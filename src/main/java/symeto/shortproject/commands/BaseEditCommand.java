/*
 * Edits a single string in a dialog and keeps Ok enabled only while the trimmed text passes the
 * check chosen by the command code. processCreateView sets the start text and header, copies code
 * into dataType, and calls processStart. processStart builds the set of names to reject and then
 * attaches the command as a TextWatcher. Each edit reruns checkValidity, shows an error on the
 * field and toggles Ok. The trimmed text is the result reported on Ok and is saved under "Key
 * name" across recreation.
 */
package symeto.shortproject.commands;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.files.FilesUtil;

/**
 *  Base class for editing with a string
 *
 */
public class BaseEditCommand extends BaseCommand implements TextWatcher {

    private EditText edit1;
    protected int dataType ;
    /**
     * Names the new text must not repeat; null when the arguments hold no "Key map", which turns
     * off the duplicate checks.
     */
    private TreeSet<String> excluded;

    @Override
    protected int getLayoutId()  {
        // Code 3 selects the free-text layout and, having no case in checkValidity, gets no
        // validation.
        return isFreeText() ? R.layout.command_free_text : R.layout.command_name;
    }


    @Override
    protected void processCreateView(Bundle savedInstanceState, Bundle startArgs) {
        String argText = getArgText(startArgs);
        // After recreation the saved text is used as it is. Otherwise the trimmed "Value" passes
        // through getInitialText, which subclasses may override.
        String startText = (savedInstanceState == null) ? getInitialText(argText) : savedInstanceState.getString("Key name");
        edit1 = (EditText)frame.findViewById(R.id.edit1);
        int titleId = startArgs.getInt("Key title", 0);
        if (titleId != 0) {
            TextView tvTitle = (TextView)frame.findViewById(R.id.textView_title_header);
            if (tvTitle != null)
                tvTitle.setText(titleId);
        }
        // dataType equals the command code, so the code picks both the layout and the validation
        // rules.
        dataType = code;
        processStart(startArgs, startText);
    }

    protected String getArgText(Bundle startArgs) {
        String text = startArgs.getString("Value");
        if (text != null) {
            return text.trim();
        }
        return "";
    }

    private boolean isFreeText() {
        return (code == 3);
    }

    @Override
    protected Object getCurData() {
        return getCurrentText();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Key name", getEditText());
    }


    protected void  processStart(Bundle startArgs, String startText ) {
        ArrayList<String> impossibleEntries = startArgs.getStringArrayList("Key map");

        if (impossibleEntries != null) {
            // The original label is removed so that keeping the current name is not a duplicate.
            // Type 1 removes it exactly; other types go through FilesUtil.lowerRemove. Example:
            // for type 1, editing "Notes" with a map of "Notes" and "Work" leaves only "Work".
            excluded = new TreeSet<>(impossibleEntries);
            String label = getArgText(startArgs);
            if (dataType == 1)
                excluded.remove(label);
            else
                FilesUtil.lowerRemove(label, excluded);
        }
        // The text is set before the watcher is attached, so setText does not trigger validation;
        // textChange then runs once to set the starting error and Ok state.
        edit1.setText(startText);
        edit1.addTextChangedListener(this);
        textChange();
    }

    private String getEditText() {
        return edit1.getText().toString().trim();
    }

    protected String getCurrentText() { return getEditText(); }


    private void textChange() {
        String currentText = getEditText();
        int errorId = checkValidity(dataType, currentText);
        // An id of 0 means valid and maps to a null error, which clears the field error and
        // enables Ok.
        String error = errorId > 0 ? ctx.getString(errorId) : null;
        setError(error);
    }


    private void setError(String error) {
        edit1.setError(error);
        boolean isValid = (error == null);
        enableOk(isValid);
    }


    @Override
    public void afterTextChanged(Editable editable) {
        textChange();
    }


    private int checkValidity(int dataType, String text) {
        // Returns an error string id, or 0 when valid. Types 0 and 4 need non-empty text, a file
        // name accepted by FilesUtil and no match in excluded via lowerContains. Type 1 needs a
        // valid item name and no exact match. Type 2 accepts empty text but checks the characters.
        // Any other type is always valid.
        switch (dataType) {
            case 0:
            case 4: {
                if  (! checkNotEmpty(text)) {
                    return R.string.empty_name;
                }
                if (! FilesUtil.checkFileName(text)) {
                    return R.string.label_error;
                }
                else if (hasDuplicate(text, excluded))
                    return R.string.name_error;
            }
            break;

            case 1: {
                if  (! checkNotEmpty(text)) {
                    return R.string.empty_name;
                }
                if  (! checkItemName(text)) {
                    return R.string.label_error;
                }
                else if (hasItemDuplicate(text, excluded))
                    return R.string.name_error;
            }
            break;

            case 2: {
                if (!checkLabel(text))
                    return R.string.label_error;
            }
        }
        return 0;
    }

    /**
     * Check the trimmed text is not empty
     * @param text string
     * @return boolean
     */
    private static boolean checkNotEmpty(String text) {
        return (text != null) &&  (text.trim().length() > 0);
    }

    /**
     * Check label contains no ';', no '<' or '>' and no control char
     * @param label string to check
     * @return boolean
     */
    public static boolean checkLabel(String label) {
        if (label == null) return true;
        // matches requires the whole string to fit, so "a;b" fails while the empty string passes;
        // null is accepted by the line above.
        String regex = "[^;<>\\x00-\\x1F]*";
        return  label.matches(regex);
    }

    /**
     * Check item name
     * @param label item text
     * @return boolean
     */
    public static boolean checkItemName(String label) {
        // Unlike checkLabel, null or blank text fails here.
        return (label != null) && (label.trim().length() != 0) && checkLabel(label);
    }

    /**
     * Check start text does not contain lower duplicate ( case too)
     * @param text   start text to edit
     * @param excluded set of strings
     * @return true if start text already present in excluded list
     */
    protected boolean hasDuplicate(String text, TreeSet<String> excluded) {
        if (excluded == null) return false;
        else   return FilesUtil.lowerContains(text, excluded);
    }

    /**
     * Check start text does not contain duplicate
     * @param text   start text to edit
     * @param excluded set of strings
     * @return true if start text already present in excluded list
     */
    private boolean hasItemDuplicate(String text, TreeSet<String> excluded) {
        if (excluded == null) return false;
        else   return excluded.contains(text);
    }

    //-----------------------  TextWatcher ---------------
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    /**
     * Hook for subclasses to change the start text; the base returns the argument text unchanged.
     */
    protected String getInitialText(String argText) {
        return argText;
    }

    @Override
    protected float getPanelRatio() {
        return 0.3f;
    }
}
