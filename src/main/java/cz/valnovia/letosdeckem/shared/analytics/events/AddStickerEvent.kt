/*
 * Records adding a sticker as an interaction event whose only custom parameter is the sticker id,
 * under the key id.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class AddStickerEvent(val stickerId: String) : AnalyticsEvent(name = "add_sticker", interaction = true) {

    override val customParameters: Map<String, String>
        get() = mapOf("id" to stickerId)
}
