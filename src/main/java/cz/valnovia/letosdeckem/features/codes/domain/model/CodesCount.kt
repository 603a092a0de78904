/*
 * Per-type code totals, and both default to zero when not supplied.
 */
package cz.valnovia.letosdeckem.features.codes.domain.model

data class CodesCount(
    val redCodesCount: Int = 0,
    val greenCodesCount: Int = 0
)
