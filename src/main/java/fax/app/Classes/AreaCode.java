package fax.app.Classes;

/** A state or area code of a country, with up to four number plans (same index in each array). */
public class AreaCode {
    /**
     * Each array is indexed by plan: entry i of product_name, product_price and product_duration
     * describes the same plan.
     */
    public String area_id;
    public String description;
    public String prefix;
    public String[] product_name;
    public String[] product_price;
    public String[] product_duration;
}
