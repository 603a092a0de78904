/*
 * Builds the styled description text for three onboarding pages from string resources. Each
 * function returns an AnnotatedString in which chosen fragments are bold and the rest stay plain.
 * The strings are read through the given Context on every call.
 */
package cz.valnovia.letosdeckem.features.onboarding.presentation.components

import android.content.Context
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import cz.valnovia.letosdeckem.R

fun buildFirstPageDescription(context: Context): AnnotatedString = buildAnnotatedString {
	append(context.getString(R.string.onboarding_page1_part1))
	append(" ")

	// Only text appended inside withStyle gets the bold span, so the span covers exactly this
	// fragment.
	withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
		append(context.getString(R.string.onboarding_page1_part2))
	}

	// The separator punctuation and spaces are fixed here between resources, not taken from the
	// resource strings.
	append(". ")
	append(context.getString(R.string.onboarding_page1_part7))
	append(" ")

	withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
		append(context.getString(R.string.onboarding_page1_part8))
	}
}

fun buildSecondPageDescription(context: Context): AnnotatedString = buildAnnotatedString {
	append(context.getString(R.string.onboarding_page2_part1))
	append(" ")

	withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
		append(context.getString(R.string.onboarding_page2_part2))
	}
}

fun buildThirdPageDescription(context: Context): AnnotatedString = buildAnnotatedString {
	append(context.getString(R.string.onboarding_page3_part1))
	append(" ")

	withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
		append(context.getString(R.string.onboarding_page3_part2))
	}

	// This part is appended straight after the bold fragment with no space, so any gap must come
	// from the resource text itself.
	append(context.getString(R.string.onboarding_page3_part3))
}
