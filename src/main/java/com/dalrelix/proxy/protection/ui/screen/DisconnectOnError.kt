package com.dalrelix.proxy.protection.ui.screen

import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Completion handler: disconnects the active connection once the job ends, whether it failed or not.
internal class DisconnectOnError(private val scope: CoroutineScope, private val model: MainViewModel) : Function1<Throwable?, Unit> {
    /**
     * The cause is ignored: disconnect runs on success, failure and cancellation alike, in a new
     * coroutine on the given scope.
     */
    override fun invoke(cause: Throwable?) {
        scope.launch { model.disconnectActiveConnection() }
    }
}
