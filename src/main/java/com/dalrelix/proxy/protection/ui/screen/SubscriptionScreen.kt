/*
 * Shows the model's current subscription and drives a VPN connect request from it. It reads
 * MainViewModel flows for the subscription, its stored connection, the active connection, the
 * error and the VPN state, and keeps local flags that open the location/protocol sheet and the
 * manual-data sheet. When needConnect becomes true, the next composition first asks for VPN
 * consent if it is still needed. It then shows ChangeConnectionDialog if another subscription
 * holds the active connection, and finally builds the gateway URL and credentials and starts
 * connectSubscription. Both bottom sheets share one sheet state, and once that state is hidden
 * every sheet flag is cleared.
 */
package com.dalrelix.proxy.protection.ui.screen

import android.app.Activity.RESULT_OK
import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.BackHandler
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.vpn.VPN_STATE
import com.dalrelix.proxy.protection.ui.dialogs.ChangeConnectionDialog
import com.dalrelix.proxy.protection.ui.fragments.CardContent
import com.dalrelix.proxy.protection.ui.fragments.ConnectButton
import com.dalrelix.proxy.protection.ui.fragments.MainTopBar
import com.dalrelix.proxy.protection.ui.fragments.OrDivider
import com.dalrelix.proxy.protection.ui.fragments.SubscriptionConnection
import com.dalrelix.proxy.protection.ui.fragments.SubscriptionState
import com.dalrelix.proxy.protection.ui.fragments.getConnectionCountry
import com.dalrelix.proxy.protection.ui.fragments.getConnectionPassword
import com.dalrelix.proxy.protection.ui.fragments.getConnectionUrl
import com.dalrelix.proxy.protection.ui.fragments.getConnectionUser
import com.dalrelix.proxy.protection.ui.utils.customCardShadow
import com.dalrelix.proxy.protection.ui.utils.TOP_BAR_MARGIN
import com.dalrelix.proxy.protection.ui.utils.pxToDp
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Opt-in is required because ModalBottomSheet and its sheet state are experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubscriptionScreen(navController: NavController, model: MainViewModel){
    val sub = model.getCurrentSubscription().collectAsState()
    // Null while the subscription has no id, and every later read goes through connection?.value.
    // Such a subscription therefore has no stored gateway code or subscription id to compare.
    val connection = sub.value.id?.let {
        model.getConnectionBySubscriptionId(it).collectAsState(initial = null)
    }
    val currentLocale = Locale.current
    val activeConnection = model.getActiveConnection().collectAsState(initial = null)
    // Wrapped so that SheetContent, which gets the State and not a value, reads the latest active
    // subscription id after each emission.
    val activeConnectionId = rememberUpdatedState(activeConnection.value?.subscriptionId)
    val connectingSubscriptionId = model.getConnectingSubscriptionId().collectAsState()
    val scope = rememberCoroutineScope()
    val openLocationSheet = remember { mutableStateOf(false) }
    val openProtocolSheet = remember { mutableStateOf(false) }
    // needConnect is the pending connect request that the last block of the layout acts on, and
    // changeConnection records that replacing another active connection was confirmed.
    val needConnect = remember { mutableStateOf(false) }
    val changeConnection = remember { mutableStateOf(false) }
    // True only when some subscription is active and it is not this one. For example, active "A"
    // with this connection's "B" gives true, while no active connection gives false; the result
    // decides whether ChangeConnectionDialog appears.
    val existConnection = (connection?.value?.subscriptionId != activeConnection.value?.subscriptionId
            && activeConnection.value?.subscriptionId != null)
    val showManualLocation = remember { mutableStateOf(false) }
    val isVPNError = model.isConnectionError().collectAsState()
    val vpnErrorCode = model.getVpnErrorCode().collectAsState()
    val vpnCurrentState = model.getConnectionState().collectAsState()
    val connectInProgress = remember { mutableStateOf(false) }
    // Taken again whenever the stored connection's gateway code changes, so it follows the
    // connection once its flow emits; a pick sets it directly.
    val currentGateway = remember(connection?.value?.gateWayCode) { mutableStateOf(connection?.value?.gateWayCode) }
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    val manualLocation = model.getManualLocation().collectAsState(initial = null)
    val scopeAction = rememberCoroutineScope()
    val topBarMargin = pxToDp(TOP_BAR_MARGIN)
    // Selects the manual-data sheet's layout size: it starts at 0, and steps 1 and 2 get their own
    // heights below.
    val manualStep = remember { mutableIntStateOf( 0 ) }
    val context = LocalContext.current

    // Falls back to "openvpn" while the flow holds null; only "wireguard" and "l2tp" change the
    // manual sheet height.
    val manualProtocol = model.getManualProtocol().collectAsState().value?:"openvpn"

    val vpnEnabled = model.getVpnEnabled().collectAsState()
    // VpnService.prepare returns an Intent while user consent is still needed and null once the
    // app is prepared. It is evaluated once on entering composition and set to null after a
    // granted request.
    val vpnIntent = remember { mutableStateOf(VpnService.prepare(context)) }
    val vpnPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()){
        // On a grant, the VPN flag is enabled, the intent is forgotten so the consent branch is
        // skipped, and needConnect is raised again so the interrupted request is retried.
        if (it.resultCode == RESULT_OK) {
            model.setVpnEnable(true)
            vpnIntent.value = null
            needConnect.value = true
        }
        else {
            // On a refusal, the request is dropped and error code 2 is set, which shows the
            // vpnConnectionError text; the subscription that was connecting is also stored.
            needConnect.value = false
            scope.launch {
                model.apply {
                    setConnectionError(2)
                    this.getConnectingSubscriptionId().value.let {
                        localStore.storeNowConnectedID(it)
                    }
                }
            }

                    .invokeOnCompletion {
                        // Starts after the first job completes, so the 5000 ms wait begins only
                        // after the id is stored; the error stays visible about five seconds
                        // before the error and connecting id are cleared.
                        scope.launch {
                            delay(5000)
                            model.apply {
                                clearConnectionError()
                                connectingId.value = ""
                            }
                        }
                    }
        }
    }
    // Russian text gets 15.sp on the manual card, and every other language gets 16.sp.
    val manualCardFontSize = if (currentLocale.language == "ru") 15.sp else 16.sp

    // Both sheets use sheetState, so once it settles Hidden, whether by swipe or dismissal, all
    // three flags are cleared and neither sheet is composed until it is reopened.
    LaunchedEffect(sheetState.currentValue) {
        if (sheetState.currentValue == SheetValue.Hidden) {
            showManualLocation.value = false
            openLocationSheet.value = false
            openProtocolSheet.value = false
        }
    }

    ConstraintLayout(Modifier.fillMaxSize()) {
        val (topBarRef, sheetContainerRef, bodyRef) = createRefs()

        Box(
            modifier = with(this) {
                Modifier
                    .constrainAs(topBarRef) { TopBarMarginConstraints(topBarMargin)(this) }
                    .height(64.dp)
                    .fillMaxWidth()
            },
            contentAlignment = Alignment.TopStart,
        ) {

            MainTopBar(
                navController = navController,
                model = model,
            )
        }

        // Its content is empty: it only paints a rounded-top panel over the lower 80% of the
        // screen. Because the body Column is composed after it, the body draws on top.
        Surface(
            modifier = with(this) {
                Modifier
                    .constrainAs(sheetContainerRef) {
                        FillBottomConstraint(this)
                    }
                    .fillMaxWidth()
                    .fillMaxHeight(0.8f)
            },
            shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp),
            content = {},
        )


        // The body takes 92% of the height with 24.dp side padding and scrolls when its content is
        // taller.
        Column(
            modifier = with(this) {
                Modifier
                    .constrainAs(bodyRef) {
                        TopBarRelativeConstraints(
                            topBarRef, topBarMargin
                        )(this)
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
                        outlineColor = MaterialTheme.colorScheme.onBackground,
                        surfaceColor = MaterialTheme.colorScheme.surface,
                        offset = 2.dp,
                        outlineWidth = 1.dp,
                        radius = 8.dp,
                    ),
                contentAlignment = Alignment.TopStart,
            ) {

                // The chevron is hidden and the handler does nothing, so the card is display only
                // on this screen.
                CardContent(
                    subscription = sub.value,
                    model = model,
                    showNextChevron = false,
                    onSelect = NoOpIntHandler,
                )
            }


            SubscriptionState(
                sub.value
            )


            // Location controls are disabled while the status is null, "processing" or
            // "activating". Picking a location goes through OpenLocationOn with the location-sheet
            // flag.
            SubscriptionConnection(
                subscription = sub.value,
                model = model,
                disabled = isDisabledConnection(sub.value.status),
                onSelectLocation = OpenLocationOn(openLocationSheet)
            )

            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )

            // Shown only when the error flag is set and the code is nonzero. Code 1 shows
            // connectionError, and any other code, such as the 2 set on a refused VPN consent,
            // shows vpnConnectionError.
            if (isVPNError.value && vpnErrorCode.value != 0) {
                val text = if (vpnErrorCode.value == 1) stringResource(R.string.connectionError)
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

            // The click action is built from the location-sheet flag and connectInProgress, the
            // same flags that SheetContent receives.
            ConnectButton(
                viewModel = model,
                subscriptionId = sub.value.id,
                connectClick = openLocationConnectAction(
                    openLocation = openLocationSheet,
                    startConnect = connectInProgress
                )
            )

            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )

            OrDivider()

            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )

            // The whole card is clickable, and its action is built from manualStep and
            // showManualLocation, the two values that size and show the manual-data sheet.
            Card(
                modifier = Modifier.fillMaxWidth().height(128.dp)
                    .clickable(
                        onClick = manualStepResetAction(
                            manualStep = manualStep,
                            showManualData = showManualLocation
                        )),
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.onBackground),
                content = subscriptionCardContent { manualCardFontSize }
            )
        }

        // Always enabled, so system back goes through subscriptionBackNavigationAction with the
        // screen scope and nav controller instead of the default behaviour.
        BackHandler(enabled = true, onBack = subscriptionBackNavigationAction(
            scope = scope,
            navController = navController
        ))


        // Protocol and location share one sheet, and if both flags are set the protocol height is
        // used.
        if (openProtocolSheet.value || openLocationSheet.value) {
            // The protocol sheet gets 0.5 of the height. The location sheet gets 0.8 with fewer
            // than 8 gateways and 0.95 otherwise, so 5 gateways give 0.8 and 8 give 0.95.
            val ratio = if (openProtocolSheet.value) 0.5f else if (
                sub.value.packageVPN?.gateways?.size!! < 8
            ) 0.8f else 0.95f
            
            // Dismissing clears both flags. Zero window insets let the sheet reach the screen
            // edges, and the null dragHandle removes the top handle.
            ModalBottomSheet(
                onDismissRequest = closeProtocolLocationAction(
                    openProtocol = openProtocolSheet,
                    openLocation = openLocationSheet
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(ratio),
                sheetState = sheetState,
                dragHandle = null,
                shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp),
                containerColor = MaterialTheme.colorScheme.background,
                windowInsets = WindowInsets(0, 0, 0, 0),
                content = { SheetContent(
                    model = model,
                    subscription = sub,
                    openLocation = openLocationSheet,
                    currentConnection = connection,
                    activeConnectionId = activeConnectionId,
                    gateWayCode = currentGateway,
                    openProtocol = openProtocolSheet,
                    startConnect = connectInProgress,
                    needConnect = needConnect,
                    sheetScope = scopeAction,
                    sheetState = sheetState
                ) },
            )
        }

        if (showManualLocation.value) {
            // Step 2 depends on the manual data: 516.dp without a manual location, otherwise
            // 448.dp for wireguard, 572.dp for l2tp and 516.dp for any other protocol. Steps other
            // than 1 and 2, including the initial 0, get 348.dp.
            val sheetHeight = when (manualStep.intValue) {
                1 -> 764.dp
                2 -> if (manualLocation.value == null) 516.dp else when (manualProtocol) {
                    "wireguard" -> 448.dp
                    "l2tp" -> 572.dp
                    else -> 516.dp
                }

                else -> 348.dp
            }

            ModalBottomSheet(
                onDismissRequest = HideManualDataAction(showManualLocation),
                modifier = if (manualStep.intValue == 1) {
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
                content = { ManualDataSheet(
                    model = model,
                    manualStep = manualStep,
                ) }
            )
        }

        // This block runs during composition, so its state writes, model calls and permission
        // launch happen in the pass that sees needConnect true. Each later check relies on the
        // flags set earlier in the same pass.
        if (needConnect.value) {
            // A local copy, so the consent branch can block connecting in this pass without
            // waiting for the model's flag to emit again.
            var needConnectEnable = vpnEnabled.value
            val intent = vpnIntent.value

            // While consent is still needed, the request is cancelled, the model's VPN flag is
            // turned off and the system dialog is shown; the launcher result raises needConnect
            // again on success.
            if (intent != null) {
                needConnect.value = false
                needConnectEnable = false
                model.setVpnEnable(false)
                vpnPermissionLauncher.launch(intent)
            }

            // When another subscription is active, the user is asked before it is replaced. OK
            // sets changeConnection, which lets the block below proceed, while closing drops
            // needConnect.
            if (existConnection) {
                ChangeConnectionDialog(
                    onClose = NeedConnectOff(needConnect = needConnect),
                    onOk = ChangeConnectOn(changeConnect = changeConnection)
                )
            }

            // This subscription already holds the active connection, so no dialog is shown and the
            // reconnect counts as confirmed.
            if (connection?.value?.subscriptionId == activeConnectionId.value && needConnectEnable) changeConnection.value = true

            // Proceeds only with the VPN enabled and either a confirmed change or a disconnected
            // VPN. needConnect is cleared first, so the request is handled once.
            if ((changeConnection.value || vpnCurrentState.value == VPN_STATE.DISCONNECTED) && needConnectEnable) {
                
                needConnect.value = false
                // The URL and country need a chosen gateway code; with none, both stay null and
                // nothing is started. The protocol is always "openvpn" here.
                val url = currentGateway.value?.let {
                    getConnectionUrl(
                        subscription = sub.value,
                        gateway = it,
                        protocol = "openvpn"
                    )
                }
                val user = getConnectionUser(subscription = sub.value)
                val password = getConnectionPassword(subscription = sub.value)
                val country = currentGateway.value?.let {
                    getConnectionCountry(
                        subscription = sub.value,
                        gateway = it
                    )
                }

                
                // All four values must be non-empty; otherwise the request has already been
                // cleared and no connection starts.
                if (!url.isNullOrEmpty() && !user.isNullOrEmpty() && !password.isNullOrEmpty() && !country.isNullOrEmpty()) {

                    // Set the currently connecting subscription; until its stored connection is
                    // read, connectSubscription sets it.
                    connection?.value?.let {
                        model.startConnecting(
                            it.subscriptionId,
                            true
                        )
                    }

                    // Keyed on the State holder itself and not on its value, so a new VPN state
                    // does not restart the effect. connectSubscription gets the screen scope, the
                    // values built above and needConnect.
                    LaunchedEffect(vpnCurrentState) {
                        connectSubscription(
                            connection,
                            connectingSubscriptionId,
                            vpnCurrentState,
                            sub,
                            scope,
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
    }


}

// Connecting is not allowed while the status is unknown or the subscription is still being set up.
@Composable
private fun isDisabledConnection(status: String?): Boolean {
    // Every other status value, including any unknown string, leaves connecting enabled.
    return status == null || status == "processing" || status == "activating"
}
