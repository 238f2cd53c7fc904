package com.dalrelix.proxy.protection.viewmodel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.first

internal class GetLastSuccessConnectionAction(
    private val result: MutableState<String?>,
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke(): String? {
        // Reads one value from the flow; the state may receive null, because its type allows it.
        result.value = viewModel.localStore.lastSuccessConnection.first()
        return result.value
    }
}
