/*
 * Placement lambda for a constraint layout: calling it makes the measurer position the stored
 * children inside the given placement scope.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

/**
 * Places the measured children through the constraint layout measurer.
 */
internal class MeasurePlacer(
    private val measurer: Measurer,
    private val measurables: List<Measurable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        // performLayout is a member extension of Measurer, hence with(measurer).
        with(measurer) { scope.performLayout(measurables) }
    }
}
