/*
 * Builds three help tabs as scrolling Compose columns: an about page with app details, a link and
 * the tutorial pages, a contest guide, and a list of frequently asked questions. Text comes from
 * string resources, and taps are passed to the HelpScreenNavigation the caller supplies, through
 * onExternalLinkClick or onPhoneNumberClick. Resource texts that may contain addresses go through
 * ClickableAnnotatedText, which finds web addresses, e-mail addresses and phone numbers,
 * underlines them and hands the tapped one, normalised, to the caller's onLinkClick, where the
 * caller routes it by its form. Fixed links are instead attached as a tagged annotation on a
 * hand-built AnnotatedString.
 */
package cz.valnovia.letosdeckem.features.help.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.help.presentation.model.FaqItem
import cz.valnovia.letosdeckem.features.onboarding.domain.model.Page
import cz.valnovia.letosdeckem.features.onboarding.presentation.components.buildFirstPageDescription
import cz.valnovia.letosdeckem.features.onboarding.presentation.components.buildSecondPageDescription
import cz.valnovia.letosdeckem.features.onboarding.presentation.components.buildThirdPageDescription
import cz.valnovia.letosdeckem.features.onboarding.presentation.components.OnboardingPageView
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BlueDarker
import cz.valnovia.letosdeckem.shared.ui.theme.OrangeDarker
import timber.log.Timber

@Composable
fun AboutApplication(
    navigation: HelpScreenNavigation
) {
    // The current Context is handed to the onboarding description builders, so this tab reuses
    // their three descriptions and OnboardingPageView, each page paired with its tutorial
    // drawable; list order is display order.
    val context = LocalContext.current
    val pages = listOf(
        Page(
            description = buildFirstPageDescription(context),
            image = R.drawable.tutorial_1
        ),
        Page(
            description = buildSecondPageDescription(context),
            image = R.drawable.tutorial_2
        ),
        Page(
            description = buildThirdPageDescription(context),
            image = R.drawable.tutorial_3
        )
    )
    // The column has no horizontal padding of its own, so each text below pads itself by 32 dp,
    // while the tutorial pages get only the 32 dp top gap passed to OnboardingPageView.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The resource is a format string, and the two literal values fill its format arguments in
        // the order given.
        Text(
            text = stringResource(
                id = R.string.help_tab_about_application_version,
                "2.1.3",
                127,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 16.dp),
            style = LsdTheme.typography.body18,
        )

        Text(
            text = stringResource(R.string.help_tab_about_application_app_name),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp),
            style = LsdTheme.typography.body18,
        )

        Text(
            text = stringResource(R.string.help_tab_about_application_copy),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp),
            style = LsdTheme.typography.body18,
        )

        // Role.Button makes accessibility services announce this text as a button. The tap hands a
        // fixed address straight to onExternalLinkClick without the link detection used elsewhere;
        // the orange underline is only its visual cue.
        Text(
            text = stringResource(R.string.help_tab_about_application_link),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .clickable(
                    role = Role.Button,
                ) {
                    navigation.onExternalLinkClick(
                        "https://www.kids-portal.example/?utm_source=app_let_soutez&utm_medium=referral "
                    )
                },
            style = LsdTheme.typography.body18.copy(
                color = LsdTheme.colors.darkerOrange,
                textDecoration = TextDecoration.Underline,
            ),
        )

        // Each page's drawable id is turned into a painter at composition time.
        pages.forEach { page ->
            OnboardingPageView(
                description = page.description,
                image = painterResource(page.image),
                topPadding = 32.dp,
            )
        }

        // The bottom spacer leaves a 16 dp gap below the last page at the end of the scroll.
        Spacer(
            modifier = Modifier
                .height(16.dp)
                .fillMaxWidth(),
        )
    }
}

@Composable
fun HowToContest(
    navigation: HelpScreenNavigation
) {
    // Here the column itself pads 16 dp horizontally, so children only add top padding. Sections
    // alternate between a centred blue header32 title and a left-aligned body18 text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.help_tab_how_to_contest_location),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.header32.copy(
                color = BlueDarker
            ),
        )
        Text(
            text = stringResource(R.string.help_tab_how_to_contest_top),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            style = LsdTheme.typography.body18,
        )
        Text(
            text = stringResource(R.string.help_tab_how_to_contest_top2),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            style = LsdTheme.typography.body18,
        )
        Text(
            text = stringResource(R.string.help_tab_how_to_contest_location_availability_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.header32.copy(
                color = BlueDarker
            ),
        )
        Text(
            text = stringResource(R.string.help_tab_how_to_contest_location_availability_description),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            style = LsdTheme.typography.body18,
        )
        Text(
            text = stringResource(R.string.help_tab_how_to_contest_send_code_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.header32.copy(
                color = BlueDarker
            ),
        )
        Text(
            text = stringResource(R.string.help_tab_how_to_contest_send_description),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            style = LsdTheme.typography.body18,
        )
        Text(
            text = stringResource(R.string.help_tab_how_to_contest_winners_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.header32.copy(
                color = BlueDarker
            ),
        )
        ClickableAnnotatedText(
            text = stringResource(R.string.help_tab_how_to_contest_winners_description),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            onLinkClick = { rawHref ->
                val href = rawHref.replace(" ", "").replace("\u00A0", "")
                when {
                    // Spaces and non-breaking spaces are stripped again before routing. Web
                    // addresses and mailto: strings (which contain @) go to onExternalLinkClick, a
                    // string of digits such as 123456789 goes to onPhoneNumberClick, and anything
                    // else is ignored.
                    href.startsWith("http://") || href.startsWith("https://") || href.startsWith("www.") -> {
                        val url = if (href.startsWith("www.")) "https://$href" else href
                        navigation.onExternalLinkClick(url)
                    }
                    href.contains("@") -> {
                        navigation.onExternalLinkClick(href)
                    }
                    href.all { it.isDigit() } -> {
                        navigation.onPhoneNumberClick(href)
                    }
                    else -> {}
                }
            }
        )
        Text(
            text = stringResource(R.string.help_tab_how_to_contest_rules_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.header32.copy(
                color = BlueDarker
            ),
        )

        // buildAnnotatedString is inline, so stringResource can be called inside the builder. The
        // rules annotation covers only the link text appended between push and pop, so the leading
        // sentence and the final period do nothing when tapped.
        val annotatedString = buildAnnotatedString {
            append(stringResource(R.string.help_tab_how_to_contest_rules_description_part1))
            append(" ")
            pushStringAnnotation(tag = "rules", annotation = "https://kids.broadcaster.example/contest/rules?utm_source=app_let_soutez&utm_medium=referral ")
            withStyle(SpanStyle(color = OrangeDarker, textDecoration = TextDecoration.Underline)) {
                append(stringResource(R.string.help_tab_how_to_contest_rules_description_link))
            }
            pop()
            append(".")
        }
        // onClick receives the character offset of the tap. Querying the rules tag over
        // offset..offset returns the annotation only when that offset lies inside the link span;
        // otherwise the list is empty and nothing happens. The stored address is passed on
        // unchanged.
        ClickableText(
            text = annotatedString,
            modifier = Modifier
                .padding(top = 16.dp),
            style = LsdTheme.typography.body18,
            onClick = { offset ->
                annotatedString.getStringAnnotations("rules", offset, offset)
                    .firstOrNull()
                    ?.let {
                        navigation.onExternalLinkClick(it.item)
                    }
            }
        )
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(16.dp),
        )
    }
}


/**
 * Composable for the "Frequently Asked Questions" screen.
 * It presents a list of questions and answers.
 */
@Composable
fun Faq(
    navigation: HelpScreenNavigation
) {
    // Thirteen pairs of title and answer resource ids, shown in list order. Only the answers are
    // scanned for links; the titles are plain text.
    val faqs = listOf(
        FaqItem(
            R.string.help_tab_faq_prerequisites_title,
            R.string.help_tab_faq_prerequisites_description
        ),
        FaqItem(
            R.string.help_tab_faq_how_many_trips_title,
            R.string.help_tab_faq_how_many_trips_description
        ),
        FaqItem(
            R.string.help_tab_faq_cant_find_box_title,
            R.string.help_tab_faq_cant_find_box_description
        ),
        FaqItem(
            R.string.help_tab_faq_what_to_do_after_find_title,
            R.string.help_tab_faq_what_to_do_after_find_description
        ),
        FaqItem(
            R.string.help_tab_faq_should_complete_tasks_title,
            R.string.help_tab_faq_should_complete_tasks_description
        ),
        FaqItem(
            R.string.help_tab_faq_what_to_know_title,
            R.string.help_tab_faq_what_to_know_description
        ),
        FaqItem(
            R.string.help_tab_faq_contest_requirements_title,
            R.string.help_tab_faq_contest_requirements_description
        ),
        FaqItem(
            R.string.help_tab_faq_what_can_you_win_title,
            R.string.help_tab_faq_what_can_you_win_description
        ),
        FaqItem(
            R.string.help_tab_faq_parent_contest_title,
            R.string.help_tab_faq_parent_contest_description
        ),
        FaqItem(
            R.string.help_tab_faq_sticker_rewards_title,
            R.string.help_tab_faq_sticker_rewards_description
        ),
        FaqItem(
            R.string.help_tab_faq_how_to_contact_title,
            R.string.help_tab_faq_how_to_contact_description
        ),
        FaqItem(
            R.string.help_tab_faq_how_to_send_photo_title,
            R.string.help_tab_faq_how_to_send_photo_description
        ),
        FaqItem(
            R.string.help_tab_faq_multiple_players_on_device_title,
            R.string.help_tab_faq_multiple_players_on_device_description
        ),
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,

        ) {
        // Each entry renders a centred header25 title followed by its answer, each with a 16 dp
        // top gap.
        faqs.forEach {
            Text(
                text = stringResource(it.title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                textAlign = TextAlign.Center,
                style = LsdTheme.typography.header25,
            )
            // Same routing as the winners description of HowToContest: web and mailto: targets
            // open externally, digit strings dial, and anything else is dropped.
            ClickableAnnotatedText(
                text = stringResource(it.description),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                onLinkClick = { rawHref ->
                    val href = rawHref.replace(" ", "").replace("\u00A0", "")
                    when {
                        href.startsWith("http://") || href.startsWith("https://") || href.startsWith("www.") -> {
                            val url = if (href.startsWith("www.")) "https://$href" else href
                            navigation.onExternalLinkClick(url)
                        }

                        href.contains("@") -> {
                            navigation.onExternalLinkClick(href)
                        }

                        href.all { it.isDigit() } -> {
                            navigation.onPhoneNumberClick(href)
                        }

                        else -> {}
                    }

                }

            )
        }


        // The advice section follows the last question and uses the larger blue section header of
        // the contest guide.
        Text(
            text = stringResource(R.string.help_tab_faq_advice_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.header32.copy(
                color = BlueDarker
            ),
        )

        // Built like the rules link, but tagged more. The third part, after a space, lies outside
        // the annotation, so only the middle text responds to taps.
        val annotatedString = buildAnnotatedString {
            append(stringResource(R.string.help_tab_faq_advice_description_part1))
            append(" ")
            pushStringAnnotation(tag = "more", annotation = "http://www.contest-site.example//?utm_source=app_let_soutez&utm_medium=referral ")
            withStyle(SpanStyle(color = OrangeDarker, textDecoration = TextDecoration.Underline)) {
                append(stringResource(R.string.help_tab_faq_advice_description_part2_link))
            }
            pop()
            append(" ")
            append(stringResource(R.string.help_tab_faq_advice_description_part3))
        }
        // A tap resolves to the more annotation only inside the middle span; its address goes to
        // onExternalLinkClick as stored.
        ClickableText(
            text = annotatedString,
            modifier = Modifier
                .padding(top = 16.dp),
            style = LsdTheme.typography.body18,
            onClick = { offset ->
                annotatedString.getStringAnnotations("more", offset, offset)
                    .firstOrNull()
                    ?.let {
                        navigation.onExternalLinkClick(it.item)
                    }
            }
        )

        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(16.dp),
        )
    }
}


// Helper composable that scans text for www./http(s)/e-mail/phone and attaches annotations + ClickableText
@Composable
fun ClickableAnnotatedText(
    text: String,
    style: TextStyle = LsdTheme.typography.body18,
    modifier: Modifier = Modifier,
    onLinkClick: (String) -> Unit
) {
    // Keyed on text alone, so the annotated string is rebuilt only when the text changes. Only
    // link colour and underline are baked in; the base style is applied afterwards by
    // ClickableText.
    val annotated = remember(text) {
        buildAnnotatedString {
            // \S+ runs to the next whitespace, so a sentence-ending comma or period is captured
            // with the address and handled below.
            val urlRegex = Regex("""(https?://\S+)|(www\.\S+)""")
            // The domain class includes the dot, so an address at the end of a sentence also takes
            // the period with it. The pattern is unanchored and can also match inside a URL, in
            // which case the overlap check below drops it.
            val emailRegex = Regex("""[a-zA-Z0-9+_.-]+@[a-zA-Z0-9.-]+""")
            val phoneRegex = Regex("""(\d[\u00A0 ]?){8,15}\d""") // sequences of 9-16 digits (with NBSPs/spaces)

            // Collect matches from the three regexes, drop duplicate ranges and sort by start
            val matches = (urlRegex.findAll(text) + emailRegex.findAll(text) + phoneRegex.findAll(text))
                .distinctBy { it.range }
                .sortedBy { it.range.first }

            var cursor = 0
            matches.forEach { m ->
                val start = m.range.first
                // A match overlapping one already appended is dropped.
                if (start < cursor) return@forEach
                // range.last is inclusive, so end is the exclusive index just past the match, as
                // substring expects.
                val end = m.range.last + 1

                // append plain text before match
                if (start > cursor) append(text.substring(cursor, start))

                // Only one trailing character is removed, so x.cz.. keeps one period inside the
                // link.
                val matchText = m.value.trim()
                // strip one trailing punctuation character
                val cleaned = if (matchText.lastOrNull() in listOf('.', ',', ';', ':')) matchText.dropLast(1) else matchText

                // push annotation for the exact cleaned text
                pushStringAnnotation(tag = "link", annotation = cleaned)
                withStyle(SpanStyle(color = OrangeDarker, textDecoration = TextDecoration.Underline)) {
                    append(cleaned)
                }
                pop()

                // re-append any trailing punctuation that was stripped (kept as unannotated text)
                if (cleaned.length < m.value.length) {
                    append(m.value.last().toString())
                }

                // The cursor moves past the whole raw match, including any stripped punctuation,
                // so that character is not appended a second time as plain text.
                cursor = end
            }

            // append remaining plain text
            if (cursor < text.length) append(text.substring(cursor))
        }
    }

    // Remembered against both the annotated string and the callback, so a new onLinkClick from the
    // caller produces a new handler.
    val onClick: (Int) -> Unit = remember(annotated, onLinkClick) {
        { offset: Int ->
            annotated.getStringAnnotations("link", offset, offset).firstOrNull()?.let { ann ->
                val raw = ann.item
                val clean = when {
                    raw.startsWith("http://") || raw.startsWith("https://") -> raw
                    raw.startsWith("www.") -> "https://$raw"
                    raw.contains("@") -> "mailto:$raw"
                    else -> {
                        val digits = raw.replace(" ", "").replace("\u00A0", "")
                        if (digits.all { it.isDigit() })
                            raw.replace("\u00A0", "").replace(" ", "")
                        else
                            null
                    }
                }
                // Logs the resolved target at debug level, including null when the tapped text
                // fits none of the forms.
                Timber.d(clean)

                // A null result means the tap is consumed without calling onLinkClick.
                clean?.let { onLinkClick(it) }
            }
        }
    }
    // The style applies to the whole text, and the annotated link spans override only its colour
    // and decoration.
    ClickableText(
        text = annotated,
        modifier = modifier,
        style = style,
        onClick = onClick
    )
}
