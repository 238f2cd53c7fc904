/*
 * Callback that hides the reference by writing false to the shared MutableState, whatever Boolean
 * it receives.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

class HideReferenceHandler(
    val showReference: MutableState<Boolean>
): Function1<Boolean, Unit> {
    override fun invoke(shown: Boolean) {
        showReference.value = false
    }
}
