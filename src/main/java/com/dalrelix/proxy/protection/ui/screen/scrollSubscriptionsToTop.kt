/*
 * Animates the list back to its first item, suspending until the scroll animation ends.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollSubscriptionsToTop(state: LazyListState) {
    state.animateScrollToItem(0)
}
