// Part of the stand-in for the Google Mobile Vision text recognizer (see text.TextRecognizer),
// which no registry serves here: an image handed to a detector.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public final class Frame {
    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            if (bitmap == null) {
                throw new IllegalStateException("Missing image data.  Call setBitmap first.");
            }
            return new Frame(bitmap);
        }
    }
}
