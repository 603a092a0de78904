/*
 * Holds a shared constant marking an image dimension as unspecified.
 */
package cz.valnovia.letosdeckem.shared.core.presentation

object ImagesConstants {
  const val DIMENSION_UNSPECIFIED = 0
}
