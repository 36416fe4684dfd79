package fax.app.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * A view that shows one image through a GPUImage filter chain (from the android-gpuimage
 * library). Unlike the library's own view it keeps hold of the bitmap it shows, so the screen can
 * read it back ({@code getGPUImage().getmCurrentBitmap()}), and it can drop that image
 * ({@link #remove()}) before another is set.
 */
public class GPUImageView extends FrameLayout {

    private final GLSurfaceView mSurfaceView;
    private final CurrentBitmapGPUImage mGPUImage;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new GLSurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGPUImage = new CurrentBitmapGPUImage(context);
        // The surface is attached once, here. Every later image, filter and rotation is drawn onto
        // it.
        mGPUImage.setGLSurfaceView(mSurfaceView);
    }

    public CurrentBitmapGPUImage getGPUImage() {
        return mGPUImage;
    }

    public void setImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
    }

    /** Loads the image in the background; it shows (and becomes the current bitmap) once decoded. */
    public void setImage(Uri uri) {
        mGPUImage.setImage(uri);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
        // A frame is requested so the new filter shows at once rather than on the next redraw.
        requestRender();
    }

    public void setRotation(Rotation rotation) {
        mGPUImage.setRotation(rotation);
        requestRender();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        // Unlike setFilter and setRotation, no render is requested here.
        mGPUImage.setScaleType(scaleType);
    }

    public void setBackgroundColor(float red, float green, float blue) {
        mGPUImage.setBackgroundColor(red, green, blue);
    }

    public void requestRender() {
        mSurfaceView.requestRender();
    }

    /** Drops the image shown (its texture and the current bitmap); the bitmap itself is not recycled. */
    public void remove() {
        // After this, getGPUImage().getmCurrentBitmap() returns null until another image is set.
        mGPUImage.deleteImage();
    }

    /** GPUImage that remembers the bitmap it was last given. */
    public static class CurrentBitmapGPUImage extends GPUImage {

        private Bitmap mCurrentBitmap;

        public CurrentBitmapGPUImage(Context context) {
            super(context);
        }

        /**
         * Returns null before any image is set, after remove(), and after a scale type change.
         */
        public Bitmap getmCurrentBitmap() {
            return mCurrentBitmap;
        }

        @Override
        public void setImage(Bitmap bitmap) {
            // Holds the caller's bitmap object itself; recycling it elsewhere affects what this
            // returns.
            mCurrentBitmap = bitmap;
            super.setImage(bitmap);
        }

        @Override
        public void deleteImage() {
            // Cleared together with the library's image, so a caller never reads back a bitmap
            // that is no longer shown.
            mCurrentBitmap = null;
            super.deleteImage();
        }

        @Override
        public void setScaleType(ScaleType scaleType) {
            // The library drops the image when the scale type changes.
            mCurrentBitmap = null;
            super.setScaleType(scaleType);
        }
    }
}
