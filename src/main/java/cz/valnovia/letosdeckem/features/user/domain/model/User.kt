/*
 * An immutable user identity that pairs a numeric id with a login name.
 */
package cz.valnovia.letosdeckem.features.user.domain.model

data class User(
    val id: Long,
    val login: String
)
