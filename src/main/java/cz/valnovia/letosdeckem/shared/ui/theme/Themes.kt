package cz.valnovia.letosdeckem.shared.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun LsdTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Material components get these colors, and lsdShapes for shapes. LsdTheme.colors and
    // typography come from the locals provided below.
    val colors = if (darkTheme) DarkColors else LightColors

    val lsdColors = initializeLsdColors(darkTheme)

    CompositionLocalProvider(LocalLsdColors provides lsdColors) {
        // initializeTypography reads LsdTheme.colors, so it is called inside the provider that
        // supplies lsdColors.
        val typography = initializeTypography(darkTheme)
        CompositionLocalProvider(LocalLsdTypography provides typography) {
            MaterialTheme(
                colors = colors,
                shapes = lsdShapes,
                content = content
            )
        }
    }
}

private val LightColors = lightColors(
    primary = basicOrange,
    secondary = basicOrange,
    background = Color.White,
    surface = Color.White,
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = bluePaper,
    onSurface = bluePaper,
)

/**
 * darkColors marks the palette as dark (isLight is false), while every color value matches
 * LightColors.
 */
private val DarkColors = darkColors(
    primary = basicOrange,
    secondary = basicOrange,
    background = Color.White,
    surface = Color.White,
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = bluePaper,
    onSurface = bluePaper,
)

/**
 * Arguments are positional and must follow the order of the LsdColors constructor; swapping two
 * same-typed entries still compiles but swaps their roles.
 */
@Composable
private fun initializeLsdColors(darkTheme: Boolean) = LsdColors(
    Color.White,
    grayDarker,
    bluePaper,
    blueLightest,
    redPaper,
    yellowLightest,
    basicOrange,
    Color.White,
    Color.White,
    basicOrange,
    grayDarkest,
    blueDarker,
    basicGreen,
    grayDarkest,
    grayDarker,
    Color.White,
    basicRed,
    basicOrange,
    greenDarker,
    orangeDarker,
)

/**
 * Used outside LsdTheme, every color is Color.Unspecified. With a static local, a new value
 * recomposes the whole provided subtree, not only the readers.
 */
internal val LocalLsdColors = staticCompositionLocalOf {
    LsdColors(
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
    )
}

@Composable
private fun initializeTypography(darkTheme: Boolean): LsdTypography {
    // Styles without a color keep Color.Unspecified, so the text color comes from the caller or
    // from Material's content color.
    return LsdTypography(
        header = TextStyle(
            color = LsdTheme.colors.onBar,
            fontSize = 39.sp,
        ).withHeaderDefaults(),
        input = TextStyle(
            color = LsdTheme.colors.textInput,
            fontSize = 17.sp,
            lineHeight = 22.sp,
        ),
        pageTitle = TextStyle(
            color = LsdTheme.colors.header,
            fontSize = 39.sp,
            lineHeight = 48.sp,
        ).withHeaderDefaults(),
        headingXLarge = TextStyle(
            color = LsdTheme.colors.header,
            fontSize = 32.sp,
            lineHeight = 40.sp,
        ).withHeaderDefaults(),
        headingLarge = TextStyle(
            color = LsdTheme.colors.header,
            fontSize = 25.sp,
            lineHeight = 32.sp,
        ).withHeaderDefaults(),
        headingMedium = TextStyle(
            fontSize = 21.sp,
            lineHeight = 28.sp,
        ).withBodyDefaults(),
        headingSmall = TextStyle(
            color = LsdTheme.colors.onPaperBlue,
            fontSize = 18.sp,
        ).withBodyDefaults(),
        text = TextStyle(
            fontSize = 17.sp,
            lineHeight = 22.sp,
        ).withBodyDefaults(),
        support = TextStyle(
            fontSize = 14.sp,
            lineHeight = 20.sp,
        ).withBodyDefaults(),
        button = TextStyle(
            fontSize = 16.sp,
            lineHeight = 20.sp,
        ).withLabelDefaults(),
        buttonSmall = TextStyle(
            fontSize = 18.sp,
        ).withLabelDefaults(),
        tag = TextStyle(
            fontSize = 14.sp,
            lineHeight = 20.sp,
        ).withLabelDefaults(),
    )
}

/**
 * copy keeps the color and sizes already set and only fixes weight and family, so call it after
 * those are set.
 */
private fun TextStyle.withHeaderDefaults() = copy(
    fontWeight = FontWeight.Bold,
    fontFamily = cernobil,
)

private fun TextStyle.withBodyDefaults() = copy(
    fontWeight = FontWeight.Normal,
    fontFamily = sourceSansPro,
)

private fun TextStyle.withLabelDefaults() = copy(
    fontWeight = FontWeight.SemiBold,
    fontFamily = sourceSansPro,
)

/**
 * Outside LsdTheme, every style is TextStyle.Default, with no theme fonts or sizes.
 */
internal val LocalLsdTypography = staticCompositionLocalOf {
    LsdTypography(
        header = TextStyle.Default,
        input = TextStyle.Default,
        pageTitle = TextStyle.Default,
        headingXLarge = TextStyle.Default,
        headingLarge = TextStyle.Default,
        headingMedium = TextStyle.Default,
        headingSmall = TextStyle.Default,
        text = TextStyle.Default,
        support = TextStyle.Default,
        button = TextStyle.Default,
        buttonSmall = TextStyle.Default,
        tag = TextStyle.Default,
    )
}
