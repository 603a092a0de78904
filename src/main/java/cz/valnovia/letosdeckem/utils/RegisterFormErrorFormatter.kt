/*
 * Builds one display string from the per-field errors of a failed API response.
 */
package cz.valnovia.letosdeckem.utils

import com.google.gson.internal.LinkedTreeMap
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException

object RegisterFormErrorFormatter {

    fun formatExceptionError(ex: UnsatisfiedApiResponseException): String {
        val errors = ex.failResponseData.detail
        var text = ""
        // Each value is cast to a map, and its "message" entry is appended followed by two
        // newlines, e.g. A and B give "A\n\nB\n\n"; a missing entry prints as "null".
        errors.forEach { (key, value) ->
            @Suppress("UNCHECKED_CAST")
            text += "${(value as LinkedTreeMap<String, String>)["message"]}\n\n"
        }

        return text
    }

}
