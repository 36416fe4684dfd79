package fax.app

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Plays the phone's media store (the system provider "media", which the JVM lacks) for the scanner's pictures:
 * an insert makes a row backed by a file, which is then written, read and deleted through the content resolver.
 */
class PhoneMedia : ContentProvider() {
    /**
     * Each id maps to its display name and the file that holds its bytes.
     */
    private val rows = HashMap<Long, Pair<String, File>>()
    private var next = 1L

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Ids start at 1 and only grow, so a deleted row's URI never names a later row.
        val id = next++
        val name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "image_$id.jpg"
        // The id in the file name keeps two pictures with the same display name from sharing one
        // file.
        val file = File(context!!.cacheDir, "media/$id-$name")
        file.parentFile!!.mkdirs()
        file.createNewFile()
        rows[id] = Pair(name, file)
        val row = ContentUris.withAppendedId(uri, id)
        // the file's streams, handed out as the system's provider would (without a file descriptor)
        val resolver = shadowOf(context!!.contentResolver)
        resolver.registerOutputStreamSupplier(row) { FileOutputStream(file) }
        resolver.registerInputStreamSupplier(row) { FileInputStream(file) }
        return row
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        // An unknown or already deleted id reports 0 rows and touches no file.
        val row = rows.remove(ContentUris.parseId(uri)) ?: return 0
        row.second.delete()
        return 1
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE))
        // An unknown id gives a cursor with the columns but no rows. SIZE is read from the file at
        // query time, so it counts what was written after the insert.
        rows[ContentUris.parseId(uri)]?.let { cursor.addRow(arrayOf(it.first, it.second.absolutePath, it.second.length())) }
        return cursor
    }

    override fun getType(uri: Uri): String = "image/jpeg"

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        fun install() {
            val info = ProviderInfo()
            info.authority = MediaStore.AUTHORITY
            // Registered under MediaStore.AUTHORITY, so resolver calls on MediaStore URIs reach
            // this provider.
            Robolectric.buildContentProvider(PhoneMedia::class.java).create(info)
        }

        /** A picture in the phone's gallery: its content URI. */
        fun add(context: android.content.Context, picture: File): Uri {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, picture.name)
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            // The picture's bytes are copied into the row's own file through the stream registered
            // on insert; the source file is left as it was.
            context.contentResolver.openOutputStream(uri)!!.use { it.write(picture.readBytes()) }
            return uri
        }
    }
}
