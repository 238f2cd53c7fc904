/*
 * Stores the chosen gateway's code in UI state, then asks the view model to update the
 * subscription's connection with that code, passing whether a connection is currently active.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalrelix.proxy.protection.data.pojo.Gateways
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.db.entities.ConnectionProperty
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

internal suspend fun updateGateWaySubscription(
    gateWay: Gateways?,
    model: MainViewModel,
    subscription: State<SubscriptionsResponse>,
    currentConnection: State<ConnectionProperty?>?,
    gateWayCode: MutableState<String?>
) {
    // A null gateway leaves both the stored code and the view model untouched.
    gateWay?.let {
        gateWayCode.value = it.code
        // A null currentConnection or its null value counts as not connected.
        model.updateConnectionOfSubscription(
            it.code,
            subscription.value.id,
            currentConnection?.value?.isConnected == true
        )
    }
}
