package fax.app.Classes;

/** A banner card: image, title, text and the action it offers. */
public class header_card {
    /**
     * A drawable resource id, not a bitmap. Left unset it stays 0.
     */
    public int image;
    public String title;
    public String firstText;
    public String type;
}
