/*
 * Draws the stickers screen's grid tiles. A sticker is a fixed 74 by 74 dp image that shows its
 * thumbnail once unlocked and a bundled locked drawable otherwise. A photo thumbnail fills
 * whatever space its caller gives it, and both load remote thumbnails through Coil's remembered
 * painter.
 */
package cz.valnovia.letosdeckem.features.stickers.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import cz.valnovia.letosdeckem.features.stickers.domain.model.Sticker

@Composable
fun StickerItem(
    modifier: Modifier = Modifier,
    sticker: Sticker
) {
    val modifierFinal = modifier
        .height(74.dp)
        .width(74.dp)

    // A locked sticker never requests its thumbnail, so unlocking it switches from the bundled
    // drawable to a network load on the next recomposition.
    val imagePainter = if (sticker.unlocked) {
        rememberAsyncImagePainter(sticker.thumbnail)
    } else {
        painterResource(id = R.drawable.ic_sticker_locked)
    }

    Image(
        painter = imagePainter,
        contentDescription = "",
        modifier = modifierFinal,
        contentScale = ContentScale.Fit
    )
}

@Composable
fun PhotoItem(modifier: Modifier = Modifier, photo: Photo) {
    // Fill plus Crop lets the cell's bounds set the size, cropping the thumbnail instead of
    // letterboxing it.
    val modifierFinal = modifier.fillMaxSize()
    val imagePainter = rememberAsyncImagePainter(photo.thumbnail)

    Image(
        painter = imagePainter,
        contentDescription = "",
        modifier = modifierFinal,
        contentScale = ContentScale.Crop
    )
}
