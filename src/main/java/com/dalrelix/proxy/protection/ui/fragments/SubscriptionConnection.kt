/*
 * Renders one subscription as a fixed-height card that shows the gateway last chosen for it and
 * offers a button to pick another location. SubscriptionConnection observes the stored connection
 * record for the subscription id through MainViewModel. It passes that record and the
 * subscription's gateway list to getLocation, which finds the matching Location. A match shows its
 * flag, country and city; no match shows a prompt string instead. The disabled flag greys out
 * colors and turns off the button's click, which otherwise calls onSelectLocation.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.pojo.Gateways
import com.dalrelix.proxy.protection.data.pojo.Location
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.db.entities.ConnectionProperty
import com.dalrelix.proxy.protection.ui.utils.customCardShadow
import com.dalrelix.proxy.protection.ui.utils.flagImageBuilder
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import java.util.ArrayList

/**
 * Card for one subscription. Everything derives from the observed connection record and the
 * disabled flag, so the card recomposes whenever the record's flow emits. Until the first
 * emission, collectAsState supplies null, so the first frames show the select-location prompt even
 * if a saved gateway exists.
 */
@Composable
fun SubscriptionConnection(
    subscription: SubscriptionsResponse,
    model: MainViewModel,
    disabled: Boolean,
    onSelectLocation: (String) -> Unit
) {
    // Mark: Get last selected gateway
    val connectionProperty by model.getConnectionBySubscriptionId(subscription.id ?: "").collectAsState(initial = null)
    // A subscription with no packageVPN or no gateways yields an empty list, which makes
    // getLocation return null and leads to the prompt branch.
    val gateways: ArrayList<Gateways> = subscription.packageVPN?.gateways ?: ArrayList()
    // Recomputed on every recomposition rather than remembered; the lookup is a linear scan over
    // the gateway list.
    val location = getLocation(connectionProperty, gateways)
    // Button colors: disabling swaps only the background to outlineVariant, while the text color
    // stays onPrimary in both states.
    var locationBackground = MaterialTheme.colorScheme.onPrimaryContainer
    var locationTextColor = MaterialTheme.colorScheme.onPrimary
    if (disabled) {
        locationBackground = MaterialTheme.colorScheme.outlineVariant
        locationTextColor = MaterialTheme.colorScheme.onPrimary
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(116.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Card outline is onBackground when enabled and outline when disabled; it is handed to
        // customCardShadow along with the surface fill.
        var borderColor = MaterialTheme.colorScheme.onBackground
        if (disabled) {
            borderColor = MaterialTheme.colorScheme.outline
        }
        val cardBackground = MaterialTheme.colorScheme.surface
        // The card height repeats the outer Row's 116dp, so the card fills it exactly. Its content
        // is two 48dp rows plus 19dp of vertical padding, 115dp in all.
        Box(
            modifier = Modifier
                .height(116.dp)
                .fillMaxWidth()
                .customCardShadow(
                    outlineColor = borderColor,
                    surfaceColor =cardBackground,
                    offset = 2.dp,
                    outlineWidth = 1.dp,
                    radius = 8.dp
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The top padding is only 3dp, so the location row sits close to the card's upper
            // edge.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp,3.dp,16.dp,16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // A location shows only when a stored connection exists and its gateway code
                    // matches a gateway in this subscription.
                    if (location != null) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            val context = LocalContext.current
                            // A null countryFlag is passed as an empty string, and the empty_fl
                            // placeholder is drawn while the image loads. The image is forced into
                            // a 32x24dp box with a thin black border, whatever its aspect ratio.
                            AsyncImage(
                                model = flagImageBuilder(context, location.countryFlag ?: ""),
                                contentDescription = null,
                                modifier = Modifier
                                    .height(24.dp)
                                    .width(32.dp)
                                    .border(
                                        BorderStroke(
                                            0.5.dp,
                                            Color.Black
                                        )
                                    ),
                                placeholder = painterResource(R.drawable.empty_fl),
                                contentScale = ContentScale.FillBounds
                            )
                            Spacer(modifier = Modifier.width(12.dp).fillMaxHeight())
                            // countryName must be non-null for any matched location; the non-null
                            // assertion throws during composition otherwise.
                            Text(
                                text = location.countryName!!,
                                modifier = Modifier
                                    .height(24.dp)
                                    .wrapContentWidth(),
                                color = if (disabled) {
                                    MaterialTheme.colorScheme.outline
                                } else {
                                    MaterialTheme.colorScheme.onSecondary
                                },
                                style = MaterialTheme.typography.bodyLarge,
                                textAlign = TextAlign.Left,
                            )
                            Spacer(modifier = Modifier.width(8.dp).fillMaxHeight())
                            // city has the same non-null requirement as countryName. It always
                            // uses outlineVariant, so it looks the same whether or not the card is
                            // disabled.
                            Text(
                                text = location.city!!,
                                modifier = Modifier
                                    .height(24.dp)
                                    .wrapContentWidth(),
                                color = MaterialTheme.colorScheme.outlineVariant,
                                style = MaterialTheme.typography.bodyLarge,
                                textAlign = TextAlign.Left,
                            )
                        }
                    } else {
                        // Prompt shown when nothing is selected. The 10dp top padding lowers it
                        // toward the middle of the 48dp row, since the row aligns content to the
                        // top.
                        Text(
                            text = stringResource(R.string.selectLocation),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(0.dp, 10.dp, 0.dp, 0.dp)
                                .height(48.dp),
                            color = if (disabled) {
                                MaterialTheme.colorScheme.outline
                            } else {
                                MaterialTheme.colorScheme.onSecondary
                            },
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Left,
                        )
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Fixed label in the lower row. The 29dp top padding pushes it down so it
                    // lines up near the bottom, beside the button, which SpaceBetween places at
                    // the far end.
                    Text(
                        text = stringResource(R.string.openVPN),
                        modifier = Modifier
                            .width(72.dp)
                            .height(48.dp)
                            .wrapContentSize()
                            .padding(0.dp, 29.dp, 0.dp, 0.dp)
                            .align(Alignment.CenterVertically),
                        color = MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Left,
                    )
                    // Location button. clip comes before background so the fill is rounded.
                    // clickable comes before padding, so the whole 104x36dp area responds to taps.
                    // Clicks are ignored while disabled.
                    Row(
                        modifier = Modifier
                            .height(36.dp)
                            .width(104.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(locationBackground)
                            .clickable(enabled = disabled.not()) {
                                // The callback always receives the fixed string "en"; nothing from
                                // the subscription or the current location is passed.
                                onSelectLocation("en")
                            }
                            .padding(12.dp, 8.dp)
                            .zIndex(1f),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.buttonLocation),
                            color = locationTextColor,
                            style = MaterialTheme.typography.titleSmall,
                            textAlign = TextAlign.Left,
                        )
                        // The arrow's tint is fixed to onPrimary and does not change when
                        // disabled.
                        Icon(
                            painter = painterResource(R.drawable.rightnextrow_white),
                            contentDescription = null,
                            modifier = Modifier.zIndex(2f),
                            tint = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                }
            }
        }
    }
}

/**
 * Finds the Location of the gateway whose code equals the stored gateWayCode. It returns null if
 * there is no stored connection or if no code matches. The scan returns the first match, so
 * duplicate codes resolve to the earliest gateway. For example, with codes [a, b, b] and a
 * selected b, the second gateway's location is returned. A matched gateway whose location is null
 * also yields null.
 */
@Composable
fun getLocation(connectionProperty: ConnectionProperty?, gateways: ArrayList<Gateways>): Location? {
    connectionProperty?.let { currentConnection ->
        val selected = currentConnection.gateWayCode
        gateways.let { list ->
            for (i in 0 until list.size) {
                if (list[i].code == selected) {
                    return list[i].location
                }
            }
        }
    }
    // Reached only when the connection is null or the loop ends without a match, including when
    // the gateway list is empty.
    return null
}
