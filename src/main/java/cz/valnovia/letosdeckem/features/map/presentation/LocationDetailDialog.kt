/*
 * Shows a full-screen detail for one map location and connects its buttons to navigation,
 * analytics and the map view model. LocationDetailDialog builds the scaffold and top bar.
 * ScaffoldContent then logs a screen view, draws a banner for inactive locations, picks
 * GreenLocation or RedLocation by type, and keeps an insert-code button at the bottom. Both type
 * bodies share LocationColorLabelWithNumber and CoordinatesWithButton. Each click handler that has
 * an analytics event logs it before calling its navigation callback.
 */
package cz.valnovia.letosdeckem.features.map.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.MainScreenState
import cz.valnovia.letosdeckem.features.map.domain.model.Gps
import cz.valnovia.letosdeckem.features.map.domain.model.Location
import cz.valnovia.letosdeckem.features.map.domain.model.Type
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.events.InsertCodeClickEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ReportProblemClickEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.analytics.events.StartNavigationClickEvent
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.PrimaryButton
import cz.valnovia.letosdeckem.shared.ui.views.SecondaryButton

/**
 * Entry point for the detail screen. The top bar's navigation icon is driven by viewModel, and its
 * actions by mainState and navigation. The body receives location, navigation, viewModel and
 * analyticsService as they are.
 */
@Composable
fun LocationDetailDialog(
    location: Location,
    mainState: MainScreenState,
    navigation: MapNavigation,
    viewModel: MapViewModel,
    analyticsService: AnalyticsService
) {
    Scaffold(topBar = {
        LsdTopAppBar(
            title = stringResource(R.string.location_detail_title),
            navigationIcon = { LocationDetailToolbarNavigation(viewModel) },
            actions = { LocationDetailTopBarActions(mainState, navigation) }
        )
    }) {
        Column {
            // ScaffoldContent accepts a nullable location, but this caller always passes a
            // non-null one.
            ScaffoldContent(navigation, location, viewModel, analyticsService)
        }
    }
}

@Composable
private fun ScaffoldContent(
    navigation: MapNavigation,
    location: Location?,
    viewModel: MapViewModel,
    analyticsService: AnalyticsService
) {
    // Keyed on location, so a DETAIL screen view is logged on first composition and again whenever
    // an unequal location is passed in. Recompositions with the same location log nothing.
    LaunchedEffect(location) {
        analyticsService.logViewEvent(
            event = ScreenViewEvent(
                screenType = ScreenType.DETAIL
            ),
            trigger = true
        )
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(LsdTheme.colors.lightBlueSurface)
    ) {
        // With a null location only the blue background is drawn, with no banner, no body and no
        // insert-code button.
        if (location != null) {
            // Inactive locations get a warning banner above the body. GREEN picks the green
            // message, and every other type, RED included, picks the red one.
            if (!location.active) {
                // zIndex(2f) draws the banner above the later sibling, so its 4dp shadow falls
                // over the body instead of being covered by it.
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
                        painter = painterResource(R.drawable.ic_alert),
                        contentDescription = stringResource(R.string.general_error),
                        modifier = Modifier
                            .padding(horizontal = 5.dp)
                            .width(41.dp)
                    )
                    Text(
                        text = stringResource(
                            if (location.type == Type.GREEN) {
                                R.string.location_detail_green_not_available
                            } else {
                                R.string.location_detail_red_not_available
                            }
                        ),
                        style = LsdTheme.typography.label18.copy(
                            color = LsdTheme.colors.onPaperBlue,
                            lineHeight = 24.sp
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp)
                    )
                }
            }
            // Both bodies get weight(1f), so they take the height left after the optional banner
            // and the button box and scroll inside it. UNKNOWN throws NotImplementedError while
            // composing, and any other type leaves the middle empty.
            when (location.type) {
                Type.GREEN -> GreenLocation(
                    Modifier.weight(1f),
                    location,
                    navigation,
                    analyticsService
                )
                Type.RED -> RedLocation(Modifier.weight(1f), location, navigation, analyticsService)
                Type.UNKNOWN -> throw NotImplementedError()
                else -> {
                }
            }
            // The dark box sits outside the weighted, scrolling body, so the insert-code button
            // stays visible at the bottom however long the content is.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(LsdTheme.colors.darkBlueSurface)
            ) {
                // The click runs in a fixed order: log InsertCodeClickEvent, ask navigation to
                // open code entry, then close this detail through the view model.
                PrimaryButton(stringResource(R.string.location_detail_insert_code), {
                    analyticsService.logEvent(InsertCodeClickEvent())
                    navigation.locationOnInsertCodeClick()
                    viewModel.closeLocationDetail()
                }, modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .padding(vertical = 16.dp))
            }

        }
    }
}

/**
 * Body for a GREEN location: title, green label with the id, coordinates with a navigate button,
 * description, a bold fixed notice and a report-issue link. It requires non-null gps and
 * description, and either one being null throws NullPointerException during composition.
 */
@Composable
private fun GreenLocation(
    modifier: Modifier,
    location: Location,
    navigation: MapNavigation,
    analyticsService: AnalyticsService
) {
    // The incoming modifier carries the parent's weight, and verticalScroll is chained after it so
    // the content scrolls within the weighted height.
    Column(
        modifier = modifier
            .background(LsdTheme.colors.lightBlueSurface)
            .verticalScroll(rememberScrollState())
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .padding(top = 16.dp)
        ) {
            Text(
                text = location.title,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = LsdTheme.typography.header39
            )
            // The label helper gets GREEN as a constant, so its color here does not come from
            // location.type.
            LocationColorLabelWithNumber(Type.GREEN, location.id)
            val gps = location.gps!!
            CoordinatesWithButton(
                modifier = Modifier.padding(top = 12.dp),
                gps = gps,
                navigation,
                analyticsService
            )
            Text(
                text = location.description!!,
                modifier = Modifier.padding(top = 8.dp),
                style = LsdTheme.typography.body18
            )
            Text(
                text = stringResource(R.string.location_detail_green_do_not_remove_box),
                modifier = Modifier.padding(top = 18.dp),
                style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold)
            )
            // Underlined orange text that acts as a button. Tapping it logs
            // ReportProblemClickEvent and passes the location id to the report-issue navigation.
            Text(
                text = stringResource(R.string.location_detail_report_issue_action),
                modifier = Modifier
                    .padding(top = 8.dp, bottom = 16.dp)
                    .clickable(role = Role.Button) {
                        analyticsService.logEvent(ReportProblemClickEvent())
                        navigation.locationOnReportIssueClick(location.id)
                    },
                style = LsdTheme.typography.body18.copy(
                    textDecoration = TextDecoration.Underline,
                    color = LsdTheme.colors.darkerOrange
                )
            )
        }
    }
}

/**
 * Body for a RED location: title, red label, coordinates, address, optional admission, opening
 * hours, phone, optional website link, a list disclaimer and the report-issue link. Only gps must
 * be non-null here. The other fields fall back to empty text or are hidden.
 */
@Composable
private fun RedLocation(
    modifier: Modifier,
    location: Location,
    navigation: MapNavigation,
    analyticsService: AnalyticsService
) {
    Column(
        modifier = modifier
            .background(LsdTheme.colors.lightBlueSurface)
            .verticalScroll(rememberScrollState())
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .padding(top = 16.dp)
        ) {
            Text(
                text = location.title,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = LsdTheme.typography.header39
            )
            LocationColorLabelWithNumber(Type.RED, location.id)
            val gps = location.gps!!
            CoordinatesWithButton(
                modifier = Modifier.padding(top = 12.dp),
                gps = gps,
                navigation,
                analyticsService
            )
            Row(
                modifier = Modifier.padding(top = 8.dp)
            ) {
                Text(
                    text = stringResource(R.string.location_detail_red_address),
                    style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold)
                )
                Column(modifier = Modifier.padding(start = 4.dp)) {
                    // A null address shows empty street and town lines, while the bold address
                    // label is still drawn.
                    Text(
                        text = location.address?.street ?: "",
                        style = LsdTheme.typography.body18
                    )
                    Text(
                        text = location.address?.town ?: "",
                        style = LsdTheme.typography.body18
                    )
                }
            }
            val admission = location.admission
            // The entry row appears only when admission has at least one item; null and empty
            // lists both hide it.
            if (!admission.isNullOrEmpty()) {
                Row(
                    modifier = Modifier.padding(top = 8.dp)
                ) {
                    Text(
                        text = stringResource(R.string.location_detail_red_entry),
                        style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold)
                    )
                    Column(modifier = Modifier.padding(start = 4.dp)) {
                        for ((i, currency) in admission.withIndex()) {
                            Text(
                                text = if (i == 0) {
                                    stringResource(
                                        R.string.location_detail_admission_adult_child,
                                        currency
                                    )
                                } else {
                                    stringResource(
                                        R.string.location_detail_admission_family,
                                        currency
                                    )
                                },
                                style = LsdTheme.typography.body18
                            )
                        }
                    }
                }
            }
            Row(
                modifier = Modifier.padding(top = 8.dp)
            ) {
                Text(
                    text = stringResource(R.string.location_detail_red_opening_hours),
                    style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold)
                )
                Column(modifier = Modifier.padding(start = 4.dp)) {
                    // Each opening-hours item becomes its own line. A null list leaves the column
                    // next to the label empty.
                    location.openingHours?.forEach {
                        Text(text = it, style = LsdTheme.typography.body18)
                    }
                }
            }
            Row(
                modifier = Modifier.padding(top = 8.dp)
            ) {
                Text(
                    text = stringResource(R.string.location_detail_red_phone),
                    style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold)
                )
                // A null phone shows the label with empty text beside it.
                Text(
                    text = location.phone ?: "",
                    modifier = Modifier.padding(start = 4.dp),
                    style = LsdTheme.typography.body18
                )
            }
            val website = location.website
            // The link is shown only for a non-blank website, so null, empty or whitespace-only
            // values hide it. Unlike the other links, this click logs no analytics event.
            if (!website.isNullOrBlank()) {
                Text(
                    text = stringResource(R.string.location_detail_red_link),
                    modifier = Modifier.padding(top = 8.dp).clickable(role = Role.Button) {
                        navigation.locationOnWebsiteClick(location.website)
                    },
                    style = LsdTheme.typography.body18.copy(
                        textDecoration = TextDecoration.Underline,
                        color = LsdTheme.colors.darkerOrange
                    )
                )
            }
            // The disclaimer string is formatted with the sheet type's type text, or with an empty
            // string when sheetType is null.
            Text(
                text = stringResource(R.string.location_detail_red_list_disclaimer, location.sheetType?.type ?: ""),
                modifier = Modifier.padding(top = 8.dp),
                style = LsdTheme.typography.body18.copy(fontWeight = FontWeight.Bold)
            )
            Text(
                text = stringResource(R.string.location_detail_report_issue_action),
                modifier = Modifier
                    .padding(top = 8.dp, bottom = 16.dp)
                    .clickable(role = Role.Button) {
                        analyticsService.logEvent(ReportProblemClickEvent())
                        navigation.locationOnReportIssueClick(location.id)
                    },
                style = LsdTheme.typography.body18.copy(
                    textDecoration = TextDecoration.Underline,
                    color = LsdTheme.colors.darkerOrange
                )
            )
        }
    }
}

/**
 * Shows the coordinates as two stacked lines with a navigate button to their right. The caller
 * supplies the top padding through modifier.
 */
@Composable
private fun CoordinatesWithButton(
    modifier: Modifier, gps: Gps,
    navigation: MapNavigation,
    analyticsService: AnalyticsService
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            // Values are printed as they are, with fixed N and E suffixes: latitude 50.08 becomes
            // "50.08 N" and longitude 14.42 becomes "14.42 E".
            Text(
                text = "${gps.latitude} N",
                style = LsdTheme.typography.body18
            )
            Text(
                text = "${gps.longitude} E",
                style = LsdTheme.typography.body18
            )
        }
        SecondaryButton(stringResource(R.string.location_detail_navigate_action), {
            analyticsService.logEvent(StartNavigationClickEvent())
            // After logging StartNavigationClickEvent, this builds a Google Maps directions URL
            // whose destination is "latitude,longitude", for example destination=50.08,14.42, and
            // hands it to navigation.
            navigation.locationOnNavigateClick("https://www.google.com/maps/dir/?api=1&destination=${gps.latitude},${gps.longitude}")
        }, modifier = Modifier.padding(start = 16.dp))
    }
}

/**
 * Draws a tinted map icon and an uppercased label that includes the location id. Only GREEN is
 * tested, so every other type gets the red tint and the red text.
 */
@Composable
private fun LocationColorLabelWithNumber(type: Type, id: String) {
    Row(
        modifier = Modifier.padding(top = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_map_no_bounds),
            contentDescription = "",
            Modifier.height(15.dp),
            colorFilter = ColorFilter.tint(
                color = if (type == Type.GREEN) {
                    LsdTheme.colors.darkerGreen
                } else {
                    LsdTheme.colors.basicRed
                }
            )
        )
        if (type == Type.GREEN) {
            // The id is inserted into the localized string before uppercase() runs, so any letters
            // in the id are uppercased as well.
            Text(
                text = stringResource(R.string.location_detail_green_location, id).uppercase(),
                modifier = Modifier.padding(start = 6.dp),
                style = LsdTheme.typography.label16.copy(
                    color = LsdTheme.colors.darkerGreen,
                    lineHeight = 20.sp
                )
            )
        } else {
            Text(
                text = stringResource(R.string.location_detail_red_location, id).uppercase(),
                modifier = Modifier.padding(start = 6.dp),
                style = LsdTheme.typography.label16.copy(
                    color = LsdTheme.colors.basicRed,
                    lineHeight = 20.sp
                )
            )
        }
    }
}
