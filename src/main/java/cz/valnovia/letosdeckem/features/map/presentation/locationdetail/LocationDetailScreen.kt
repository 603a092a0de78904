/*
 * Shows the detail screen for one map location. The top bar has a back icon and either the
 * signed-in user's profile or a login link, and the body changes with the location's type.
 * LocationDetailScreen collects both view models' state and passes the detail state to
 * ScaffoldContent. ScaffoldContent shows a banner when needed, then GreenLocation or RedLocation,
 * then an insert-code button while the contest is running. User actions go to
 * LocationDetailNavigation, some of them after an analytics event is logged. InfoBox builds
 * annotated text whose "link" annotation, once passed through normalizeUrl, leads to the website
 * callback.
 */
package cz.valnovia.letosdeckem.features.map.presentation.locationdetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import cz.valnovia.letosdeckem.MainScreenState
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.views.ProfileSection
import cz.valnovia.letosdeckem.shared.ui.views.ToolbarIcon
import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.features.map.domain.model.Gps
import cz.valnovia.letosdeckem.features.map.domain.model.Location
import cz.valnovia.letosdeckem.features.map.domain.model.Owner
import cz.valnovia.letosdeckem.features.map.domain.model.SheetType
import cz.valnovia.letosdeckem.features.map.domain.model.Type
import cz.valnovia.letosdeckem.features.map.presentation.locationdetail.model.LocationDetailScreenState
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.events.InsertCodeClickEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ReportProblemClickEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.analytics.events.StartNavigationClickEvent
import cz.valnovia.letosdeckem.shared.ui.theme.OrangeDarker
import cz.valnovia.letosdeckem.shared.ui.views.ContestStateDisclaimer
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.PrimaryButton
import cz.valnovia.letosdeckem.shared.ui.views.SecondaryButton

@Composable
internal fun LocationDetailBackIcon(navigation: LocationDetailNavigation) {
    // Clicks pass straight to onNavigateBackClick through a method reference, with no analytics
    // event.
    ToolbarIcon(iconResId = R.drawable.ic_back,
        contentDescription = stringResource(R.string.general_back),
        onClick = navigation::onNavigateBackClick)
}

@Composable
internal fun RowScope.LocationDetailTopBarActions(
    mainState: MainScreenState,
    navigation: LocationDetailNavigation,
) {
    val loggedUser = mainState.userData
    // A null userData means nobody is signed in, so a login text link is shown instead of the
    // profile section.
    if (loggedUser != null) {
        // Tapping the profile opens user management rather than a profile screen.
        ProfileSection(user = loggedUser,
            contentDescription = "",
            onClick = navigation::onManageUsersClick)
    } else {
        Text(text = stringResource(R.string.general_login),
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar),
            modifier = Modifier.padding(end = 20.dp).clickable(role = Role.Button, onClick = {
                navigation.onLoginClick()
            }))
    }
}

@Composable
internal fun LocationDetailScreen(
    viewModel: LocationDetailViewModel,
    mainViewModel: MainViewModel,
    navigation: LocationDetailNavigation,
    analyticsService: AnalyticsService,
) {
    // This runs in the composable body rather than in an effect, so the status bar colour is set
    // again on every recomposition of this screen.
    val systemUiController = rememberSystemUiController()
    systemUiController.setStatusBarColor(
        color = LsdTheme.colors.bar,
        darkIcons = !isSystemInDarkTheme()
    )

    // Reading .value from collectAsState subscribes this composable, so each new state emitted by
    // either stream recomposes the screen.
    val screenState = viewModel.screenStateStream.collectAsState().value
    val mainState = mainViewModel.screenStateStream.collectAsState().value

    Scaffold(
        topBar = {
            LsdTopAppBar(
                title = stringResource(id = R.string.location_detail_title),
                navigationIcon = { LocationDetailBackIcon(navigation = navigation) },
                actions = { LocationDetailTopBarActions(mainState, navigation) },
            )
        }
    ) {
        Column {
            ScaffoldContent(screenState, navigation, analyticsService)
        }
    }
}

@Composable
private fun ScaffoldContent(
    state: LocationDetailScreenState,
    navigation: LocationDetailNavigation,
    analyticsService: AnalyticsService
) {
    val location = state.location

    // The effect is keyed on location, so a screen view is logged when the content first enters
    // composition and again whenever location changes to an unequal value. Ordinary recompositions
    // do not log again.
    LaunchedEffect(location) {
        analyticsService.logViewEvent(ScreenViewEvent(ScreenType.DETAIL), true)
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(LsdTheme.colors.lightBlueSurface)
    ) {
        // While location is null, only the empty background column is shown: no banner, no body
        // and no button.
        if (location != null) {
            // The story-ended banner takes precedence, so an inactive location shows no inactive
            // banner once the story has ended. Both banners get a shadow and zIndex 2 so they draw
            // above the content below them.
            if (state.storyEnded) {
                ContestStateDisclaimer(
                    messageId = R.string.map_story_ended,
                    modifier = Modifier
                        .shadow(4.dp)
                        .zIndex(2f)
                )
            } else if (!location.active) {
                Row(
                    modifier = Modifier
                        .shadow(4.dp)
                        .zIndex(2f)
                        .fillMaxWidth()
                        .background(LsdTheme.colors.lightRedSurface)
                        .padding(horizontal = 16.dp, vertical = 17.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_alert),
                        contentDescription = stringResource(id = R.string.general_error),
                        modifier = Modifier
                            .padding(horizontal = 5.dp)
                            .width(41.dp)
                    )
                    // GREEN selects the green message, and every other type, RED included, uses
                    // the red message.
                    val text =
                        if (location.type == Type.GREEN) R.string.location_detail_green_not_available else R.string.location_detail_red_not_available
                    Text(
                        text = stringResource(id = text),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp),
                        style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onPaperBlue, lineHeight = 24.sp)
                    )
                }
            }
            // weight(1f) gives the body all the height left after the banner and the button, so
            // the body scrolls while the insert-code button stays at the bottom.
            when (location.type) {
                Type.GREEN -> GreenLocation(
                    Modifier.weight(1f),
                    location,
                    navigation,
                    analyticsService,
                )

                Type.RED -> RedLocation(
                    Modifier.weight(1f),
                    location,
                    navigation,
                    analyticsService,
                )

                // An UNKNOWN type throws NotImplementedError during composition. Any other
                // unlisted type renders no body, but the banners and the button still appear.
                Type.UNKNOWN -> throw NotImplementedError()

                else -> {}
            }
            // The button exists only while the contest is running. The click logs
            // InsertCodeClickEvent before it navigates.
            if (state.contestIsRunning) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LsdTheme.colors.darkBlueSurface)
                ) {
                    PrimaryButton(
                        stringResource(id = R.string.location_detail_insert_code),
                        {
                            analyticsService.logEvent(InsertCodeClickEvent())
                            navigation.onInsertCodeClick()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp)
                            .padding(vertical = 16.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun GreenLocation(
    modifier: Modifier,
    location: Location,
    navigation: LocationDetailNavigation,
    analyticsService: AnalyticsService,
) {
    Column(
        modifier = modifier
            .background(LsdTheme.colors.lightBlueSurface)
            .verticalScroll(rememberScrollState())
    ) {
        Column(
            Modifier
                .padding(horizontal = 32.dp)
                .padding(top = 16.dp)
        ) {
            Text(
                location.title,
                Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = LsdTheme.typography.header39,
            )

            LocationColorlessLabelWithNumber(locationId = location.id)


            // The !! requires a non-null gps. A null value throws NullPointerException while
            // composing.
            CoordinatesWithButton(Modifier.padding(top = 12.dp), location.gps!!, navigation, analyticsService)
            // The description must be non-null here for the same reason.
            Text(
                location.description!!,
                Modifier.padding(top = 8.dp),
                style = LsdTheme.typography.body18,
            )
            Text(
                text = stringResource(id = R.string.location_detail_green_do_not_remove_box),
                modifier = Modifier.padding(top = 18.dp),
                style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold)
            )
            // The check is true for a null owner as well as for a null or empty name, so InfoBox
            // always receives an owner with a non-empty name.
            if (!location.owner?.name.isNullOrEmpty()) {
                Spacer(Modifier.height(8.dp))
                InfoBox(
                    navigation = navigation,
                    type = location.sheetType,
                    owner = location.owner,
                )
            }
            // Logs ReportProblemClickEvent and then passes location.id, so the report targets this
            // location.
            Text(
                stringResource(id = R.string.location_detail_report_issue_action),
                modifier = Modifier
                    .padding(top = 8.dp, bottom = 16.dp)
                    .clickable(
                        onClick = {
                            analyticsService.logEvent(ReportProblemClickEvent())
                            navigation.onReportIssueClick(location.id)
                        },
                        role = Role.Button,
                    ),
                style = LsdTheme.typography.body18.copy(
                    color = LsdTheme.colors.darkerOrange,
                    textDecoration = TextDecoration.Underline,
                ),
            )
        }
    }
}

@Composable
private fun RedLocation(
    modifier: Modifier,
    location: Location,
    navigation: LocationDetailNavigation,
    analyticsService: AnalyticsService,
) {
    Column(
        modifier = modifier
            .background(LsdTheme.colors.lightBlueSurface)
            .verticalScroll(rememberScrollState())
    ) {
        Column(
            Modifier
                .padding(horizontal = 32.dp)
                .padding(top = 16.dp)
        ) {
            Text(
                location.title,
                Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = LsdTheme.typography.header39,
            )

            LocationColorLabelWithNumber(locationId = location.id, type = Type.RED)


            CoordinatesWithButton(Modifier.padding(top = 12.dp), location.gps!!, navigation, analyticsService)
            Row(
                Modifier.padding(top = 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(id = R.string.location_detail_red_address),
                    style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold),
                )
                Column(
                    modifier = Modifier
                        .padding(start = 4.dp)
                ) {
                    // A null address yields two empty lines beside the label rather than removing
                    // the row.
                    Text(location.address?.street ?: "", style = LsdTheme.typography.body18)
                    Text(location.address?.town ?: "", style = LsdTheme.typography.body18)
                }
            }
            // A null or empty admission list removes the whole entry row.
            if (!location.admission.isNullOrEmpty()) {
                Row(
                    Modifier.padding(top = 8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = stringResource(id = R.string.location_detail_red_entry),
                        style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold),
                    )
                    Column(
                        modifier = Modifier
                            .padding(start = 4.dp)
                    ) {
                        // Position decides the wording. Index 0 uses the adult/child format, and
                        // every later entry, e.g. the second and third of three, uses the family
                        // format.
                        location.admission.forEachIndexed { index, price ->
                            Text(
                                text = if(index == 0) {
                                    stringResource(id = R.string.location_detail_admission_adult_child, price)
                                } else {
                                    stringResource(id = R.string.location_detail_admission_family, price)
                                },
                                style = LsdTheme.typography.body18,
                            )
                        }

                    }
                }
            }
            Row(
                Modifier.padding(top = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = R.string.location_detail_red_opening_hours),
                    style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold),
                )
                Column(
                    modifier = Modifier
                        .padding(start = 4.dp)
                ) {
                    // A null openingHours leaves the label with an empty column beside it.
                    location.openingHours?.forEach {
                        Text(
                            text = it,
                            style = LsdTheme.typography.body18,
                        )
                    }
                }
            }
            Row(
                Modifier.padding(top = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = R.string.location_detail_red_phone),
                    style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold),
                )
                Text(
                    text = location.phone ?: "",
                    Modifier.padding(start = 4.dp),
                    style = LsdTheme.typography.body18,
                )
            }
            // Without braces, this if guards only the following Text, and blank strings count as
            // absent just like null ones.
            if (!location.website.isNullOrBlank())
                Text(
                    stringResource(id = R.string.location_detail_red_link),
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .clickable(
                            onClick = { navigation.onWebsiteClick(location.website) },
                            role = Role.Button,
                        ),
                    style = LsdTheme.typography.body18.copy(
                        color = LsdTheme.colors.darkerOrange,
                        textDecoration = TextDecoration.Underline,
                    ),
                )
            // When sheetType is null, an empty string is formatted into the disclaimer instead of
            // the type number.
            Text(
                text = stringResource(id = R.string.location_detail_red_list_disclaimer, location.sheetType?.type ?: ""),
                modifier = Modifier.padding(top = 8.dp),
                style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold)
            )
            Text(
                stringResource(id = R.string.location_detail_report_issue_action),
                modifier = Modifier
                    .padding(top = 8.dp, bottom = 16.dp)
                    .clickable(
                        onClick = {
                            analyticsService.logEvent(ReportProblemClickEvent())
                            navigation.onReportIssueClick(location.id)
                        },
                        role = Role.Button,
                    ),
                style = LsdTheme.typography.body18.copy(
                    color = LsdTheme.colors.darkerOrange,
                    textDecoration = TextDecoration.Underline,
                ),
            )
        }
    }
}

@Composable
private fun CoordinatesWithButton(
    modifier: Modifier,
    gps: Gps,
    navigation: LocationDetailNavigation,
    analyticsService: AnalyticsService,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column {
            // The N and E suffixes are fixed, so a negative value shows as, e.g., "-12.5 E" with
            // its sign.
            Text("${gps.latitude} N", style = LsdTheme.typography.body18)
            Text("${gps.longitude} E", style = LsdTheme.typography.body18)
        }
        SecondaryButton(
            text = stringResource(id = R.string.location_detail_navigate_action),
            onClick = {
                analyticsService.logEvent(StartNavigationClickEvent())
                navigation.onNavigateClick("https://www.google.com/maps/dir/?api=1&destination=${gps.latitude},${gps.longitude}")
            },
            modifier = Modifier.padding(start = 16.dp),
        )
    }
}

@Composable
private fun LocationColorLabelWithNumber(type: Type, locationId: String) {
    Row(
        modifier = Modifier.padding(top = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val tint = if(type == Type.GREEN) LsdTheme.colors.darkerGreen else LsdTheme.colors.basicRed
        Image(
            painter = painterResource(id = R.drawable.ic_map_no_bounds),
            contentDescription = "",
            modifier = Modifier.height(15.dp),
            colorFilter = ColorFilter.tint(tint),
        )

        if(type == Type.GREEN) {
            Text(
                text = stringResource(id = R.string.location_detail_green_location, locationId).uppercase(),
                modifier = Modifier.padding(start = 6.dp),
                style = LsdTheme.typography.label16.copy(color = LsdTheme.colors.darkerGreen, lineHeight = 20.sp),
            )
        } else {
            Text(
                text = stringResource(id = R.string.location_detail_red_location, locationId).uppercase(),
                modifier = Modifier.padding(start = 6.dp),
                style = LsdTheme.typography.label16.copy(color = LsdTheme.colors.basicRed, lineHeight = 20.sp),
            )
        }
    }
}

@Composable
private fun LocationColorlessLabelWithNumber(locationId: String) {
    Row(
        modifier = Modifier.padding(top = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val tint = LsdTheme.colors.darkerOrange
        Image(
            painter = painterResource(id = R.drawable.ic_map_no_bounds),
            contentDescription = "",
            modifier = Modifier.height(15.dp),
            colorFilter = ColorFilter.tint(tint),
        )
        Text(
            text = stringResource(id = R.string.location_detail_colorless_location, locationId).uppercase(),
            modifier = Modifier.padding(start = 6.dp),
            style = LsdTheme.typography.label16.copy(color = LsdTheme.colors.darkerOrange, lineHeight = 20.sp),
        )
    }
}

@Composable
private fun InfoBox(
    navigation: LocationDetailNavigation,
    type: SheetType?,
    owner: Owner?,
) {
    val text = buildAnnotatedString {
        append(stringResource(id = R.string.location_detail_colorless_box_text_part1))
        append("\n")

        // The owner's link must be non-empty and must fully match Patterns.WEB_URL, which can
        // accept text without a scheme, such as a bare domain. The owner!! is safe only because
        // the first check already failed for a null owner.
        if (!owner?.link.isNullOrEmpty() && Patterns.WEB_URL.matcher(owner!!.link!!).matches()) {
            // The annotation opened here is closed by pop() below, so only the appended name
            // carries the "link" tag and can be tapped.
            pushStringAnnotation("link", owner.link!!)
            withStyle(SpanStyle(color = OrangeDarker, fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)) {
                append(owner.name)
            }
            pop()
        } else {
            // Without a valid link, the name is only bold and the text has no annotation, so taps
            // do nothing.
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(owner?.name) }
        }
        // A type value of 0 is treated like a missing sheet type, and the whole second sentence is
        // left out.
        if (type != null && type.type != 0) {
            append("\n")
            append(stringResource(id = R.string.location_detail_colorless_box_text_part2))
            append(" ")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                // The sheet type number is converted to a string before formatting, e.g. type 3 is
                // passed in as "3".
                append(stringResource(id = R.string.location_detail_colorless_box_text_part3_list, type.type.toString()))
            }
            append(" ")
            append(stringResource(id = R.string.location_detail_colorless_box_text_part4))
            append(" ")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(stringResource(id = R.string.location_detail_colorless_box_text_part5)) }
            append(".")
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(LsdTheme.colors.bar)
            .padding(10.dp)
    ) {
        // onClick gets the tapped character offset. Querying annotations from that offset to the
        // same offset finds the "link" range only when the tap lands on the owner's name.
        ClickableText(
            style = LsdTheme.typography.body18,
            text = text,
            onClick = {
                    offset ->
                text.getStringAnnotations("link", offset, offset)
                    .firstOrNull()?.let {
                        // The stored link may lack a scheme, so it is normalised before the
                        // website callback.
                        navigation.onWebsiteClick(normalizeUrl(it.item))
                    }
            }
        )
    }
}

fun normalizeUrl(url: String): String {
    return if (!url.startsWith("http://") && !url.startsWith("https://")) {
        "https://$url"
    } else {
        url
    }
}
