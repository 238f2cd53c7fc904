/*
 * ConstraintLayout constraint block that pins a composable's bottom and end edges to its parent's
 * bottom and end with zero margin.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object BottomEndConstraints : (ConstrainScope) -> Unit {

	override fun invoke(scope: ConstrainScope) {
		scope.apply {
			bottom.linkTo(
				anchor = parent.bottom,
				margin = 0.dp
			)
			end.linkTo(
				anchor = parent.end,
				margin = 0.dp
			)
		}
	}
}
