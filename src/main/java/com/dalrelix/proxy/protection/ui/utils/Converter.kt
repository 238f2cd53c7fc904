/*
 * Converts between Dp and pixels with the current composition's LocalDensity, so both functions
 * must be called inside a composable.
 */
package com.dalrelix.proxy.protection.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Composable
fun Dp.dpToPx(): Float {
    return with(LocalDensity.current) { toPx() }
}

@Composable
fun pxToDp(pixel: Int) : Dp {
    return with(LocalDensity.current) {
        pixel.toDp()
    }
}
