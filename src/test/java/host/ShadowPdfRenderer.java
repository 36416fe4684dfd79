package host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the device's PDF renderer (android.graphics.pdf.PdfRenderer, pdfium underneath), which this host
 * lacks: it opens the file the ParcelFileDescriptor reads (with pdfbox), and gives its real page count and page
 * sizes in points, as pdfium does (the crop box, turned by the page's rotation). It renders nothing: a page drawn
 * into a bitmap leaves the bitmap as the caller cleared it.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * The renderer this shadow belongs to, handed to each page so the page can reach this shadow's
     * sizes.
     */
    @RealObject
    private PdfRenderer realRenderer;
    /** The file the descriptor reads, which the renderer owns and closes. */
    private FileInputStream file;
    /** Width and height in points of each page. */
    private final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // the descriptor is the file Robolectric opened, read from its start
        file = new FileInputStream(input.getFileDescriptor());
        // All page sizes are read once here, so a file that is not a PDF throws IOException at
        // construction.
        sizes.addAll(pageSizes(file));
    }

    /** The width and height in points of each page of a PDF file, as pdfium gives them. */
    static List<int[]> pageSizes(FileInputStream file) throws IOException {
        List<int[]> sizes = new ArrayList<>();
        try (PDDocument pdf = PDDocument.load(file)) {
            for (PDPage page : pdf.getPages()) {
                PDRectangle box = page.getCropBox();
                // Rounded to whole points: a width of 595.28 gives 595.
                int w = Math.round(box.getWidth()), h = Math.round(box.getHeight());
                // A rotation of 90 or 270 swaps the sides: a 612 x 792 crop box turned 90 gives
                // 792 x 612, and one turned 180 keeps 612 x 792.
                sizes.add(page.getRotation() % 180 == 0 ? new int[] {w, h} : new int[] {h, w});
            }
        } catch (IOException e) {
            // Any read failure is rethrown with this one message, keeping the cause.
            throw new IOException("file not in PDF format or corrupted", e);
        }
        return sizes;
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Builds the Page through its shadow constructor with this renderer and the index.
        return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {realRenderer, index});
    }

    @Implementation
    protected void close() {
        // closed as a java.io file: ParcelFileDescriptor.close() needs java.io opened to Robolectric
        try {
            file.close();
        } catch (IOException e) {
            // closed already
        }
    }

    /** A page of the stand-in renderer: its index and size; drawing it draws nothing. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int index;
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            // An index at or past the page count throws IndexOutOfBoundsException here.
            this.size = ((ShadowPdfRenderer) Shadow.extract(renderer)).sizes.get(index);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
