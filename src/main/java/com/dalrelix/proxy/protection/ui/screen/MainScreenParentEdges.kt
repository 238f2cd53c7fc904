/*
 * Pins an element's start, bottom and end to the parent and leaves its top free, so it sits along
 * the bottom edge.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.constraintlayout.compose.ConstrainScope

internal object MainScreenParentEdges : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
