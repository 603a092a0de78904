/*
 * Stand-in for the photo editor library (ja.burhanrashid52.photoeditor), which the registry does not serve: how a
 * rendered photo is saved.
 */
package ja.burhanrashid52.photoeditor

import android.graphics.Bitmap

class SaveSettings private constructor(builder: Builder) {

    val compressFormat: Bitmap.CompressFormat = builder.compressFormat
    val isClearViewsEnabled: Boolean = builder.clearViewsEnabled

    class Builder {
        internal var compressFormat = Bitmap.CompressFormat.PNG
        internal var clearViewsEnabled = true

        fun setCompressFormat(compressFormat: Bitmap.CompressFormat) = apply { this.compressFormat = compressFormat }

        fun setClearViewsEnabled(clearViewsEnabled: Boolean) = apply { this.clearViewsEnabled = clearViewsEnabled }

        fun build() = SaveSettings(this)
    }
}
