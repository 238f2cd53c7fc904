/*
 * Runs a three-step manual setup flow in which step 0 lists protocols, step 1 picks a location and
 * step 2 shows details for the chosen pair. Each choice is written into MainViewModel through
 * setManualDataProtocol or setManualDataLocation. The step then moves by calling onChangeStep, so
 * the caller owns the step number and must pass it back in as showStep. ShowData later reads the
 * protocol back from the model and gets the location from the getManualLocation flow collected in
 * ShowManualData. It then hands off to ShowProtocolInfo when a location exists and to
 * EmptyLocationInfo when it does not.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.ui.fragments.protocols.EmptyLocationInfo
import com.dalrelix.proxy.protection.ui.fragments.protocols.ShowProtocolInfo
import com.dalrelix.proxy.protection.ui.utils.nonScaledSp
import com.dalrelix.proxy.protection.ui.utils.getProtocolImageRes
import com.dalrelix.proxy.protection.ui.utils.getProtocolName
import com.dalrelix.proxy.protection.ui.utils.getProtocols
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

import androidx.compose.runtime.Composable

/**
 * OptIn is required because HorizontalPager and rememberPagerState are experimental foundation
 * APIs. Only showStep values 0, 1 and 2 render anything, and any other value leaves every page
 * blank.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ShowManualData(
    showStep: Int,
    model: MainViewModel,
    onChangeStep: (step: Int) -> Unit
) {
    // The pager starts at showStep but never follows later changes to it, since rememberPagerState
    // keeps its own page once created; pageCount is fixed at 8 although only steps 0 to 2 produce
    // content. Swiping is off, so the shown step changes only through showStep.
    val state = rememberPagerState(initialPage = showStep, pageCount = { 8 })
    // The current subscription is collected as state, so this screen recomposes whenever the model
    // emits a new subscription.
    val currentSubscription = model.getCurrentSubscription().collectAsState()
    // The connection flow is only collected when the subscription has an id. Without one,
    // currentConnection is null and every later read of gateWayCode yields null.
    val currentConnection = currentSubscription.value.id?.let {
        model.getConnectionBySubscriptionId(it).collectAsState(null)
    }
    // The connection's gateway code is only the initial value, shown until getManualLocation first
    // emits. If there is no connection yet, the initial value is null.
    val manualLocation = model.getManualLocation().collectAsState(currentConnection?.value?.gateWayCode)

    // The displayed content follows showStep, not the pager page
    HorizontalPager(modifier = Modifier.fillMaxSize(), state = state, userScrollEnabled = false) { page ->
        when(showStep) {
            // Picking a protocol resets the stored location to the current connection's gateway
            // code, which may be null, and jumps straight to step 2. Step 1 is skipped on this
            // path.
            0 -> {
                ShowSelectProtocol(model, currentSubscription.value) { protocol ->
                    model.setManualDataProtocol(protocol)
                    model.setManualDataLocation(currentConnection?.value?.gateWayCode)
                    onChangeStep(2)
                }
            }
            1 -> {
                // SelectLocation may report null, and in that case the previously stored location
                // is kept. Either way the flow still advances to step 2.
                SelectLocation(model, currentSubscription.value, true) {
                    it?.let {
                        model.setManualDataLocation(it.code)
                    }
                    onChangeStep(2)
                }
            }
            2 -> {
                // Step requests from the details view, such as the back arrow, go straight to the
                // caller unchanged.
                ShowData(model, manualLocation.value) {
                    onChangeStep(it)
                }
            }
        }
    }
}

/**
 * Renders each protocol from getProtocols as a tappable card, laid out in a fixed-height grid.
 * Tapping a card reports that protocol's string to onProtocolSelected. Nothing is highlighted as
 * selected inside this view.
 */
@Composable
private fun ShowSelectProtocol(
    model: MainViewModel,
    subscription: SubscriptionsResponse,
    onProtocolSelected: (protocol: String) -> Unit
) {
    // Defaults to "openvpn", but nothing here reads this value except to pass it straight to
    // onProtocolSelected, so the default never reaches the caller.
    var selectProtocol by remember {
        mutableStateOf("openvpn")
    }
    val protocols = getProtocols()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.fillMaxWidth().height(48.dp))
        Text(
            text = stringResource(R.string.protocols),
            modifier = Modifier.fillMaxWidth().height(28.dp),
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge.copy(
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Top,
                    trim = LineHeightStyle.Trim.None
                )
            ),
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(modifier = Modifier.fillMaxWidth().height(24.dp))

        // Protocols are laid out two per row
        var i = 0
        // Index i is advanced inside the indexing itself, so each pass consumes one or two
        // entries. For five protocols the rows are (0,1), (2,3) and (4, null), and the last row
        // gets a spacer instead of a second card.
        while (i < protocols.size) {
            val firstProtocol = protocols[i++]
            val secondProtocol = if (i < protocols.size) protocols[i++] else null

            Row(
                modifier = Modifier.fillMaxWidth().height(52.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.Start),
                verticalAlignment = Alignment.Top
            ) {

                // The first card takes 48% of the row width. The second card's fillMaxWidth(1.0f)
                // then fills whatever width is left after the first card and the 16dp gap.
                Card(
                    onClick = {
                        selectProtocol = firstProtocol
                        onProtocolSelected(selectProtocol)
                    },
                    modifier = Modifier.fillMaxWidth(0.48f).fillMaxHeight(),
                    shape = RoundedCornerShape(4.dp),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.tertiary),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                    )
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(id = getProtocolImageRes(firstProtocol)),
                            contentDescription = null,
                            modifier = Modifier.height(24.dp).width(24.dp),

                            contentScale = ContentScale.FillBounds
                        )
                        Text(
                            text = getProtocolName(firstProtocol),
                            textAlign = TextAlign.Left,
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.onSecondary
                        )
                    }
                }
                if (secondProtocol != null) {
                    // This card uses a fixed 52dp height instead of fillMaxHeight, which matches
                    // the row's own height so both cards line up.
                    Card(
                        onClick = {
                            selectProtocol = secondProtocol
                            onProtocolSelected(selectProtocol)
                        },
                        modifier = Modifier.fillMaxWidth(1.0f).height(52.dp),
                        shape = RoundedCornerShape(4.dp),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.tertiary),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surface,
                        )
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(14.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Image(
                                painter = painterResource(id = getProtocolImageRes(secondProtocol)),
                                contentDescription = null,
                                modifier = Modifier.height(24.dp).width(24.dp),

                                contentScale = ContentScale.FillBounds
                            )
                            Text(
                                text = getProtocolName(secondProtocol),
                                textAlign = TextAlign.Left,
                                style = MaterialTheme.typography.titleSmall,
                                color = MaterialTheme.colorScheme.onSecondary
                            )
                        }
                    }
                } else {
                    // When the count is odd, this spacer fills the empty second slot so the last
                    // row keeps the same shape as the others.
                    Spacer(modifier = Modifier
                        .fillMaxWidth(0.48f)
                        .height(52.dp))

                }
            }

            // The 16dp gap is added after every row, including the last one.
            Spacer(modifier = Modifier.fillMaxWidth().height(16.dp))
        }
    }
}

/**
 * Shows a header with a back arrow and the chosen protocol's display name, followed by the info
 * body for the stored location. The location is passed in from ShowManualData rather than read
 * here.
 */
@Composable
private fun ShowData(
    model: MainViewModel,
    location: String?,
    onChangeStep: (step: Int) -> Unit
) {
    // When no protocol has been stored in the model yet, the title falls back to the name for
    // "openvpn".
    val protocolName = getProtocolName(model.getManualProtocol().value ?: "openvpn")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.fillMaxWidth().height(48.dp))
        Row(
            modifier = Modifier.fillMaxWidth().height(28.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                modifier = Modifier.clickable {
                    // The back arrow asks for step 0, the protocol list, not step 1, even when the
                    // user arrived here through location selection.
                    onChangeStep(0)
                },
                painter = painterResource(id = R.drawable.back_arrow),
                contentDescription = null
            )
            Text(
                text = protocolName,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxHeight().fillMaxWidth(0.8f),
                fontSize = MaterialTheme.typography.titleLarge.fontSize.nonScaledSp,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
            // This spacer sits opposite the back arrow so that SpaceBetween keeps the title
            // roughly centred in the row.
            Spacer(modifier = Modifier.size(24.dp))
        }
        Spacer(modifier = Modifier.fillMaxWidth().height(24.dp))
        // A null location goes to EmptyLocationInfo. This happens, for example, when a protocol
        // was picked while the current connection had no gateway code. Both branches receive
        // onChangeStep so they can move the flow themselves.
        location?.let {
            ShowProtocolInfo(model, it, onChangeStep)
        } ?: run {
            EmptyLocationInfo(model, onChangeStep)
        }
    }
}
