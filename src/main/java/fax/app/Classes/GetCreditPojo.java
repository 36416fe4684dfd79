/*
 * Gson fills each field from the JSON key named in its SerializedName, not from the field name;
 * each data entry becomes a Datum.
 */
package fax.app.Classes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The cached credit package reply ("MyObject"), read back with Gson. */
public class GetCreditPojo {
    @SerializedName("status")
    public String status;
    /**
     * Object accepts either a JSON number or a string; Gson gives a number as Double.
     */
    @SerializedName("credit_per_page")
    public Object creditPerPage;
    @SerializedName("data")
    public List<Datum> data;

    public static class Datum {
        @SerializedName("product_name")
        public String productName;
        @SerializedName("product_amount")
        public String amount;
        @SerializedName("credits")
        public Object credit;
        @SerializedName("amount_per_page")
        public String pricePerpage;
    }
}
