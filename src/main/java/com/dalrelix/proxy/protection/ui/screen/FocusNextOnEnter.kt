/*
 * Key handler that moves focus to the next focusable element when Enter is released, and reports
 * the event as consumed only in that case.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class FocusNextOnEnter(
    private val focusManager: FocusManager
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only KeyUp is matched, so one press of Enter moves focus once rather than on both the
        // down and up events; returning false lets every other key pass on.
        return if (keyEvent.type == KeyEventType.KeyUp && keyEvent.key == Key.Enter) {
            focusManager.moveFocus(FocusDirection.Next)
            true
        } else {
            false
        }
    }
}
