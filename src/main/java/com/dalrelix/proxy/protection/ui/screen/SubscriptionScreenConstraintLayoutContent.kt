package com.dalrelix.proxy.protection.ui.screen

import android.content.Context
import android.content.Intent

import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.navigation.NavController

import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.data.vpn.VPN_STATE
import com.dalrelix.proxy.protection.db.entities.ConnectionProperty
import com.dalrelix.proxy.protection.ui.dialogs.ChangeConectionDialog
import com.dalrelix.proxy.protection.ui.fragments.CardContent
import com.dalrelix.proxy.protection.ui.fragments.ConnectButton
import com.dalrelix.proxy.protection.ui.fragments.MainTopBar
import com.dalrelix.proxy.protection.ui.fragments.OrDevider
import com.dalrelix.proxy.protection.ui.fragments.SubscriptionConnection
import com.dalrelix.proxy.protection.ui.fragments.SubscriptionState
import com.dalrelix.proxy.protection.ui.fragments.getConnectionCountry
import com.dalrelix.proxy.protection.ui.fragments.getConnectionPassword
import com.dalrelix.proxy.protection.ui.fragments.getConnectionUrl
import com.dalrelix.proxy.protection.ui.fragments.getConnectionUser
import com.dalrelix.proxy.protection.ui.utils.customCardShadow
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * Content of the ConstraintLayout on the subscription screen: top bar, subscription card,
 * connection controls and the bottom sheets.
 */
class SubscriptionScreenConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<*>,
    private val end: MutableState<*>,
    private val channel: Channel<*>,
    private val topBarMargin: Dp,
    private val subscription: State<SubscriptionsResponse>,
    private val openProtocol: MutableState<Boolean>,
    private val openLocation: MutableState<Boolean>,
    private val sheetState: SheetState,
    private val manualLocation: State<*>,
    private val manualProtocol: String,
    private val showManualData: MutableState<Boolean>,
    private val vpnEnabled: State<Boolean>,
    private val model: MainViewModel,
    private val vpnService: ManagedActivityResultLauncher<Intent, *>,
    private val existConnection: Boolean,
    private val needConnect: MutableState<Boolean>,
    private val changeConnect: MutableState<Boolean>,
    private val currentSubscription: State<ConnectionProperty?>?,
    private val activeConnectionId: State<String?>,
    private val connectionState: State<VPN_STATE>,
    private val navController: NavController,
    private val isConnectionError: State<Boolean>,
    private val errorCode: State<Int>,
    private val startConnect: MutableState<Boolean>,
    private val manualStep: MutableIntState,
    private val fntSize: kotlin.jvm.internal.Ref.LongRef,
    private val coroutineScope: CoroutineScope,
    private val gateWayCode: MutableState<String?>,
    private val sheetScope: CoroutineScope,
    private val vpnIntent: MutableState<Intent?>,
    private val connectingSubscriptionId: State<String?>,
    private val context: Context,
) : @Composable () -> Unit {
    // Builds the ConstraintLayout content as a composable lambda. Each call places the top bar,
    // body and sheets, then hands the layout state back through a SideEffect.
    @Composable
    override fun invoke() {
        
        // Writes the tracker state on every run of this content, so a reader of contentTracker
        // sees each pass even though the value is always Unit.
        contentTracker.value = Unit
        // Marks the source as Content only when nothing has been recorded yet. A source that is
        // already set is left unchanged.
        if (compositionSource.value == CompositionSource.Unknown) compositionSource.value =
            CompositionSource.Content
        // Resets the scope before createRefs so references from earlier passes are not
        // accumulated. Without it, each recomposition would add new refs.
        scope.reset()
        val (topBarRef, sheetContainerRef, bodyRef) = scope.createRefs()

        Box(
            modifier = with(scope) {
                Modifier
                    .constrainAs(topBarRef) { topBarConstraint(topBarMargin) }
                    .height(64.dp)
                    .fillMaxWidth()
            },
            contentAlignment = Alignment.TopStart,
        ) {

            MainTopBar(
                navController = navController,
                viewModel = model,
            )
        }

        // Declared before the body Column, so it is drawn underneath it. It acts as a rounded
        // background panel covering 80% of the height.
        Surface(
            modifier = with(scope) {
                Modifier
                    .constrainAs(sheetContainerRef) {
                        fillConstraint()
                    }
                    .fillMaxWidth()
                    .fillMaxHeight(0.8f)
            },
            shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp),
            content = {},
        )


        // The body takes 92% of the height below the top bar and scrolls vertically, so the manual
        // card stays reachable on short screens.
        Column(
            modifier = with(scope) {
                Modifier
                    .constrainAs(bodyRef) {
                        bodyConstraint(
                            topBarRef, topBarMargin
                        )
                    }
                    .fillMaxWidth()
                    .fillMaxHeight(0.92f)
            }
                .padding(24.dp, 0.dp, 24.dp, 0.dp)
                .verticalScroll(rememberScrollState()),
        ) {

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .customCardShadow(
                        color = MaterialTheme.colorScheme.onBackground,
                        surface = MaterialTheme.colorScheme.surface,
                        borderRadius = 2.dp,
                        shadowRadius = 1.dp,
                        offsetY = 8.dp,
                    ),
                contentAlignment = Alignment.TopStart,
            ) {

                CardContent(
                    subscription = subscription.value,
                    model = model,
                    isSubscriptionScreen = false,
                    onNavigate = cardContentClick(),
                )
            }


            SubscriptionState(
                subscription.value
            )


            SubscriptionConnection(
                subscription = subscription.value,
                vpm = model,
                disabledConnection = isDisabledConnection(subscription.value.status),
                onLocationChange = onLocationChange(openLocation)
            )

            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )

            // An error row appears only when the error flag is set and the code is non-zero. Code
            // 1 shows connectionError, and any other non-zero code shows vpnConnectionError.
            if (isConnectionError.value && errorCode.value != 0) {
                val text = if (errorCode.value == 1) stringResource(R.string.connectionError)
                else stringResource(R.string.vpnConnectionError)

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(20.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {

                    Text(
                        text = text,
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }

                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(8.dp))
            }

            ConnectButton(
                viewModel = model,
                subscriptionId = subscription.value.id,
                connectClick = connectClick(
                    openLocation = openLocation,
                    startConnect = startConnect
                )
            )

            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )

            OrDevider()

            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )

            Card(
                modifier = Modifier.fillMaxWidth().height(128.dp)
                    .clickable(
                        onClick = manualStepClick(
                            manualStep = manualStep,
                            showManualData = showManualData
                        )),
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.onBackground),
                content = cardContent(fntSize)
            )
        }

        // Always enabled, so this screen handles every back press itself instead of the default
        // pop.
        BackHandler(enabled = true, onBack = backAction(
            coroutineScope = coroutineScope,
            navController = navController
        ))


        // Only one sheet is composed here. The protocol sheet takes precedence when both flags are
        // set.
        if (isOpenProtocolShown(openProtocol) || isOpenLocationShown(openLocation)) {
            // Height fraction: the protocol sheet uses 0.5. The location sheet uses 0.8 for fewer
            // than 8 gateways and 0.95 otherwise. For example, 5 gateways gives 0.8 and 8 gateways
            // gives 0.95.
            val ratio = if (isOpenProtocolShown(openProtocol)) 0.5f else if (
                subscription.value.packageVPN?.gateways?.size!! < 8
            ) 0.8f else 0.95f
            
            ModalBottomSheet(
                onDismissRequest = sheetDismiss(
                    openProtocol = openProtocol,
                    openLocation = openLocation
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(ratio),
                sheetState = sheetState,
                dragHandle = null,
                shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp),
                containerColor = MaterialTheme.colorScheme.background,
                windowInsets = WindowInsets(0, 0, 0, 0),
                content = sheetContent(
                    viewModel = model,
                    subscription = subscription,
                    openLocation = openLocation,
                    currentSubscription = currentSubscription,
                    activeConnectionId = activeConnectionId,
                    changeGateway = gateWayCode,
                    openedProtocol = openProtocol,
                    startConnect = startConnect,
                    needConnect = needConnect,
                    sheetScope = sheetScope,
                    sheetState = sheetState
                ),
            )
        }

        if (isManualDataShown(showManualData)) {
            // Step 2 height depends on the chosen location and protocol. With no manual location
            // it is 516dp. With a location, wireguard is 448dp, l2tp is 572dp and any other
            // protocol is 516dp. Steps other than 1 and 2 use 348dp.
            val sheetHeight = when (manualStepValue(manualStep)) {
                1 -> 764.dp
                2 -> if (manualLocation.value == null) 516.dp else when (manualProtocol) {
                    "wireguard" -> 448.dp
                    "l2tp" -> 572.dp
                    else -> 516.dp
                }

                else -> 348.dp
            }

            ModalBottomSheet(
                onDismissRequest = manualDismiss(showManualData),
                modifier = if (manualStepValue(manualStep) == 1) {
                    Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.95f)
                } else {
                    Modifier.fillMaxWidth().height(sheetHeight)
                },
                sheetState = sheetState,
                dragHandle = null,
                shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp),
                containerColor = MaterialTheme.colorScheme.background,
                windowInsets = WindowInsets(0, 0, 0, 0),
                content = manualSheetContent(
                    viewModel = model,
                    currentStep = manualStep,
                )
            )
        }

        // Handles a pending connect request. needConnect is cleared before acting, so the same
        // request is not handled again on the next recomposition.
        if (isNeedConnect(needConnect)) {
            var needConnectEnable = vpnEnabled.value
            val intent = vpnIntentValue(vpnIntent)

            // When a VPN permission intent is pending, the request is dropped and VPN is marked
            // disabled before the intent is launched. The local flag is also set to false, so no
            // connection starts in this same pass.
            if (intent != null) {
                setNeedConnect(needConnect, false)
                needConnectEnable = false
                model.setVpnEnable(false)
                vpnService.launch(intent)
            }

            if (existConnection) {
                ChangeConectionDialog(
                    onDismiss = needConnectDismiss(needConnect = needConnect),
                    changeConnect = changeConnectDismiss(changeConnect = changeConnect)
                )
            }

            // Reconnecting to the subscription that is already active counts as a change of
            // connection, so the connect step below is allowed to proceed.
            if (currentSubscription?.value?.subscriptionId == activeConnectionId.value && needConnectEnable) setChangeConnect(
                changeState = changeConnect,
                change = true
            )

            // Connecting starts only on an explicit change or from the DISCONNECTED state, and
            // only while VPN is enabled.
            if ((isChangeConnect(changeConnect) || connectionState.value == VPN_STATE.DISCONNECTED) && needConnectEnable) {
                
                // Cleared before the credentials are checked. If any value turns out to be
                // missing, the request is dropped, not retried.
                setNeedConnect(needConnect, false)
                // A URL and country are resolved only when a gateway code is set. The protocol
                // passed here is always "openvpn".
                val url = gateWayCodeValue(gateWayCode)?.let {
                    getConnectionUrl(
                        subscription = subscription.value,
                        gateway = it,
                        protocol = "openvpn"
                    )
                }
                val user = getConnectionUser(subscription = subscription.value)
                val password = getConnectionPassword(subscription = subscription.value)
                val country = gateWayCodeValue(gateWayCode)?.let {
                    getConnectionCountry(
                        subscription = subscription.value,
                        gateway = it
                    )
                }

                
                // All four values must be non-null and non-empty. If any one is missing, no
                // connection attempt is made.
                if (!url.isNullOrEmpty() && !user.isNullOrEmpty() && !password.isNullOrEmpty() && !country.isNullOrEmpty()) {

                    // Set the currently connecting subscription
                    currentSubscription?.let { it ->
                        model.startConnecting(
                            it.value!!.subscriptionId,
                            true
                        )
                    }

                    // Keyed on the State object rather than its value. The effect therefore starts
                    // when this branch enters composition and does not restart on each state
                    // change.
                    LaunchedEffect(connectionState) {
                        connectEffect(
                            currentSubscription,
                            connectingSubscriptionId,
                            connectionState,
                            subscription,
                            coroutineScope,
                            model,
                            context,
                            url,
                            user,
                            password,
                            country,
                            needConnect
                        )
                    }
                }
            }
        }

        // Runs after every successful composition. It passes scope, start, end and channel to the
        // layout once the children above have been declared.
        SideEffect {
            constraintLayoutSideEffect(
                scope,
                start,
                end,
                channel
            )
        }
    }
}
