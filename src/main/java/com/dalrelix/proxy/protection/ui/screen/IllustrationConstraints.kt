/*
 * Constraint block that centers an illustration horizontally on its parent, with zero start and
 * end margins, and raises its top above the parent's top.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal class IllustrationConstraints(
	private val illustrationMargin: Float
) : (ConstrainScope) -> Unit {

	override fun invoke(scope: ConstrainScope) {
		scope.apply {
			// Negative margin shifts the illustration above the parent's top edge
			top.linkTo(
				anchor = parent.top,
				margin = (-illustrationMargin).dp
			)
			start.linkTo(
				anchor = parent.start,
				margin = 0.dp
			)
			end.linkTo(
				anchor = parent.end,
				margin = 0.dp
			)
		}
	}
}
