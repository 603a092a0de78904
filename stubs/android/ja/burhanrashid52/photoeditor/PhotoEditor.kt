/*
 * Stand-in for the photo editor library (ja.burhanrashid52.photoeditor), which the registry does not serve: the
 * members that the app calls, doing the real work. Stickers are image views over the photo that a finger moves;
 * saveAsBitmap renders the photo and the stickers into one bitmap.
 */
package ja.burhanrashid52.photoeditor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

class PhotoEditor private constructor(builder: Builder) {

    private val context = builder.context
    private val parentView = builder.parentView
    private val addedViews = mutableListOf<View>()

    class Builder(val context: Context, val parentView: PhotoEditorView) {
        internal var deleteView: View? = null
        internal var pinchTextScalable = true
        internal var clipSourceImage = false

        fun setDeleteView(deleteView: View) = apply { this.deleteView = deleteView }

        fun setPinchTextScalable(pinchTextScalable: Boolean) = apply { this.pinchTextScalable = pinchTextScalable }

        fun setClipSourceImage(clipSourceImage: Boolean) = apply { this.clipSourceImage = clipSourceImage }

        fun build() = PhotoEditor(this)
    }

    /** Brush drawing is not offered: touches move the stickers. */
    fun setBrushDrawingMode(brushDrawingMode: Boolean) {
    }

    /** Places the image in the middle of the photo; a finger moves it. */
    @SuppressLint("ClickableViewAccessibility")
    fun addImage(desiredImage: Bitmap) {
        val imageView = ImageView(context).apply { setImageBitmap(desiredImage) }
        val params = FrameLayout.LayoutParams(desiredImage.width, desiredImage.height)
        params.leftMargin = (parentView.width - desiredImage.width) / 2
        params.topMargin = (parentView.height - desiredImage.height) / 2
        var lastX = 0f
        var lastY = 0f
        imageView.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX
                    lastY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    view.translationX += event.rawX - lastX
                    view.translationY += event.rawY - lastY
                    lastX = event.rawX
                    lastY = event.rawY
                }
            }
            true
        }
        parentView.addView(imageView, params)
        addedViews.add(imageView)
    }

    fun clearAllViews() {
        addedViews.forEach(parentView::removeView)
        addedViews.clear()
    }

    /** Renders the photo with its stickers, at the size of the editor view. */
    fun saveAsBitmap(saveSettings: SaveSettings, onSaveBitmap: OnSaveBitmap) {
        try {
            check(parentView.width > 0 && parentView.height > 0) { "The editor has not been laid out." }
            val bitmap = Bitmap.createBitmap(parentView.width, parentView.height, Bitmap.Config.ARGB_8888)
            parentView.draw(Canvas(bitmap))
            if (saveSettings.isClearViewsEnabled) {
                clearAllViews()
            }
            onSaveBitmap.onBitmapReady(bitmap)
        } catch (e: Exception) {
            onSaveBitmap.onFailure(e)
        }
    }
}
