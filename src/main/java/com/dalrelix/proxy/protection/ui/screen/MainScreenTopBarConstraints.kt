/*
 * Places an element beneath the given top bar, offset by the margin, and aligns it to the bar's
 * start and end.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class MainScreenTopBarConstraints(
    private val mainTopBar: ConstrainedLayoutReference,
    private val topBarMargin: Dp
) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(mainTopBar.start)
        constrainAs.top.linkTo(mainTopBar.bottom, margin = topBarMargin)
        constrainAs.end.linkTo(mainTopBar.end)
        // With both top and bottom linked, the default bias centres it in that space.
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
    }
}
