/*
 * Category of a Location. fromXmlString matches only the exact strings "red" and "green", so "Red"
 * gives UNKNOWN.
 */
package cz.valnovia.letosdeckem.features.map.domain.model

enum class Type {
    GREEN,
    RED,
    UNKNOWN;

    companion object {
        fun fromXmlString(xmlString: String) : Type =
            when {
                xmlString == "red" -> RED
                xmlString == "green" -> GREEN
                else -> UNKNOWN
            }
    }
}
