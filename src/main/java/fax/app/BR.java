package fax.app;

/**
 * Data-binding variable ids of the app's layouts. The generated MinimalLayout*BindingImpl classes
 * use these values inline (data2 = 2 … data6 = 6); _all is the id for "every property".
 */
public class BR {
    /**
     * These are literals in the binding classes. Renumbering them here would desync those classes.
     */
    public static final int _all = 0;

    public static final int data = 1;

    public static final int data2 = 2;

    public static final int data3 = 3;

    public static final int data4 = 4;

    public static final int data5 = 5;

    public static final int data6 = 6;
}
