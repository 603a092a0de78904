/*
 * Renders an acquired contest code as one justified line of text: the code in uppercase in a bold
 * 16sp span, then the local time it was acquired in parentheses. AcquiredCode picks the gray body
 * style and passes the AnnotatedString from buildCodeString2025 to Text. That builder calls
 * convertCustomTime to turn the code's epoch-millisecond timestamp into a localized date string.
 */
package cz.valnovia.letosdeckem.features.codes.presentation

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import cz.valnovia.letosdeckem.features.codes.domain.model.CodeType
import cz.valnovia.letosdeckem.features.codes.domain.model.ContestCode
import cz.valnovia.letosdeckem.shared.ui.theme.BasicRed
import cz.valnovia.letosdeckem.shared.ui.theme.GrayDarkest
import cz.valnovia.letosdeckem.shared.ui.theme.GreenDarker
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.OrangeDarker

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun AcquiredCode(
    modifier: Modifier = Modifier,
    code: ContestCode
) {
    // The gray colour applies to the trailing text, while the code span overrides colour, size and
    // weight.
    val style = LsdTheme.typography.body14.copy(color = GrayDarkest)

    return Text(
        text = buildCodeString2025(code),
        modifier = modifier,
        textAlign = TextAlign.Justify,
        style = style,
    )
}

/**
 * Colours the code green for CodeType.GREEN and red for any other type; apart from that it builds
 * the same text as buildCodeString2025.
 */
private fun buildCodeString(code: ContestCode): AnnotatedString {
    return buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = if (code.type == CodeType.GREEN) GreenDarker else BasicRed,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        ) {
            // Kotlin's uppercase() is locale-invariant, so the shown code can differ in case from
            // the stored value.
            append(code.code.uppercase())
        }
        append(" ")
        append("(získáno ${convertCustomTime(code.timestamp)})")
    }
}

/**
 * Every code gets the same orange span whatever its type, and java.time is what needs API level O.
 */
@RequiresApi(Build.VERSION_CODES.O)
private fun buildCodeString2025(code: ContestCode): AnnotatedString {
    return buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = OrangeDarker,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        ) {
            append(code.code.uppercase())
        }
        append(" ")
        append("(získáno ${convertCustomTime(code.timestamp)})")
    }
}

/**
 * Reads the value as milliseconds since the epoch in the device's default zone, so the shown time
 * follows the zone setting.
 */
@RequiresApi(Build.VERSION_CODES.O)
private fun convertCustomTime(dateTime: Long): String {
    val localDateTime = LocalDateTime.ofInstant(
        Instant.ofEpochMilli(dateTime),
        ZoneId.systemDefault()
    )
    // eeee is the full localized weekday name and 'v' is a quoted literal, so 14:05 on day 3 of
    // month 7 renders as the weekday name followed by 03. 07 v 14:05.
    val outputFormatter = DateTimeFormatter.ofPattern("eeee dd. MM 'v' HH:mm")
    return localDateTime.format(outputFormatter)
}

/**
 * Formats the standalone day of week in the default locale and returns ve only when that output is
 * exactly st or čt, otherwise v.
 */
private fun getDayAt(dateTime: Long): String {
    val date = java.util.Date(dateTime)
    val day =
        java.text.SimpleDateFormat("c", java.util.Locale.getDefault()).format(date)
    return if (day == "st" || day == "čt") "ve" else "v"
}
