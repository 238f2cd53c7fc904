package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope

class IllustrationConstraints(
    val illustrationMargin: Float
): Function1<ConstrainScope, Unit> {

    override fun invoke(constrainAs: ConstrainScope) {
        // Negated margin pulls the top above the parent's top, e.g. illustrationMargin 40 gives
        // -40 dp overlap.
        constrainAs.top.linkTo(
            constrainAs.parent.top,
            margin = Dp(-illustrationMargin)
        )
        // Linking both start and end centers horizontally.
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
