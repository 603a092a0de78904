/*
 * Holds the typed code text and an optional error string resource, where null means the input has
 * no error.
 */
package cz.valnovia.letosdeckem.features.codes.presentation.model

import androidx.annotation.StringRes

data class CodeInput(
    val code: String = "",
    @StringRes val codeError: Int? = null,
)
