/*
 * Lets non-suspending callers animate the pager to an index by launching scrollToPage in the held
 * scope.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ScrollToPageAction(
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
) : (Int) -> Job {
    /**
     * The returned Job can be cancelled or joined.
     */
    override fun invoke(index: Int): Job =
        scope.launch {
            scrollToPage(pagerState, index)
        }
}
