package com.dalrelix.proxy.protection.viewmodel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.first

internal class GetActiveConnectionAction(
    private val activeConnectionId: MutableState<String>,
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke(): String {
        // Takes only the first value the flow emits and writes it into the shared state for the
        // caller to read.
        activeConnectionId.value = viewModel.localStore.nowConnectedId.first()
        return activeConnectionId.value
    }
}
