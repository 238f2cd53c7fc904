/*
 * Suspending block that ignores the scope it receives and sets the model's connection state to
 * DISCONNECTED.
 */
package com.dalrelix.proxy.protection.ui.screen

import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

internal class SetDisconnectedState(private val model: MainViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.setConnectionState("DISCONNECTED")
    }
}
