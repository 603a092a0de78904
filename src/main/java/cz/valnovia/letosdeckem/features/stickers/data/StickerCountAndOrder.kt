/*
 * Moshi models with generated adapters for a JSON object holding "created" and "version" strings
 * and a "stickers" object with two integer lists, "counts" and "order".
 */
package cz.valnovia.letosdeckem.features.stickers.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StickerCountAndOrder(
    @Json(name = "created") val created: String,
    @Json(name = "stickers") val stickers: Stickers,
    @Json(name = "version") val version: String,
) {
    @JsonClass(generateAdapter = true)
    data class Stickers(
        @Json(name = "counts") val counts: List<Int>,
        @Json(name = "order") val order: List<Int>,
    )
}
