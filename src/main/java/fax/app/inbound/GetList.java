/*
 * Writes a downloaded body under a fixed file name inside the message's folder, creating the
 * folder when needed. Write errors are only logged, so the caller cannot tell whether the file was
 * stored; a second call for the same message replaces the earlier file.
 */
package fax.app.inbound;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import fax.app.Constant;
import fax.app.Utils.Utils;

/**
 * Stores a downloaded fax body. The bytes go to PdfStore1/<messageId>/inboundpdf, the file that
 * GenerateMainPdf then turns into the message's main PDF.
 */
public class GetList {

    private final Context context;

    public GetList(Context context) {
        this.context = context;
    }

    public void createFile(byte[] data, String messageId) {
        // Built by concatenation, so PdfStore1 must end with a separator for messageId to become a
        // subfolder.
        File folder = new File(Constant.PdfStore1 + messageId);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, Constant.inboundpdf);
        FileOutputStream out = null;
        try {
            // Opening the stream truncates any existing file, so a failed write can leave a
            // partial file behind.
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Utils.Loge("GetList", "createFile " + file + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
