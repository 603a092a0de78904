package cz.valnovia.letosdeckem.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import cz.valnovia.letosdeckem.shared.core.ktx.rotate

/**
 * Turns a photo upright by the EXIF orientation of its file.
 */
object ExifUtil {

    /**
     * @param path the photo's file; without a readable file the bitmap is returned as it is
     * @param bitmap the photo, or null to decode it from the file
     */
    fun rotateBitmap(path: String?, bitmap: Bitmap?): Bitmap {
        val source = bitmap ?: BitmapFactory.decodeFile(path) ?: throw IllegalArgumentException("No image in [$path].")
        val orientation = path?.let { runCatching { ExifInterface(it) }.getOrNull() }
            ?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> source.rotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> source.rotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> source.rotate(270f)
            else -> source
        }
    }
}
