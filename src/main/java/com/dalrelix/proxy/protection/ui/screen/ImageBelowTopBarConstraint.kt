package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import kotlin.jvm.internal.Ref

/**
 * Places a reference below [topBar], overlapping it by [imageMargin], and constrains it
 * to both horizontal edges of the parent:
 * ```
 * start.linkTo(parent.start)
 * top.linkTo(topBar.bottom, margin = -imageMargin.dp)
 * end.linkTo(parent.end)
 * ```
 *
 * Takes a [Ref.FloatRef] so [imageMargin] is read when the constraints are applied.
 */
private class ImageBelowTopBarConstraint(
    private val topBar: ConstrainedLayoutReference,
    private val imageMargin: Ref.FloatRef,
) : (ConstrainScope) -> Unit {
    /**
     * The margin is negated so the image overlaps the top bar; a stored 12 gives Dp(-12).
     */
    override fun invoke(constrainAs: ConstrainScope) =
        with(constrainAs) {
            start.linkTo(parent.start)
            // Reads the FloatRef each time constraints apply, so later changes to element take
            // effect.
            top.linkTo(topBar.bottom, margin = Dp(-imageMargin.element))
            end.linkTo(parent.end)
        }
}
