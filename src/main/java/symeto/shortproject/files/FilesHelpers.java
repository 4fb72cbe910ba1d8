/*
 * Builds and launches the file operations of the file list screen: moving and renaming files on
 * disk, sending or opening them through Android intents, and showing a project's outline. Moving
 * picks its target folder from the activity and, for result files, a free name from a set of
 * lowercased names. Sending and opening both build a shareable Uri with getUriForFile and attach
 * the same intent flags, so the receiving app can read the file. The outline path reads the file
 * through XmlRestore and hands the result to an OutlineCommand fragment in a Bundle.
 */
package symeto.shortproject.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.commands.OutlineCommand;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Outline;
import symeto.shortproject.xml.XmlRestore;

public class FilesHelpers {

    /**
     * Moves the file to the folder of the alternate file type given by BaseFileObject.altFileType,
     * returning the new File, or null when the activity is null or the rename fails.
     */
    static File processMoving(FilesListActivity activity, File sourceFile, int fileType, TreeSet<String> targetSet) {
        if (activity == null) return null;

        String oldName = sourceFile.getName();
        String newName = oldName;
        int newType = BaseFileObject.altFileType(fileType);

        Debug.trace("FilesServiceActivity processMoving fileName " + newName+" fileType %d newType %d ", fileType, newType);

        // getExtDirectory returns the private or the public folder, so this moves a file across
        // the two storage areas.
        File directory = activity.getExtDirectory(newType);
        // Only result files are renamed on a clash, for example to "name(2).ext" when targetSet
        // already holds the name; other files keep their name.
        if (BaseFileObject.isResultFile(fileType))
            newName = FilesUtil.getSuffixedFileName(oldName, targetSet);

        File targetFile = new File(directory, newName);
        // File.renameTo reports failure by returning false rather than throwing; a move across
        // storage volumes can fail this way.
        if (sourceFile.renameTo(targetFile))
            return targetFile;

        Debug.trace("FilesHelpers processMoving echec ");
        return null;
    }

    // null si erreur, le nouveau fichier sinon
    // l'appelant doit controler le nom
    static File processRename(FilesListActivity activity, File sourceFile, String newName) {
        Debug.trace("FilesHelpers processRename oldName "+sourceFile.getName() + " newName "+newName);
        File directory = sourceFile.getParentFile();
        File newFile = new File(directory, newName);
        if (sourceFile.renameTo(newFile))
            return newFile;

        Debug.trace("FileListActivity processRename echec ");
        return null;
    }

    static void sendFile(FilesListActivity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        String fileName = file.getName();

        // The chooser title shows the same MIME type that is set on the intent.
        String mimeType = FilesUtil.getMimeType(fileName);
        intent.setType(mimeType);

        Uri contentUri = getUriForFile(activity, file);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.addFlags(getIntentFlags());

        Intent chooser = Intent.createChooser(intent, activity.getString(R.string.send_file)+" "+mimeType);
        activity.startActivity(chooser);
        Debug.trace("FileHelpers sendFile uri "+contentUri.toString());
    }

    static Uri getUriForFile(Context context, File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context, "symeto.shortproject.fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    static void showOutline(FilesListActivity activity, Outline outline, int command, String msg, int btnId) {
        Bundle arguments = new Bundle();
        arguments.putString("Msg", msg);
        // When btnId is zero or less, the "Btn id" key is left out of the Bundle.
        if (btnId > 0)
            arguments.putInt("Btn id", btnId);
        arguments.putParcelable("List", outline);

        activity.showCommandFragment(new OutlineCommand(), command, arguments);
    }

    static Outline getOutline(File f) {
        InputStream in = null;
        // A missing file gives null; otherwise the open stream is passed to XmlRestore.getOutline,
        // and its result is returned as is.
        try {
            in = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            Debug.error("FileHelpers getOutline file not found");
            return null;
        }
        return XmlRestore.getOutline(in);
    }

    static void displayPdf(FilesListActivity activity, File file) {
        String mimeType = "application/pdf";
        String diagTitle = activity.getString(R.string.display_pdf);
        // A null file reports a failure to the user instead of launching a viewer.
        if (file != null)
            startOpenFile(activity, file, mimeType, diagTitle);
        else
            activity.showRequestFailure("FileListActivity displayPdf");
    }

    private static void startOpenFile(FilesListActivity activity, File file, String mimeType, String title) {
        Uri contentUri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        contentUri = FilesHelpers.getUriForFile(activity, file);
        // The MIME type is set explicitly rather than taken from the name, so a viewer for that
        // type is offered.
        intent.setDataAndType(contentUri, mimeType);
        intent.addFlags(getIntentFlags());
        activity.startActivity(Intent.createChooser(intent, title));
        Debug.trace("ExportActivity startSendFile uri "+contentUri.toString());
    }

    private static int getIntentFlags() {
        // FLAG_GRANT_READ_URI_PERMISSION gives the receiving app temporary read access to the
        // content Uri; without it the FileProvider Uri cannot be opened.
        return Intent.FLAG_GRANT_READ_URI_PERMISSION |
               Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
               Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP |
               Intent.FLAG_ACTIVITY_FORWARD_RESULT;
    }
}
