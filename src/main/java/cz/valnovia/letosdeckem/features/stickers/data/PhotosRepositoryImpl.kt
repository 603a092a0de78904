/*
 * Keeps each signed-in user's photos in the shared MediaStore image collection, in a folder named
 * from photosRoot and the user's login. The current user sits in a volatile field that a collector
 * started at construction keeps up to date. Until a user with a login arrives, loads give an empty
 * list, loadFullPhoto and savePhoto hand back their argument unchanged, and deletePhoto removes
 * nothing but still signals. getAllPhotos emits a thumbnail list at once and reloads on every
 * signal, which savePhoto and deletePhoto send after changing the store. queryFor and queryForFile
 * pick the folder filter by Android version: RELATIVE_PATH from Q on, DATA before.
 */
package cz.valnovia.letosdeckem.features.stickers.data

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.Size

import cz.valnovia.letosdeckem.features.stickers.domain.PhotosRepository
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import cz.valnovia.letosdeckem.features.user.data.UserDataLocalDataSource
import cz.valnovia.letosdeckem.features.user.domain.model.User

import java.io.File
import java.util.ArrayList
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * photosRoot starts every user folder name, so root "Stickers" and login "jan.novak" give the
 * folder "Stickers - jannovak".
 */
class PhotosRepositoryImpl(
    private val context: Context,
    private val photosRoot: String,
    private val userDataLocalDataSource: UserDataLocalDataSource
) : PhotosRepository {

    // Declared before init, so its initializer runs before the collector below can set it.
    @Volatile
    private var user: User? = null

    /**
     * The scope is not kept anywhere, so nothing here cancels this collector. It runs as long as
     * the data source keeps emitting.
     */
    init {
        CoroutineScope(Dispatchers.IO).launch {
            userDataLocalDataSource.getUser().collect {
                user = it
            }
        }
    }

    /**
     * The thumbnail side is half the system display width, used for both dimensions, so a 1080 px
     * wide screen asks for 540×540 thumbnails.
     */
    private val preferredThumbnailWidth = Resources.getSystem().displayMetrics.widthPixels / 2
    // Only used as a change signal for reloading photos; the emitted value is ignored. Unlike a
    // StateFlow it drops no value equal to the last one, so every save or delete reloads; the
    // last change is replayed to a new collector, which then loads once more.
    private val changeNotifierFlow = MutableSharedFlow<Photo?>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * The flow has no flowOn, so loadPhotos runs its blocking queries in the collector's context.
     * The inner collect never completes, so the flow only ends when its collector is cancelled.
     */
    override suspend fun getAllPhotos() = flow {
        emit(loadPhotos())
        changeNotifierFlow.collect {
            emit(loadPhotos())
        }
    }

    /**
     * Gives an empty list when there is no user or login, or when the query returns no cursor.
     */
    private fun loadPhotos(): List<Photo> {
        return user?.login?.let { login ->
            val result = ArrayList<Photo>()
            queryFor(login)?.use { imageCursor ->
                val dataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val idCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID)

                while (imageCursor.moveToNext()) {
                    // The raw DATA file path is parsed as a Uri, so lastPathSegment is the bare
                    // file name, e.g. ".../Stickers - jan/LSD_ab.jpg" gives "LSD_ab.jpg".
                    val uri: Uri = Uri.parse(imageCursor.getString(dataCol))
                    val id: Long = imageCursor.getLong(idCol)

                    // loadThumbnail needs a content URI, so one is built from the row id rather
                    // than using the file path.
                    val imageUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                    
                    var bitmap: Bitmap? = null
                    // From Q on, a thumbnail of the requested size is loaded. Earlier versions
                    // read the MINI_KIND entry of the thumbnails table. An IOException from
                    // loadThumbnail is not caught here and reaches the flow's collector.
                    bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        context.contentResolver.loadThumbnail(imageUri, Size(preferredThumbnailWidth, preferredThumbnailWidth), null)
                    } else {
                        MediaStore.Images.Thumbnails.getThumbnail(context.contentResolver,
                            id, MediaStore.Images.Thumbnails.MINI_KIND, null)
                    }
                    
                    result.add(Photo(uri.lastPathSegment, uri.path, bitmap, null))
                }
            }

            result
        } ?: listOf()

    }

    /**
     * Finds the entry by exact display name inside the user's folder. A null file name is searched
     * as an empty string. The first row of the newest-first cursor is used, so the newest
     * duplicate wins.
     */
    override suspend fun loadFullPhoto(photo: Photo): Photo {
        user?.login?.let { login ->
            queryForFile(login, photo.fileName ?: "")?.use { imageCursor ->
                val dataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val idCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID)
                val nameCol = imageCursor.getColumnIndex("_display_name")

                if (imageCursor.moveToFirst()) {
                    val uri: Uri = Uri.parse(imageCursor.getString(dataCol))
                    val id: Long = imageCursor.getLong(idCol)

                    val imageUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)

                    Log.d("JONAS", "JONAS: ${imageCursor.getString(nameCol)}")

                    val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        context.contentResolver.loadThumbnail(imageUri, Size(preferredThumbnailWidth, preferredThumbnailWidth), null)
                    } else {
                        MediaStore.Images.Thumbnails.getThumbnail(context.contentResolver,
                            id, MediaStore.Images.Thumbnails.MINI_KIND, null)
                    }
                    // decodeStream gives null for data it cannot decode, and the whole expression
                    // is null when no stream opens. Either way the Photo is still returned with
                    // its thumbnail.
                    val fullBitmap = context.contentResolver.openInputStream(imageUri)?.use { stream ->
                        BitmapFactory.decodeStream(stream)
                    }

                    return Photo(uri.lastPathSegment, uri.path, bitmap, fullBitmap)
                }
            }
        }

        // Reached when there is no user or login, no cursor, or no matching row.
        return photo
    }

    /**
     * makeDelete runs before the bitmap check. A named photo with a null bitmap therefore loses
     * its stored files, with no new file written and no signal sent.
     */
    override suspend fun savePhoto(photo: Photo): Photo {
        user?.login?.let { login ->
            makeDelete(photo)
            photo.bitmap?.let { bitmap ->
                var fileName = photo.fileName
                if (photo.fileName == null) {
                    // A new name is "LSD_", the 32 hex digits of a random UUID without dashes,
                    // then ".jpg".
                    fileName = "LSD_" + UUID.randomUUID().toString().replace("-","") + ".jpg"
                }
                val contentValues = ContentValues().apply {
                    put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis())
                    put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")

                    // On Android 10 (Q) or above, use the MediaColumns.RELATIVE_PATH
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // This is the path for the directory within external storage
                        put(MediaStore.MediaColumns.RELATIVE_PATH, "$photosRoot - ${login.escapeUrlChars()}")
                    } else {
                        // Use the MediaColumns.DATA to set the image path in lower APIs
                        put(MediaStore.Images.ImageColumns.DATA, "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path}${File.separator}$photosRoot - ${login.escapeUrlChars()}${File.separator}$fileName")
                    }

                    put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName)
                }

                // Insert the image information into the database
                // Then save an image into that specific database entry
                val uri: Uri = context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)!!
                // filePath gets the content URI string here, while loaded photos carry the plain
                // file path.
                photo.filePath = uri.toString()
                photo.fileName = fileName
                // The JPEG is written at quality 100. If no stream opens, the inserted row stays
                // without image data.
                context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                }
                // The signal is sent after writing, so a reload sees the new file. With replay 1
                // and DROP_OLDEST, emit never suspends.
                changeNotifierFlow.emit(photo)
            }

        }
        return photo
    }

    override suspend fun deletePhoto(photo: Photo) {
        makeDelete(photo)
        changeNotifierFlow.emit(photo)
    }

    /**
     * Scans every entry in the user's folder and deletes each one whose DATA path contains the
     * file name anywhere. For example, "a.jpg" also matches "ba.jpg", so both are deleted.
     */
    private fun makeDelete(photo: Photo) {
        user?.login?.let { login ->
            photo.fileName?.let { fileName ->
                queryFor(login)?.use { imageCursor ->
                    val idCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID)
                    val dataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    while (imageCursor.moveToNext()) {
                        val id: Long = imageCursor.getLong(idCol)
                        val path = imageCursor.getString(dataCol)
                        if (path.contains(fileName)) {
                            val uri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                            )
                            context.contentResolver.delete(uri, null, null)
                        }
                    }
                }
            }
        }

    }

    /**
     * From Q on, entries match when RELATIVE_PATH starts with the user folder and its "/". Before
     * Q, they match when DATA contains it anywhere. Results are sorted newest first.
     */
    private fun queryFor(user: String) : Cursor? {
        val projection =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.Images.ImageColumns.DATA)
            else
                arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.DATA)
        val selection =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                "${MediaStore.MediaColumns.RELATIVE_PATH} LIKE ?"
            else "${MediaStore.Images.ImageColumns.DATA} LIKE ?"
        val selectionArgs =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                // escapeUrlChars leaves no LIKE wildcards in the login. Any "%" or "_" in
                // photosRoot still acts as a wildcard.
                arrayOf("$photosRoot - ${user.escapeUrlChars()}/%")
            else arrayOf("%$photosRoot - ${user.escapeUrlChars()}/%")

        return context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection, selectionArgs,
            "${MediaStore.Images.ImageColumns.DATE_ADDED} DESC"
        );
    }

    /**
     * Uses the same folder filter as queryFor and adds an exact match on DISPLAY_NAME.
     */
    private fun queryForFile(user: String, fileName: String) : Cursor? {
        val projection =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME
                )
            else
                arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME)
        val selection =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                "${MediaStore.MediaColumns.RELATIVE_PATH} LIKE ? AND ${MediaStore.MediaColumns.DISPLAY_NAME} = ?" else "${MediaStore.Images.ImageColumns.DATA} LIKE ? AND ${MediaStore.MediaColumns.DISPLAY_NAME} = ?"
        val selectionArgs =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                arrayOf(
                    "$photosRoot - ${user.escapeUrlChars()}/%",
                    fileName)
            else arrayOf("%$photosRoot - ${user.escapeUrlChars()}/%", fileName)

        return context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection, selectionArgs,
            "${MediaStore.Images.ImageColumns.DATE_ADDED} DESC"
        );
    }
}

/**
 * Keeps only characters for which isLetterOrDigit is true, non-ASCII letters included.
 * "jan.novak@mail" becomes "jannovakmail", so logins that differ only in other characters share a
 * folder.
 */
internal fun String.escapeUrlChars() = filter { it.isLetterOrDigit() }
