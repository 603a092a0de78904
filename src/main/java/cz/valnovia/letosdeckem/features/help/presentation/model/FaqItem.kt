/*
 * One FAQ entry, given as string resource IDs for its title and description.
 */
package cz.valnovia.letosdeckem.features.help.presentation.model

import androidx.annotation.StringRes

data class FaqItem(
    @param:StringRes val title: Int,
    @param:StringRes val description: Int
)
