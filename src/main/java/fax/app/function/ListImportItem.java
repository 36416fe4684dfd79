/*
 * Wraps a string array in the platform's single-choice dialog row layout and puts a drawable
 * beside each row's text, taken from a parallel array of resource ids.
 */
package fax.app.function;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Rows of an import dialog: each item's text with its icon on the left. */
public class ListImportItem extends ArrayAdapter<String> {

    private final int[] icons;

    public ListImportItem(Context context, String[] items, int[] icons) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView tv = v.findViewById(android.R.id.text1);
        // Icons are looked up by the same position as the items, so the icons array needs an entry
        // for every item; a 0 entry shows no drawable.
        tv.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        // A 12 dp gap converted to pixels: at density 2.0 it is 24 px.
        tv.setCompoundDrawablePadding((int) (12 * getContext().getResources().getDisplayMetrics().density));
        return v;
    }
}
