package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

/**
 * Animates the pager to the page before [pageIndex].
 */
suspend fun scrollToPreviousPage(
    pagerState: PagerState,
    pageIndex: Int,
) = pagerState.animateScrollToPage(
    page = pageIndex - 1,
    animationSpec = tween(500, 0, FastOutLinearInEasing),
)
