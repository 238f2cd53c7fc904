/*
 * Renders the bottom sheet body from shared flags: openLocation shows the location picker and
 * openProtocol the protocol picker, and both render if both are set. Choosing a location closes
 * both pickers and may set needConnect, while choosing a protocol hides the sheet first.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.db.entities.ConnectionProperty
import com.dalrelix.proxy.protection.ui.fragments.SelectLocation
import com.dalrelix.proxy.protection.ui.fragments.SelectProtocol
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

// Content of the bottom sheet: shows either the location picker or the protocol picker.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.SheetContent(model: MainViewModel, subscription: State<SubscriptionsResponse>, openLocation: MutableState<Boolean>, currentConnection: State<ConnectionProperty?>?, activeConnectionId: State<String?>, gateWayCode: MutableState<String?>, openProtocol: MutableState<Boolean>, startConnect: MutableState<Boolean>, needConnect: MutableState<Boolean>, sheetScope: CoroutineScope, sheetState: SheetState) {
    if (openLocation.value) {
        SelectLocation(
            model, subscription.value, false,
            { gateways ->
                runBlocking {
                    // runBlocking holds the UI thread until updateGateWaySubscription returns, so the flag
                    // updates below see the gateway already applied.
                    updateGateWaySubscription(gateways, model, subscription, currentConnection, gateWayCode)
                }
                // Clearing both flags leaves the sheet with neither picker once a location is
                // chosen.
                openLocation.value = false
                openProtocol.value = false
                // A pending connect request carries over, so startConnect true makes needConnect
                // true.
                if (startConnect.value) needConnect.value = true
                // This also asks for a reconnect when the edited subscription is the active one,
                // so the new gateway is used.
                if (subscription.value.id == activeConnectionId.value) {
                    needConnect.value = true
                }
                // Reset so that a later location change made without a request does not connect.
                startConnect.value = false
            }
        )
    }
    if (openProtocol.value) {
        SelectProtocol(
            model, subscription.value, {
                // openProtocol clears only once the hide job ends, even if it is cancelled, so the
                // picker stays composed while the sheet animates away.
                sheetScope.launch { sheetState.hide() }.invokeOnCompletion { openProtocol.value = false }
            }
        )
    }
}
