package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

/**
 * Captures the current constraint set of the layout scope. The first capture fills both
 * start and end states; later captures are sent to the channel.
 */
internal class ConstraintSetCapture(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        // The container is cloned so the captured set is a snapshot that later changes to the
        // scope do not alter.
        val currentConstraintSet = RawConstraintSet(scope.containerObject.clone())

        // Until both states hold a set, the capture seeds them; start and end then refer to the
        // same set, so there is nothing to animate yet.
        if (start.value == null || end.value == null) {
            start.value = currentConstraintSet
            end.value = start.value
        } else {
            // trySend does not suspend; if the channel cannot accept the set, this capture is
            // dropped.
            channel.trySend(currentConstraintSet)
        }
    }
}
