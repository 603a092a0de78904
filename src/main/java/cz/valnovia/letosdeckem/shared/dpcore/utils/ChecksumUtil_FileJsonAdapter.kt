/*
 * Converts the top-level metadata object between JSON and ChecksumUtil.File. Reading walks the
 * object's keys, hands the files array to a list adapter, and keeps the hashMethod string. Both
 * keys are required, and unknown keys are skipped. Writing emits files, then hashMethod.
 */
package cz.valnovia.letosdeckem.shared.dpcore.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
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
class ChecksumUtil_FileJsonAdapter(moshi: Moshi) :
    JsonAdapter<ChecksumUtil.File>() {
  private val options: JsonReader.Options = JsonReader.Options.of("files", "hashMethod")

  /**
   * Built from a parameterized List<Checksum> type, so Moshi supplies a list adapter whose
   * elements go through Checksum's adapter.
   */
  private val listOfChecksumAdapter: JsonAdapter<List<ChecksumUtil.Checksum>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ChecksumUtil.Checksum::class.java), emptySet(), "files")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "hashMethod")

  override fun toString(): String = buildString(39) { append("GeneratedJsonAdapter(").append("ChecksumUtil.File").append(')') }

  public override fun fromJson(reader: JsonReader): ChecksumUtil.File {
    var files: List<ChecksumUtil.Checksum>? = null
    var hashMethod: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A files value of JSON null throws straight away, while an empty array is accepted and
        // yields an empty list.
        0 -> files = listOfChecksumAdapter.fromJson(reader) ?: throw Util.unexpectedNull("files",
            "files", reader)
        1 -> hashMethod = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hashMethod",
            "hashMethod", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Either key missing throws once the object is closed; for example, {"hashMethod":"x"} alone
    // fails on files.
    return ChecksumUtil.File(
        files = files ?: throw Util.missingProperty("files", "files", reader),
        hashMethod = hashMethod ?: throw Util.missingProperty("hashMethod", "hashMethod", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ChecksumUtil.File?) {
    // A null File is rejected here, so writing nulls needs the nullSafe wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("files")
    listOfChecksumAdapter.toJson(writer, value_.files)
    writer.name("hashMethod")
    stringAdapter.toJson(writer, value_.hashMethod)
    writer.endObject()
  }
}
