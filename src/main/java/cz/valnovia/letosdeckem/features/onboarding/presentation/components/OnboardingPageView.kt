/*
 * Lays out one onboarding page as a top-aligned column, with a full-width image above a centered
 * description. The caller supplies the image painter and a styled description, such as one built
 * by the page description functions. topPadding moves the image, and the text under it, down from
 * the column's top edge.
 */
package cz.valnovia.letosdeckem.features.onboarding.presentation.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme

@Composable
fun OnboardingPageView(
	modifier: Modifier = Modifier,
	description: AnnotatedString,
	image: Painter,
	topPadding: Dp = 56.dp
) {
	Column(
		modifier = modifier,
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
	) {
		Image(
			painter = image,
			contentDescription = "",
			modifier = Modifier
				.padding(horizontal = 38.dp)
				.padding(top = topPadding)
				.fillMaxWidth(),
			contentScale = ContentScale.FillWidth
		)

		// The text is inset only 32dp per side, so it runs slightly wider than the image, and it
		// sits 16dp below it.
		Text(
			text = description,
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = 32.dp)
				.padding(top = 16.dp),
			textAlign = TextAlign.Center,
			style = LsdTheme.typography.body18,
		)
	}
}
