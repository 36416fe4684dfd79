// Stand-in for the Google Mobile Vision text recognizer, which no registry serves here (and no
// served package does OCR on the JVM): it is operational but recognizes no text, so detect
// answers an empty set of text blocks for every frame.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public final class TextRecognizer {

    private TextRecognizer() {
    }

    public boolean isOperational() {
        // Always true here; the real recognizer can answer false before its detector is available.
        return true;
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        return new SparseArray<>();
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
