/*
 * Stand-in for the device's media store (the provider behind MediaStore, authority "media"), which the Robolectric
 * host lacks: images with the columns that the app writes and reads, each kept as a file under external storage at
 * its relative path and display name, as the device keeps them.
 */
package device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import java.io.File

class MediaStoreProvider : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, date_added INTEGER, mime_type TEXT, " +
                "relative_path TEXT, _display_name TEXT, _data TEXT)"
        )
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        // The device keeps a relative path with one trailing "/".
        row.put("relative_path", row.getAsString("relative_path").trimEnd('/') + "/")
        val folder = File(Environment.getExternalStorageDirectory(), row.getAsString("relative_path"))
        row.put("_data", File(folder, row.getAsString("_display_name")).path)
        return ContentUris.withAppendedId(uri, db.insert("images", null, row))
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (where, args) = where(uri, selection, selectionArgs)
        return db.query("images", projection, where, args, null, null, sortOrder)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        return db.update("images", values, where, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        db.query("images", arrayOf("_data"), where, args, null, null, null).use {
            while (it.moveToNext()) File(it.getString(0)).delete()
        }
        return db.delete("images", where, args)
    }

    override fun getType(uri: Uri) = "image/jpeg"

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = query(uri, arrayOf("_data"), null, null, null).use { it.moveToFirst(); File(it.getString(0)) }
        file.parentFile!!.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /** A uri that ends in an id names that image alone. */
    private fun where(uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String?, Array<String>?> =
        uri.lastPathSegment?.toLongOrNull()?.let { "_id = ?" to arrayOf(it.toString()) } ?: (selection to selectionArgs)
}
