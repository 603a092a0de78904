/*
 * Stand-in for the photo editor library (ja.burhanrashid52.photoeditor), which the registry does not serve: the
 * callback of PhotoEditor.saveAsBitmap.
 */
package ja.burhanrashid52.photoeditor

import android.graphics.Bitmap

interface OnSaveBitmap {
    fun onBitmapReady(saveBitmap: Bitmap?)

    fun onFailure(e: Exception?)
}
