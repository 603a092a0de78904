@file:JvmName("PhotosRepositoryImplKt")

package cz.valnovia.letosdeckem.features.stickers.data

/**
 * Keeps only letters and digits, so "jan.novak-1" becomes "jannovak1". A string with none of these
 * becomes empty.
 */
internal fun String.escapeUrlChars() = filter { it.isLetterOrDigit() }
