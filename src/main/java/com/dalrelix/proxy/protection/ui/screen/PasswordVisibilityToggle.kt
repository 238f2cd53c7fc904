package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PasswordVisibilityToggle(
    private val showPassword: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        val checked = showPassword.loginFormLambda15()
        // The toggle lambda is remembered per state object and reads the current value when
        // clicked, so it is not rebuilt on every recomposition.
        val onToggle = remember(showPassword) { { showPassword.loginFormLambda16(!showPassword.loginFormLambda15()) } }
        ShowPassword(checked = checked, onToggle = onToggle)
    }
}
