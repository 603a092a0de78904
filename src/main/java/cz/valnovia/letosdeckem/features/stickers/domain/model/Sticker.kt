/*
 * Sticker pairs an unlock flag and file path with optional bitmaps.
 */
package cz.valnovia.letosdeckem.features.stickers.domain.model

import android.graphics.Bitmap

data class Sticker(
    val id: String,
    val unlocked: Boolean,
    val filePath: String,
    val bitmapFile: Bitmap?,
    val thumbnail: Bitmap?,
)
