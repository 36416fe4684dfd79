// Part of the stand-in for the Google Mobile Vision text recognizer (see TextRecognizer), which
// no registry serves here: a block of recognized text.
package com.google.android.gms.vision.text;

public final class TextBlock {
    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
