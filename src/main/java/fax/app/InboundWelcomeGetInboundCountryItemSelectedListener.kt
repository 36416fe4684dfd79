/*
 * Handles a country pick on the Inbound_new screen by choosing which state-list request to start.
 * onItemSelected locks the state spinner and checks connectivity through welcome.cic. When online,
 * it shows the loading panel and calls call_state_list_US or call_state_list. When offline, it
 * unlocks the spinner and shows an alert.
 */
package fax.app

import android.view.View
import android.widget.AdapterView


/**
 * Spinner listener that loads the states for the country picked in Inbound_new.
 */
internal class InboundWelcomeGetInboundCountryItemSelectedListener(val welcome: Inbound_new) : AdapterView.OnItemSelectedListener {
    /**
     * Does nothing, so the previous country and states stay in place.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        welcome.spinner_state?.isClickable = false
        if (welcome.cic!!.CheckInternet()) {
            welcome.importPanel.visibility = View.VISIBLE
            welcome.rel_list!!.visibility = View.INVISIBLE
            welcome.country_class = welcome.countries[position]
            welcome.spinnerAdapter?.notifyDataSetChanged()


            val getcall = welcome.country_class?.countryname

            if (!Constant.fromGetCountry) {
                welcome.rel_list?.visibility = View.INVISIBLE
                // Matches by name rather than using position, so with duplicate names the first
                // entry's index is used, and the break ensures only one request starts. For
                // example, picking "United States of America" calls call_state_list_US even when
                // is_number_selection is "0".
                for (i in welcome.countries.indices) {

                    // When the selected country is the US entry, the US state list is always
                    // loaded for it.
                    if (welcome.countries[i].countryname == getcall &&
                        welcome.countries[i].countryname.contains("United States of America")) {
                        welcome.call_state_list_US(i)
                        break
                    }
                    if (welcome.countries[i].countryname == getcall) {
                        if (welcome.countries[i].is_number_selection.equals("1", ignoreCase = true))
                        // countries with number selection use the US-style state list
                            welcome.call_state_list_US(i)
                        else
                            welcome.call_state_list(i)
                        break
                    }
                }
            }
            // Cleared after every online selection, so a set fromGetCountry skips the state lookup
            // only once.
            Constant.fromGetCountry = false

        } else {
            welcome.spinner_state?.isClickable = true
            welcome.AlertShow(welcome.getString(R.string.inter_head), welcome.getString(R.string.inter_detail))
        }

    }

}
