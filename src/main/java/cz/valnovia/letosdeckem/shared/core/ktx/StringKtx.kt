/*
 * Builds a Compose painter for an image URL, with a drawable placeholder. A non-null URL can get
 * pixel size parameters from withImageDimensions. It is then wrapped in a Coil ImageRequest with
 * an SVG decoder and crossfade, and turned into a remembered async painter. A null URL goes
 * straight to the placeholder resource.
 */
package cz.valnovia.letosdeckem.shared.core.ktx

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.size.Size
import cz.valnovia.letosdeckem.R

@Composable
fun getPainterWithPlaceholder(
    url: String?,
    width: Dp = 0.dp,
    height: Dp = 0.dp,
    originalSize: Boolean = false,
): Painter {
    val avatar = if (url != null) {
        // Dimensions are appended unless both are zero; 48.dp by 0.dp still adds them, with height
        // 0.
        url.let { link ->
            val imageUrl = if (width != height || width != 0.dp) {
                val widthPx = width.toPx()
                val heightPx = height.toPx()
                link.withImageDimensions(widthPx, heightPx)
            } else {
                link
            }
            val imageRequest = ImageRequest.Builder(LocalContext.current)
                .data(imageUrl)
                .decoderFactory(SvgDecoder.Factory())
                .apply {
                    // Size.ORIGINAL asks Coil to load the image at its source size.
                    if (originalSize) size(Size.ORIGINAL)
                }
                .crossfade(true)
                .error(R.drawable.profile_picture_placeholder)
                .build()
            rememberAsyncImagePainter(imageRequest)
        }
    } else {
        null
    }
    return avatar ?: painterResource(R.drawable.profile_picture_placeholder)
}
