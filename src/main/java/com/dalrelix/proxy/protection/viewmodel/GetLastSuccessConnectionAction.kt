package com.dalrelix.proxy.protection.viewmodel

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first

internal class GetLastSuccessConnectionAction(
    private val result: Ref.ObjectRef<String?>,
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke() {
        // Reads one value from the flow; the ref may receive null, because its type allows it.
        result.element = viewModel.localStore.lastSusccessConnection.first()
    }
}
