/*
 * Edits a single string value: the current text is offered to an edit command, and a confirmed
 * result is stored back through updateField. Each nested subclass implements updateField for its
 * own target: the project name, an item name, the content of an item or project, a name-start
 * preference, or an item's respon. Deleting sets the text to null and also goes through
 * updateField. After either change the control reports to the ControlsActivity. It calls
 * finishActionAddingNew when the control is new and finishAction otherwise.
 */
package symeto.shortproject.controls;

import android.content.Context;
import android.view.Menu;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.commands.BaseEditCommand;
import symeto.shortproject.common.Cids;
import symeto.shortproject.common.ItemTypes;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.common.Shared;
import symeto.shortproject.model.Item;
import symeto.shortproject.root.Global;

public abstract class SingleEditControl extends BaseControl {
    protected int titleId;
    /**
     * Passed to the edit command with the current text. ProjectNameControl sets it once in its
     * constructor, NameControl refreshes it from ItemUtil.getItemNames() before every action, and
     * the other subclasses leave it null.
     */
    ArrayList<String> excluded;

// les données enregistrées \\
    protected String text;
    protected Item item;

    private int dataType;
    private boolean isDeletable;

    @Override boolean canDelete() { return isDeletable; }

    /**
     * Private, so only the nested classes can extend it. titleId goes both to the base header and
     * to this field. ProjectNameControl and StartNameControl overwrite the field afterwards, so
     * their edit dialog title differs from their header.
     */
    private SingleEditControl(boolean isEditable, Item item, int dataType, int cid, String text, boolean isDeletable, int titleId) {
        super(isEditable, cid, titleId);
        this.text = text;
        this.item = item;
        this.dataType = dataType;
        this.isDeletable = isDeletable;
        this.titleId = titleId;
    }
    @Override public CharSequence getText(Context ctx, boolean forEdit) {
        return text;
    }
    /**
     * Turns a null text into "" so the edit command always starts from a non-null string. It goes
     * through getText(ctx, true), so ContentControl supplies its unpacked content here.
     */
    private String getStringText(Context ctx){
        CharSequence ct = getText(ctx, true);
        return ct == null ? "" : ct.toString();
    }
    /**
     * Only the modify and delete ids are handled; any other id does nothing here.
     */
    @Override public void executeAction(ControlsActivity ctx, int id) {
        if (id == R.id.item_modify_count)
            showEditCommand(ctx, new BaseEditCommand(), dataType, getStringText(ctx), titleId, excluded);
        else if(id == R.id.item_delete) {
            // Text must be null before updateField so the backing store receives the deletion.
            text = null;
            updateField();
            ctx.finishAction(4, this, true, false);
        }
    }
    @Override public void onCommandOk(ControlsActivity ctx, int command, Object newText) {
        // Assumes the edit command hands back a String; any other type throws ClassCastException.
        text = (String) newText;
        updateField();
        if(isNewControl(ctx))
            ctx.finishActionAddingNew(this, false);
        else
            ctx.finishAction(2, this, false, false);
    }
    protected abstract void updateField();

    public static class ProjectNameControl extends SingleEditControl {
        public ProjectNameControl(ArrayList<String> excluded) {
            super(true, null, 0, 5, getName(), false, R.string.name);
            this.excluded = excluded;
            titleId = R.string.project_name;
        }
        private static String getName(){ return Global.getProjectData().getName(); }
        @Override protected void updateField() { Global.getProjectData().updateName(text); }

    }
    public static class NameControl extends SingleEditControl {
        /**
         * Reads item.getName() in the constructor, so a null item fails here even though
         * updateField checks for null.
         */
        public NameControl(Item item) { super(true, item, 1, 5, item.getName(), false, R.string.name); }
        @Override protected void updateField() {
            if(item != null) item.updateName(text);
        }
        @Override public void executeAction(ControlsActivity activity, int id){
            excluded = ItemUtil.getItemNames();
            super.executeAction(activity, id);
        }
    }
    public static class ContentControl extends SingleEditControl {
        public ContentControl(Item item) {
            // Starts with null text because getText reads the content live from the item, or from
            // the project when item is null.
            super(true, item, 3, 7, null, true, R.string.content);
        }
        @Override protected int getLayoutLine(Context ctx, int iLine, boolean extended) {
            return extended && isExpandable() ? R.layout.selectable_extended_line : R.layout.selectable_line;
        }
        @Override protected boolean isExpandable() { return Shared.isMultilines(getContent()); }
        @Override public CharSequence getText(Context ctx, boolean forEdit) {
            CharSequence ct = getContent();
            // Editing gets the raw content; display gets the packed form.
            return forEdit ? ct : Shared.packText(ct);
        }
        private String getContent() {
            return item == null ? Global.getProjectData().getContent() : item.getContent();
        }
        @Override public void onPrepareActionMenu(ControlsActivity ctx, Menu menu) {
            if(isExpandable())
                updateInvertItem(menu, isExpanded(ctx), R.mipmap.compact, R.mipmap.expand, R.string.compact, R.string.expand );
            else
                updateItemVisibility(menu, R.id.item_invert, false);
            super.onPrepareActionMenu(ctx, menu);
        }
        /**
         * A new control or single-line content opens the editor. Multi-line content toggles
         * expansion instead.
         */
        @Override public void executeMainCommand(ControlsActivity activity) {
            if(isNewControl(activity) || !isExpandable())
                executeAction(activity, R.id.item_modify_count);
            else
                executeAction(activity, R.id.item_invert);
        }
        @Override public void executeAction(ControlsActivity activity, int id) {
            if(id == R.id.item_invert)
                activity.finishActionInvertingExpansion(getUid());
            else
                super.executeAction(activity, id);
        }
        @Override protected void updateField() {
            if (item != null)
                item.setContent(text);
            else
                Global.getProjectData().setContent(text);
        }
        @Override public int getMenuId() { return R.menu.inv_mod_del_menu; }
    }
    public static class StartNameControl extends SingleEditControl {
        private int nameTyp;
        /**
         * Not editable. Uses dataType 0 for itemType -1 (the project) and 1 otherwise; its header
         * is the project string or the item type's title.
         */
        public StartNameControl(Context ctx, int itemType) {
            super(false, null, itemType == -1 ? 0 : 1, Cids.getCidName(itemType) ,
                    getName(ctx, itemType), false, getLineHdrId(itemType));
            // Uses the same preference key as getName, so the value read and the value written
            // match.
            nameTyp = ItemTypes.getPrefsNameType(itemType);
            titleId = R.string.name_start;
        }
        private static String getName(Context ctx, int itemType) {
            Preferences pres = Preferences.getPrefs();
            return pres.getNameStart(ItemTypes.getPrefsNameType(itemType));
        }
        private static int getLineHdrId(int type) {
            return type == -1 ? R.string.project : ItemTypes.getItemTitleId(type);
        }
        @Override protected void updateField() {
            Preferences pres = Preferences.getPrefs();
            pres.setNameStart(nameTyp, text);
        }
    }
    public static class ResponControl extends SingleEditControl {
        public ResponControl(Item item) {
            // Deletable, so the delete action can clear the respon to null.
            super(true, item, 2, 16, item.getRespon(), true, R.string.respon);
        }

        @Override protected void updateField() { if(item != null) item.setRespon(text); }
    }
}
