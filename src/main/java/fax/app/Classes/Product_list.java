package fax.app.Classes;

/** A row of a credit package or subscription list. */
public class Product_list {
    public String product_name;
    public String amount;
    public String credit;
    /**
     * Amounts, credits and per-page prices are all text and need parsing before any arithmetic.
     */
    public String price_perpage;
    public String outbound_product_name;
    public String[] price;
}
