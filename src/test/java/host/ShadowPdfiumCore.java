package host;

import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for pdfium's native library under the PDF viewer (com.shockwave.pdfium.PdfiumCore, with which the app's
 * PDFView opens a file), which this host lacks: it opens the file the ParcelFileDescriptor reads (with pdfbox, as
 * ShadowPdfRenderer does) and gives its real page count and page sizes. It renders nothing (a page drawn into a
 * bitmap leaves the bitmap as the viewer cleared it), and finds no links, bookmarks or metadata.
 */
@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {
    /**
     * These maps are static and shared by every PdfiumCore instance, so all access is synchronized
     * on the class.
     */
    private static final Map<Integer, ParcelFileDescriptor> descriptors = new HashMap<>();
    /** The page sizes in points of each open document, by its handle. */
    private static final Map<Long, List<int[]>> documents = new HashMap<>();
    private static int lastFd;
    private static long lastDocument;

    /** The descriptor's number, which pdfium reads the file by. */
    @Implementation
    protected static synchronized int getNumFd(ParcelFileDescriptor fd) {
        // Numbers start at 1 and are never reused. Each call registers the descriptor under a new
        // number.
        descriptors.put(++lastFd, fd);
        return lastFd;
    }

    @Implementation
    protected long nativeOpenDocument(int fd, String password) throws IOException {
        ParcelFileDescriptor descriptor;
        synchronized (ShadowPdfiumCore.class) {
            // Removed on open, so each number opens a document only once.
            descriptor = descriptors.remove(fd);
        }
        // The file is read outside the lock, so a long read does not block other documents.
        List<int[]> sizes = ShadowPdfRenderer.pageSizes(new FileInputStream(descriptor.getFileDescriptor()));
        synchronized (ShadowPdfiumCore.class) {
            documents.put(++lastDocument, sizes);
            return lastDocument;
        }
    }

    @Implementation
    protected void nativeCloseDocument(long document) {
        synchronized (ShadowPdfiumCore.class) {
            documents.remove(document);
        }
    }

    @Implementation
    protected int nativeGetPageCount(long document) {
        return sizes(document).size();
    }

    @Implementation
    protected long nativeLoadPage(long document, int index) {
        // The page handle is derived from the document handle and the index, and is never 0:
        // document 2, page 0 gives 200001.
        return document * 100_000 + index + 1;
    }

    /** The page's size in pixels at the given dpi, as pdfium gives it (a point is 1/72 inch). */
    @Implementation
    protected Size nativeGetPageSizeByIndex(long document, int index, int dpi) {
        int[] points = sizes(document).get(index);
        // Integer division rounds down: 595 points at 160 dpi gives 595 * 160 / 72 = 1322 pixels.
        return new Size(points[0] * dpi / 72, points[1] * dpi / 72);
    }

    @Implementation
    protected long[] nativeGetPageLinks(long page) {
        return new long[0];
    }

    private static synchronized List<int[]> sizes(long document) {
        return documents.get(document);
    }
}
