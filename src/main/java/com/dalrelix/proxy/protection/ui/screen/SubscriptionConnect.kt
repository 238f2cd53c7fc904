/*
 * Marks the view model as reconnecting or connecting, then launches the VPN connect in the given
 * scope without waiting for it, and clears the need-connect flag when that job ends.
 */
package com.dalrelix.proxy.protection.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.data.vpn.VPN_STATE
import com.dalrelix.proxy.protection.db.entities.ConnectionProperty
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Marks the subscription as reconnecting or connecting, then starts the VPN connection
 * in the given scope and clears the "need connect" flag when it completes.
 */
internal suspend fun connectSubscription(
    currentConnection: State<ConnectionProperty?>?,
    connectingSubscriptionId: State<String>,
    connectionState: State<VPN_STATE>,
    subscription: State<SubscriptionsResponse>,
    scope: CoroutineScope,
    model: MainViewModel,
    context: Context,
    connectionUrl: String,
    user: String,
    password: String,
    country: String,
    needConnect: MutableState<Boolean>,
) {
    // Without a current-connection state, no marking happens and only the launch runs.
    if (currentConnection != null) {
        val cur = currentConnection.value
        // Reconnect only if the current connection is for this subscription and the VPN isn't
        // disconnected; a null current connection takes the connect branch.
        if (cur?.subscriptionId == connectingSubscriptionId.value &&
            connectionState.value != VPN_STATE.DISCONNECTED
        ) {
            val id = subscription.value.id
            // Either branch skips marking when the subscription id is null.
            if (id != null) {
                model.startReconnecting(true)
            }
        } else {
            val id = subscription.value.id
            if (id != null) {
                model.startConnecting(id, true)
            }
        }
    }
    //  Setup connection data and connect
    scope.launch {
        model.connectVpn(context, connectionUrl, user, password, country)
    }.invokeOnCompletion {
        // Runs on success, failure or cancellation, so the flag is always cleared.
        needConnect.value = false
    }
}
