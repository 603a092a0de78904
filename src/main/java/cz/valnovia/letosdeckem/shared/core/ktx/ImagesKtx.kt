/*
 * Helpers for remote images: withImageDimensions appends width and height query parameters to a
 * URL string, and rotate builds a turned copy of a bitmap.
 */
package cz.valnovia.letosdeckem.shared.core.ktx

import android.graphics.Bitmap
import android.graphics.Matrix

fun String.withImageDimensions(width: Int, height: Int) = "$this?width=$width&height=$height"

/**
 * Float arguments are truncated by toInt, so 99.9f becomes 99.
 */
fun String.withImageDimensions(width: Int, height: Float) = this.withImageDimensions(width, height.toInt())

fun String.withImageDimensions(width: Float, height: Int) = this.withImageDimensions(width.toInt(), height)

fun String.withImageDimensions(width: Float, height: Float) = this.withImageDimensions(width.toInt(), height.toInt())

/**
 * A new bitmap, turned clockwise by the given degrees.
 */
fun Bitmap.rotate(degrees: Float): Bitmap =
    Bitmap.createBitmap(this, 0, 0, width, height, Matrix().apply { postRotate(degrees) }, true)
