package host;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's GL renderer behind android-gpuimage's GPUImage, which this host lacks: reading the
 * image back (getBitmapWithFilterApplied, which on a device waits for a GL draw) gives the bitmap the image shows,
 * unfiltered, as there is no GPU to apply the filter. The rest of GPUImage is the library's own code.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        // A mutable copy is taken before any recycle, because a recycled bitmap can no longer be
        // read. The caller always gets a bitmap distinct from its input.
        Bitmap out = bitmap.copy(bitmap.getConfig(), true);
        if (recycle) bitmap.recycle();
        return out;
    }
}
