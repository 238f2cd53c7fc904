package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Constraints placing the element below the top bar, matching its width and reaching the parent's bottom.
 */
internal class TopBarRelativeConstraints(
    private val mainTopBar: ConstrainedLayoutReference,
    private val topBarMargin: Dp,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // Start and end follow the top bar rather than the parent, so the width tracks the bar.
        constrainAs.start.linkTo(mainTopBar.start)
        // The same margin is used above the bar and between the bar and this element.
        constrainAs.top.linkTo(mainTopBar.bottom, margin = topBarMargin)
        constrainAs.end.linkTo(mainTopBar.end)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
    }
}
