package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

class HideRefencesHandler(
    val showRefences: MutableState<Boolean>
): Function1<Boolean, Unit> {
    /**
     * The argument is ignored; any call hides the references.
     */
    override fun invoke(p1: Boolean) {
        showRefences.value = false
    }
}
