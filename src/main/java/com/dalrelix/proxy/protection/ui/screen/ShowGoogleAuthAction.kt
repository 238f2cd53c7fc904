/*
 * Callback that sets the shared Google auth flag to true and never sets it back to false.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

internal class ShowGoogleAuthAction(
    private val showGoogleAuth: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showGoogleAuth.value = true
    }
}
