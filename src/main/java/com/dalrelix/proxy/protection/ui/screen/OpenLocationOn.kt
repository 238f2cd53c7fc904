package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

/**
 * Sets the "open location" flag, ignoring the passed text.
 */
internal class OpenLocationOn(
    private val openLocation: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Any string, including an empty one, sets the flag to true.
        openLocation.value = true
    }
}
