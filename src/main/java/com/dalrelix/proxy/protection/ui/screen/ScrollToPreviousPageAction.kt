/*
 * Launches scrollToPreviousPage in the held scope as a no-argument callback, discarding the Job.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToPreviousPageAction(
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val pageIndex: Int,
) : () -> Unit {
    /**
     * The target is the stored pageIndex minus one, not the pager's current page.
     */
    override fun invoke() {
        scope.launch {
            scrollToPreviousPage(pagerState, pageIndex)
        }
    }
}
