/*
 * Placement lambda that runs the Measurer's performLayout on the measurables inside the given
 * placement scope, so the measurer decides where each child goes.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer
import kotlin.Unit

internal class ConstraintLayoutPlacement(
    val measurer: Measurer,
    val measurables: List<Measurable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        with(measurer) { scope.performLayout(measurables) }
    }
}
