/*
 * Callbacks the sticker picker screen raises when a sticker is chosen or closing is requested.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import cz.valnovia.letosdeckem.features.stickers.domain.model.Sticker

interface StickerPickerScreenNavigation {

    fun onStickerSelected(sticker: Sticker)

    fun onCloseClick()
}
