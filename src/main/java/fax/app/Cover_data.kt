/*
 * Holds the cover-sheet field values as plain mutable properties. It is Serializable, so it can be
 * passed between components. It extends BaseObservable for data binding, but none of its setters
 * call notifyChange.
 */
package fax.app

import androidx.databinding.BaseObservable
import java.io.Serializable

class Cover_data : BaseObservable(), Serializable {
    var isCheck1 = false
    var isCheck2 = false
    var isCheck3 = false
    var isCheck4 = false

    var to = ""

    var fax_num = ""

    var from = ""

    var subject = ""

    var phone: String? = null

    var mail = ""

    var date = ""

    var pages = ""

    var comment = ""

    var country_code = ""

    var notes = ""

    /**
     * Does not restore the declared defaults: fax_num and pages become "1", phone becomes ""
     * instead of null, and date keeps its value.
     */
    fun clear() {
        this.to = ""
        this.fax_num = "1"
        this.from = ""
        subject = ""
        phone = ""
        mail = ""
        pages = "1"
        comment = ""
        notes = ""
        this.isCheck1 = false
        this.isCheck2 = false
        this.isCheck3 = false
        this.isCheck4 = false
        this.country_code = ""
    }
}
