/*
 * Parses checksum metadata JSON with Moshi into a File, which holds a hash method and a list of
 * per-path checksums.
 */
package cz.valnovia.letosdeckem.shared.dpcore.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import java.io.IOException

/**
 * Utils for file checksum operations.
 */
object ChecksumUtil {

    @Throws(IOException::class)
    fun getStickersMetadata(json: String): File? {
        // A fresh Moshi is built on every call, and malformed or incomplete JSON ends in an
        // exception.
        val moshi = Moshi.Builder().build()
        val jsonAdapter: JsonAdapter<File> = moshi.adapter(File::class.java)
        return jsonAdapter.fromJson(json)
    }

    @JsonClass(generateAdapter = true)
    data class File(val files: List<Checksum>, val hashMethod: String)

    @JsonClass(generateAdapter = true)
    data class Checksum(val hash: String, val lastModified: Double, val path: String, val size: Int)
}
