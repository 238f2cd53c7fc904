/*
 * Overwrites the locally stored connected id with an empty string.
 */
package com.dalrelix.proxy.protection.viewmodel

internal class ConnectVpnClearIdAction(
    private val viewModel: MainViewModel
) {

    suspend operator fun invoke() {
        viewModel.localStore.storeNowConnectedID("")
    }
}
