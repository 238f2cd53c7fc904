/*
 * Text-change handler for the password field that stores the text with newline symbols stripped.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.State
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

internal class PasswordTextChange(
    private val model: MainViewModel,
    private val isPasswordEmpty: State<Boolean>
) : (String) -> Unit {
    override fun invoke(text: String) {
        // The error check below tests the raw text rather than the cleaned value that is stored.
        model.setPassword(cleanNewLineSymbols(text))
        // Drop the empty-password error as soon as something is typed
        if (isPasswordEmpty.value && text.isNotEmpty()) model.setPasswordEmptyError(false)
    }
}
