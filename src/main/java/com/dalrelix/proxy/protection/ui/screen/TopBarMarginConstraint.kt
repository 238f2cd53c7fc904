package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope

/**
 * Constrains a reference to the parent's top with [topBarMargin] and to both
 * horizontal edges of the parent:
 * ```
 * top.linkTo(parent.top, margin = topBarMargin)
 * start.linkTo(parent.start)
 * end.linkTo(parent.end)
 * ```
 */
internal class TopBarMarginConstraint(
    private val topBarMargin: Dp,
) : (ConstrainScope) -> Unit {
    /**
     * Pins the reference below the parent's top by topBarMargin and centres it between both parent
     * edges.
     */
    override fun invoke(constrainAs: ConstrainScope) =
        with(constrainAs) {
            top.linkTo(parent.top, margin = topBarMargin)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
}
