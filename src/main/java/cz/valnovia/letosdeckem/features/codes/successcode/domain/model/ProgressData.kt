/*
 * Bundles the contest codes a user has acquired, null by default, with a count of unlocked
 * stickers, zero by default.
 */
package cz.valnovia.letosdeckem.features.codes.successcode.domain.model

import cz.valnovia.letosdeckem.features.codes.domain.model.ContestCode

data class ProgressData(
    val acquiredCodes: List<ContestCode>? = null,
    val unlockedStickers: Int = 0,
)
