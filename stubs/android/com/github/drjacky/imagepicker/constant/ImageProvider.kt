/*
 * Stand-in for the image picker library (com.github.drjacky.imagepicker), which the registry does not serve: where
 * the image comes from.
 */
package com.github.drjacky.imagepicker.constant

enum class ImageProvider { CAMERA, GALLERY, BOTH }
