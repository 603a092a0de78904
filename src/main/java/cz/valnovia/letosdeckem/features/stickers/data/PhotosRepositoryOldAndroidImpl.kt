/*
 * Keeps the current user's photos as JPEG files in a per-user folder under the app's files
 * directory and serves them as a flow of lists. An IO coroutine started at construction caches the
 * user from the local data source. Until it does, loading gives an empty list and saving or
 * deleting does nothing. getAllPhotos emits a listing at once, then a fresh one each time
 * savePhoto or deletePhoto pushes into the change notifier. Listing builds photos through
 * Photo.fromFile, while loadFullPhoto decodes the bitmap from a stored path.
 */
package cz.valnovia.letosdeckem.features.stickers.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import cz.valnovia.letosdeckem.features.stickers.domain.PhotosRepository
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import cz.valnovia.letosdeckem.features.stickers.domain.model.fromFile
import cz.valnovia.letosdeckem.features.user.data.UserDataLocalDataSource
import cz.valnovia.letosdeckem.features.user.domain.model.User

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow

import timber.log.Timber

class PhotosRepositoryOldAndroidImpl(
    private val context: Context,
    private val photosRoot: String,
    private val userDataLocalDataSource: UserDataLocalDataSource,
) : PhotosRepository {

    /**
     * Written only by the collector started in init, and read by every load, save and delete to
     * pick the user's folder.
     */
    private var user: User? = null
    val applicationFilePath: String = context.filesDir.absolutePath
    // Unlike a StateFlow it drops no value equal to the last one, so every save or delete reloads.
    private val changeNotifierFlow: MutableSharedFlow<Photo?> = MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    init {
        // The scope is not kept anywhere, so this collection runs until the user flow completes.
        CoroutineScope(Dispatchers.IO).launch {
            userDataLocalDataSource.getUser().collect {
                user = it
            }
        }
    }

    /**
     * Emits the current user's photos and emits them again whenever a photo is saved or deleted.
     */
    override suspend fun getAllPhotos(): Flow<List<Photo>> =
        flow {
            // The first listing does not wait for a change. Because the notifier replays one
            // value, a collector that arrives after a save or delete also gets a second, immediate
            // reload.
            emit(loadPhotos())
            changeNotifierFlow.collect {
                emit(loadPhotos())
            }
        }

    override suspend fun loadFullPhoto(photo: Photo): Photo {
        Timber.tag("JONAS").d(photo.toString())
        // With a null path the photo comes back with no new bitmap. BitmapFactory.decodeFile
        // yields null for a file it cannot decode.
        photo.filePath?.apply {
            photo.bitmap = BitmapFactory.decodeFile(this)
        }
        return photo
    }

    internal fun loadPhotos(): List<Photo> {
        val photos = mutableListOf<Photo>()

        user?.let { currentUser ->
            getUserPhotosFolder(userId = currentUser.id.toString()).listFiles()?.forEach { photoFile ->
                Photo.fromFile(photoFile)?.let {
                    photos.add(it)
                }
            }
        }

        return photos
    }

    override suspend fun savePhoto(photo: Photo): Photo {
        // Without both a cached user and a bitmap, nothing is written or announced, and the photo
        // is returned as passed in.
        user?.let { currentUser ->
            photo.bitmap?.let { safePhotoBitmap ->
                // The fallback name is fixed first, so the file written and the name kept match.
                photo.fileName = photo.getFileNameOrFallback()
                getPhotoFile(
                    userId = currentUser.id.toString(),
                    photoFileName = photo.getFileNameOrFallback()
                ).writeBitmap(
                    bitmap = safePhotoBitmap,
                    format = Bitmap.CompressFormat.JPEG,
                    quality = 100
                )

                // The path is set after the write so that loadFullPhoto can later decode the
                // stored file.
                photo.filePath = getPhotoFile(userId = currentUser.id.toString(), photoFileName = photo.getFileNameOrFallback()).absolutePath

                // With DROP_OLDEST and a replay of one, this emit does not suspend.
                changeNotifierFlow.emit(photo)
            }
        }

        return photo
    }

    override suspend fun deletePhoto(photo: Photo) {
        user?.let { currentUser ->
            getPhotoFile(
                userId = currentUser.id.toString(),
                photoFileName = photo.getFileNameOrFallback()
            ).delete()

            // The notifier fires whether or not delete() actually removed a file.
            changeNotifierFlow.emit(photo)
        }
    }

    private fun getUserPhotosFolder(userId: String): File {
        var file = File(
            applicationFilePath +
                "photos/" +
                userId
        )

        // Creating the folder here means both listing and writing can rely on it existing.
        if (!file.exists()) {
            file.mkdirs()
        }

        return file
    }

    private fun getPhotoFile(userId: String, photoFileName: String): File {
        return File(
            /* parent = */
            getUserPhotosFolder(
                userId = userId
            ),
            /* child = */
            photoFileName
        )
    }
}

/**
 * File write bitmap extension
 */
private fun File.writeBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
    // If the file already exists, createNewFile just returns false, and the stream below truncates
    // it, so a photo with the same name is overwritten.
    createNewFile()
    FileOutputStream(this).use { out ->
        bitmap.compress(format, quality, out)
        out.flush()
    }
}
