/*
 * Reads and writes StickerCountAndOrder.Stickers as a JSON object holding two integer arrays,
 * counts and order, through Moshi. A single List<Int> adapter serves both keys. fromJson accepts
 * the keys in any order, skips unknown ones and requires both to be present and non-null, while
 * toJson always writes counts before order.
 */
package cz.valnovia.letosdeckem.features.stickers.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class StickerCountAndOrder_StickersJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerCountAndOrder.Stickers>() {
    private val options: JsonReader.Options = JsonReader.Options.of("counts", "order")

    /**
     * Int::class.javaObjectType yields Integer because a generic List cannot hold primitive int,
     * and the adapter parses e.g. [3, 0, 2] into a List<Int>.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            Int::class.javaObjectType), emptySet(), "counts")

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("StickerCountAndOrder.Stickers").append(')')
    }

    override fun fromJson(reader: JsonReader): StickerCountAndOrder.Stickers {
        var counts: List<Int>? = null
        var order: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 means counts and 1 means order, matching the Options.of order, and -1 means
            // any other key.
            when (reader.selectName(options)) {
                // A JSON null for either list throws unexpectedNull immediately.
                0 -> counts = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("counts",
                        "counts", reader)

                1 -> order = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order",
                        "order", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared throws here, so {"counts":[1]} fails on order.
        return StickerCountAndOrder.Stickers(counts ?: throw Util.missingProperty("counts", "counts",
            reader), order ?: throw Util.missingProperty("order", "order", reader))
    }

    override fun toJson(writer: JsonWriter, value_: StickerCountAndOrder.Stickers?) {
        // Null input throws instead of producing JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("counts")
        listOfIntAdapter.toJson(writer, value_.counts)
        writer.name("order")
        listOfIntAdapter.toJson(writer, value_.order)
        writer.endObject()
    }
}
