/*
 * Wraps the view model's clearLoginError call as a no-argument function value for UI callbacks.
 */
package com.dalrelix.proxy.protection.ui.screen

import com.dalrelix.proxy.protection.viewmodel.MainViewModel

internal class ClearLoginErrorAction(
    private val model: MainViewModel
) : () -> Unit {
    override fun invoke() {
        model.clearLoginError()
    }
}
