/*
 * One contest code entry with its id, CodeType, code text and Long timestamp.
 */
package cz.valnovia.letosdeckem.features.codes.domain.model

data class ContestCode(
    val id: String,
    val type: CodeType,
    val code: String,
    val timestamp: Long
)
