/*
 * Takes a snapshot of the layout scope's current constraints on each call. The first call, or any
 * call while start or end is null, stores that snapshot as both start and end. Later calls push
 * the snapshot into the channel.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

internal class ConstraintSetUpdater(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        val constraints = RawConstraintSet(scope.containerObject.clone())
        // Once both ends are set, further changes are sent through the channel
        if (start.value != null && end.value != null) {
            // trySend never suspends; if the channel cannot take the value, the snapshot is
            // dropped.
            channel.trySend(constraints)
        } else {
            start.value = constraints
            // end reads start back, so both hold the same snapshot instance.
            end.value = start.value
        }
    }

}
