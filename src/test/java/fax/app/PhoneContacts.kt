package fax.app

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import org.robolectric.Robolectric

/**
 * Plays the phone's contacts provider (the system provider "com.android.contacts", which the JVM lacks): its phone
 * rows, each a name and a number, answered in the columns a query asks for. All were saved by one import, so they
 * share one last-updated time.
 */
class PhoneContacts : ContentProvider() {
    private val rows = ArrayList<Pair<String, String>>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER)
        val cursor = MatrixCursor(columns)
        rows.forEachIndexed { i, (name, number) ->
            cursor.addRow(columns.map {
                when (it) {
                    Phone._ID -> i + 1L
                    Phone.DISPLAY_NAME -> name
                    Phone.NUMBER -> number
                    Phone.CONTACT_LAST_UPDATED_TIMESTAMP -> IMPORTED_AT
                    else -> null
                }
            })
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        private const val IMPORTED_AT = 1_700_000_000_000L

        fun install(contacts: List<Pair<String, String>>) {
            val info = ProviderInfo()
            info.authority = ContactsContract.AUTHORITY
            Robolectric.buildContentProvider(PhoneContacts::class.java).create(info).get().rows.addAll(contacts)
        }
    }
}
