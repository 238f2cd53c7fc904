/*
 * Fetches OpenVPN config text from a URL and starts the tunnel with it and the given country and
 * credentials, recording the outcome in the view model's shared state. An empty config sets error
 * code 1 but keeps the ids. Any exception also sets error 1 and blanks both connecting ids.
 */
package com.dalrelix.proxy.protection.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dalrelix.proxy.protection.data.vpn.VPN_STATE
import de.blinkt.openvpn.OpenVpnApi
import java.net.URL
import kotlinx.coroutines.launch

internal class ConnectVpnAction(
    private val configUrl: String,
    private val viewModel: MainViewModel,
    private val context: Context,
    private val country: String,
    private val user: String,
    private val password: String
) {
    suspend operator fun invoke() {
        try {
            // A malformed URL or a failed read throws here and lands in the catch below.
            val url = URL(configUrl)
            val conf = url.readText()

            // Unlike the catch path, empty text leaves connectingId and the stored id as they
            // were.
            if (conf.isEmpty()) {
                viewModel.vpnState.value = VPN_STATE.ERROR
                viewModel.setLastVpnState(VPN_STATE.ERROR)
                viewModel.hasConnectionError.value = true
                viewModel.vpnError.value = 1

            } else {
                OpenVpnApi.startVpn(context, conf, country, user, password)
                viewModel.hasConnectionError.value = false
            }
        } catch (e: Exception) {
            e.printStackTrace()

            viewModel.vpnState.value = VPN_STATE.ERROR
            viewModel.setLastVpnState(VPN_STATE.ERROR)
            viewModel.vpnError.value = 1
            viewModel.hasConnectionError.value = true
            viewModel.setLastConnectingId("")
            viewModel.connectingId.value = ""

            // Runs ConnectVpnClearIdAction as its own coroutine in viewModelScope, not inside this
            // call, to clear the stored id.
            viewModel.viewModelScope.launch {
                ConnectVpnClearIdAction(viewModel).invoke()
            }

        }
    }
}
