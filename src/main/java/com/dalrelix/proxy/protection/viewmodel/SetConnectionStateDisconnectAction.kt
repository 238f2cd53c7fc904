/*
 * Delegates straight to the view model's disconnectActiveConnection and holds no state.
 */
package com.dalrelix.proxy.protection.viewmodel

internal class SetConnectionStateDisconnectAction(
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke() {
        viewModel.disconnectActiveConnection()
    }
}
