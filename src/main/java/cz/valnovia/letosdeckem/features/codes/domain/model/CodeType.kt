/*
 * The two kinds a contest code can be, stored in ContestCode.type.
 */
package cz.valnovia.letosdeckem.features.codes.domain.model

enum class CodeType {
    GREEN,
    RED
}
