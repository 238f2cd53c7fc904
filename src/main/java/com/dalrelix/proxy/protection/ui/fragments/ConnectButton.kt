/*
 * Draws the full-width connect button and picks its label and tap action from the view model's
 * connecting-subscription id and connection state. The state only counts when that id matches this
 * button's subscriptionId, so another subscription's tunnel leaves this button on Connect. A tap
 * on Connect hands control to the caller's connectClick, while any other label launches
 * disconnectVpn in the composition's coroutine scope.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.vpn.VPN_STATE
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.launch

@Composable
fun ConnectButton(viewModel: MainViewModel, subscriptionId: String?, connectClick: () -> Unit) {
    val coroutineScope = rememberCoroutineScope()
    // Both flows are collected as Compose state, so each new id or state recomposes the button and
    // recomputes the label.
    val connectingId by viewModel.getConnectingSubscriptionId().collectAsState()
    val connectionState by viewModel.getConnectionState().collectAsState()
    // The state only counts when it belongs to this subscription's tunnel.
    val isThisSubscription = subscriptionId != null && connectingId == subscriptionId
    // Worked cases: with connectingId "a", subscriptionId "a" and state CONNECTING, the label is
    // Connecting. The same state with subscriptionId "b" gives Connect. A null subscriptionId
    // always gives Connect, whatever the state.
    val label = when {
        isThisSubscription && connectionState == VPN_STATE.CONNECTED -> R.string.buttonDisconnect
        isThisSubscription && (connectionState == VPN_STATE.CONNECTING || connectionState == VPN_STATE.WAIT) ->
            R.string.buttonConnecting
        else -> R.string.buttonConnect
    }

    Box(
        modifier = Modifier
            .height(52.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .background(MaterialTheme.colorScheme.primary)
            .clickable(
                onClick = {
                    // A tunnel that is up or coming up is stopped; otherwise the caller connects.
                    if (label == R.string.buttonConnect) {
                        // The tap reads the label from the last composition, so the action always
                        // matches the text on screen.
                        connectClick()
                    } else {
                        // This scope is cancelled when the button leaves composition, which can
                        // cut an unfinished disconnect short.
                        coroutineScope.launch { viewModel.disconnectVpn() }
                    }
                }
            )
            .padding(start = 24.dp, top = 14.dp, end = 24.dp, bottom = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            modifier = Modifier.fillMaxSize(),
            text = stringResource(label),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onPrimary
        )
    }
}
