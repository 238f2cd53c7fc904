/*
 * Constraint lambda that pins an element to the parent's top, offset by a margin read as dp, and
 * links it to both parent edges horizontally.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import kotlin.Unit

internal class ConstrainTopBar(
    private val topBarMargin: Float,
) : (ConstrainScope) -> Unit {
    override fun invoke(ref: ConstrainScope) {
        with(ref) {
            top.linkTo(parent.top, margin = topBarMargin.dp)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}
