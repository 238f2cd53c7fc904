/*
 * Reads only the first value of the stored connected-id flow into the shared state and returns it,
 * so later emissions are ignored.
 */
package com.dalrelix.proxy.protection.viewmodel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.first

internal class UpdateVpnStateAction(
    private val nowConnectId: MutableState<String>,
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke(): String {
        nowConnectId.value = viewModel.localStore.nowConnectedId.first()
        return nowConnectId.value
    }
}
