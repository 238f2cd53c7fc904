package com.dalrelix.proxy.protection.viewmodel

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first

internal class UpdateVpnStateAction(
    private val nowConnectId: Ref.ObjectRef<String>,
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke() {
        nowConnectId.element = viewModel.localStore.nowConnectedId.first()
    }
}
