package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

/**
 * Animates the pager to [index]:
 * ```
 * pagerState.animateScrollToPage(index, animationSpec = tween(500, easing = FastOutLinearInEasing))
 * ```
 */
suspend fun scrollToPage(
    pagerState: PagerState,
    index: Int,
) = pagerState.animateScrollToPage(
    page = index,
    animationSpec = tween(500, 0, FastOutLinearInEasing),
)
