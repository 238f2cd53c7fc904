/*
 * Reload callback that sets the loading flag, loads data in the given scope, and clears the flag
 * afterward.
 */
package com.dalrelix.proxy.protection.ui.screen

import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReloadSubscriptionsAction(
    private val model: MainViewModel,
    private val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        model.startDataLoading(true)
        scope.launch {
            model.loadData()
        }.invokeOnCompletion {
            model.startDataLoading(false)
        }
    }
}
