package com.dalrelix.proxy.protection.ui.screen

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Constraints pinning the element to the parent's bottom and spanning its width.
 */
internal object EdgeConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
        // Nothing constrains the top, so the element takes its own height at the bottom edge.
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
