/*
 * Resolves an inflated root view of one of the five cover templates to its binding class in two
 * steps. First, INTERNAL_LAYOUT_ID_LOOKUP turns the R.layout id into a small local number; then
 * the root's tag must match that layout before the binding is built. getLayoutId goes the other
 * way, from a tag string to the R.layout id, and convertBrIdToString turns a BR id into its
 * variable name. All tables are filled in static initializers only, and the two nested classes
 * load theirs on first use.
 */
package fax.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fax.app.databinding.MinimalLayout2BindingImpl;
import fax.app.databinding.MinimalLayout3BindingImpl;
import fax.app.databinding.MinimalLayout4BindingImpl;
import fax.app.databinding.MinimalLayout5BindingImpl;
import fax.app.databinding.MinimalLayout6BindingImpl;

/**
 * Maps the app's data-bound layouts (the cover templates minimal_layout2..6) to their binding
 * classes. A layout's root view carries the tag "layout/<name>_0"; DataBindingUtil.inflate asks
 * this mapper for the binding of an inflated root.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
     * the layout is not one of these templates.
     */
    private static final int LAYOUT_MINIMALLAYOUT2 = 1;

    private static final int LAYOUT_MINIMALLAYOUT3 = 2;

    private static final int LAYOUT_MINIMALLAYOUT4 = 3;

    private static final int LAYOUT_MINIMALLAYOUT5 = 4;

    private static final int LAYOUT_MINIMALLAYOUT6 = 5;

    /**
     * Capacity 5, one entry per template.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.minimal_layout2, LAYOUT_MINIMALLAYOUT2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.minimal_layout3, LAYOUT_MINIMALLAYOUT3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.minimal_layout4, LAYOUT_MINIMALLAYOUT4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.minimal_layout5, LAYOUT_MINIMALLAYOUT5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.minimal_layout6, LAYOUT_MINIMALLAYOUT6);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Example: R.layout.minimal_layout4 maps to 3 and reaches the third case, while an
        // unrelated layout id maps to 0 and returns null below.
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A root without a tag cannot be checked, so it fails instead of being bound.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_MINIMALLAYOUT2:
                    // The tag must name the same layout as layoutId, with suffix _0; a root
                    // inflated from another template throws rather than being bound to the wrong
                    // class.
                    if ("layout/minimal_layout2_0".equals(tag)) {
                        return new MinimalLayout2BindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for minimal_layout2 is invalid. Received: " + tag);
                case LAYOUT_MINIMALLAYOUT3:
                    if ("layout/minimal_layout3_0".equals(tag)) {
                        return new MinimalLayout3BindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for minimal_layout3 is invalid. Received: " + tag);
                case LAYOUT_MINIMALLAYOUT4:
                    if ("layout/minimal_layout4_0".equals(tag)) {
                        return new MinimalLayout4BindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for minimal_layout4 is invalid. Received: " + tag);
                case LAYOUT_MINIMALLAYOUT5:
                    if ("layout/minimal_layout5_0".equals(tag)) {
                        return new MinimalLayout5BindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for minimal_layout5 is invalid. Received: " + tag);
                case LAYOUT_MINIMALLAYOUT6:
                    if ("layout/minimal_layout6_0".equals(tag)) {
                        return new MinimalLayout6BindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for minimal_layout6 is invalid. Received: " + tag);
            }
        }
        // Null for any layout this mapper does not know.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // None of the app's bound layouts has a <merge> root, so there are no multi-root bindings.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null or unknown tag gives 0, which is not a layout id.
        if (tag == null) {
            return 0;
        }
        Integer value = InnerLayoutIdLookup.sKeys.get(tag);
        return value == null ? 0 : value;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for an id not in the table.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // No other mappers are chained.
        return new ArrayList<>(0);
    }

    private static class InnerBrLookup {
        /**
         * Seven entries: _all and the variables data to data6.
         */
        static final SparseArray<String> sKeys = new SparseArray<>(7);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.data, "data");
            sKeys.put(BR.data2, "data2");
            sKeys.put(BR.data3, "data3");
            sKeys.put(BR.data4, "data4");
            sKeys.put(BR.data5, "data5");
            sKeys.put(BR.data6, "data6");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(5);

        static {
            sKeys.put("layout/minimal_layout2_0", R.layout.minimal_layout2);
            sKeys.put("layout/minimal_layout3_0", R.layout.minimal_layout3);
            sKeys.put("layout/minimal_layout4_0", R.layout.minimal_layout4);
            sKeys.put("layout/minimal_layout5_0", R.layout.minimal_layout5);
            sKeys.put("layout/minimal_layout6_0", R.layout.minimal_layout6);
        }
    }
}
