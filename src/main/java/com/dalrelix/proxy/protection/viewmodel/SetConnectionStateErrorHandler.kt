/*
 * Function-typed handler that ignores the given throwable, null included, and puts the view model
 * into the error state with error code 2.
 */
package com.dalrelix.proxy.protection.viewmodel

import com.dalrelix.proxy.protection.data.vpn.VPN_STATE

internal class SetConnectionStateErrorHandler(
    private val viewModel: MainViewModel
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        viewModel.vpnState.value = VPN_STATE.ERROR
        viewModel.setLastVpnState(VPN_STATE.ERROR)
        viewModel.vpnError.value = 2
        viewModel.hasConnectionError.value = true
    }
}
