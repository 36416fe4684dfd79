package fax.app;

/** A row of an icon list dialog; toString gives the text the ArrayAdapter shows. */
public class Item {
    public final String text;
    public final int icon;

    /**
     * Both fields are final, so a changed label needs a new Item.
     */
    public Item(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return text;
    }
}
