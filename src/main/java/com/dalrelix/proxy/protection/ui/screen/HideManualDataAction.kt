/*
 * Zero-argument callback that sets the shared showManualData state to false, hiding whatever
 * observes it.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

internal class HideManualDataAction(private val showManualData: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showManualData.value = false
    }
}
