package com.scanlibrary.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers for the scan screens. Bitmaps travel between the screens as content Uris of the
 * media store; each screen deletes the Uri once it has read it.
 */
public class Utils {

    /**
     * Writes the bitmap into the media store as a JPEG and returns its content Uri, or null when
     * it could not be written.
     */
    public static Uri getUri(Context context, Bitmap bitmap) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps pages written in a row from sharing a name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "scan_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row is inserted first to get a Uri, then filled. Each failure below deletes it so
        // that no empty image is left behind.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Quality 100 keeps JPEG loss to the least, at the cost of file size.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                resolver.delete(uri, null, null);
                return null;
            }
        } catch (IOException e) {
            resolver.delete(uri, null, null);
            return null;
        }
        return uri;
    }

    /** Decodes the image behind the Uri; null when it is not an image. */
    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            // An unopenable Uri throws. Data that BitmapFactory cannot decode gives null instead.
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Returns a copy of the bitmap with every colour channel scaled by {@code contrast} and then
     * shifted by {@code brightness} (on the 0..255 scale): contrast 1 and brightness 0 leave it
     * as it is.
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness) {
        // Each row gives one output channel (R, G, B, A): colour = contrast * c + brightness,
        // clamped to 0..255, while alpha is unchanged. Contrast 1.5 with brightness -20 turns 100
        // into 130.
        ColorMatrix cm = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0
        });
        // A new bitmap of the same size and config. The source is only read.
        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return result;
    }
}
