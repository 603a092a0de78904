/*
 * Converts StickerCountAndOrder to and from a JSON object with the keys created, stickers and
 * version, using Moshi. Reading walks the object key by key and gives both string fields to one
 * shared String adapter. It gives the stickers field to a nested adapter taken from the same Moshi
 * instance. The object is built only after all three keys have been seen, and writing emits the
 * keys in a fixed order.
 */
package cz.valnovia.letosdeckem.features.stickers.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StickerCountAndOrderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerCountAndOrder>() {
    /**
     * selectName returns 0, 1 or 2 in this key order, so the when branches in fromJson depend on
     * it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("created",
        "stickers", "version")

    /**
     * One adapter serves both created and version.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "created")

    private val stickersAdapter: JsonAdapter<StickerCountAndOrder.Stickers> =
        moshi.adapter(StickerCountAndOrder.Stickers::class.java, emptySet(), "stickers")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("StickerCountAndOrder").append(')')
    }

    override fun fromJson(reader: JsonReader): StickerCountAndOrder {
        var created: String? = null
        var stickers: StickerCountAndOrder.Stickers? = null
        var version: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the key matches none of the options, so its name and value are
            // skipped and unknown keys are ignored.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here, whereas an absent key is only caught after
                    // the loop.
                    created = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created",
                            "created", reader)
                }

                1 -> stickers = stickersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stickers",
                        "stickers", reader)

                2 -> {
                    version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                            "version", reader)
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field still null here never appeared, so an object with only created and version
        // throws missingProperty for stickers.
        return StickerCountAndOrder(
            created ?: throw Util.missingProperty("created", "created",
                reader),
            stickers ?: throw Util.missingProperty("stickers", "stickers",
                reader),
            version ?: throw Util.missingProperty("version", "version",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StickerCountAndOrder?) {
        // Null is rejected rather than written, so callers needing null output must wrap this
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("created")
        stringAdapter.toJson(writer, value_.created)
        writer.name("stickers")
        stickersAdapter.toJson(writer, value_.stickers)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }
}
