/*
 * Declares the app's fixed Compose color constants as 32-bit ARGB values. Every value starts with
 * an FF alpha byte, so all of these colors are fully opaque.
 */
package cz.valnovia.letosdeckem.shared.ui.theme

import androidx.compose.ui.graphics.Color

val RedPaper = Color(0xFFFFE3E4)
val RedDarker = Color(0xFF93000F)
val BluePaper = Color(0xFFE6F2FA)
val BlueLightest = Color(0xFFCEE6F5)
val BlueDarker = Color(0xFF2969AB)
val GrayLighter = Color(0xFFC3D7E6)
val GrayDarker = Color(0xFF486380)
val GrayDarkest = Color(0xFF192C3D)
val OrangeDarker = Color(0xFFBD3D00)
val YellowLightest = Color(0xFFFFF3C9)
val GreenDarker = Color(0xFF7C8500)

val Link = Color(0XFF007AFF)

val BasicBlue = Color(0XFF518ECB)
val BasicGreen = Color(0XFFABB42A)   // zelená
val BasicYellow = Color(0XFFFFC80C)
val BasicOrange = Color(0XFFF16523)  // orange
val BasicRed = Color(0XFFCB0A1D)     // red
