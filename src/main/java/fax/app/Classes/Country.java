package fax.app.Classes;

import java.util.ArrayList;

/** A country offered for inbound numbers or outbound faxes, with its states or area codes. */
public class Country {
    public String id;
    /** Dialling code. */
    public String code;
    public String countryname;
    public String country_isocode;
    public String require_setup_fee;
    public String is_number_selection;
    /**
     * Starts as an empty list, never null, so area codes can be added without a null check.
     */
    public ArrayList<AreaCode> areaCodes = new ArrayList<>();
}
