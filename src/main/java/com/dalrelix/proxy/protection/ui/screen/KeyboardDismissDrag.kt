/*
 * Drag callback that consumes every change and hides the software keyboard when a drag step moves
 * downward with positive y, provided a controller exists.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class KeyboardDismissDrag(
    private val keyboardController: SoftwareKeyboardController?,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Offset,
    ) {
        change.consume()
        if (dragAmount.y > 0) {
            keyboardController?.hide()
        }
    }
}
