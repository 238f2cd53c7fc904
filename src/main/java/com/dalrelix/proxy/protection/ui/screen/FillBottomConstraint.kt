package com.dalrelix.proxy.protection.ui.screen

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Constrains a reference to the parent's bottom and to both horizontal edges of the parent:
 * ```
 * bottom.linkTo(parent.bottom)
 * start.linkTo(parent.start)
 * end.linkTo(parent.end)
 * ```
 */
internal object FillBottomConstraint : (ConstrainScope) -> Unit {
    /**
     * Anchors the reference to the parent's bottom with no margin and centres it horizontally
     * between both edges.
     */
    override fun invoke(constrainAs: ConstrainScope) =
        with(constrainAs) {
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
}
