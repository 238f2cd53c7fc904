package com.dalrelix.proxy.protection.viewmodel

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first

internal class GetActiveConnectionAction(
    private val activeConnectionId: Ref.ObjectRef<String>,
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke() {
        // Takes only the first value the flow emits and writes it into the shared ref for the
        // caller to read.
        activeConnectionId.element = viewModel.localStore.nowConnectedId.first()
    }
}
