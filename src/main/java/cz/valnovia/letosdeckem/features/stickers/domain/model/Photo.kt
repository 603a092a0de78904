/*
 * Photo is a parcelable holder of a file name, a path and two optional bitmaps, and companion
 * extensions build it from a content Uri or a File. fromUri decodes the image, turns it upright by
 * its EXIF orientation and then forces portrait. fromFile decodes the file from disk.
 * truncateBitmapToSaveResources drops the bitmaps in place, and duplicate makes a shallow copy.
 */
package cz.valnovia.letosdeckem.features.stickers.domain.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import cz.valnovia.letosdeckem.shared.core.ktx.rotate
import java.io.File

class Photo(
    var fileName: String?,
    var filePath: String?,
    var thumbnail: Bitmap?,
    var bitmap: Bitmap?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(parcel: Parcel): Photo {
                return Photo(parcel)
            }

            override fun newArray(size: Int): Array<Photo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * With no fileName, a name is built from the current time, such as "1700000000000.jpg", so it
     * changes on each call.
     */
    fun getFileNameOrFallback(): String = this.fileName ?: "${System.currentTimeMillis()}.jpg"

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing either order
     * alone would mix up the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Photo::class.java.classLoader),
        parcel.readParcelable(Photo::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileName)
        parcel.writeString(filePath)
        parcel.writeParcelable(thumbnail, flags)
        parcel.writeParcelable(bitmap, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}

/**
 * Mutates and returns the same instance, so every holder of this Photo loses its bitmaps.
 */
fun Photo.truncateBitmapToSaveResources(): Photo = this.apply {
    bitmap = null
    thumbnail = null
}

/**
 * The new Photo shares the same Bitmap references.
 */
fun Photo.duplicate(): Photo {
    return Photo(this.fileName, this.filePath, this.thumbnail, this.bitmap)
}

fun Photo.Companion.fromUri(context: Context, uri: Uri): Photo? {
    try {
        var bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri) ?: return null
        val inputStream = context.contentResolver.openInputStream(uri)
        inputStream.use { stream ->
            val exif = ExifInterface(stream!!)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            bitmap = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_180 -> bitmap.rotate(180f)
                ExifInterface.ORIENTATION_ROTATE_90 -> bitmap.rotate(90f)
                ExifInterface.ORIENTATION_ROTATE_270 -> bitmap.rotate(270f)
                else -> bitmap
            }
            // Detect landscape photo and rotate it correctly
            if (bitmap.height < bitmap.width) {
                bitmap = bitmap.rotate(90f)
            }
            // fileName stays null here, so callers rely on getFileNameOrFallback.
            return Photo(null, uri.path, null, bitmap)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}

fun Photo.Companion.fromFile(file: File): Photo? {
    // A missing path or a directory gives null; otherwise the file is decoded twice, into two
    // separate bitmaps.
    if (file.exists() && file.isFile) {
        return Photo(
            file.name,
            file.absolutePath,
            BitmapFactory.decodeFile(file.absolutePath),
            BitmapFactory.decodeFile(file.absolutePath)
        )
    }
    return null
}
