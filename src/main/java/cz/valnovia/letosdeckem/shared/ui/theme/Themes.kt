/*
 * Builds the app's theme by wrapping content in two composition locals, one for custom colors and
 * one for text styles, and then in MaterialTheme with a light or dark Material palette. The color
 * set is provided first, and the typography is built inside that scope because its text colors are
 * read from the theme's colors. Each style takes its size from its own definition and its weight
 * and font family from one of three copy helpers. The static locals' default values only apply to
 * content composed outside LsdTheme.
 */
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
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import cz.valnovia.letosdeckem.R

@Composable
fun LsdTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Material components get these colors, and LsdShapes for shapes. LsdTheme.colors and
    // typography come from the locals provided below.
    val colors = if (darkTheme) DarkColors else LightColors

    // The same fixed palette is built whichever way darkTheme is set.
    val lsdColors = initializeLsdColors(darkTheme)

    CompositionLocalProvider(LocalLsdColors provides lsdColors) {
        // Built inside the color provider, so the colors read through LsdTheme.colors here are
        // lsdColors rather than the Unspecified defaults of LocalLsdColors; moving this call out
        // of the outer scope would give those text styles unspecified colors.
        val typography = initializeTypography(darkTheme)
        CompositionLocalProvider(LocalLsdTypography provides typography) {
            MaterialTheme(
                colors = colors,
                shapes = LsdShapes,
                content = content
            )
        }
    }
}

/**
 * Material colors that are not named here keep the defaults of lightColors.
 */
private val LightColors = lightColors(
    primary = BasicOrange,
    secondary = BasicOrange,
    background = Color.White,
    surface = Color.White,
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = BluePaper,
    onSurface = BluePaper,
)

/**
 * These are the same values as LightColors; only the factory differs, so isLight and the unnamed
 * defaults come from darkColors.
 */
private val DarkColors = darkColors(
    primary = BasicOrange,
    secondary = BasicOrange,
    background = Color.White,
    surface = Color.White,
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = BluePaper,
    onSurface = BluePaper,
)

/**
 * The twenty arguments are positional, so their order alone decides which LsdColors slot gets
 * which color; reordering the constructor's parameters silently swaps colors.
 */
@Composable
private fun initializeLsdColors(darkTheme: Boolean) = LsdColors(
    Color.White,
    GrayDarker,
    BluePaper,
    BlueLightest,
    RedPaper,
    YellowLightest,
    BasicOrange,
    Color.White,
    Color.White,
    BasicOrange,
    GrayDarkest,
    BlueDarker,
    BasicGreen,
    GrayDarkest,
    GrayDarker,
    Color.White,
    BasicRed,
    BasicOrange,
    GreenDarker,
    OrangeDarker,
)

/**
 * This default is only seen outside LsdTheme; every slot is Color.Unspecified. Being static, a
 * newly provided value recomposes the whole provided content rather than only its readers.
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

/**
 * Styles without a color leave it Unspecified, so the text's color comes from wherever the style
 * is used; toolbar and body18 set a size but no line height.
 */
@Composable
private fun initializeTypography(darkTheme: Boolean): LsdTypography {
    return LsdTypography(
        toolbar = TextStyle(
            color = LsdTheme.colors.onBar,
            fontSize = 39.sp,
        ).withHeaderDefaults(),
        textInput = TextStyle(
            color = LsdTheme.colors.textInput,
            fontSize = 17.sp,
            lineHeight = 22.sp,
        ),
        header39 = TextStyle(
            color = LsdTheme.colors.header,
            fontSize = 39.sp,
            lineHeight = 48.sp,
        ).withHeaderDefaults(),
        header32 = TextStyle(
            color = LsdTheme.colors.header,
            fontSize = 32.sp,
            lineHeight = 40.sp,
        ).withHeaderDefaults(),
        header25 = TextStyle(
            color = LsdTheme.colors.header,
            fontSize = 25.sp,
            lineHeight = 32.sp,
        ).withHeaderDefaults(),
        body21 = TextStyle(
            fontSize = 21.sp,
            lineHeight = 28.sp,
        ).withBodyDefaults(),
        body18 = TextStyle(
            color = LsdTheme.colors.onPaperBlue,
            fontSize = 18.sp,
        ).withBodyDefaults(),
        body17 = TextStyle(
            fontSize = 17.sp,
            lineHeight = 22.sp,
        ).withBodyDefaults(),
        body14 = TextStyle(
            fontSize = 14.sp,
            lineHeight = 20.sp,
        ).withBodyDefaults(),
        label16 = TextStyle(
            fontSize = 16.sp,
            lineHeight = 20.sp,
        ).withLabelDefaults(),
        label18 = TextStyle(
            fontSize = 18.sp,
        ).withLabelDefaults(),
        label14 = TextStyle(
            fontSize = 14.sp,
            lineHeight = 20.sp,
        ).withLabelDefaults(),
    )
}

/**
 * copy keeps the style's color, size and line height and replaces only weight and family; cernobil
 * has just a Bold face, which matches the weight set here.
 */
private fun TextStyle.withHeaderDefaults() = copy(
    fontWeight = FontWeight.Bold,
    fontFamily = cernobil,
)

/**
 * A regular weight in the three-weight sourceSansPro family.
 */
private fun TextStyle.withBodyDefaults() = copy(
    fontWeight = FontWeight.Normal,
    fontFamily = sourceSansPro,
)

/**
 * Labels share the body family and take its SemiBold face.
 */
private fun TextStyle.withLabelDefaults() = copy(
    fontWeight = FontWeight.SemiBold,
    fontFamily = sourceSansPro,
)

private val cernobil = FontFamily(Font(R.font.cernobil2021_bold, FontWeight.Bold))

/**
 * Each face is registered with its weight, so a style asking for Normal, SemiBold or Bold picks
 * that file.
 */
private val sourceSansPro = FontFamily(
    Font(R.font.sourcesanspro_regular, FontWeight.Normal),
    Font(R.font.sourcesanspro_semibold, FontWeight.SemiBold),
    Font(R.font.sourcesanspro_bold, FontWeight.Bold),
)

/**
 * Fallback styles for content composed outside LsdTheme; each one is TextStyle.Default, with no
 * custom font or color.
 */
internal val LocalLsdTypography = staticCompositionLocalOf {
    LsdTypography(
        toolbar = TextStyle.Default,
        textInput = TextStyle.Default,
        header39 = TextStyle.Default,
        header32 = TextStyle.Default,
        header25 = TextStyle.Default,
        body21 = TextStyle.Default,
        body18 = TextStyle.Default,
        body17 = TextStyle.Default,
        body14 = TextStyle.Default,
        label16 = TextStyle.Default,
        label18 = TextStyle.Default,
        label14 = TextStyle.Default,
    )
}
