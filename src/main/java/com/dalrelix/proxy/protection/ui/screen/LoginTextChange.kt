/*
 * Text-change handler that stores the login with newline symbols stripped and clears any email
 * error on each edit.
 */
package com.dalrelix.proxy.protection.ui.screen

import com.dalrelix.proxy.protection.viewmodel.MainViewModel

internal class LoginTextChange(
    private val model: MainViewModel
) : (String) -> Unit {
    override fun invoke(text: String) {
        model.setLogin(cleanNewLineSymbols(text))
        model.setEmailError(false)
    }
}
