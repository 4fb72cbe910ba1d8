package symeto.shortproject.pdflib;

import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
     * Errors from writeTo are logged and passed on, and close() runs either way.
     */
    private void terminateDocument(OutputStream os) throws IOException {
        try {
            writeTo(os);
        } catch (Exception e) {
            Debug.error("UserDocument terminateDocument (OS) Exception " + e.getLocalizedMessage());
            throw e;
        } finally {
            close();
        }
    }

    public boolean terminateDocument(File file) {
        boolean result;
        try (OutputStream os = new FileOutputStream(file, false)) {
            // Opening truncates an existing file. A true result means the document was written
            // and the file closed.
            terminateDocument(os);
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
