/*
 * Callback that receives the export task's success, completeness, command code and selection.
 */
package symeto.shortproject.pdfv3;

public interface PdfMngrInterface {
    void onTaskDone(boolean isOK, boolean isDocComplete, int commandCode, int selection);
}
