/*
 * Holds static helpers for file names and for finding files. Project files are named
 * "<project>-Ed<n>.xml", and the helpers parse the project name and edition and report whether a
 * newer edition exists. When a name is taken, they add a "(n)" suffix, comparing names without
 * regard to case against sets of lowercased names. They also check storage permissions, choose
 * MIME types, reject Windows-forbidden characters, format sizes, and search the Downloads folder
 * for XML files.
 */
package symeto.shortproject.files;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.common.Shared;

public class FilesUtil {
    static boolean canReadWritePublic(Context context) {
        // Before API 23, storage permissions are granted at install time, so access is assumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
               ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNewProjectPrivateCheckingPermissions(Context context) {
        boolean isPrivate = Preferences.getPrefs().isNewProjectPrivate();
        // Even when the preference asks for public projects, a new project becomes private if
        // public storage cannot be read and written.
        if (!isPrivate) {
            isPrivate = !canReadWritePublic(context);
        }
        return isPrivate;
    }


    static boolean checkFile(String fileName, String suffix) {
        // The dot is required, so "xml" alone or "filexml" fails, and a null name fails.
        return fileName != null && fileName.endsWith("."+suffix);
    }

    private static boolean checkXmlFile(File file) {
        return checkFile(file.getName(), "xml");
    }

    static boolean checkXmlFile(String fileName) {
        return checkFile(fileName, "xml");
    }

    // check le nom de fichier projet ou nouveau projet
    static boolean checkProjectFile(String fileName) {
        // For "plan-Ed3.xml", the last "-" is at 4, the next two characters are "Ed", and the text
        // between them and the last dot is "3", which is positive, so the name passes. "Ed" must
        // match in case here.
        boolean ok = checkFile(fileName, "xml");
        if (ok) {
            int pos = fileName.lastIndexOf("-");
            ok = (pos >= 0);
            if (ok) {
                ok = fileName.substring(pos+1, pos +3).equals("Ed");
                if (ok) {
                    String sEdition = fileName.substring(pos +3, fileName.lastIndexOf("."));
                    ok = Shared.positiveNumber(sEdition) > 0;
                }
            }
        }
        return ok;
    }

    static String getProjectName(String fileName) {
        int pos = fileName.lastIndexOf("-");
        // For "plan-Ed3.xml" this gives "plan"; a name with no "-", or one that starts with it,
        // gives the error text.
        return pos > 0 ? fileName.substring(0, pos): "*** error ***";
    }

    private static int getEdition(String fileNameWithExt) {
        String fileName = getFileNameWithoutExtension(fileNameWithExt);
        return extractEdition(fileName, false);
    }

    private static int getEditionFromLowered(String loweredFileNameWithExt) {
        String loweredFileName = getFileNameWithoutExtension(loweredFileNameWithExt);
        return extractEdition(loweredFileName, true);
    }

    private static int extractEdition(String fileName, boolean fromLowered) {
        int ed = -1;
        if (fileName!=null) {
            int pos = fileName.lastIndexOf("-");
            // At least one character must follow "-Ed". For "plan-Ed12", pos is 4, the edition text
            // is "12", and the rebuilt "-Ed12" equals the tail, so the result is 12. Anything else
            // gives -1. Lowercased names are compared against "-ed".
            if (pos>=0 && pos < fileName.length()-3) {
                String sEdition = fileName.substring(pos + 3);
                ed = Shared.positiveNumber(sEdition);
                String check = (fromLowered?"-ed":"-Ed") + ed;

                if (ed < 1 || !fileName.substring(pos).equals(check))   // nb <1 ou bien xxx-Ed-2
                    ed = -1;
            }
        }
        return ed;
    }

    /**
     * The project names are compared in lowercase. For "Plan-Ed2.xml" and a set holding
     * "plan-ed3.xml", the project names match and 3 > 2, so the result is true. Malformed names
     * give edition -1, which is never greater.
     */
    static boolean hasUpperEdition(String fileName, TreeSet<String> loweredDataFileNames) {
        String loweredProjectName = getProjectName(fileName).toLowerCase();
        int numEd = getEdition(fileName);
        for (String fName: loweredDataFileNames) {
            String projectName = getProjectName(fName);
            int otherEd = getEditionFromLowered(fName);
            if (loweredProjectName.equals(projectName) && otherEd > numEd)
                return true;
        }
        return false;
    }

    static String getMimeType(String fileName) {
        String mimeType;

        if (fileName.endsWith(".xml"))
            mimeType = "application/xml";

        else if (fileName.endsWith(".pdf"))
            mimeType = "application/pdf";

        else mimeType= "*/*";

        return mimeType;
    }

    /**
     * A count of 1 gives the bare extension, and 3 gives "(3)" before the extension, for example
     * "(3).xml".
     */
    public static String getFileSuffix(int count, String extension) {
        return  (count > 1 ? "(" + Integer.toString(count) + ")" : "")+extension;
    }

    /**
     * Returns 1 when name+ext is free, or else the first count from 2 up whose suffixed name is
     * free. With {"plan.xml", "plan(2).xml"}, "plan" and ".xml" give 3.
     */
    public static int suffixCount(String name, String ext, TreeSet<String> loweredDataFileNames) {
        int count = 1;
        if (lowerContains(name+ext, loweredDataFileNames)) {
            do
                count++;
            while (lowerContains(name + getFileSuffix(count, ext), loweredDataFileNames));
        }
        return count;
    }

    static String getSuffixedFileName(String fileName, TreeSet<String> loweredDataFileNames) {
        if (lowerContains(fileName, loweredDataFileNames)) {
            String ext = getExtension(fileName);
            String name = getFileNameWithoutExtension(fileName);
            // If "plan(2).xml" is taken, the "(2)" is stripped and the search restarts from
            // "plan", which gives "plan(3).xml" rather than "plan(2)(2).xml".
            int oldSuffix = extractSuffix(name);                    // suffixe initial
            if (oldSuffix > 1)
                name = name.substring(0, name.lastIndexOf('('));    // on repart à la même racine

            int suffixNum = suffixCount(name, ext, loweredDataFileNames);

            String suffix = getFileSuffix(suffixNum, ext);
            Debug.trace("FilesUtil getSuffixedFileName fileName "+fileName+" name "+name+" oldSuffix "+oldSuffix+" fileSuffix "+suffix);
            fileName = name + suffix;
        }

        return fileName;
    }

    /**
     * Returns the number inside a final "(n)", or 0 when the name does not end with ")" or has no
     * "(".
     */
    private static int extractSuffix(String name) {
        int oldSuffix = 0;
        if (name.endsWith(")")) {
            int pos = name.lastIndexOf('(');
            if (pos >= 0)
                oldSuffix = Shared.positiveNumber(name.substring(pos+1, name.length()-1));
        }
        return oldSuffix;
    }

    public static boolean lowerContains(String fileName, TreeSet<String> loweredList) {
        // A null set counts as empty, so the name counts as free.
        return loweredList == null ? false : loweredList.contains(fileName.toLowerCase());
    }

    public static void lowerRemove(String fileName, TreeSet<String> loweredList) {
        if (loweredList != null)
            loweredList.remove(fileName.toLowerCase());
    }

    public static String getFileNameWithoutExtension(String fileNameWithExt) {
        int ind = fileNameWithExt.lastIndexOf(".");
        if (ind < 0 || ind >= fileNameWithExt.length()-1)   // si c'est le dernier caractere ou non trouve, c'est un nom sans ext ou invalide
            return fileNameWithExt;                         // on ne touche pas au filename

        return fileNameWithExt.substring(0, ind);
    }

    public static String getExtension(String fileNameWithExt) {
        int ind = fileNameWithExt.lastIndexOf(".");
        // The result keeps the dot, for example ".xml"; a name with no dot gives null.
        return ind < 0 ? null : fileNameWithExt.substring(ind);
    }

    // les caracteres interdits windows...
    public static boolean checkFileName(String fileName) {
        if (fileName == null || fileName.length() == 0)
            return false;
        // Rejects quotes, slashes, backslashes, *, ?, <, >, |, :, ;, DEL and control characters 0
        // to 31. The empty name is rejected above, because the regex would accept it.
        return fileName.matches("[^\"\\\\/*?<>|:;\\x7F\\x00-\\x1F]*");
    }

    static String fileText(String name, int size) {
        StringBuilder builder = new StringBuilder(Shared.setInsecable(name));
        if (size >= 0) {
            builder.append(" (");
            // It rounds up in steps of 1000 bytes, so 1001 gives 2 kb. The non-breaking space
            // keeps the number and "kb" on one line, and a negative size leaves the size out.
            builder.append((size+999)/1000);     // exemple size=41 donne 1kb
            builder.append("\u00a0kb)");
        }
        return builder.toString();
    }

    public static ArrayList<File> getDownloadsOtherFiles() {
        File downloadDir = TextFile.getDownloadsDirectory();
        if (downloadDir == null)
            return null;

        ArrayList<File> result = new ArrayList<>();
        File[] files = downloadDir.listFiles();
        if (files == null)
            return null;
        Debug.trace("FilesUtil getDownloadOtherFiles nb files de Download", files.length);
        // XML files directly in Downloads are always taken. A top-level folder named
        // "shortproject" is searched, but XML files directly inside it are skipped.
        for (File file: files) {
            if (file.isFile()) {
                if (checkXmlFile(file))
                    result.add(file);
            } else if (!fillResult(result, 0, file, file.getName().equals("shortproject"))) // on cherche recursivement
                return null;
        }
        return result;
    }

    private static boolean fillResult(ArrayList<File> result, int level, File directory, boolean inShortproject) {
        // The level is raised before the check, so a top-level folder, called with 0, is level 1,
        // and folders down to level 20 are read. A deeper one returns false, and that false aborts
        // every caller above it.
        if (++level <= 20) {
            File[] files = directory.listFiles();
            // An unreadable folder counts as empty and does not stop the search.
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (checkXmlFile(file))
                            if (!inShortproject)
                                result.add(file);
                    } else if (!fillResult(result, level, file, false))
                        return false;
                }
            }
        } else return false;    // trop de niveaux, erreur
        return true;
    }
}
