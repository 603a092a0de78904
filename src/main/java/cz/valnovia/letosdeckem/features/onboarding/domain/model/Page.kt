/*
 * Holds one onboarding page: formatted description text and an image reference.
 */
package cz.valnovia.letosdeckem.features.onboarding.domain.model

import androidx.compose.ui.text.AnnotatedString

data class Page(
    val description: AnnotatedString,
    val image: Int
)
