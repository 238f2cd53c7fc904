/*
 * Shows the subscription's VPN gateways as a scrollable two-column grid of country cards, with a
 * Select button pinned near the bottom of the screen. Three states drive the screen: the gateway
 * code currently in use, the card the user has tapped and a fallback gateway found while the grid
 * is drawn. The gateway code in use comes from the subscription's connection or, in manual mode,
 * from the manual location. Each row draws up to two cards, and each card's colours depend on
 * whether it holds the code in use and whether it was tapped. The button reads the tapped card and
 * the fallback to choose its colour and label, to decide if it is enabled and to pick which
 * gateway to pass to onSelected.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.pojo.Gateways
import com.dalrelix.proxy.protection.data.pojo.Location
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.ui.utils.BOTTOM_BAR_MARGIN
import com.dalrelix.proxy.protection.ui.utils.pxToDp
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

@Composable
fun SelectLocation(
    model: MainViewModel,
    subscription: SubscriptionsResponse,
    isManualLocation: Boolean,
    onSelected: (Gateways?) -> Unit,
) {
    // Collects the connection flow for this subscription and reads null until its first emission.
    // While it is null, no card is marked as in use. A null subscription id is replaced by a
    // fallback key.
    val connection = model.getConnectionBySubscriptionId(subscription.id ?: "").collectAsState(initial = null).value
    val locations = subscription.packageVPN?.gateways
    val countryColumnWidth = remember { mutableStateOf(0.dp) }
    // Holds the tapped gateway across recompositions. Every check below treats a null code on this
    // value as meaning nothing has been tapped yet.
    val selectGateway = remember { mutableStateOf(Gateways()) }
    var selectLocationCode = connection?.gateWayCode
    if (isManualLocation) {
        // In manual mode, the gateway code in use comes from the manual location instead of the
        // connection's gateway code. That code drives the card highlight and the button state.
        selectLocationCode = model.getManualLocation().collectAsState().value
    }
    // Rebuilt on each composition and only set during the grid loop below. The button is composed
    // after the grid, so it sees the gateway in use only when that gateway appears in the list and
    // nothing has been tapped.
    var noSelectGateway = Gateways()

    val density = LocalDensity.current
    val bottomMargin = pxToDp(BOTTOM_BAR_MARGIN)
    val interactionSource = remember { MutableInteractionSource() }

    var countryFontSize = MaterialTheme.typography.titleSmall.fontSize
    // Russian-language locales draw country names at a fixed 12sp instead of the theme's
    // titleSmall size.
    if(Locale.current.language == "ru"){
        countryFontSize = 12.sp
    }

    ConstraintLayout(
        modifier = Modifier.fillMaxSize()
    ) {
        // The top ref holds the title and grid, and the bottom ref holds the button area anchored
        // to the parent's bottom edge.
        val (topRef, bottomRef) = createRefs()

        Column(
            modifier = Modifier
                .constrainAs(topRef) {
                    // The fixed 600dp height is linked to both parent edges, which centres the
                    // block vertically. The 100dp button box can overlap it on short screens.
                    height = Dimension.value(600.dp)
                    width = Dimension.matchParent
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
                .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
//            Title
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height(48.dp))
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(28.dp),
                text = stringResource(id = R.string.locations),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height(24.dp))

//            Locations
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.8f)
                    .verticalScroll(rememberScrollState())
                    .onSizeChanged { size ->
                        val widthInDp = with(density) { (size.width - 24.dp.roundToPx()).toDp() } //max width
                        // Splits the measured width, less 24dp, into two card widths and subtracts
                        // 14dp from each so the row has a gap. For example, a 312dp-wide column
                        // gives (312 - 24) / 2 - 14 = 130dp per card. This starts at 0dp, so cards
                        // have zero width until the first measurement.
                        countryColumnWidth.value = (widthInDp / 2) - 14.dp
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Rounds the row count up to an even number so that an odd last gateway still gets
                // a row. For example, 5 gateways give maxCount 6 and indices 0, 2 and 4. The
                // largest index read is 4, which is still within the list.
                var maxCount = locations?.size ?: 0
                if (maxCount % 2 != 0) {
                    //For odd number of elements
                    maxCount += 1
                }

                var index = 0
                while (index < maxCount) {
                    // A null gateway list gives maxCount 0, so the loop body never runs and these
                    // safe calls only guard the types.
                    val gateWays = locations?.get(index)
                    val country = gateWays?.location

                    val secondIndex = index + 1
                    var secondCountry: Location? = null
                    var secondGateWays: Gateways? = null
                    // The second slot is filled only when a partner exists. When the count is odd,
                    // the last row has a null secondCountry and falls through to the placeholder
                    // Spacer.
                    if (secondIndex < (locations?.size ?: 0)) {
                        secondGateWays = locations?.get(secondIndex)
                        secondCountry = secondGateWays?.location
                    }
                    // Since maxCount is even and index starts at 0, secondIndex is always below
                    // maxCount here. Each pass therefore moves forward by exactly two.
                    index = if (secondIndex < maxCount){
                        index + 2
                    }else{
                        secondIndex
                    }

                    //Row country
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        if (country != null) {
                            var borderStroke = MaterialTheme.colorScheme.surface
                            var fontColor = MaterialTheme.colorScheme.tertiary
                            // The card in use is filled with tertiary and drawn with an onTertiary
                            // border. If nothing has been tapped yet, this gateway also becomes
                            // the fallback that the button can confirm.
                            if (selectLocationCode == gateWays?.code) {
                                borderStroke = MaterialTheme.colorScheme.tertiary
                                fontColor = MaterialTheme.colorScheme.onTertiary
                                if (selectGateway.value.code == null) noSelectGateway = gateWays
                            }
                            // A tapped card's border turns primary and overrides the in-use border
                            // colour. The fill stays tertiary when the tapped card is also the
                            // card in use.
                            if (selectGateway.value.code == gateWays?.code)
                                fontColor = MaterialTheme.colorScheme.primary

                            // The shared interaction source with no indication means a tap shows
                            // no ripple. The tap only changes the local selection and does not
                            // call onSelected.
                            Card(
                                modifier = Modifier
                                    .width(countryColumnWidth.value)
                                    .height(52.dp)
                                    .clickable(
                                        interactionSource = interactionSource,
                                        indication = null
                                    ) {
                                        //Find instance for select
                                        selectGateway.value = gateWays!!
                                    },
                                shape = RoundedCornerShape(4.dp),
                                colors = CardDefaults.cardColors(containerColor = borderStroke),
                                border = BorderStroke(1.dp, fontColor)
                            ) {
                                // Country
                                CountryCard(
                                    country = country,
                                    countryFontSize
                                )
                            }
                        }

                        if (secondCountry != null) {
                            var borderStroke = MaterialTheme.colorScheme.surface
                            var fontColor = MaterialTheme.colorScheme.tertiary
                            // Applies the same highlight and fallback rules as the first card to
                            // the right-hand slot.
                            if (selectLocationCode == secondGateWays?.code) {
                                borderStroke = MaterialTheme.colorScheme.tertiary
                                fontColor = MaterialTheme.colorScheme.onTertiary
                                if (selectGateway.value.code == null) noSelectGateway = secondGateWays!!
                            }
                            if (selectGateway.value.code == secondGateWays?.code) fontColor =
                                MaterialTheme.colorScheme.primary

                            Card(
                                modifier = Modifier
                                    .width(countryColumnWidth.value)
                                    .height(52.dp)
                                    .clickable(
                                        interactionSource = interactionSource,
                                        indication = null
                                    ) {
                                        //Find instance for select
                                        selectGateway.value = secondGateWays!!
                                    },
                                shape = RoundedCornerShape(4.dp),
                                colors = CardDefaults.cardColors(containerColor = borderStroke),
                                border = BorderStroke(1.dp, fontColor)
                            ) {
                                // Country
                                CountryCard(
                                    country = secondCountry,
                                    countryFontSize
                                )
                            }
                        }else{
                            // Fills the empty right-hand slot in an odd last row with a fixed
                            // 174dp width. This width does not follow countryColumnWidth.
                            Spacer(
                                modifier = Modifier
                                    .width(174.dp)
                                    .height(52.dp)
                            )
                        }
                    }
                    // Adds 16dp of vertical space after each row.
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(16.dp))
                }
            }
        }

        //######################--------------------------------------------------------behavior button to the bottom-----------
        Box(
            modifier = Modifier
                .constrainAs(bottomRef) {
                    // Anchored above the bottom edge by bottomMargin, which pxToDp derives from
                    // BOTTOM_BAR_MARGIN, so the button sits clear of the bottom bar.
                    height = Dimension.value(100.dp)
                    width = Dimension.matchParent
                    bottom.linkTo(parent.bottom, bottomMargin)
                }
                .height(100.dp)
                .fillMaxWidth()
                .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Spacer(modifier = Modifier
                .height(24.dp)
                .fillMaxWidth())

            //Button Select
            val colorBackground = if (selectLocationCode != null && (selectGateway.value.code == selectLocationCode || selectGateway.value.code == null)) {
                MaterialTheme.colorScheme.onSecondary
            } else if (selectGateway.value.code == null && selectLocationCode == null) {
                MaterialTheme.colorScheme.tertiaryContainer
            } else {
                MaterialTheme.colorScheme.primary
            }

            // The label says selected whenever the first colour case holds, and select otherwise.
            val textSelect = if (selectLocationCode != null && (selectGateway.value.code == selectLocationCode || selectGateway.value.code == null)) {
                stringResource(R.string.buttonSelected)
            } else {
                stringResource(R.string.buttonSelect)
            }

            // Outline text appears only when nothing has been tapped and no code is in use,
            // matching the tertiaryContainer background.
            val fontColor = if (selectLocationCode != null && (selectGateway.value.code == selectLocationCode || selectGateway.value.code == null)) {
                MaterialTheme.colorScheme.onPrimary
            } else if (selectGateway.value.code == null) {
                MaterialTheme.colorScheme.outline
            } else {
                MaterialTheme.colorScheme.onPrimary
            }
            // Enabled once a card has been tapped, or when the gateway in use was found in the
            // grid.
            val enableSelect = selectGateway.value.code != null || noSelectGateway.code != null

            Box(
                modifier = Modifier
                    .height(52.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .background(colorBackground)
                    .clickable(
                        enabled = enableSelect,
                        onClick = {
                            //select new server
                            if (selectGateway.value.code != null && selectLocationCode != selectGateway.value.code) {
                                // A tapped gateway is only passed when it differs from the one in
                                // use. Re-tapping the current card and pressing the button does
                                // nothing.
                                onSelected(selectGateway.value)
                            } else if (selectGateway.value.code == null && noSelectGateway.code != null) {
                                // With no tap, pressing the button confirms the gateway in use,
                                // which was found during the grid loop.
                                onSelected(noSelectGateway)
                            }
                        }
                    )
                    .padding(start = 24.dp, top = 14.dp, end = 24.dp, bottom = 14.dp),
                contentAlignment = Alignment.Center
            ) {
                // Fills the padded button box and centres the label, in a colour that follows the
                // same cases as the background.
                Text(
                    modifier = Modifier.fillMaxSize(),
                    text = textSelect,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = fontColor
                )
            }

            // Adds a 24dp spacer at the end of the button box.
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height(24.dp))
        }
    }
}
