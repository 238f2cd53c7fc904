/*
 * Handles a failed refresh by calling startDataLoading(false) on the view model, then scrolling
 * the subscriptions list back to the top in a new coroutine.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.foundation.lazy.LazyListState

import com.dalrelix.proxy.protection.viewmodel.MainViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RefreshFailureHandler(
    private val model: MainViewModel,
    private val scope: CoroutineScope,
    private val state: LazyListState
) : (Throwable?) -> Unit {
    /**
     * The throwable is ignored, so the same steps run whether it is null or not.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") e: Throwable?) {
        model.startDataLoading(false)
        scope.launch {
            scrollSubscriptionsToTop(state)
        }
    }
}
