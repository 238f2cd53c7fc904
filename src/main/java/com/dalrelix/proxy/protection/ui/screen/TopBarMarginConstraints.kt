package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope

/**
 * Constraints for the top bar: pinned to the parent's top with a margin and spanning its width.
 */
internal class TopBarMarginConstraints(
    private val topBarMargin: Dp,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // The margin is applied only at the top; start and end have no margin, so the bar spans
        // the full parent width.
        constrainAs.top.linkTo(constrainAs.parent.top, margin = topBarMargin)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
