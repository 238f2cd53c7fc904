/*
 * Shows one centred line of text with the subscription's plan period and the end of its current
 * term. The private helper turns the period code into a localized label. The term end arrives in
 * epoch seconds, is converted to the system time zone and is formatted with a pattern read from
 * string resources. Both values are then inserted into a title template. When the response has no
 * term end, the current local date and time are shown instead.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime

@Composable
fun SubscriptionState(subscription: SubscriptionsResponse) {
    val plan = subscription.plan
    val today: LocalDateTime = Instant
        .fromEpochMilliseconds(Date().time)
        .toLocalDateTime(TimeZone.currentSystemDefault())
        .toJavaLocalDateTime()

    val periodName: String = getPeriodName(plan?.period)
    val formatter = DateTimeFormatter.ofPattern(stringResource(R.string.prolongationFormat))
    var currentTermEnd = today

    // The term end is read as epoch seconds, while today comes from milliseconds. A value of 86400
    // therefore resolves to one day after the epoch, shown in the system time zone.
    if (subscription.currentTermEnd != null) {
        currentTermEnd = Instant.fromEpochSeconds(subscription.currentTermEnd!!)
            .toLocalDateTime(TimeZone.currentSystemDefault()).toJavaLocalDateTime()
    }
    val subStateString = String.format(
        stringResource(R.string.stateTitle),
        periodName, currentTermEnd.format(formatter)
    )
    Text(
        subStateString,
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(horizontal = 0.dp, vertical = 24.dp),
        color = MaterialTheme.colorScheme.outlineVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall
    )
}

@Composable
private fun getPeriodName(period: String?): String {
    // A null period and any unrecognised code, such as "week_1", both fall back to the one-month
    // label.
    if (period != null) {
        return when (period) {
            "year_1" -> stringResource(R.string.one_year)
            "year_2" -> stringResource(R.string.two_year)
            "month_1" -> stringResource(R.string.one_month)
            "month_6" -> stringResource(R.string.half_year)
            else -> stringResource(R.string.one_month)
        }
    }
    return stringResource(R.string.one_month)
}
