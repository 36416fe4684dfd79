package fax.app.dropbox

/** State shared with the screens that open the Dropbox picker. */
object DropConstant {
    /** Local path of the file last taken from Dropbox; "" when none was taken. */
    @JvmField
    var StoreImagePath: String = ""
}
