package symeto.shortproject.pdflib;

import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import symeto.shortproject.common.Debug;

public class UserDocument extends PdfDocument {
    private DataPage dataPage; // Type de déclaration et de préparation des prints Pages

    public UserDocument (DataPage dataPage) {
        super();
        this.dataPage = dataPage;
    }

    public DataPage getDataPage() {
        return dataPage;
    }

    UserPage addUserPage(String headText) {
        // getPages() lists only finished pages, so the previous page has to be finished first or
        // two pages get the same number.
        int pageNumber = getPages().size()+1;
        UserPage userPage = new UserPage(this, pageNumber);
        dataPage.preparePage (userPage, headText); // En fonction du type de document...

        return userPage;
    }

    /**
     * Errors from writeTo are logged and not passed on, and close() is then skipped.
     */
    private void terminateDocument(OutputStream os) {
        try {
            writeTo(os);
            close();
        } catch (Exception e) {
            Debug.error("UserDocument terminateDocument (OS) Exception " + e.getLocalizedMessage());
        }
    }

    public boolean terminateDocument(File file) {
        boolean result;
        try {
            // Opening truncates an existing file. A true result means only that the file could be
            // opened; write failures are only logged.
            terminateDocument(new FileOutputStream(file, false));
            result = true;
        } catch (FileNotFoundException fnf) {
            Debug.error("UserDocument terminateDocument FileNotFoundException " + fnf.getLocalizedMessage());
            result = false;
        } catch (Exception e) {
            Debug.error("UserDocument terminateDocument (File) Exception " + e.getLocalizedMessage());
            result = false;
        }
        return result;
    }
}
