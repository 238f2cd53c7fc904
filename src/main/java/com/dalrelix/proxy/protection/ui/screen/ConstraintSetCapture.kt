package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class ConstraintSetCapture(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        // The container is cloned so later layout changes cannot alter a captured set.
        val parsedSet = RawConstraintSet(scope.containerObject.clone())
        // The first capture seeds both states; later ones are sent through the channel.
        if (start.value == null || end.value == null) {
            start.value = parsedSet
            // Both states point to the same set at first, so the first transition has no visible
            // change.
            end.value = start.value
        } else {
            // A full or closed channel drops the set silently.
            channel.trySend(parsedSet)
        }
    }
}
