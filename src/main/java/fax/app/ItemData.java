package fax.app;

import android.graphics.Bitmap;

/** A row of the country spinner: the name and its flag. */
public class ItemData {
    public String text;
    /**
     * Holds the flag bitmap itself, not a resource id.
     */
    public Bitmap imageId;

    public ItemData(String text, Bitmap imageId) {
        this.text = text;
        this.imageId = imageId;
    }
}
