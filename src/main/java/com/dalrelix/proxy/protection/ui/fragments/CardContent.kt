/*
 * Draws one subscription card: a plan image, the plan name with a coloured status badge, the time
 * left in the term with a progress bar and, optionally, a chevron row for picking the
 * subscription. CardContent reads the term start and end epoch seconds and the status from the
 * SubscriptionsResponse. Private helpers then turn the plan period and the status into an image,
 * colours, a title and a badge width. getDurationTitle formats the time left as at most two
 * calendar units. Two flows from MainViewModel are collected as Compose state, so the card
 * recomposes when they emit.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.pojo.Plan
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

import java.time.format.DateTimeFormatter

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.periodUntil
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime

/**
 * When onSelect is non-null and showNextChevron is set, the card can show a chevron row; the
 * lambda itself is not invoked anywhere in this function.
 */
@Composable
fun CardContent(
    subscription: SubscriptionsResponse,
    model: MainViewModel,
    showNextChevron: Boolean,
    onSelect: ((Int) -> Unit)?
) {
    val imageId = getImageId(subscription.plan)
    // A missing plan gives an empty name, while a plan with a null period passes "" to
    // getPlanName, which falls through to the one-month name.
    val planName = if (subscription.plan != null) getPlanName(subscription.plan!!.period ?: "") else ""
    val stateColor = getStateColor(subscription.status)
    val statusTitle = getStatusTitle(subscription.status)
    val currentConnection = model.getActiveConnection().collectAsState(initial = null)
    var percentCompleted = 0f
    // The connecting id is compared with subscription.id further down to decide whether the
    // connected label is shown.
    val connectingSubscriptionId = model.getConnectingSubscriptionId().collectAsState()
    val durationTitle: String
    // The progress and duration text are computed only when both term bounds exist; otherwise the
    // duration title is empty and the progress stays 0.
    if (subscription.currentTermStart != null && subscription.currentTermEnd != null) {
        val now = Clock.System.now()
        val currentTermStart = Instant.fromEpochSeconds(subscription.currentTermStart!!)
        val currentTermEnd = Instant.fromEpochSeconds(subscription.currentTermEnd!!)
        // inWholeHours truncates, so progress moves in whole-hour steps; for example, a term of
        // 720 hours that started 180 hours ago gives 180 / 720 = 0.25.
        val hoursPassed = now.minus(currentTermStart).inWholeHours
        var hoursTotal = currentTermEnd.minus(currentTermStart).inWholeHours.toFloat()
        percentCompleted = hoursPassed / hoursTotal
        durationTitle = getDurationTitle(subscription)
        if (subscription.state == "in_trial") {
            // during a trial the bar shows the time left, measured against the full plan length
            val hoursLeft = currentTermEnd.minus(now).inWholeHours.toFloat()
            // Periods not listed here keep hoursTotal as the term length computed above.
            when (subscription.plan?.period) {
                "month_1" -> {
                    hoursTotal = (30 * 24).toFloat()
                }

                "month_6" -> {
                    hoursTotal = (30 * 24 * 6).toFloat()
                }

                "year_1" -> {
                    hoursTotal = (365 * 24).toFloat()
                }

                "year_2" -> {
                    hoursTotal = (365 * 24 * 2).toFloat()
                }
            }
            // Example: with month_1 and 72 hours left, the progress is 72 / 720 = 0.1, so the bar
            // shrinks as the trial runs out instead of growing.
            percentCompleted = hoursLeft / hoursTotal
        }
    } else {
        durationTitle = ""
    }
    // A small positive fraction is raised to 0.02 so a thin sliver of the bar still shows, for
    // example 0.005 becomes 0.02; zero and negative values pass through unchanged.
    if (percentCompleted > 0 && percentCompleted < 0.02f) {
        percentCompleted = 0.02f
    }
    val density = LocalDensity.current
    val stateSize = getStateSize(subscription.status, density)
    val canceled = isCanceled(subscription.status)
    var shownDurationTitle = durationTitle
    // For a cancelled or null status, the countdown is replaced by the expired word plus the
    // cancellation time, formatted with a pattern taken from a string resource.
    if (canceled) {
        val time = subscription.cancelledAt?.let {
            // The epoch seconds are shifted to the device's current zone and converted to
            // java.time so DateTimeFormatter can format them; a null cancelledAt leaves only the
            // word and a space.
            Instant.fromEpochSeconds(it).toLocalDateTime(TimeZone.currentSystemDefault())
                .toJavaLocalDateTime()
        }
        val formatter =
            DateTimeFormatter.ofPattern(stringResource(id = R.string.durationCanceled))
        // Each comma gets a newline after it, which lets the text break onto the two lines that
        // the taller cancelled row and minLines = 2 leave room for.
        shownDurationTitle =
            (stringResource(id = R.string.expiredWord) + " " + (time?.format(formatter) ?: "")).replace(
                oldValue = ",",
                newValue = ",\n"
            )
    }
    val statusTextColor = getStatusTextColor(subscription.status)

    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Image(painter = painterResource(imageId), "")
        Spacer(modifier = Modifier
            .width(24.dp)
            .fillMaxHeight())
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    planName,
                    style = MaterialTheme.typography.titleMedium.copy(letterSpacing = 0.15.sp),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start
                )
                // The badge width comes from getStateSize per status, so each translated title
                // fits in a fixed-size pill with 8dp rounded corners.
                Row(
                    modifier = Modifier
                        .size(width = stateSize, height = 24.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(stateColor),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    var thisTextStyle = MaterialTheme.typography.bodySmall
                    // Only the non_renewing title shrinks to 10sp on screens below density 3.0,
                    // where getStateSize also picks the narrow badge width.
                    if (subscription.status == "non_renewing" && density.density < 3.0)
                        thisTextStyle = thisTextStyle.copy(fontSize = 10.sp)
                    Text(
                        statusTitle,
                        color = statusTextColor,
                        textAlign = TextAlign.Center,
                        style = thisTextStyle,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp)
            )
            // The bottom block has a fixed height of 64dp, so the optional spacer and chevron row
            // share that space with the duration row and the bar.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Without a chevron row, a 24dp spacer at the top pushes the duration text and bar
                // further down in the block.
                if (!showNextChevron)
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp)
                    )
                // A cancelled card's row is 32dp tall so the two-line expiry text fits; otherwise
                // it is 16dp, with the schedule icon in front of the text.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(if (canceled) 32.dp else 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (!canceled) {
                        Image(painter = painterResource(R.drawable.schedule), null)
                        Spacer(modifier = Modifier.size(8.dp))
                    }
                    Text(
                        shownDurationTitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (canceled) MaterialTheme.colorScheme.outlineVariant else MaterialTheme.colorScheme.onSurface,
                        letterSpacing = 0.4.sp,
                        softWrap = false,
                        minLines = if (canceled) 2 else 1
                    )
                }

                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                )
                // The progress lambda returns 0 for cancelled cards, so their bar shows only the
                // track.
                LinearProgressIndicator(
                    progress = { if (canceled) 0.0f else percentCompleted },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor  = MaterialTheme.colorScheme.tertiary
                )

                if (showNextChevron) {
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                    )
                    // The chevron row appears only when showNextChevron is set, the subscription
                    // is not cancelled and a selection callback exists.
                    if (!canceled && onSelect != null) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(24.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The connected label appears only when this subscription's id equals
                            // the connecting id currently held in the view model state.
                            if (subscription.id == connectingSubscriptionId.value) {
                                Text(
                                    stringResource(R.string.buttonConnected),
                                    modifier = Modifier.size(
                                        width = 82.dp,
                                        height = 16.dp
                                    ),
                                    color = MaterialTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // Together with SpaceBetween, these fixed spacers push the chevron
                                // image toward the end of the row in both branches.
                                Spacer(modifier = Modifier.size(
                                    width = 104.dp,
                                    height = 24.dp
                                ))
                            } else
                                Spacer(
                                    modifier = Modifier
                                        .size(
                                            width = 124.dp,
                                            height = 24.dp
                                        )
                                )
                            Image(
                                painter = painterResource(R.drawable.rightnextrow),
                                null,
                                modifier = Modifier.size(
                                    width = 16.dp,
                                    height = 16.dp
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun getImageId(plan: Plan?): Int {
    // A null plan, a null period or any unlisted period falls back to the one-month image.
    return when (plan?.period) {
        "year_1" -> R.drawable.one_year
        "year_2" -> R.drawable.two_year
        "month_6" -> R.drawable.half_year
        else -> R.drawable.one_month
    }
}

@Composable
private fun getStateColor(status: String?): Color {
    // A null or unlisted status gets the outline colour; processing and activating share primary,
    // which getStatusTextColor pairs with onPrimary text.
    return when (status) {
        "active" -> MaterialTheme.colorScheme.secondary
        "non_renewing" -> MaterialTheme.colorScheme.tertiaryContainer
        "paused" -> MaterialTheme.colorScheme.outlineVariant
        "in_trial" -> MaterialTheme.colorScheme.primaryContainer
        "processing", "activating" -> MaterialTheme.colorScheme.primary
        "cancelled" -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.outline
    }
}

@Composable
private fun getStatusTitle(status: String?): String {
    // A null or unlisted status shows the cancelled title, although only a null status, not an
    // unlisted one, also gets the cancelled layout from isCanceled.
    return when (status) {
        "active" -> {
            stringResource(R.string.subscription_active)
        }

        "non_renewing" -> {
            stringResource(R.string.subscription_non_renewing)
        }

        "paused" -> {
            stringResource(R.string.subscription_paused)
        }

        "in_trial" -> {
            stringResource(R.string.subscription_in_trial)
        }

        "processing" -> {
            stringResource(R.string.subscription_processing)
        }

        "cancelled" -> {
            stringResource(R.string.subscription_cancelled)
        }

        "activating" -> {
            stringResource(R.string.subscription_activating)
        }

        else -> {
            stringResource(R.string.subscription_cancelled)
        }
    }
}

@Composable
private fun getStatusTextColor(status: String?): Color {
    // Only the two statuses drawn on a primary badge get onPrimary text, which keeps them
    // readable; every other status uses onSurface.
    return when (status) {
        "processing", "activating" -> MaterialTheme.colorScheme.onPrimary
        else -> MaterialTheme.colorScheme.onSurface
    }
}

@Composable
private fun getStateSize(status: String?, density: Density): Dp {
    // Widths come from dimension resources per status; non_renewing switches to a narrower
    // resource when density is at most 3.0, and a null or unlisted status uses the cancelled
    // width.
    return when (status) {
        "active" -> {
            dimensionResource(R.dimen.subscription_active)
        }

        "non_renewing" -> {
            if (density.density <= 3.0) {
                dimensionResource(R.dimen.subscription_non_renewing_narrow)
            } else {
                dimensionResource(R.dimen.subscription_non_renewing)
            }
        }

        "paused" -> {
            dimensionResource(R.dimen.subscription_paused)
        }

        "in_trial" -> {
            dimensionResource(R.dimen.subscription_in_trial)
        }

        "processing" -> {
            dimensionResource(R.dimen.subscription_processing)
        }

        "cancelled" -> {
            dimensionResource(R.dimen.subscription_cancelled)
        }

        "activating" -> {
            dimensionResource(R.dimen.subscription_activating)
        }

        else -> {
            dimensionResource(R.dimen.subscription_cancelled)
        }
    }
}

@Composable
private fun isCanceled(status: String?): Boolean {
    // A null status counts as cancelled, so a subscription without a status gets the expiry text
    // and an empty bar.
    return status == null || status == "cancelled"
}

/**
 * Needs a non-null currentTermEnd, which CardContent checks before calling; the period from now to
 * the term end is split into calendar units in the device's current zone, so a term end already in
 * the past gives no positive unit and an empty string.
 */
@Composable
private fun getDurationTitle(response: SubscriptionsResponse): String {
    val now = Clock.System.now()
    val termEnd = Instant.fromEpochSeconds(response.currentTermEnd!!)
    val period = now.periodUntil(termEnd, TimeZone.currentSystemDefault())
    var result = ""
    // at most two units are shown
    var counter = 2
    if (period.years > 0) {
        result += String.format(
            pluralStringResource(R.plurals.durationYear, period.years, period.years),
            period.years
        )
        --counter
    }
    // The separator after years is added without a counter check; if months are zero, the next
    // unit that fits follows it, or removeSuffix strips it at the end.
    if (period.years > 0)
        result += ", "
    if (period.months > 0) {
        result += String.format(
            pluralStringResource(R.plurals.durationMonth, period.months, period.months),
            period.months
        )
        --counter
    }
    // Example: 1 year 2 months 10 days leaves counter at 0 after "1 year, 2 months", so no
    // separator is added and days and hours are skipped.
    if (period.months > 0 && counter > 0)
        result += ", "
    // Days are split into whole weeks and leftover days; for example, 17 days give 2 weeks and 3
    // days, which shows as "2 weeks, 3 days" when years and months are zero.
    val weeks = period.days / 7
    if (weeks > 0 && counter > 0) {
        result += String.format(
            pluralStringResource(R.plurals.durationWeek, weeks, weeks),
            weeks
        )
        --counter
    }
    if (weeks > 0 && counter > 0)
        result += ", "
    val restDays = period.days - weeks * 7
    if (restDays > 0 && counter > 0) {
        result += String.format(
            pluralStringResource(R.plurals.durationDays, restDays, restDays),
            restDays
        )
        --counter
    }
    if (restDays > 0 && counter > 0)
        result += ", "
    // Hours are the last unit guarded by counter, so they need no decrement; example: 0 days 5
    // hours gives just the hours text.
    if (period.hours > 0 && counter > 0) {
        result += String.format(
            pluralStringResource(R.plurals.durationHours, period.hours, period.hours),
            period.hours
        )
    }
    // Minutes and seconds are used only when no larger unit produced text; for example, 12 minutes
    // 30 seconds left gives both, joined by a comma.
    if (result.isEmpty()) {
        if (period.minutes > 0) {
            result += String.format(
                pluralStringResource(R.plurals.durationMinutes, period.minutes, period.minutes),
                period.minutes
            )
        }
        if (period.minutes > 0 && period.seconds > 0)
            result += ", "
        if (period.seconds > 0) {
            result += String.format(
                pluralStringResource(R.plurals.durationSeconds, period.seconds, period.seconds),
                period.seconds
            )
        }
    }
    // Strips the separator left after the last unit, for example "1 year, " becomes "1 year" when
    // a term ends in exactly one year.
    return result.removeSuffix(", ")
}

@Composable
fun getPlanName(code: String): String {
    return when (code) {
        "year_1" -> {
            stringResource(R.string.one_year)
        }

        "year_2" -> {
            stringResource(R.string.two_year)
        }

        "month_1" -> {
            stringResource(R.string.one_month)
        }

        "month_6" -> {
            stringResource(R.string.half_year)
        }

        else -> {
            stringResource(R.string.one_month)
        }
    }
}
