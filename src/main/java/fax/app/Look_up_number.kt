package fax.app

/**
 * Area-code lookup data shared with Inbound_new: csvdata holds the rows of the area-code table and
 * select_areaCountry the entries of it that Inbound_new selects (refilled on every load).
 */
class Look_up_number {
    companion object {
        @JvmField
        var csvdata: ArrayList<Any?> = ArrayList()

        @JvmField
        var select_areaCountry: ArrayList<Any?> = ArrayList()
    }
}
