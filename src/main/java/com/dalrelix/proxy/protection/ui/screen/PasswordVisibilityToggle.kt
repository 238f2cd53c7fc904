/*
 * Composable that renders ShowPassword bound to a shared boolean state and flips that state on
 * each toggle.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PasswordVisibilityToggle(
    private val showPassword: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        val checked = showPassword.value
        // remember keyed on the state object keeps the same lambda across recompositions until a
        // different state object is passed in.
        val onToggle = remember(showPassword) { { showPassword.value = !showPassword.value } }
        ShowPassword(checked = checked, onToggle = onToggle)
    }
}
