package com.dalrelix.proxy.protection.ui.screen

import android.app.Activity.RESULT_OK
import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.BackHandler
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.vpn.VPN_STATE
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
import com.dalrelix.proxy.protection.ui.utils.pxToDp
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubscriptionScreen(navController: NavController, model: MainViewModel){
    val sub = model.currentSubscription.collectAsState().value
    // Without an id there is no stored connection, and connection stays null; later checks treat
    // that as "no subscription id".
    val connection = sub.id?.let {
        model.getConnectionBySubscriptionId(it).collectAsState(initial = null)
    }
    val currentLocale = Locale.current
    val activeConnection = model.activeConnection.collectAsState(initial = null)
    val connectingSubscriptionId = model.connectingSubscriptionId.collectAsState()
    val scope = rememberCoroutineScope()
    var openLocationSheet by remember { mutableStateOf(false) }
    var openProtocolSheet by remember { mutableStateOf(false) }
    var needConnect by remember { mutableStateOf(false) }
    var changeConection by remember { mutableStateOf(false) }
    // True only when another subscription holds the active connection; a null active id means
    // nothing is connected, so no change dialog is needed.
    val existConection = (connection?.value?.subscriptionId != activeConnection.value?.subscriptionId
            && activeConnection.value?.subscriptionId != null)
    var showManualLocation : Boolean by remember { mutableStateOf(false) }
    val isVPNError = model.isConnectionError.collectAsState().value
    val vpnErrorCode = model.vpnErrorCode.collectAsState().value
    val vpnCurrentState = model.connectionState.collectAsState()
    var connectInProgress by remember { mutableStateOf(false) }
    // Captured once on first composition; later changes to the connection's gateway code do not
    // update this value because remember has no key.
    var currentGateway by remember { mutableStateOf(connection?.value?.gateWayCode) }
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    val manualLocation = model.manualLocation.collectAsState(initial = null)
    val scopeAction = rememberCoroutineScope()
    val topbarMargin = pxToDp(96)
    var manualStep : Int by remember { mutableIntStateOf( 0 ) }
    val context = LocalContext.current

    // With no protocol chosen, OpenVPN is assumed, which also selects the 516 dp manual sheet
    // height.
    val manualProtocol = model.manualProtocol.collectAsState().value?:"openvpn"

    val vpnEnabled = model.vpnEnabled.collectAsState().value
    var vpnIntent by remember { mutableStateOf(VpnService.prepare(context)) }
    val connectingId by model.connectingSubscriptionId.collectAsState()
    val vpnRequestContract = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if (it.resultCode == RESULT_OK) {
            model.setVpnEnable(true)
            // Clearing vpnIntent marks permission as granted, so the next needConnect pass skips
            // the dialog and goes straight to connecting.
            vpnIntent = null
            // Setting needConnect here re-enters the connect branch with permission now held,
            // resuming the attempt the user started.
            needConnect = true
        }
        else {
            // On refusal the attempt is abandoned and the error is shown through the same state
            // the tunnel uses for failures.
            needConnect = false
            scope.launch {
                model.apply {
                    setLocalVPNState(VPN_STATE.DETECTION)
                    setConnectionErrorVisibility(true)
                    // The connecting subscription is made active so the error is shown against the
                    // subscription the user tried to connect.
                    this.connectingSubscriptionId.value?.let {
                        setActiveConnection(it)
                    }
                }
            }

                    .invokeOnCompletion {
                        // After the refusal error is shown, it stays visible for 5000 ms, then the
                        // error, local state and connecting id are reset so the button returns to
                        // idle.
                        scope.launch {
                            delay(5000)
                            model.apply {
                                setConnectionErrorVisibility(false)
                                setLocalVPNState(VPN_STATE.DISCONNECTED)
                                setConnectingSubscriptionId(null)
                            }
                        }
                    }
        }
    }
    // Russian labels are longer, so the heading is set at 15 sp instead of 16 sp to keep it inside
    // the card.
    val fontStyle16 = if (currentLocale.language == "ru") 15.sp else 16.sp

    // Both sheets share one sheetState; once it reaches Hidden, every open flag is cleared so a
    // swiped-away sheet does not stay composed.
    LaunchedEffect(sheetState.currentValue) {
        if (sheetState.currentValue == SheetValue.Hidden) {
            showManualLocation = false
            openLocationSheet = false
            openProtocolSheet = false
        }
    }

    ConstraintLayout(
        modifier = Modifier.fillMaxSize(),
    ) {
        val (topBar, centerCard, content) = createRefs()

        Box(
            Modifier
                .constrainAs(topBar) {
                    topBarConstraint(topbarMargin)
                }
                .height(64.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
            )
        {
            MainTopBar(navController = navController, model = model)
        }

        Surface(
            modifier = Modifier
                .constrainAs(centerCard) {

                }
                .fillMaxWidth()
                .fillMaxHeight(0.8f),
            shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp)
        ){
            Spacer(modifier = Modifier.fillMaxSize())
        }
            Column(
                modifier = Modifier
                    .constrainAs(content) {
                        topBarConstraintMargin(topBar, topbarMargin)
                    }
                    .fillMaxWidth()
                    .fillMaxHeight(0.92f)
                    .padding(horizontal = 24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(160.dp)
                            .customCardShadow(
                                MaterialTheme.colorScheme.onBackground,
                                MaterialTheme.colorScheme.surface,
                                2.dp,
                                1.dp,
                                8.dp
                            ),
                        contentAlignment = Alignment.TopStart
                        ){
                        CardContent(sub, model,false){}
                    }

                    SubscriptionState(sub)
                    // Connection controls are disabled while the subscription status is null,
                    // "processing" or "activating".
                    SubscriptionConnection(sub, model = model, isDisabledConnection(sub.status)) { openLocationSheet=true }
                    Spacer(Modifier
                        .fillMaxWidth()
                        .height(24.dp))
                    // Code 0 means no error even when the error flag is set; code 1 is a general
                    // connection error and any other code is a VPN-specific error.
                    if (isVPNError && vpnErrorCode != 0){
                        val errorMessage = if (vpnErrorCode == 1) {
                            stringResource(R.string.connectionError)
                        }
                        else {
                            stringResource(R.string.vpnConnectionError)
                        }
                        Row (
                            Modifier
                                .fillMaxWidth()
                                .height(20.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ){
                            Text(
                                text = errorMessage,
                                color = MaterialTheme.colorScheme.error,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.labelLarge)
                        }
                        Spacer(Modifier
                            .fillMaxWidth()
                            .height(8.dp))
                    }
                    // Pressing connect opens the location sheet first; connecting itself runs only
                    // after needConnect is set.
                    ConnectButton(model = model,  subId = sub.id){
                        openLocationSheet = true
                        connectInProgress = true
                    }
                    Spacer(Modifier
                        .fillMaxWidth()
                        .height(24.dp))
                    OrDevider()
                    Spacer(Modifier
                        .fillMaxWidth()
                        .height(24.dp))

                    // Tapping the card starts the manual setup flow at step 1, which opens its
                    // sheet at 95% height.
                    Card(modifier = Modifier
                        .fillMaxWidth()
                        .height(128.dp)
                        .clickable {
                            manualStep = 1
                            showManualLocation = true
                        },
                            shape = RoundedCornerShape(8.dp),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.onBackground)
                        ) {
                            Box (
                                Modifier
                                    .fillMaxSize()
                                    .background(MaterialTheme.colorScheme.background),
                                contentAlignment = Alignment.CenterStart
                                ){
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(8.dp),
                                    verticalAlignment = Alignment.Top,
                                    horizontalArrangement = Arrangement.Start
                                ){
                                    Icon(
                                        painterResource(R.drawable.server_24px),
                                        "",
                                        tint = MaterialTheme.colorScheme.primary,
                                        modifier = Modifier.size(32.dp)
                                    )
                                    Spacer(modifier = Modifier
                                        .fillMaxHeight()
                                        .width(24.dp)
                                        .padding(horizontal = 8.dp))
                                    Column(
                                        Modifier
                                            .fillMaxSize(),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ){
                                        Text(
                                            text = stringResource(R.string.connectOwnServer),
                                            color = MaterialTheme.colorScheme.onSurface,
                                            textAlign = TextAlign.Start,
                                            style = TextStyle(
                                                fontSize = fontStyle16,
                                                fontWeight = FontWeight.Bold,
                                            )
                                        )
                                        Spacer(Modifier
                                            .fillMaxHeight()
                                            .height(24.dp))
                                        Text(
                                            text = stringResource(R.string.connectOwnServerMessage),
                                            color = MaterialTheme.colorScheme.onSurface,
                                            textAlign = TextAlign.Start,
                                            style = MaterialTheme.typography.labelMedium
                                        )
                                        // The button has an empty onClick; the manual flow opens
                                        // from the card's own click handler.
                                        TextButton(
                                            { },
                                            colors = ButtonDefaults.buttonColors(
                                                containerColor = Color.Transparent,
                                                contentColor = MaterialTheme.colorScheme.secondary,
                                                disabledContainerColor = Color.Transparent,
                                                disabledContentColor = Color.Transparent
                                            )
                                        ) {
                                            Text(
                                                text = stringResource(R.string.setupManual),
                                                color = MaterialTheme.colorScheme.secondary,
                                                textAlign = TextAlign.Start,
                                                style =
                                                    MaterialTheme.typography.labelLarge
                                            )
                                        }
                                    }

                                }
                            }
                        }
            }

                // Back always pops this screen, even while a sheet is open.
                BackHandler(enabled = true, onBack = {
                    scope.launch {
                        navController.popBackStack()
                    }
                })

                // Location and protocol lists share one sheet; hideLocations switches its content
                // to the protocol list.
                if (openLocationSheet || openProtocolSheet) {

                    val sheetFraction = if (openProtocolSheet) 0.5f else {
                        // Short gateway lists (fewer than 8) take 80% of the height and longer
                        // ones 95%. The !! throws if the subscription has no package or gateway
                        // list while the location sheet is open.
                        if (sub.packageVPN?.gateways?.size!! < 8){
                            0.8f
                        }
                        else {
                            0.95f
                        }
                    }

                    ModalBottomSheet(
                        onDismissRequest = {openProtocolSheet = false; openLocationSheet = false},
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(
                                fraction = sheetFraction
                            ),
                        sheetState = sheetState,
                        shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp),
                        containerColor = MaterialTheme.colorScheme.background,
                        windowInsets = WindowInsets(0, 0, 0, 0)
                    ) {
                        SheetContent(model = model, sub = sub, hideLocations = openProtocolSheet)
                    }
                }

                if (showManualLocation){
                    // Step 1 ignores this value and uses 95% of the screen height. Step 2 depends
                    // on whether a location is chosen and on the protocol: WireGuard 448 dp, L2TP
                    // 572 dp, others 516 dp. Any other step uses 348 dp.
                    val height = when(manualStep){
                        1 -> 764.dp
                        2 -> {
                            if (manualLocation.value == null){
                                516.dp
                            }
                            else {
                                when(manualProtocol){
                                    "wireguard" -> 448.dp
                                    "l2tp" -> 572.dp
                                    else -> { 516.dp }
                                }
                            }

                        }
                        else -> 348.dp
                    }
                    ModalBottomSheet(
                        onDismissRequest = {
                            showManualLocation = false
                        },
                        modifier = if (manualStep == 1) Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(0.95f)
                        else Modifier
                            .fillMaxWidth()
                            .height(height),
                        sheetState = sheetState,
                        shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp),
                        containerColor = MaterialTheme.colorScheme.background,
                        windowInsets = WindowInsets(0, 0, 0, 0)
                        ) {
                        ManualSetupFlow(model = model, step = manualStep)
                    }
                }

                if (needConnect) {
                    var vpnState = vpnEnabled
                    // VpnService.prepare returns a non-null intent while the user has not yet
                    // granted VPN permission; the system dialog is launched instead of connecting,
                    // and vpnState is forced false so nothing below starts a tunnel in the same
                    // pass.
                    if (vpnIntent != null) {
                        // needConnect is cleared before launching so the next recomposition does
                        // not launch the permission dialog a second time; the result callback sets
                        // it again on approval.
                        needConnect = false
                        model.setVpnEnable(false)
                        vpnIntent?.let {
                            vpnRequestContract.launch(
                                it
                            )
                        }
                        vpnState = false
                    }
                    // Switching from another subscription's tunnel asks for confirmation first;
                    // dismissing clears needConnect and the other action clears changeConection.
                    if (existConection) {
                        ChangeConectionDialog({needConnect = false}, {changeConection = false})
                    }
                    // Reconnecting the subscription that is already connecting counts as a
                    // confirmed change, so the start step below runs without waiting for the
                    // tunnel to report DISCONNECTED.
                    if (connection?.value?.subscriptionId == connectingSubscriptionId.value && vpnState) changeConection = true
                    // A tunnel is started only with permission held and either a confirmed change
                    // or nothing connected, so two tunnels are never started from this screen.
                    if ((changeConection || vpnCurrentState.value == VPN_STATE.DISCONNECTED) && vpnState) {
                        // Cleared before starting so later recompositions of this block do not
                        // start the connection again.
                        needConnect = false

                        val url = currentGateway?.let { it ->
                            getConnectionUrl(sub, it, "openvpn")
                        }
                        val user = getConnectionUser(sub)
                        val password = getConnectionPassword(sub)
                        val location = currentGateway?.let { getConnectionCountry(sub, it) }
                        // All four values must be non-empty; if any is missing the attempt ends
                        // quietly, with needConnect already false.
                        if (!url.isNullOrEmpty() && !user.isNullOrEmpty() && !password.isNullOrEmpty() && !location.isNullOrEmpty()){
                            // startConnecting uses !!, so a connection whose value is still null
                            // at this point throws.
                            connection?.let { model.startConnecting(it.value!!.subscriptionId, true) }
                            // Keyed on the state holder object, not its value, so this effect
                            // starts once per composition of this branch rather than on every
                            // state change.
                            LaunchedEffect(vpnCurrentState) {
                                context.launchConnection(
                                    sub,
                                    connectingId,
                                    vpnCurrentState.value,
                                    model,
                                    scope,
                                    url,
                                    user,
                                    password,
                                    location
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
    // Any other status, including an empty string, leaves connecting enabled.
    return status == null || status == "processing" || status == "activating"
}
