/*
 * Sticker picker callbacks for the editor: a chosen sticker is shrunk and added as an image layer,
 * the editor is marked unsaved, and an analytics event is logged.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.core.graphics.scale

import cz.valnovia.letosdeckem.features.stickers.domain.model.Sticker
import cz.valnovia.letosdeckem.shared.analytics.events.AddStickerEvent

class PhotoEditorStickerPickerNavigation(private val fragment: PhotoEditorFragment)
    : StickerPickerScreenNavigation {

    /**
     * Closing the picker does nothing here.
     */
    override fun onCloseClick() {
    }

    override fun onStickerSelected(sticker: Sticker) {
        // A sticker without a bitmap is skipped entirely, including analytics.
        sticker.bitmapFile?.let {
            // scale a bitmap
            val scaledWidth = it.width * 0.4
            val scaledHeight = it.height * 0.4
            // Both sides go to 40 percent and toInt truncates, so a 250x101 bitmap becomes 100x40.
            val scaledBitmap = it.scale(scaledWidth.toInt(), scaledHeight.toInt())

            // add image
            fragment.mPhotoEditor.addImage(scaledBitmap)
            fragment.changesSaved = false
            fragment.analyticsService.logEvent(AddStickerEvent(sticker.id))
        }
    }
}
