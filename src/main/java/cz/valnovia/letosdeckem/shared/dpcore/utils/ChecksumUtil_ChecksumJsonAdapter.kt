/*
 * Converts one checksum entry between JSON and ChecksumUtil.Checksum field by field. Reading
 * matches each key against a fixed option table and fills nullable locals. It skips unknown keys
 * and builds the object only after the closing brace is consumed. Writing emits the four keys in a
 * fixed order. Sub-adapters taken from the Moshi instance handle each value.
 */
package cz.valnovia.letosdeckem.shared.dpcore.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress(
  "DEPRECATION",
  "unused",
  "ArrayInDataClass",
  "CanBeVal",
  "LocalVariableName",
  "PublicApiImplicitType",
  "RedundantVisibilityModifier"
)
class ChecksumUtil_ChecksumJsonAdapter(moshi: Moshi) :
    JsonAdapter<ChecksumUtil.Checksum>() {
  /**
   * Indices 0 to 3 follow this order and must stay aligned with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("hash", "lastModified", "path",
      "size")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "hash")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "lastModified")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "size")

  override fun toString(): String = buildString(43) { append("GeneratedJsonAdapter(").append("ChecksumUtil.Checksum").append(')') }

  public override fun fromJson(reader: JsonReader): ChecksumUtil.Checksum {
    var hash: String? = null
    var lastModified: Double? = null
    var path: String? = null
    var size: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matching index or -1 for any other key without consuming it, hence
      // skipName before skipValue; a repeated key simply overwrites the earlier value.
      when (reader.selectName(options)) {
        // An explicit JSON null for a field fails at once, whereas a missing field fails only
        // after the whole object is read.
        0 -> hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "hash",
            reader)
        1 -> lastModified = doubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("lastModified", "lastModified", reader)
        2 -> path = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("path", "path",
            reader)
        3 -> size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key leaves its local null and the elvis throws a missingProperty error naming it;
    // for example, {"hash":"a","path":"p","size":1} fails on lastModified.
    return ChecksumUtil.Checksum(
        hash = hash ?: throw Util.missingProperty("hash", "hash", reader),
        lastModified = lastModified ?: throw Util.missingProperty("lastModified", "lastModified",
            reader),
        path = path ?: throw Util.missingProperty("path", "path", reader),
        size = size ?: throw Util.missingProperty("size", "size", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ChecksumUtil.Checksum?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hash")
    stringAdapter.toJson(writer, value_.hash)
    writer.name("lastModified")
    doubleAdapter.toJson(writer, value_.lastModified)
    writer.name("path")
    stringAdapter.toJson(writer, value_.path)
    writer.name("size")
    intAdapter.toJson(writer, value_.size)
    writer.endObject()
  }
}
