/*
 * Lists the app's files in a tree with four groups: private projects, public projects, private
 * files and public files, which are file types 1 to 4. onCreate finds the two folders and scans
 * them; subclasses turn each File into a FileTreeObject through getFileObject, and each result
 * goes into one sorted set, allFileObjects. Each group is a subSet view of that set, bounded by
 * key objects, and populate adds a title row followed by the group's objects. Lowercased names of
 * project files are built on demand and cached, and every change to the set clears that cache.
 * After a FileTreeObject runs an action, finishAction or finishActionExpanding rebuilds the set
 * and the displayed list to match the action code.
 */
package symeto.shortproject.files;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.adapters.SelectablesListActivity;
import symeto.shortproject.adapters.SimpleTextAdapter;
import symeto.shortproject.adapters.TreeAdapterInterface;
import symeto.shortproject.adapters.TreeBase;
import symeto.shortproject.adapters.TreeBaseTitle;
import symeto.shortproject.adapters.TreeMngr;
import symeto.shortproject.adapters.TreeSimpleText;
import symeto.shortproject.common.Debug;

public abstract class FilesListActivity extends SelectablesListActivity {
    protected File privateDirectory;
    protected File publicDirectory;

    private TreeSet<BaseFileObject> allFileObjects;
    private int nextFileUid;
    /**
     * Set once in onCreate through checkPublicAccess; when false, public files are not scanned.
     */
    private boolean canAccessPublic;

    /**
     * Gives the tree id of a group's title row, for example 2 for type 1, so group ids never clash
     * with the file object ids, which start above 100000.
     */
    public static int getFileTypeUid(int fileType) {
        return fileType+1;
    }

    /**
     * Lazy caches of lowercased project file names, null until getLoweredProjectFileNames builds
     * them.
     */
    protected TreeSet<String> privateDataFileNames;
    protected TreeSet<String> publicDataFileNames;

    abstract protected FileTreeObject getFileObject(File file, boolean isPrivate);

    @Override
    protected int getMenuId() {
        return R.menu.help_menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks permission before the folders are read, because fillFilesMaps relies on
        // canAccessPublic.
        checkPublicAccess();

        publicDirectory = TextFile.getDir(this, "shortproject", 2);
        privateDirectory = TextFile.getDir(this, "shortproject", 1);

        clearDataFileNames();
        // The selection is reset only on a fresh start, not when the activity is recreated from
        // saved state.
        fillFilesMaps(savedInstanceState == null);
    }

    private void clearDataFileNames() {
        privateDataFileNames = null;
        publicDataFileNames = null;
    }

    @Override
    protected void startActivity(Bundle savedInstanceState) {
        Debug.trace("FilesListActivity startActivity");
        // The list must be filled before the superclass starts showing it.
        fillNewList();
        super.startActivity(savedInstanceState);
    }

    @Override
    protected int[] getInitialExpanded() {
        // The private and public project groups start expanded.
        return new int[] {getFileTypeUid(1), getFileTypeUid(2)};
    }

    protected void checkPublicAccess() {
        canAccessPublic = FilesUtil.canReadWritePublic(this);
    }

    protected boolean hasPublicAccess() {
        return canAccessPublic;
    }

    @Override
    protected TreeAdapterInterface getAdapter(TreeMngr treeMngr) {
        return new SimpleTextAdapter(getList(), treeMngr);
    }

    protected void addLevel1Text(int titleId, String value, int parentId) {
        addObject(new TreeBaseTitle(parentId, 0, titleId, value));
    }

    protected File getExtDirectory(int fileType) {
        return BaseFileObject.isPrivateFile(fileType) ? privateDirectory : publicDirectory;
    }

    protected boolean canAccessExtFiles() {
        // Only the private folder is checked; a missing public folder is handled separately in
        // fillFilesMaps.
        return privateDirectory != null;
    }

    void addToMap(FileTreeObject fileTreeObject) {
        allFileObjects.add(fileTreeObject);
    }

    /**
     * Rebuilds the whole set from disk and restarts the object uids at 100000.
     */
    protected void fillFilesMaps(boolean resetSelection) {
        allFileObjects = new TreeSet<>();
        clearDataFileNames();
        nextFileUid = 100000;

        if (resetSelection)
            clearSelection(false);

        if (canAccessExtFiles()) {
            // File.listFiles returns null for an unreadable folder; addFiles skips null arrays.
            addFiles(privateDirectory.listFiles(), true);
            // Public files are scanned only when the storage permissions are granted and the
            // folder exists.
            if (hasPublicAccess() && publicDirectory != null)
                addFiles(publicDirectory.listFiles(), false);
        } else
            showToast(R.string.no_files_access);
    }

    int nextFileObjectUid(int fileType) {
        // Pre-increment, so after a reset to 100000 the first uid handed out is 100001. The file type
        // argument does not change the result.
        return nextFileUid += 1;
    }

    void addFiles(File[] files, boolean isPrivate) {
        if (files != null) {
            for (File file: files)
                if (file != null) {
                    FileTreeObject fileTreeObject = getFileObject(file, isPrivate);
                    // A subclass can skip a file by returning null from getFileObject.
                    if (fileTreeObject != null) {
                        addToMap(fileTreeObject);
                    }
                }
        }
    }

    /**
     * A TreeSet does not reorder an element that changes in place, so after a sort key changes
     * every object is inserted again into a new set to restore the order.
     */
    private void resortFilesMap() {
        clearSelection(false);
        clearDataFileNames();
        Collection<BaseFileObject> oldObjects = allFileObjects;
        allFileObjects = new TreeSet<>();
        for (BaseFileObject fileObject: oldObjects)
            allFileObjects.add(fileObject);
    }

    @Override
    protected void populateTree() {
        if (populateForFiles() == 0) {
            // A single placeholder row is shown when all four groups are empty.
            addObject(new TreeSimpleText(true, 0, 0, "*** "+getString(R.string.no_files)+" ***"));
        }
    }

    protected int populateForFiles() {
        int size = 0;

        size += populate(R.string.private_projects, 1);
        size += populate(R.string.public_projects, 2);
        size += populate(R.string.private_files, 3);
        size += populate(R.string.public_files, 4);

        return size;
    }

    /**
     * Returns a live view from the key of fileType, inclusive, to the key of fileType+1,
     * exclusive. This holds exactly one type only if the BaseFileObject ordering places each key
     * object at the start of its type's range.
     */
    SortedSet<BaseFileObject> getObjectsSet(int fileType) {
        BaseFileObject key1 = BaseFileObject.getKeyObject(fileType);
        BaseFileObject key2 = BaseFileObject.getKeyObject(fileType+1);

        return allFileObjects.subSet(key1, key2);

    }

    /**
     * populate lists through this method, while the name lookups use getObjectsSet directly.
     */
    SortedSet<BaseFileObject> getSetToList(int fileType) {
        return getObjectsSet(fileType);
    }

    protected int populate(int titleId, int fileType) {
        SortedSet<BaseFileObject> objects = getSetToList(fileType);

        int size = objects.size();
        // Empty groups get no title row, and the title shows the object count as text.
        if (size > 0) {
            int uid = getFileTypeUid(fileType);
            addLevel1Text(titleId, Integer.toString(size), uid);
            for (BaseFileObject object: objects)
                addObject(object);
        }

        return size;
    }

    protected TreeSet<String> getLoweredFileNames(int fileType) {
        TreeSet<String> treeSet = new TreeSet<>();
        SortedSet<BaseFileObject> objects = getObjectsSet(fileType);

        for (BaseFileObject fileObject: objects)
            treeSet.add(fileObject.getLoweredFileName());

        return treeSet;
    }

    /**
     * Project names are built from type 1 for private and type 2 for public. The same cached set
     * is returned on each call until clearDataFileNames runs, so any change a caller makes to it
     * stays in the cache.
     */
    protected TreeSet<String> getLoweredProjectFileNames(boolean priv) {
        if (priv) {
            if (privateDataFileNames == null)
                privateDataFileNames = getLoweredFileNames(1);
            return privateDataFileNames;
        }

        if (publicDataFileNames == null)
            publicDataFileNames = getLoweredFileNames(2);
        return publicDataFileNames;
    }

    public void finishAction(int action, FileTreeObject fileTreeObject) {
        // Action codes: 2 redraws the rows; 4 removes the object and then falls through to 3 to
        // rebuild the list; 7 rescans the disk; 8 re-sorts the set in memory. Any other code does
        // nothing.
        switch (action) {
            case 2:
                refreshLines();
                break;
            case 4:
                allFileObjects.remove(fileTreeObject);
                // The cached lowercased names would still contain the removed file, so they are
                // cleared.
                clearDataFileNames();
                clearSelection(false);
                // break: suite
            case 3:
                replaceList();
                break;
            case 7:
                fillFilesMaps(true);
                replaceList();
                break;
            case 8:
                resortFilesMap();
                replaceList();
                break;
        }

    }

    void finishActionExpanding(int action, int idParentTree) {
        switch (action) {
            case 7:
                // Falls through to case 3 so the list is rebuilt after the rescan, keeping the
                // given parent expanded.
                fillFilesMaps(true);
                // break: suite
            case 3:
                replaceListExpanding(idParentTree);
                break;
            case 8:
                resortFilesMap();
                replaceListExpanding(idParentTree);
                break;
        }
    }


    /**
     * Rows that are not file objects, such as titles or the placeholder, give null here instead of
     * an exception.
     */
    private FileTreeObject getFileObject(TreeBase object) {
        FileTreeObject fileTreeObject = null;
        try {
            fileTreeObject = (FileTreeObject) object;
        } catch (ClassCastException e) {
            Debug.error("FileListActivity getFileObject ClassCastException " + e.getLocalizedMessage());
        }
        return fileTreeObject;
    }

    @Override
    protected void onObjectPrepareActionMenu(TreeBase object, Menu menu) {
        FileTreeObject fileTreeObject = getFileObject(object);
        if (fileTreeObject != null)
            fileTreeObject.onPrepareActionMenu(this, menu);
        else
            Debug.error("FilesListActivity onObjectPrepareActionMenu fileObject null");
    }

    @Override
    protected void executeObjectAction(TreeBase object, MenuItem item) {
        FileTreeObject fileTreeObject = getFileObject(object);
        if (fileTreeObject == null)
            showRequestFailure("FilesListActivity executeActionOject fileObject null");
        else
            fileTreeObject.executeAction(this, item.getItemId());
    }

    @Override
    protected void executeObjectMainCommand(TreeBase object) {
        FileTreeObject fileTreeObject = getFileObject(object);
        if (fileTreeObject != null)
            fileTreeObject.executeMainCommand(this);
        else
            showRequestFailure("FileListActivity executeObjectMainCommand fileObject null");
    }

    @Override
    protected void onObjectCommandOk(TreeBase object, int command, Object data) {
        FileTreeObject fileTreeObject = getFileObject(object);
        if (fileTreeObject == null)
            showRequestFailure("FilesListActivity onObjectCommandOk fileObject null");
        else
            fileTreeObject.onCommandOk(this, command, data);
    }
}
